/*
 * Declares a contract that takes report metadata with a boolean or a string, or returns bytes for
 * it.
 */
package com.garnelor.kross.report;

import com.garnelor.kross.core.model.lean.ResultMetadata;

public interface ReportStore {

    void putBoolean(ResultMetadata metaData, boolean flag);

    void putString(ResultMetadata metaData, String text);

    byte[] getBytes(ResultMetadata metaData);
}

/*
 * Callback that is handed the new language as a string.
 */
package com.garnelor.kross.core;

public interface LanguageChangeListener {
	public void onLanguageChanged(String newLanguage);
}

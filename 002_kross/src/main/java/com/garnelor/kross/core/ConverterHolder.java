/*
 * Each holder creates its own AttributeMapper at construction and returns that same instance as
 * its PhysicalAttributeConverter.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.mapping.AttributeMapper;

public final class ConverterHolder {

  private PhysicalAttributeConverter converter = new AttributeMapper();

  public final PhysicalAttributeConverter getConverter() {
    return converter;
  }

}

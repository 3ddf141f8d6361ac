/*
 * Builds one DefaultPhysicalAttributeProvider per factory in the constructor.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.physicalattributes.DefaultPhysicalAttributeProvider;

public class PhysicalAttributeProviderFactory {

  private PhysicalAttributeProvider provider;

  public PhysicalAttributeProviderFactory() {
    this.provider = new DefaultPhysicalAttributeProvider();
  }

  /**
   * Repeated calls on the same factory return that same object rather than a new one.
   */
  public PhysicalAttributeProvider createDefaultPhysicalAttributeProvider() {
    return provider;
  }

}

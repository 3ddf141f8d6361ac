/*
 * Mutable holder pairing a name with a display label and the Class of its value; every field stays
 * null until its setter runs, and nothing here checks the value type.
 */
package com.garnelor.kross.core;

/**
 * Holds a name, a label and a value type.
 */
public final class ConfigEntry {

   private String name;
   private String label;

   public final String getName() {
      return name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final String getLabel() {
      return label;
   }

   public final void setLabel(String label) {
      this.label = label;
   }

   private Class valueType;

   public final Class getValueType() {
      return valueType;
   }

   public final void setValueType(Class valueType) {
      this.valueType = valueType;
   }
}

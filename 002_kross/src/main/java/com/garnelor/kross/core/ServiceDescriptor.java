/*
 * Plain mutable bean describing a service by name, description and Class. Every field starts null,
 * and the final accessors only read or replace them without validation.
 */
package com.garnelor.kross.core;

public final class ServiceDescriptor {

  private String name;

  private String description;

  private Class type;

  public final String getName() {
    return name;
  }

  public final void setName(final String name) {
    this.name = name;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(final String description) {
    this.description = description;
  }

  public final Class getType() {
    return type;
  }

  public final void setType(final Class type) {
    this.type = type;
  }

}

/*
 * Pairs a required PhysicalAttribute with optional name and reference LanguageResources. Equality
 * and hashing depend only on the wrapped attribute. hashCode uses its hash, and validate unwraps
 * another FatPhysicalAttribute or hands any other object straight to the attribute's validate, so
 * name and reference never affect equality. describe prints an indented tree that nests the
 * descriptions of both resources and of the attribute.
 */
package com.garnelor.kross.core.model.wrapper;

import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.util.Checker;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FatPhysicalAttribute implements Checker, Serializable {

  private LanguageResource   name;
  private LanguageResource   reference;
  private PhysicalAttribute  physicalAttribute;

  /**
   * The null check follows the assignment but still aborts construction. Because there is no
   * setter, physicalAttribute is non-null in every built instance, as hashCode and validate
   * require.
   */
  public FatPhysicalAttribute(PhysicalAttribute physicalAttribute) {
    this.physicalAttribute = physicalAttribute;
    if(physicalAttribute == null) {
      throw new IllegalArgumentException("physicalAttribute must not be null");
    }
  }

  public final LanguageResource getName() {
    return name;
  }

  public final void setName(LanguageResource name) {
    this.name = name;
  }
  public final LanguageResource getReference() {
    return reference;
  }

  public final void setReference(LanguageResource reference) {
    this.reference = reference;
  }

  public final PhysicalAttribute getPhysicalAttribute() {
    return physicalAttribute;
  }

  @Override
  public final int hashCode() {
    return physicalAttribute.hashCode();
  }

  @Override
  public final boolean equals(Object o) {
    return validate(o, null, false);
  }

  @Override
  public final boolean validate(Object o, Logger LOG, boolean LOGGING) {
    if(LOGGING && LOG == null) {
      LOG = LoggerFactory.getLogger(getClass());
    }
    if(this == o) {
      return true;
    }
    if(o == null) {
      if(LOGGING) LOG.debug(new StringBuilder()
          .append("[").append(getClass()).append("] compared instance is null")
          .toString()
      );
      return false;
    }
    if(o instanceof FatPhysicalAttribute) {
      if(LOGGING) LOG.debug(new StringBuilder()
          .append("[").append(getClass()).append("] delegating [").append(o.getClass()).append("] comparison")
          .toString()
      );
      return physicalAttribute.validate(((FatPhysicalAttribute)o).physicalAttribute, LOG, LOGGING);
    }
    return physicalAttribute.validate(o, LOG, LOGGING);
  }

  @Override
  public final String describe(int level) {
    StringBuilder sb     = new StringBuilder();
    String        intend = "";

    for(int i = 0; i < level; i++) {
      intend = intend + "\t";
    }
    sb    .append(intend)
          .append(getClass().getSimpleName()).append(" [@").append(Integer.toHexString(hashCode())).append("]")
    ;
     intend = intend + "\t";
     level  = level + 1;

     sb
          .append("\n")
          .append(intend).append("name");
          if(name== null) {
            sb.append(" [null]");
      }else{sb.append(" [@").append(Integer.toHexString(name.hashCode())).append("]");
            sb.append("\n"); sb.append(name.describe(level + 1));
      }
     sb
          .append("\n")
          .append(intend).append("reference");
          if(reference== null) {
            sb.append(" [null]");
      }else{sb.append(" [@").append(Integer.toHexString(reference.hashCode())).append("]");
            sb.append("\n"); sb.append(reference.describe(level + 1));
      }
     sb
          .append("\n")
          .append(intend).append("physicalAttribute");
          if(physicalAttribute== null) {
            sb.append(" [null]");
      }else{sb.append(" [@").append(Integer.toHexString(physicalAttribute.hashCode())).append("]");
            sb.append("\n"); sb.append(physicalAttribute.describe(level + 1));
      }
    ;
    return sb.toString();
  }

}

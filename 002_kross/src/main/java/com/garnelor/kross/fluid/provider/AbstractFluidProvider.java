/*
 * Holds an in-memory list of fluid definitions and answers lookups against it: filtering by
 * aggregate or category, fetching by type, and checking whether a caller's fluid matches a stored
 * one. Each lookup walks the shared fluids list in order. isSupportedFluid also writes the matched
 * definition's aggregate, category, formula and name back into the given fluid. The converter
 * handed in through setListener is only stored, and the remaining FluidService methods are left to
 * subclasses.
 */
package com.garnelor.kross.fluid.provider;

import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFluidProvider implements FluidService, Serializable {
  private static final Logger LOG = LoggerFactory.getLogger(AbstractFluidProvider.class);
  /**
   * Set only through setListener and never read in this class, so it stays null until that call.
   */
  protected UnitConverter unitProvider;
  /**
   * Starts empty in the constructor and is only read by the lookups here; each element is cast to
   * Fluid, so any other element type makes them throw ClassCastException.
   */
  protected final List fluids;

  public AbstractFluidProvider() {
    LOG.debug("Creating new {}", getClass().getName());
    this.fluids = new ArrayList();
  }

  @Override
  public final void setListener(UnitConverter unitProvider) {
    LOG.debug("Setting unit provider to {}", unitProvider);
    this.unitProvider = unitProvider;
  }

  @Override
  public final List getFluidsByAggregate(AggregateType aggregate) {
    LOG.debug("Requesting supported fluids for aggregate {}", aggregate);
    List fluids = new ArrayList();
    int i = 0;

    for (int s = this.fluids.size(); i < s; ++i) {
      Fluid f = (Fluid) this.fluids.get(i);
      if (f.getAggregateType().equals(aggregate)) {
        fluids.add(f);
      }
    }

    // No match yields null rather than an empty list, so callers must null-check;
    // CompositeFluidProvider's merge skips null answers.
    return fluids.isEmpty() ? null : fluids;
  }

  @Override
  public final List getFluidsByCategory(FluidCategory category) {
    LOG.debug("Requesting supported fluids for fluid category {}", category);
    List fluids = new ArrayList();
    int i = 0;

    for (int s = this.fluids.size(); i < s; ++i) {
      Fluid f = (Fluid) this.fluids.get(i);
      // equals is called on the argument, so category must not be null, while a stored fluid's
      // category may be.
      if (category.equals(f.getCategory())) {
        fluids.add(f);
      }
    }

    return fluids.isEmpty() ? null : fluids;
  }

  @Override
  public final boolean isSupportedFluid(Fluid fluid) {
    // Null fluids and custom-typed fluids are rejected at once; otherwise the first stored fluid
    // whose type is the same instance decides the result.
    if (fluid != null && !CalculatorBase.isCustom(fluid.getFluidType())) {
      int i = 0;

      for (int s = this.fluids.size(); i < s; ++i) {
        Fluid f = (Fluid) this.fluids.get(i);
        // A match overwrites aggregate, category and formula of the given fluid
        // with a serialized copy of the stored definition, so later changes to the caller's fluid
        // do not reach the stored one. The name is the stored fluid's own registered resource,
        // so it follows a language switch.
        if (f.getFluidType() == fluid.getFluidType()) {
          // copy the stored definition into the given fluid using a serialization deep copy
          Fluid cpy = (Fluid) this.fluids.get(this.fluids.indexOf(fluid));
          Fluid cln = null;
          ByteArrayOutputStream baos = new ByteArrayOutputStream();

          try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(cpy);
            oos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            cln = (Fluid) ois.readObject();
          } catch (Exception e) {
            LoggerFactory.getLogger(PhysicalAttributeFactory.class)
                .error("could not clone fluid: " + cpy, e);
          }

          fluid.setAggregateType(cln.getAggregateType());
          fluid.setCategory(cln.getCategory());
          fluid.setFormula(cln.getFormula());
          fluid.setName(cpy.getName2());
          return true;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  @Override
  public final Fluid getFluid(FluidType type) {
    int i = 0;

    for (int s = this.fluids.size(); i < s; ++i) {
      Fluid f = (Fluid) this.fluids.get(i);
      // Types are compared with equals here rather than ==; the stored instance itself is
      // returned, and null when nothing matches.
      if (f.getFluidType().equals(type)) {
        return f;
      }
    }

    return null;
  }

  /**
   * Exactly three types count as custom; a null type does not.
   */
  public static boolean isCustom(FluidType type) {
    return type == FluidType.CUSTOM_GASEOUS || type == FluidType.CUSTOM_LIQUID || type == FluidType.CUSTOM_MIX_GASEOUS;
  }
}

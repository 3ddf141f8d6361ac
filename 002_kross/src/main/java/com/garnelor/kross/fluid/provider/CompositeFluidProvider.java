/*
 * Combines several FluidService providers behind one FluidService and consults them in list order,
 * newest first. reset and setListener go to every provider. List queries merge the providers'
 * answers without duplicates, while calculation and fluid lookups return the first non-null
 * answer. Support checks combine booleans: some require every provider, others any one.
 * getAggregateFluidTypes also demands that every provider report the same set of fluid types.
 */
package com.garnelor.kross.fluid.provider;

import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.FluidModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

public class CompositeFluidProvider implements FluidService, Serializable {
  /**
   * Ordered by priority: index 0 is asked first by every first-answer method.
   */
  private List providers = new ArrayList();

  static {
    LoggerFactory.getLogger(CompositeFluidProvider.class);
  }

  public final void addProvider(FluidService provider) {
    // Null and already-present providers (by equals) are ignored; others go to the front, so
    // adding A then B gives [B, A], and B answers first.
    if (provider != null && !this.providers.contains(provider)) {
      this.providers.add(0, provider);
    }

  }

  @Override
  public final void reset() {
    FluidService p;
    for (Iterator i = this.providers.iterator(); i.hasNext(); p.reset()) {
      p = (FluidService) i.next();
    }

  }

  @Override
  public final void setListener(UnitConverter unitProvider) {
    FluidService p;
    for (Iterator i = this.providers.iterator(); i.hasNext(); p.setListener(unitProvider)) {
      p = (FluidService) i.next();
    }

  }

  @Override
  public final List getFluidsByAggregate(AggregateType aggregate) {
    List result = null;
    // With no providers this returns null, but with providers it returns a list that may be empty,
    // since a provider's null answer adds nothing.
    if (this.providers.isEmpty()) {
      return null;
    } else {
      result = new ArrayList();

      FluidService p;
      for (Iterator i = this.providers.iterator(); i.hasNext(); this.appendListNonUniqe(result, p.getFluidsByAggregate(aggregate))) {
        p = (FluidService) i.next();
      }

      return result;
    }
  }

  @Override
  public final List getFluidsByCategory(FluidCategory category) {
    List result = null;
    if (this.providers.isEmpty()) {
      return null;
    } else {
      result = new ArrayList();

      FluidService p;
      for (Iterator i = this.providers.iterator(); i.hasNext(); this.appendListNonUniqe(result, p.getFluidsByCategory(category))) {
        p = (FluidService) i.next();
      }

      return result;
    }
  }

  @Override
  public final List getAttributeTypes(Fluid fluid) {
    List result = new ArrayList();

    FluidService p;
    for (Iterator i = this.providers.iterator(); i.hasNext(); ) {
      p = (FluidService) i.next();
      // Each provider is queried twice, once for the null check and once for the merge; the result
      // here is never null, only possibly empty.
      if (p.getAttributeTypes(fluid) != null) {
        this.appendListNonUniqe(result, p.getAttributeTypes(fluid));
      }
    }

    return result;
  }

  @Override
  public final List getAttributeValues(PhysicalAttributeType type, Fluid fluid) {
    List result = new ArrayList();

    FluidService p;
    for (Iterator i = this.providers.iterator(); i.hasNext(); this.appendListNonUniqe(result, p.getAttributeValues(type, fluid))) {
      p = (FluidService) i.next();
    }

    // Unlike the aggregate and category merges, an empty result becomes null here even when
    // providers exist.
    return result.isEmpty() ? null : result;
  }

  @Override
  public final List getAttributeValuesByCalculation(PhysicalAttributeType type, PhysicalAttributeCalculationType calType, Fluid fluid) {
    List result = null;

    FluidService p;
    Iterator i = this.providers.iterator();
    // Stops at the first provider whose answer is non-null, so later providers are not asked; null
    // means there are no providers or all of them returned null.
    do {
      if (!i.hasNext()) {
        return null;
      }

      p = (FluidService) i.next();
    } while ((result = p.getAttributeValuesByCalculation(type, calType, fluid)) == null);

    return result;
  }

  @Override
  public final PhysicalAttribute calculateAttribute(PhysicalAttributeType type, PhysicalAttributeCalculationType calType, Fluid medium, List inputs, FluidModel source) {
    PhysicalAttribute result = null;

    FluidService p;
    Iterator i = this.providers.iterator();
    // Same first-answer rule: a provider declines a calculation by returning null, which hands it
    // to the next one.
    do {
      if (!i.hasNext()) {
        return null;
      }

      p = (FluidService) i.next();
    } while ((result = p.calculateAttribute(type, calType, medium, inputs, source)) == null);

    return result;
  }

  @Override
  public final boolean isSupportedFluid(Fluid fluid) {
    boolean result = false;

    FluidService p;
    // The non-short-circuit |= calls every provider even after one says yes; providers based on
    // AbstractFluidProvider each rewrite the fluid on a match, so the last matching one in the
    // list, the earliest added, leaves its values.
    for (Iterator i = this.providers.iterator(); i.hasNext(); result |= p.isSupportedFluid(fluid)) {
      p = (FluidService) i.next();
    }

    return result;
  }

  @Override
  public final Fluid getFluid(FluidType type) {
    Fluid result = null;

    FluidService p;
    for (Iterator i = this.providers.iterator(); i.hasNext(); ) {
      p = (FluidService) i.next();
      if ((result = p.getFluid(type)) != null) {
        return result;
      }
    }

    return null;
  }

  @Override
  public final boolean isAttributeSupported(PhysicalAttributeType type) {
    FluidService p;
    for (Iterator i = this.providers.iterator(); i.hasNext(); ) {
      p = (FluidService) i.next();
      // One unsupporting provider makes the whole chain unsupported; with no providers the answer
      // is true.
      if (!p.isAttributeSupported(type)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public final List getAggregateFluidTypes(AggregateType t) {
    List result = null;

    FluidService p;
    // Each provider's list is checked against the first non-null one, which is also the list
    // returned; null answers are skipped, and all-null answers yield null.
    for (Iterator i = this.providers.iterator(); i.hasNext(); result = this.checkSameFluids(result, p.getAggregateFluidTypes(t))) {
      p = (FluidService) i.next();
    }

    return result;
  }

  // keeps the first non-null list and fails if a later one holds other fluid types
  private List checkSameFluids(List listA, List listB) {
    // Lists count as equal when their sizes match and every type in listA also appears in listB,
    // in any order: types [x, y] against [y, x] pass, while [x, y] against [x] throws.
    List result = listA != null ? listA : listB;
    if (listA != null && listB != null) {
      boolean equal = listA.size() == listB.size();
      if (equal) {
        int i = 0;

        for (int s = listA.size(); equal && i < s; ++i) {
          FluidType a = ((Fluid) listA.get(i)).getFluidType();
          boolean found = false;

          for (int j = 0; !found && equal && j < listB.size(); ++j) {
            FluidType b = ((Fluid) listB.get(j)).getFluidType();
            if (a == b) {
              found = true;
            }
          }

          if (!found) {
            equal = false;
          }
        }
      }

      if (!equal) {
        throw new IllegalStateException("mixable fluids in this provider chain are not equal");
      }
    }

    return result;
  }

  @Override
  public final boolean supports(FluidModel source) {
    FluidService p;
    for (Iterator i = this.providers.iterator(); i.hasNext(); ) {
      p = (FluidService) i.next();
      // A single supporting provider is enough; an empty chain supports nothing.
      if (p.supports(source)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Adds only entries that target does not already contain, keeping first-seen order; a null list
   * adds nothing.
   */
  private void appendListNonUniqe(List target, List newEntries) {
    if (newEntries != null) {
      Iterator iterator = newEntries.iterator();

      while (iterator.hasNext()) {
        Object o = iterator.next();
        if (!target.contains(o)) {
          target.add(o);
        }
      }
    }

  }
}

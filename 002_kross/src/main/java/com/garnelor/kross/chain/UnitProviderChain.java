/*
 * Combines several unit converters into one, asking them in order from most recently added to
 * first. List lookups return the merged answers of all providers with no duplicates. Single
 * lookups return the first non-null answer. Value and compatibility conversions move on to the
 * next provider only when the failure carries a UnitNotSupportedStatus; other failures are
 * rethrown. Attribute operations collect the statuses of failing providers and throw them together
 * if no provider gives a result. Norm condition and debug mode are passed to the providers, and
 * reading the norm condition requires all holders to agree.
 */
package com.garnelor.kross.chain;

import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnitNotSupportedStatus;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.NormConditionHolder;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.UnitConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnitProviderChain implements NormConditionHolder, UnitConverter, Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(UnitProviderChain.class);

    /**
     * Index 0 is asked first by every method below, so list order sets which provider wins.
     */
    private List<UnitConverter> providers = new ArrayList<UnitConverter>();

    /**
     * Ignores null and any provider already present by equals, so each provider appears once and
     * re-adding does not move it. Example: adding A then B gives [B, A]; adding A again leaves [B,
     * A].
     */
    public final void addProvider(UnitConverter provider) {
        if (provider == null) {
            return;
        }
        if (providers.contains(provider)) {
            return;
        }
        //Insert first, such that the most recently added provider takes precedence
        providers.add(0, provider);
    }

    @Override
    public final List<Unit> getUnitsFor(PhysicalAttributeType attributeType, AggregateType aggregateType) {
        // Collects units in provider order, skipping null lists and units already present, so
        // earlier providers decide the order of shared units. Returns null, not an empty list,
        // when no provider supplies a unit.
        List<Unit> units = new ArrayList<Unit>();

        for (UnitConverter provider : providers) {
            List<Unit> availableUnits = provider.getUnitsFor(attributeType, aggregateType);

            if (availableUnits != null) {
                for (Unit u : availableUnits) {
                    if (!units.contains(u)) {
                        units.add(u);
                    }
                }
            }
        }

        if (units.isEmpty()) {
            return null;
        }

        return units;
    }

    @Override
    public final List<Unit> getCompatibleUnits(Unit u) throws StatusException {

        // The first provider that does not throw gives the result. A StatusException without a
        // UnitNotSupportedStatus ends the search at once. If every provider reports unsupported,
        // or the chain is empty, a new exception naming u is thrown and the providers' statuses
        // are dropped.
        for (UnitConverter provider : providers) {
            try {
                return provider.getCompatibleUnits(u);
            } catch (StatusException ex) {
                UnitNotSupportedStatus unsEx = (UnitNotSupportedStatus) ex.getStatusOfType(UnitNotSupportedStatus.class);
                if (unsEx == null) {
                    // throw it again.
                    throw ex;
                }
            }
        }
        throw new StatusException(new UnitNotSupportedStatus(u));
    }

    @Override
    public final double convertValue(double value, Unit currentUnit, List targetUnits) throws StatusException {
        // Same fallthrough as getCompatibleUnits: only unsupported-unit failures move on to the
        // next provider, and the final exception names currentUnit.
        for (UnitConverter provider : providers) {
            try {
                return provider.convertValue(value, currentUnit, targetUnits);
            } catch (StatusException ex) {
                UnitNotSupportedStatus unsEx = (UnitNotSupportedStatus) ex.getStatusOfType(UnitNotSupportedStatus.class);
                if (unsEx == null) {
                    // throw it again.
                    throw ex;
                }
            }
        }
        throw new StatusException(new UnitNotSupportedStatus(currentUnit));
    }

    @Override
    public final FatUnit toFatUnit(Unit unit) {
        // The first non-null result wins; null means no provider knows the unit.
        for (UnitConverter provider : providers) {
            FatUnit ret = provider.toFatUnit(unit);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    @Override
    public final List<Unit> mergeUnitLists(List dominant, List normal) {
        // Each provider merges into the previous provider's output while dominant stays the same.
        // Example: with [B, A] the result is A.merge(dominant, B.merge(dominant, normal)). An
        // empty chain returns normal unchanged.
        List<Unit> ret = normal;
        for (UnitConverter provider : providers) {
            ret = provider.mergeUnitLists(dominant, ret);
        }
        return ret;
    }

    @Override
    public final Unit getUnit(UnitType unitType) throws StatusException {
        // Every StatusException is caught here, not only unsupported ones, and its statuses are
        // kept. If no provider succeeds they are thrown together; with an empty chain the
        // exception holds an empty list.
        List statuses = new ArrayList();
        for (UnitConverter provider : providers) {
            try {
                return provider.getUnit(unitType);
            } catch (StatusException ex) {
                statuses.addAll(ex.getStatuses());
            }
        }
        throw new StatusException(statuses);
    }

    @Override
    public final PhysicalAttribute convertAttribute(PhysicalAttribute physicalAttribute, List targetUnits) throws StatusException {
        // A null result without an exception also moves on to the next provider. Null is returned
        // only when no provider threw, so a single failure turns an all-null outcome into an
        // exception carrying every collected status.
        List statuses = new ArrayList();
        for (UnitConverter provider : providers) {
            PhysicalAttribute ret = null;
            try {
                ret = provider.convertAttribute(physicalAttribute, targetUnits);
            } catch (StatusException ex) {
                statuses.addAll(ex.getStatuses());
            }
            if (ret != null) {
                return ret;
            }
        }
        if (statuses.isEmpty()) {
            return null;
        } else {
            throw new StatusException(statuses);
        }
    }

    @Override
    public final PhysicalAttribute combineAttributes(PhysicalAttribute a, PhysicalAttribute b, List targetUnits) throws StatusException {
        // Same rule as convertAttribute: the first non-null result wins, otherwise the collected
        // statuses are thrown, or null is returned if there are none.
        List statuses = new ArrayList();
        for (UnitConverter provider : providers) {
            PhysicalAttribute ret = null;
            try {
                ret = provider.combineAttributes(a, b, targetUnits);
            } catch (StatusException ex) {
                statuses.addAll(ex.getStatuses());
            }
            if (ret != null) {
                return ret;
            }
        }
        if (statuses.isEmpty()) {
            return null;
        } else {
            throw new StatusException(statuses);
        }
    }

    @Override
    public final Unit parseUnit(String unitString) {
        // The first provider that recognises the string decides the unit; null if none does.
        for (UnitConverter provider : providers) {
            Unit ret = provider.parseUnit(unitString);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    @Override
    public final List<Unit> getFlowUnitsFor(FlowType flowType, AggregateType pipeType) {
        // Merged like getUnitsFor: duplicates are skipped, null lists are ignored, and null is
        // returned when nothing is found.
        List<Unit> units = new ArrayList<Unit>();

        for (UnitConverter provider : providers) {
            List<Unit> availableUnits = provider.getFlowUnitsFor(flowType, pipeType);

            if (availableUnits != null) {
                for (Unit u : availableUnits) {
                    if (!units.contains(u)) {
                        units.add(u);
                    }
                }
            }
        }

        if (units.isEmpty()) {
            return null;
        }
        return units;
    }

    @Override
    public final FlowAttribute combineFlowAttributes(FlowAttribute agregate, FlowAttribute newValue, List targetUnits, PhysicalAttribute nominal) throws StatusException {
        // Same rule as combineAttributes, applied to flow values.
        List statuses = new ArrayList();
        for (UnitConverter provider : providers) {
            FlowAttribute ret = null;
            try {
                ret = provider.combineFlowAttributes(agregate, newValue, targetUnits, nominal);
            } catch (StatusException ex) {
                statuses.addAll(ex.getStatuses());
                ret = null;
            }
            if (ret != null) {
                return ret;
            }
        }
        if (statuses.isEmpty()) {
            return null;
        } else {
            throw new StatusException(statuses);
        }
    }

    @Override
    public final FlowType getFlowTypeOf(UnitType ut) {
        // The first non-null flow type wins.
        for (UnitConverter provider : providers) {
            FlowType ret = provider.getFlowTypeOf(ut);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    @Override
    public final NormCondition getNormCondition() {
        // The first holder that returns a non-null condition becomes the reference; while it is
        // still null, the next holder's value is taken instead. Any later holder whose condition
        // is not equal triggers IllegalStateException. Providers that are not holders are skipped,
        // and null is returned if none is a holder.
        NormCondition normCondition = null;
        for (UnitConverter provider : providers) {
            if (provider instanceof NormConditionHolder) {
                if (normCondition == null) {
                    normCondition = ((NormConditionHolder) provider).getNormCondition();
                } else {
                    if (!normCondition.equals(((NormConditionHolder) provider).getNormCondition())) {
                        throw new IllegalStateException("in a unit provider chain differing norm conditions were found");
                    }
                }
            }
        }
        return normCondition;
    }

    @Override
    public final void setNormCondition(NormConditionHolder nch) {
        // The same nch is handed to each provider that is a holder; other providers are left
        // unchanged.
        for (UnitConverter provider : providers) {
            if (provider instanceof NormConditionHolder) {
                ((NormConditionHolder) provider).setNormCondition(nch);
            }
        }
    }

    @Override
    public final void setDebugMode(boolean debugMode) {
        // Every provider gets the flag, whether or not it is a norm condition holder.
        for (UnitConverter provider : providers) {
            provider.setDebugMode(debugMode);
        }
    }

}

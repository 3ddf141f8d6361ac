/*
 * Holds the settings and cached results of an energy cost estimate: an energy price with its
 * currency and unit, a mean flow rate percentage, varying temperature and pressure, and the
 * derived density, uncertainty and yearly cost values. applyDefaults fills missing inputs, partly
 * from a FluidModel, without touching values that are already set. The change-detecting setters
 * keep the cached results consistent by clearing the derived fields whenever an input they depend
 * on really changes. validate backs equals and can log the first differing field, describe renders
 * an indented dump, and toXml and fromXml carry the state through a versioned DOM element.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.Checker;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FluidModel;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Checker supplies the validate and describe contract used here. The same contract is applied to
 * the nested FatUnit, so comparing and describing go one level deeper for the unit.
 */
public class EnergyEfficiencyData implements Checker, Serializable {
    /**
     * Each instance gets its own logger. It is used for the unit-default failure in applyDefaults
     * and is handed to CoreUtils.writeXml in toXml.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Energy price input. A real change through setEnergyPrice clears energyCostYearly and
     * unidentifiedEnergyCostYearly.
     */
    private Double energyPrice;
    /**
     * Currency label stored as free text. Its setter clears nothing, so changing it leaves any
     * cached cost in place.
     */
    private String energyPriceCurrency;
    /**
     * Unit the energy price refers to. applyDefaults picks it from the fluid model, and a real
     * change through its setter clears both yearly cost fields.
     */
    private FatUnit energyPriceUnit;
    /**
     * Mean flow rate as a percentage. It feeds energyCostYearly, uncertaintyPercent and
     * unidentifiedEnergyCostYearly, which its setter clears on change.
     */
    private Double flowRateMeanPercent;
    /**
     * Derived result. It is cleared by the price, unit and flow-rate setters and is only filled
     * from outside through its plain setter.
     */
    private Double energyCostYearly;
    /**
     * Varying temperature input. It may be pre-filled at 80% of an unlocked fluid temperature, and
     * a change clears varyingDensity, uncertaintyPercent and unidentifiedEnergyCostYearly.
     */
    private Double varyingTemperature;
    /**
     * Varying pressure input, handled exactly like varyingTemperature for both defaulting and
     * invalidation.
     */
    private Double varyingPressure;
    /**
     * Derived density. It is cleared whenever temperature or pressure really changes.
     */
    private Double varyingDensity;
    /**
     * Derived uncertainty. It is cleared by the flow-rate, temperature and pressure setters.
     */
    private Double uncertaintyPercent;
    /**
     * Derived cost. Every change-detecting setter clears it, so it must be recomputed after any
     * input change.
     */
    private Double unidentifiedEnergyCostYearly;

    /**
     * Fills only the fields that are still null and never overwrites a value that is already set,
     * so calling it repeatedly is harmless. context is dereferenced whenever energyPriceUnit is
     * null, so it must then be non-null. fluidModel may be null, in which case temperature and
     * pressure stay unset.
     */
    public final void applyDefaults(ConversionContext context, FluidModel fluidModel) {
        // The literal defaults below are assigned directly, bypassing the setters, so no cached
        // result is cleared here.
        if (energyPrice == null) {
            energyPrice = 60d;
        }

        if (energyPriceCurrency == null) {
            energyPriceCurrency = "€";
        }

        if (energyPriceUnit == null) {
            // Unit choice: a fluid model with neither specific enthalpy nor calorific value gets a
            // price per cubic metre; every other case, including a null fluidModel, gets a price
            // per MWh.
            try {
                // The null check on fluidModel comes first, so a null model short-circuits into
                // the else branch rather than throwing.
                if (fluidModel != null && fluidModel.getAttribute(PhysicalAttributeType.SPECIFIC_ENTHALPY) == null && fluidModel.getAttribute(PhysicalAttributeType.CALORIFIC_VALUE) == null) {
                    energyPriceUnit = context.getUnitConverter().toFatUnit(context.getUnitConverter().getUnit(UnitType.VOLUME_M3));
                } else {
                    energyPriceUnit = context.getUnitConverter().toFatUnit(context.getUnitConverter().getUnit(UnitType.POWER_MWH));
                }
            } catch (StatusException e) {
                // On a StatusException the unit stays null. The error is logged and passed to the
                // context, and the remaining defaults below are still applied.
                logger.error("could not set default unit for energy price", e);
                context.handleStatus(e, null);
            }
        }

        if (flowRateMeanPercent == null) {
            flowRateMeanPercent = 80d;
        }

        // Only derived when a fluid model is present. With no model, varyingTemperature stays
        // null, and a later call with a model can still fill it.
        if (varyingTemperature == null && fluidModel != null) {
            CalculablePhysicalAttribute temperatureAttribute = fluidModel.getAttribute(PhysicalAttributeType.TEMPERATURE);

            // Both the attribute and its physical value must exist. Otherwise nothing is
            // pre-filled and the field stays null.
            if (temperatureAttribute != null && temperatureAttribute.getPhysicalAttribute() != null) {
                // in case temperature is not locked pre-fill the value 80% of the current input
                if (temperatureAttribute.getInputState() != InputState.locked) {
                    // Example: an unlocked temperature of 50 gives varyingTemperature = 50 * 0.8 =
                    // 40, expressed in whatever unit the attribute value carries.
                    varyingTemperature = temperatureAttribute.getPhysicalAttribute().getValue() * .8d;
                }
            }
        }

        // Mirrors the temperature block, reading PRESSURE instead. A locked pressure leaves
        // varyingPressure null.
        if (varyingPressure == null && fluidModel != null) {
            CalculablePhysicalAttribute pressureAttribute = fluidModel.getAttribute(PhysicalAttributeType.PRESSURE);

            if (pressureAttribute != null && pressureAttribute.getPhysicalAttribute() != null) {
                // in case pressure is not locked pre-fill the value 80% of the current input
                if (pressureAttribute.getInputState() != InputState.locked) {
                    // Example: an unlocked pressure of 10 pre-fills 8.
                    varyingPressure = pressureAttribute.getPhysicalAttribute().getValue() * .8d;
                }
            }
        }

    }

    public final Double getEnergyPrice() {
        return energyPrice;
    }

    /**
     * Compares against the stored value first, so setting an equal price keeps the cached results.
     * Double.equals compares bit patterns: 0.0 and -0.0 count as a change, while NaN over NaN does
     * not.
     */
    public final void setEnergyPrice(Double energyPrice) {
        boolean changed;
        // Null input counts as a change only if a price was stored, so clearing an already-empty
        // field keeps the cached values.
        if (energyPrice == null) {
            changed = this.energyPrice != null;
        } else {
            changed = !energyPrice.equals(this.energyPrice);
        }

        // The price feeds both yearly cost figures, so both are dropped and must be recomputed by
        // whoever calculates them.
        if (changed) {
            this.energyPrice = energyPrice;
            this.energyCostYearly = null;
            this.unidentifiedEnergyCostYearly = null;
        }
    }

    public final String getEnergyPriceCurrency() {
        return energyPriceCurrency;
    }

    /**
     * Plain assignment with no invalidation. The currency is a label and no cached field is
     * cleared for it.
     */
    public final void setEnergyPriceCurrency(String energyPriceCurrency) {
        this.energyPriceCurrency = energyPriceCurrency;
    }

    public final FatUnit getEnergyPriceUnit() {
        return energyPriceUnit;
    }

    /**
     * Same change-detection pattern as setEnergyPrice, using FatUnit.equals. A new unit
     * invalidates both yearly cost values.
     */
    public final void setEnergyPriceUnit(FatUnit energyPriceUnit) {
        boolean changed;
        if (energyPriceUnit == null) {
            changed = this.energyPriceUnit != null;
        } else {
            changed = !energyPriceUnit.equals(this.energyPriceUnit);
        }

        if (changed) {
            this.energyPriceUnit = energyPriceUnit;
            this.energyCostYearly = null;
            this.unidentifiedEnergyCostYearly = null;
        }
    }

    public final Double getFlowRateMeanPercent() {
        return flowRateMeanPercent;
    }

    /**
     * The flow rate affects cost and uncertainty, so a real change clears energyCostYearly,
     * uncertaintyPercent and unidentifiedEnergyCostYearly. Density is left as it was.
     */
    public final void setFlowRateMeanPercent(Double flowRateMeanPercent) {
        boolean changed;
        if (flowRateMeanPercent == null) {
            changed = this.flowRateMeanPercent != null;
        } else {
            changed = !flowRateMeanPercent.equals(this.flowRateMeanPercent);
        }

        if (changed) {
            this.flowRateMeanPercent = flowRateMeanPercent;
            this.energyCostYearly = null;
            this.uncertaintyPercent = null;
            this.unidentifiedEnergyCostYearly = null;
        }
    }

    public final Double getEnergyCostYearly() {
        return energyCostYearly;
    }

    /**
     * Plain setter for the derived cost. It performs no checks and clears nothing.
     */
    public final void setEnergyCostYearly(Double energyCostYearly) {
        this.energyCostYearly = energyCostYearly;
    }

    public final Double getVaryingTemperature() {
        return varyingTemperature;
    }

    /**
     * Temperature feeds density, and density feeds uncertainty and the unidentified cost, so those
     * three are cleared on a real change. energyCostYearly is kept.
     */
    public final void setVaryingTemperature(Double varyingTemperature) {
        boolean changed;
        if (varyingTemperature == null) {
            changed = this.varyingTemperature != null;
        } else {
            changed = !varyingTemperature.equals(this.varyingTemperature);
        }

        if (changed) {
            this.varyingTemperature = varyingTemperature;
            this.varyingDensity = null;
            this.uncertaintyPercent = null;
            this.unidentifiedEnergyCostYearly = null;
        }
    }

    public final Double getVaryingPressure() {
        return varyingPressure;
    }

    /**
     * Same dependency chain as temperature: a real pressure change clears varyingDensity,
     * uncertaintyPercent and unidentifiedEnergyCostYearly.
     */
    public final void setVaryingPressure(Double varyingPressure) {
        boolean changed;
        if (varyingPressure == null) {
            changed = this.varyingPressure != null;
        } else {
            changed = !varyingPressure.equals(this.varyingPressure);
        }

        if (changed) {
            this.varyingPressure = varyingPressure;
            this.varyingDensity = null;
            this.uncertaintyPercent = null;
            this.unidentifiedEnergyCostYearly = null;
        }
    }

    public final Double getVaryingDensity() {
        return varyingDensity;
    }

    /**
     * Plain setter for a derived value. It does not cascade to uncertaintyPercent or
     * unidentifiedEnergyCostYearly.
     */
    public final void setVaryingDensity(Double varyingDensity) {
        this.varyingDensity = varyingDensity;
    }

    public final Double getUncertaintyPercent() {
        return uncertaintyPercent;
    }

    /**
     * Plain setter for a derived value with no invalidation.
     */
    public final void setUncertaintyPercent(Double uncertaintyPercent) {
        this.uncertaintyPercent = uncertaintyPercent;
    }

    public final Double getUnidentifiedEnergyCostYearly() {
        return unidentifiedEnergyCostYearly;
    }

    /**
     * Plain setter for a derived value with no invalidation.
     */
    public final void setUnidentifiedEnergyCostYearly(Double unidentifiedEnergyCostYearly) {
        this.unidentifiedEnergyCostYearly = unidentifiedEnergyCostYearly;
    }

    /**
     * Combines all ten fields with the usual 31-multiplier scheme, using 0 for null. It therefore
     * changes whenever any field changes, including the cached results.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((energyCostYearly == null) ? 0 : energyCostYearly.hashCode());
        result = prime * result + ((energyPrice == null) ? 0 : energyPrice.hashCode());
        result = prime * result + ((energyPriceCurrency == null) ? 0 : energyPriceCurrency.hashCode());
        result = prime * result + ((energyPriceUnit == null) ? 0 : energyPriceUnit.hashCode());
        result = prime * result + ((flowRateMeanPercent == null) ? 0 : flowRateMeanPercent.hashCode());
        result = prime * result + ((uncertaintyPercent == null) ? 0 : uncertaintyPercent.hashCode());
        result = prime * result + ((unidentifiedEnergyCostYearly == null) ? 0 : unidentifiedEnergyCostYearly.hashCode());
        result = prime * result + ((varyingDensity == null) ? 0 : varyingDensity.hashCode());
        result = prime * result + ((varyingPressure == null) ? 0 : varyingPressure.hashCode());
        result = prime * result + ((varyingTemperature == null) ? 0 : varyingTemperature.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // Delegates to validate with verbose off, so no logger is needed and nothing is logged.
        return validate(other, null, false);
    }

    @Override
    public final boolean validate(Object other, org.slf4j.Logger logger, boolean verbose) {

        // A null logger is only replaced when verbose is set. The non-verbose path never touches
        // the logger, which is why equals can pass null.
        if (verbose && logger == null) {
            logger = LoggerFactory.getLogger(getClass());
        }

        if (this == other) {
            return true;
        }

        if (other == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] compared instance is null");
            }
            return false;
        }

        // instanceof also accepts subclasses, so the comparison follows the fields of this class
        // only.
        if (!(other instanceof EnergyEfficiencyData)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] compared instance is of wrong class [" + other.getClass() + "]");
            }
            return false;
        }

        EnergyEfficiencyData otherTyped = (EnergyEfficiencyData) other;

        if (energyPrice == null) {
            if (otherTyped.energyPrice != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [energyPrice] is null but compared field is not null [" + otherTyped.energyPrice + "]");
                }
                return false;
            }
        } else if (otherTyped.energyPrice == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyPrice] is not null [" + this.energyPrice + "] but compared field is null");
            }
            return false;
        } else if (!this.energyPrice.equals(otherTyped.energyPrice)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyPrice] values are not equal. this=[" + energyPrice + "], other=[" + otherTyped.energyPrice + "]");
            }
            return false;
        }

        if (energyPriceCurrency == null) {
            if (otherTyped.energyPriceCurrency != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [energyPriceCurrency] is null but compared field is not null [" + otherTyped.energyPriceCurrency + "]");
                }
                return false;
            }
        } else if (otherTyped.energyPriceCurrency == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyPriceCurrency] is not null [" + this.energyPriceCurrency + "] but compared field is null");
            }
            return false;
        } else if (!this.energyPriceCurrency.equals(otherTyped.energyPriceCurrency)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyPriceCurrency] values are not equal. this=[" + energyPriceCurrency + "], other=[" + otherTyped.energyPriceCurrency + "]");
            }
            return false;
        }

        if (energyPriceUnit == null) {
            if (otherTyped.energyPriceUnit != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [energyPriceUnit] is null but compared field is not null [" + otherTyped.energyPriceUnit + "]");
                }
                return false;
            }
        } else if (otherTyped.energyPriceUnit == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyPriceUnit] is not null [" + this.energyPriceUnit + "] but compared field is null");
            }
            return false;
        } else if (energyPriceUnit instanceof Checker) {
            if (!energyPriceUnit.validate(otherTyped.energyPriceUnit, logger, verbose)) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [energyPriceUnit] values are not equal. this=[" + energyPriceUnit + "], other=[" + otherTyped.energyPriceUnit + "]");
                }
                return false;
            }
        } else if (!this.energyPriceUnit.equals(otherTyped.energyPriceUnit)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyPriceUnit] values are not equal. this=[" + energyPriceUnit + "], other=[" + otherTyped.energyPriceUnit + "]");
            }
            return false;
        }

        if (flowRateMeanPercent == null) {
            if (otherTyped.flowRateMeanPercent != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [flowRateMeanPercent] is null but compared field is not null [" + otherTyped.flowRateMeanPercent + "]");
                }
                return false;
            }
        } else if (otherTyped.flowRateMeanPercent == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [flowRateMeanPercent] is not null [" + this.flowRateMeanPercent + "] but compared field is null");
            }
            return false;
        } else if (!this.flowRateMeanPercent.equals(otherTyped.flowRateMeanPercent)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [flowRateMeanPercent] values are not equal. this=[" + flowRateMeanPercent + "], other=[" + otherTyped.flowRateMeanPercent + "]");
            }
            return false;
        }

        if (energyCostYearly == null) {
            if (otherTyped.energyCostYearly != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [energyCostYearly] is null but compared field is not null [" + otherTyped.energyCostYearly + "]");
                }
                return false;
            }
        } else if (otherTyped.energyCostYearly == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyCostYearly] is not null [" + this.energyCostYearly + "] but compared field is null");
            }
            return false;
        } else if (!this.energyCostYearly.equals(otherTyped.energyCostYearly)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [energyCostYearly] values are not equal. this=[" + energyCostYearly + "], other=[" + otherTyped.energyCostYearly + "]");
            }
            return false;
        }

        if (varyingTemperature == null) {
            if (otherTyped.varyingTemperature != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [varyingTemperature] is null but compared field is not null [" + otherTyped.varyingTemperature + "]");
                }
                return false;
            }
        } else if (otherTyped.varyingTemperature == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [varyingTemperature] is not null [" + this.varyingTemperature + "] but compared field is null");
            }
            return false;
        } else if (!this.varyingTemperature.equals(otherTyped.varyingTemperature)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [varyingTemperature] values are not equal. this=[" + varyingTemperature + "], other=[" + otherTyped.varyingTemperature + "]");
            }
            return false;
        }

        if (varyingPressure == null) {
            if (otherTyped.varyingPressure != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [varyingPressure] is null but compared field is not null [" + otherTyped.varyingPressure + "]");
                }
                return false;
            }
        } else if (otherTyped.varyingPressure == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [varyingPressure] is not null [" + this.varyingPressure + "] but compared field is null");
            }
            return false;
        } else if (!this.varyingPressure.equals(otherTyped.varyingPressure)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [varyingPressure] values are not equal. this=[" + varyingPressure + "], other=[" + otherTyped.varyingPressure + "]");
            }
            return false;
        }

        if (varyingDensity == null) {
            if (otherTyped.varyingDensity != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [varyingDensity] is null but compared field is not null [" + otherTyped.varyingDensity + "]");
                }
                return false;
            }
        } else if (otherTyped.varyingDensity == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [varyingDensity] is not null [" + this.varyingDensity + "] but compared field is null");
            }
            return false;
        } else if (!this.varyingDensity.equals(otherTyped.varyingDensity)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [varyingDensity] values are not equal. this=[" + varyingDensity + "], other=[" + otherTyped.varyingDensity + "]");
            }
            return false;
        }

        if (uncertaintyPercent == null) {
            if (otherTyped.uncertaintyPercent != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [uncertaintyPercent] is null but compared field is not null [" + otherTyped.uncertaintyPercent + "]");
                }
                return false;
            }
        } else if (otherTyped.uncertaintyPercent == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [uncertaintyPercent] is not null [" + this.uncertaintyPercent + "] but compared field is null");
            }
            return false;
        } else if (!this.uncertaintyPercent.equals(otherTyped.uncertaintyPercent)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [uncertaintyPercent] values are not equal. this=[" + uncertaintyPercent + "], other=[" + otherTyped.uncertaintyPercent + "]");
            }
            return false;
        }

        if (unidentifiedEnergyCostYearly == null) {
            if (otherTyped.unidentifiedEnergyCostYearly != null) {
                if (verbose) {
                    logger.debug("[" + this.getClass() + "] field [unidentifiedEnergyCostYearly] is null but compared field is not null [" + otherTyped.unidentifiedEnergyCostYearly + "]");
                }
                return false;
            }
        } else if (otherTyped.unidentifiedEnergyCostYearly == null) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [unidentifiedEnergyCostYearly] is not null [" + this.unidentifiedEnergyCostYearly + "] but compared field is null");
            }
            return false;
        } else if (!this.unidentifiedEnergyCostYearly.equals(otherTyped.unidentifiedEnergyCostYearly)) {
            if (verbose) {
                logger.debug("[" + this.getClass() + "] field [unidentifiedEnergyCostYearly] values are not equal. this=[" + unidentifiedEnergyCostYearly + "], other=[" + otherTyped.unidentifiedEnergyCostYearly + "]");
            }
            return false;
        }

        // Reached only when all ten fields matched: either both null or equal.
        return true;
    }

    @Override
    public final String describe(int indents) {
        StringBuilder sb = new StringBuilder();

        // The tab prefix is rebuilt per call by string concatenation, so its cost grows with the
        // depth.
        String tabs = "";
        for (int i = 0; i < indents; i++) {
            tabs += "\t";
        }

        sb.append(tabs);
        sb.append(this.getClass().getSimpleName());
        sb.append(" [@");
        sb.append(Integer.toHexString(hashCode()));
        sb.append("]");

        String nextTabs = tabs + "\t";
        int nextIndents = indents + 1;

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("energyPrice");
        if (energyPrice == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(energyPrice);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("energyPriceCurrency");
        if (energyPriceCurrency == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(energyPriceCurrency);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("energyPriceUnit");
        if (energyPriceUnit == null) {
            sb.append(" [null]");
        } else {
            // The unit is shown by its hash and then described nested at nextIndents + 1. That
            // places it two levels below the header and one below its own label line.
            sb.append(" [@");
            sb.append(Integer.toHexString(energyPriceUnit.hashCode()));
            sb.append("]");

            sb.append("\n");
            sb.append(energyPriceUnit.describe(nextIndents + 1));
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("flowRateMeanPercent");
        if (flowRateMeanPercent == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(flowRateMeanPercent);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("energyCostYearly");
        if (energyCostYearly == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(energyCostYearly);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("varyingTemperature");
        if (varyingTemperature == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(varyingTemperature);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("varyingPressure");
        if (varyingPressure == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(varyingPressure);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("varyingDensity");
        if (varyingDensity == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(varyingDensity);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("uncertaintyPercent");
        if (uncertaintyPercent == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(uncertaintyPercent);
            sb.append("]");
        }

        sb.append("\n");
        sb.append(nextTabs);
        sb.append("unidentifiedEnergyCostYearly");
        if (unidentifiedEnergyCostYearly == null) {
            sb.append(" [null]");
        } else {
            sb.append(" [");
            sb.append(unidentifiedEnergyCostYearly);
            sb.append("]");
        }


        return sb.toString();
    }

    /**
     * Schema version written as the "version" attribute by toXml and checked first by fromXml.
     */
    private static final long VERSION = 1L;

    /**
     * Writes the version attribute, then one child element per non-null field; null fields are
     * left out entirely. Scalar values use Double.toString, so a price of 60 is written as "60.0".
     * Children are appended in a fixed order, but fromXml looks them up by name.
     */
    public void toXml(Element containingElm, Document document) {
        containingElm.setAttribute("version", Long.toString(VERSION));

        Element elm;
        if (energyPrice != null) {
            elm = document.createElement("energyPrice");
            containingElm.appendChild(elm);
            elm.setTextContent(energyPrice.toString());
        }

        if (energyPriceCurrency != null) {
            elm = document.createElement("energyPriceCurrency");
            containingElm.appendChild(elm);
            elm.setTextContent(energyPriceCurrency);
        }

        // The unit child is filled by CoreUtils.writeXml before it is attached, and the instance
        // logger is passed along. Scalar children are attached first and given text afterwards,
        // which gives the same result in the DOM.
        if (energyPriceUnit != null) {
            elm = document.createElement("energyPriceUnit");
            CoreUtils.writeXml(energyPriceUnit, elm, document, logger);
            containingElm.appendChild(elm);
        }

        if (flowRateMeanPercent != null) {
            elm = document.createElement("flowRateMeanPercent");
            containingElm.appendChild(elm);
            elm.setTextContent(flowRateMeanPercent.toString());
        }

        if (energyCostYearly != null) {
            elm = document.createElement("energyCostYearly");
            containingElm.appendChild(elm);
            elm.setTextContent(energyCostYearly.toString());
        }

        if (varyingTemperature != null) {
            elm = document.createElement("varyingTemperature");
            containingElm.appendChild(elm);
            elm.setTextContent(varyingTemperature.toString());
        }


        if (varyingPressure != null) {
            elm = document.createElement("varyingPressure");
            containingElm.appendChild(elm);
            elm.setTextContent(varyingPressure.toString());
        }


        if (varyingDensity != null) {
            elm = document.createElement("varyingDensity");
            containingElm.appendChild(elm);
            elm.setTextContent(varyingDensity.toString());
        }


        if (uncertaintyPercent != null) {
            elm = document.createElement("uncertaintyPercent");
            containingElm.appendChild(elm);
            elm.setTextContent(uncertaintyPercent.toString());
        }


        if (unidentifiedEnergyCostYearly != null) {
            elm = document.createElement("unidentifiedEnergyCostYearly");
            containingElm.appendChild(elm);
            elm.setTextContent(unidentifiedEnergyCostYearly.toString());
        }

    }

    /**
     * Checks the version attribute before reading anything. Values are assigned straight to the
     * fields rather than through the setters, so loading does not clear cached results, and
     * applyDefaults is not run on the result.
     */
    public static EnergyEfficiencyData fromXml(Element containingElm) {
        // verify version first
        CoreUtils.verifyLongAttribute(VERSION, containingElm, "version", EnergyEfficiencyData.class);

        // Starts from an instance with every field null, so any element that is absent leaves its
        // field null unless the CoreUtils helper returns something else.
        EnergyEfficiencyData result = new EnergyEfficiencyData();

        result.energyPrice = CoreUtils.findDouble(containingElm, "energyPrice");

        Element energyPriceCurrencyElm = CoreUtils.findChild(containingElm, "energyPriceCurrency");
        if (energyPriceCurrencyElm != null) {
            // DOM getTextContent returns "" for an empty element. An empty currency element
            // therefore yields an empty string, while a missing element yields null.
            result.energyPriceCurrency = energyPriceCurrencyElm.getTextContent();
        } else {
            result.energyPriceCurrency = null;
        }

        Element energyPriceUnitElm = CoreUtils.findChild(containingElm, "energyPriceUnit");
        if (energyPriceUnitElm != null) {
            // The nested unit is rebuilt by FatUnit.fromXml from the element written through
            // CoreUtils.writeXml in toXml.
            result.energyPriceUnit = FatUnit.fromXml(energyPriceUnitElm);
        } else {
            result.energyPriceUnit = null;
        }

        result.energyPrice = CoreUtils.findDouble(containingElm, "energyPrice");

        // The remaining numeric fields are read by element name, matching the names toXml writes.
        // Renaming an element on one side breaks the round trip for that field.
        result.flowRateMeanPercent = CoreUtils.findDouble(containingElm, "flowRateMeanPercent");

        result.energyCostYearly = CoreUtils.findDouble(containingElm, "energyCostYearly");

        result.varyingTemperature = CoreUtils.findDouble(containingElm, "varyingTemperature");

        result.varyingPressure = CoreUtils.findDouble(containingElm, "varyingPressure");

        result.varyingDensity = CoreUtils.findDouble(containingElm, "varyingDensity");

        result.uncertaintyPercent = CoreUtils.findDouble(containingElm, "uncertaintyPercent");

        result.unidentifiedEnergyCostYearly = CoreUtils.findDouble(containingElm, "unidentifiedEnergyCostYearly");

        return result;
    }

}

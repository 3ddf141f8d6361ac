/*
 * Coordinates a fluid model for one measuring principle. initialize assembles the measuring
 * device, a chain of unit providers and a chain of fluid-service providers; restore instead takes
 * ready-made ones. recomputeFluidState then decides which attributes the model holds, with their
 * calculation types, lock states and units, and calculates them. The public setters (value, unit,
 * lock state, density or pressure reference, calculation type) each change one attribute,
 * recalculate what depends on it, and attach any StatusException to the matching attributes or
 * pass it to the message handler. After that they run device validation and notify the model's
 * attribute view. Every calculation method reads the device and the services, so initialize or
 * restore must run first. Configuration and norm-condition holder are read by initialize, so they
 * should be set before it.
 */
package com.garnelor.kross.event;

import com.garnelor.kross.core.MeasuringDeviceFactory;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.status.UnitNotSupportedStatus;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.NormConditionHolder;
import com.garnelor.kross.core.PhysicalAttributeConverter;
import com.garnelor.kross.core.ConverterHolder;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.MeasuringPrincipleNotSupported;
import com.garnelor.kross.core.status.MissingNeededInputs;
import com.garnelor.kross.core.status.NullUnitNotAllowed;
import com.garnelor.kross.core.status.DependentCalculationFailure;
import com.garnelor.kross.core.status.CalculationOutOfRange;
import com.garnelor.kross.core.status.SteamSaturationPointStatus;
import com.garnelor.kross.core.status.WaterIsNotLiquidStatus;
import com.garnelor.kross.core.status.Status;
import com.garnelor.kross.core.status.Severity;
import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.fluid.provider.AbstractFluidProvider;
import com.garnelor.kross.fluid.provider.CompositeFluidProvider;
import com.garnelor.kross.fluid.provider.CalculatorBase;
import com.garnelor.kross.chain.UnitProviderChain;
import com.garnelor.kross.chain.DatabaseUnitProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields below are filled by initialize or restore and read by every calculation and setter
 * method.
 */
public class ConversionContext {

    private static final Logger logger = LoggerFactory.getLogger(ConversionContext.class);
    /**
     * Receives statuses that cannot be attached to an attribute of the model; when it is null such
     * statuses are only dropped.
     */
    private MessageHandler messageHandler;
    private MeasuringDevice measuringDevice;
    private UnitConverter unitConverter;
    private FluidService fluidService;
    private PhysicalAttributeConverter converter;
    /**
     * Set only by restore; while true, updateStatuses skips device validation and
     * recomputeFluidState never adds the not-calculated warning to fixed attributes.
     */
    private boolean restored;
    /**
     * Forwarded to the device in initialize and setNormConditionHolder, but only when the device
     * itself implements NormConditionHolder.
     */
    private NormConditionHolder normConditionHolder;
    /**
     * Passed to ApplicationConfiguration.registerListener for each component built in initialize,
     * so its value at that moment is the one used.
     */
    private ApplicationConfiguration configuration;

    /**
     * Only stores the handler; the context cannot calculate anything until initialize or restore
     * has supplied the device and services.
     */
    public ConversionContext(final MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public final void initialize(final MeasuringPrincipleType principle) {
        new MeasuringDeviceFactory();
        // A principle the factory cannot build yields null, which is turned into a StatusException
        // carrying MeasuringPrincipleNotSupported before any other field is touched.
        measuringDevice = MeasuringDeviceFactory.createMeasuringDevice(principle);
        if (measuringDevice == null) {
            throw new StatusException(new MeasuringPrincipleNotSupported(principle));
        }

        // defaults
        ApplicationConfiguration.registerListener(configuration, this.measuringDevice);

        // The converter from ConverterHolder wraps lean physical attributes into fat ones when
        // recomputeFluidState creates new attributes.
        converter = new ConverterHolder().getConverter();
        ApplicationConfiguration.registerListener(configuration, converter);

        // setup converters
        unitConverter = new UnitProviderChain();

        // The database provider is added only when the device's display settings are not single,
        // and always ahead of the device's own unit provider in the chain.
        if (!this.measuringDevice.getDisplaySettings().isSingle()) {
            DatabaseUnitProvider databaseUnitProvider = new DatabaseUnitProvider();
            ApplicationConfiguration.registerListener(configuration, databaseUnitProvider);
            ((UnitProviderChain)this.unitConverter).addProvider(databaseUnitProvider);
        }

        // A device may supply no unit converter of its own; then the chain holds only the database
        // provider, or nothing at all.
        UnitConverter deviceUnitProvider = this.measuringDevice.getUnitConverter();
        if (deviceUnitProvider != null) {
            ApplicationConfiguration.registerListener(configuration, deviceUnitProvider);
            ((UnitProviderChain)this.unitConverter).addProvider(deviceUnitProvider);
        }

        // Passes whatever holder was set before initialize; if setNormConditionHolder has not been
        // called yet this is null, and a later call forwards the real one.
        if (this.measuringDevice instanceof NormConditionHolder) {
            ((NormConditionHolder)this.measuringDevice).setNormCondition(this.normConditionHolder);
        }

        // setup services
        fluidService = new CompositeFluidProvider();

        // Passive devices get no general calculator; each provider is registered for configuration
        // and reset before it joins the composite.
        if (!this.measuringDevice.getDisplaySettings().isPassive()) {
            FluidService fluidServiceBase = new CalculatorBase();

            ApplicationConfiguration.registerListener(configuration, fluidServiceBase);

            fluidServiceBase.reset();
            ((CompositeFluidProvider) fluidService).addProvider(fluidServiceBase);
        }

        // The device's calculation state also acts as a fluid service and is added after the
        // calculator, so the composite lists them in that order.
        FluidService deviceFluidProvider = this.measuringDevice.getCalculationState();
        if (deviceFluidProvider != null) {
            ApplicationConfiguration.registerListener(configuration, deviceFluidProvider);
            deviceFluidProvider.reset();
            ((CompositeFluidProvider) fluidService).addProvider(deviceFluidProvider);
        }
        // The composite fluid service and the device are both wired to the same unit chain, so
        // unit lookups during calculation and in the device go through one set of providers.
        fluidService.setListener(unitConverter);
        this.measuringDevice.setUnitConverter(unitConverter);

        this.measuringDevice.getDisplaySettings();
        unitConverter.setDebugMode(true);
    }

    /**
     * Replaces the four collaborators as given, with no listener registration and no provider
     * reset. The message handler, configuration and norm holder are kept. Setting restored turns
     * off device validation and the not-calculated warnings from then on.
     */
    public final void restore(final MeasuringDevice measuringDevice, final PhysicalAttributeConverter converter, final UnitConverter unitConverter, final FluidService fluidService, final boolean test) {
        this.measuringDevice = measuringDevice;

        this.converter = converter;

        this.unitConverter = unitConverter;

        this.fluidService = fluidService;

        restored = true;
    }

    public final UnitConverter getUnitConverter() {
        return unitConverter;
    }

    public final FluidService getFluidService() {
        return fluidService;
    }

    public final PhysicalAttributeConverter getConverter() {
        return converter;
    }

    public final MeasuringDevice getMeasuringDevice() {
        return measuringDevice;
    }

    /**
     * The device's fluid type wins when it names one, and a missing fluid for it gives null with
     * no fallback. Only when the device names none are air and then water tried. For example, a
     * device without a type and a service without air ends up with water.
     */
    public final FluidModel getDefaultFluidState() {
        Fluid fluid;
        FluidType type = measuringDevice.getFluidType();

        if (type == null) {
            // default to air
            fluid = fluidService.getFluid(FluidType.AIR);

            if (fluid == null) {
                // fallback to water
                fluid = fluidService.getFluid(FluidType.WATER);

                if (fluid == null) {
                    logger.warn("could not automaticalli select a suitable fluid");

                    return null;
                }
            }
        } else {
            fluid = fluidService.getFluid(type);
            if (fluid == null) {
                logger.warn("could not initialize the preferred fluid '" + type + "'");

                return null;
            }
        }

        // The chosen fluid goes through fluidStateFor, so the returned model is already fully
        // recomputed and calculated.
        return fluidStateFor(fluid);
    }

    /**
     * GASEOUS maps to air and LIQUID to water; any other aggregate throws
     * IllegalArgumentException, and a null argument makes the switch throw NullPointerException.
     */
    public final FluidModel fluidStateFor(final AggregateType aggregateType) {
        final FluidType type;
        switch (aggregateType) {
            case GASEOUS:
                type = FluidType.AIR;
                break;
            case LIQUID:
                type = FluidType.WATER;
                break;
            default:
                throw new IllegalArgumentException("unsupported aggregate " + aggregateType);
        }

        return fluidStateFor(type);
    }

    /**
     * Each of the four handled categories maps to one representative fluid type; other categories
     * throw IllegalArgumentException.
     */
    public final FluidModel fluidStateFor(final FluidCategory category) {
        final FluidType type;
        switch (category) {
            case gases:
                type = FluidType.AIR;
                break;
            case liquids:
                type = FluidType.WATER;
                break;
            case steams:
                type = FluidType.STEAM_SATURATED;
                break;
            case gas_mixes:
                type = FluidType.NATURAL_GAS_NORTHSEA_H;
                break;
            default:
                throw new IllegalArgumentException("unsupported fluid category " + category);
        }

        return fluidStateFor(type);
    }

    /**
     * Returns null when the fluid service has no fluid for the type, because fluidStateFor(Fluid)
     * checks for null.
     */
    public final FluidModel fluidStateFor(final FluidType type) {
        return fluidStateFor(fluidService.getFluid(type));
    }

    /**
     * A null fluid gives a null model instead of an empty one.
     */
    public final FluidModel fluidStateFor(final Fluid fluid) {
        if (fluid == null) {
            return null;
        }

        final FluidModel fluidState = new FluidModel();

        fluidState.setFluid(fluid);

        // changeCalculationTypes is true, so no attribute is kept as manually unlocked and all
        // calculable ones are calculated; fluidChanged is false.
        recomputeFluidState(fluidState, true, false);
        return fluidState;
    }

    /**
     * Depth-first walk over the inputs each attribute needs under its calculation type, appending
     * every input not yet listed to dependencies and then visiting it in turn. The contains check
     * ends cycles: if DENSITY needs PRESSURE and PRESSURE needs DENSITY, DENSITY is already listed
     * when PRESSURE is visited, so the walk stops there. dependencies is the caller's own list,
     * which therefore grows while it is walked.
     */
    private void collectDependencies(final List<PhysicalAttributeType> dependencies, final PhysicalAttributeType type, final PhysicalAttributeCalculationType calculationType, final FluidModel fluidState, final Map<PhysicalAttributeType, PhysicalAttributeCalculationType> calculationTypes) {
        final List<PhysicalAttributeType> fluidDependencies = fluidService.getAttributeValuesByCalculation(type, calculationType, fluidState.getFluid());

        if (fluidDependencies == null || fluidDependencies.isEmpty()) {
            return;
        }

        for (PhysicalAttributeType fluidDependency : fluidDependencies) {
            if (!dependencies.contains(fluidDependency)) {
                dependencies.add(fluidDependency);

                // A calculation type is resolved only the first time an input is met, so one
                // decided by the caller or earlier in the walk is not replaced.
                if (calculationTypes.get(fluidDependency) == null) {
                    calculationTypes.put(fluidDependency, getCalculationType(fluidDependency, fluidState));
                }

                collectDependencies(dependencies, fluidDependency, calculationTypes.get(fluidDependency), fluidState, calculationTypes);
            }
        }
    }

    /**
     * Keeps the attribute's current calculation type only while the fluid service still lists it
     * for this attribute and fluid; otherwise, or when the attribute is new, the device picks one.
     * For example, a stored type X with service options [Y, Z] is dropped and the device's choice
     * is returned.
     */
    public final PhysicalAttributeCalculationType getCalculationType(final PhysicalAttributeType type, final FluidModel fluidState) {
        PhysicalAttributeCalculationType calculationType = null;

        final CalculablePhysicalAttribute attribute = fluidState.getAttribute(type);
        if (attribute != null) {
            calculationType = attribute.getCalculationType();
        }

        // prüfen ob das alter calculation type noch unterstützt wird
        if (calculationType != null) {
            final List<PhysicalAttributeCalculationType> calculationTypes = fluidService.getAttributeValues(type, fluidState.getFluid());

            if (calculationTypes == null || !calculationTypes.contains(calculationType)) {
                calculationType = null;
            }
        }

        // check if we still have a calculation type (old calculation type may have been cleared by upper code or is not supported any more)
        if (calculationType == null) {
            calculationType = measuringDevice.getCalculationType(type, fluidState.getFluid(), fluidService);
        }
        return calculationType;
    }

    /**
     * Starts a fresh pass with no handled list; with handleDependencies true the pass also
     * recalculates every dependent attribute.
     */
    public final boolean calculate(final FluidModel fluidState, final PhysicalAttributeType type, final boolean handleDependencies) {
        return calculateAttribute(fluidState, type, handleDependencies, null);
    }

    /**
     * Returns true when the attribute was calculated or was already handled in this pass. It
     * returns false when it cannot be calculated: manually unlocked, an input still uninitialized,
     * no result, or no conversion. It throws StatusException for missing inputs or failed
     * dependents, and IllegalArgumentException when the model lacks the attribute.
     */
    private boolean calculateAttribute(final FluidModel fluidState, final PhysicalAttributeType type, final boolean handleDependencies, List<PhysicalAttributeType> handledAttributes) {
        // Once a type has been handled in this pass, meeting it again through a dependency chain
        // returns at once, which keeps circular dependencies from looping.
        if (handledAttributes != null && handledAttributes.contains(type)) {
            return true;
        }

        CalculablePhysicalAttribute dataSetAttribute = fluidState.getAttribute(type);

        if (dataSetAttribute == null) {
            throw new IllegalArgumentException("The attribute " + type + " is not contained in the fluid state " + fluidState);
        }

        // The list is made lazily and then handed down through handleDependencies, so every
        // recursive call sees the same record of handled types.
        if (handleDependencies) {
            if (handledAttributes == null) {
                handledAttributes = new ArrayList<PhysicalAttributeType>();
            }

            handledAttributes.add(type);
        }

        // A manually unlocked attribute holds the user's value; it stays untouched, though it
        // still counts as handled.
        if (dataSetAttribute.getInputState().equals(InputState.manually_unlocked)) {
            return false;
        }

        // clear our failure status
        dataSetAttribute.setStatuses(null);

        // clear any dependent failure statuses
        for (CalculablePhysicalAttribute attribute : fluidState.getAttributes()) {
            // The attribute being calculated is skipped, since its own statuses were just cleared.
            if (attribute.getPhysicalAttribute().getType() == type) {
                continue;
            }

            List<Status> statuses = attribute.getStatuses();

            if (statuses == null || statuses.isEmpty()) {
                continue;
            }

            boolean changed = false;

            Iterator<Status> iterator = statuses.iterator();
            while (iterator.hasNext()) {
                Status status = iterator.next();
                // Another attribute's DependentCalculationFailure lists the failed dependents by
                // type. This type is removed from it because it is being recalculated, and the
                // status goes once no failures are left. For example, failures {DENSITY, PRESSURE}
                // become {PRESSURE} when DENSITY is recalculated.
                if (status instanceof DependentCalculationFailure) {
                    DependentCalculationFailure dependencyStatus = (DependentCalculationFailure) status;
                    dependencyStatus.getDependentFailures().remove(type);

                    if (dependencyStatus.getDependentFailures().isEmpty()) {
                        iterator.remove();
                    }
                    changed = true;
                }
            }

            // An emptied list is set back to null, since null is how the other methods mark an
            // attribute without statuses.
            if (changed) {
                if (statuses.isEmpty()) {
                    attribute.setStatuses(null);
                }

                notifyAttributeSelected(attribute.getPhysicalAttribute().getType(), fluidState.getAttributeView());
            }
        }

        // The attribute stays unlocked if the calculation below returns false or throws; only
        // success sets locked or always_locked.
        dataSetAttribute.setInputState(InputState.unlocked);

        // The inputs the fluid service needs for this attribute under its current calculation
        // type; null or empty means it needs none.
        List<PhysicalAttributeType> dependencies = fluidService.getAttributeValuesByCalculation(dataSetAttribute.getPhysicalAttribute().getType(), dataSetAttribute.getCalculationType(), fluidState.getFluid());
        // add the types compatible with the attribute's unit so they will be recalculated
        List<PhysicalAttributeType> compatibleTypes = null;
        // Any exception from the compatible-unit lookup leaves compatibleTypes null, and the
        // calculation goes on without the extra types.
        try {
            compatibleTypes = unitConverter.getCompatibleUnits(dataSetAttribute.getPhysicalAttribute().getUnit());
        } catch (Exception ignored) {
        }

        // Compatible types are added only when the attribute already has inputs, and only those
        // not yet listed.
        if (compatibleTypes != null) {
            if (dependencies != null && !dependencies.isEmpty()) {
                for (PhysicalAttributeType compatibleType : compatibleTypes) {
                    if (!dependencies.contains(compatibleType)) {
                        dependencies.add(compatibleType);
                    }
                }
            }
        }

        List<PhysicalAttribute> calculationDependencies = null;

        // Each input is sorted three ways: absent from the model is missing, present but
        // uninitialized is not calculated and also missing, and everything else is passed to the
        // calculation.
        if (dependencies != null && !dependencies.isEmpty()) {
            List<PhysicalAttributeType> missingDependencies = new ArrayList<>(), notCalculatedDependencies = new ArrayList<>();

            calculationDependencies = new ArrayList<>();
            for (PhysicalAttributeType dependency : dependencies) {
                CalculablePhysicalAttribute dependencyAttribute = fluidState.getAttribute(dependency);
                if (dependencyAttribute == null) {
                    missingDependencies.add(dependency);
                } else {
                    if (!dependencyAttribute.getCalculationState().equals(CalculationState.uninitialized)) {
                        calculationDependencies.add(dependencyAttribute.getPhysicalAttribute());
                    } else {
                        notCalculatedDependencies.add(dependency);
                        missingDependencies.add(dependency);
                    }
                }
            }

            // An uninitialized input makes this a quiet false with no status, and it takes
            // precedence over absent inputs. With inputs [TEMPERATURE, PRESSURE], an uninitialized
            // TEMPERATURE returns false. If TEMPERATURE was entered and PRESSURE is absent,
            // MissingNeededInputs is thrown for [PRESSURE].
            if (!notCalculatedDependencies.isEmpty()) {
                return false;
            }

            if (!missingDependencies.isEmpty()) {
                notifyAttributeSelected(type, fluidState.getAttributeView());

                throw new StatusException(new MissingNeededInputs(type, fluidState.getFluid(), missingDependencies));
            }
        }

        // calculationDependencies stays null for an attribute that needs no inputs.
        PhysicalAttribute result = fluidService.calculateAttribute(type, dataSetAttribute.getCalculationType(), fluidState.getFluid(), calculationDependencies, fluidState);

        // No result leaves the old value, cleared statuses and the unlocked state in place.
        if (result == null) {
            return false;
        }

        // A result already in the attribute's unit is copied straight in. Otherwise
        // combineAttributes gets the result, the target attribute and every initialized attribute
        // as context, and only a null return is treated as failure.
        if (result.matchesUnit(dataSetAttribute.getPhysicalAttribute())) {
            dataSetAttribute.getPhysicalAttribute().setValue(result.getValue());
        } else {
            List<PhysicalAttribute> dependantAttributes = new ArrayList<>();
            for (CalculablePhysicalAttribute attribute : fluidState.getAttributes()) {
                if (!attribute.getCalculationState().equals(CalculationState.uninitialized)) {
                    dependantAttributes.add(attribute.getPhysicalAttribute());
                }
            }

            PhysicalAttribute convertedAttribute = unitConverter.combineAttributes(result, dataSetAttribute.getPhysicalAttribute(), dependantAttributes);

            if (convertedAttribute == null) {
                logger.error("could not convert calculated attribute {}", dataSetAttribute.getPhysicalAttribute());

                return false;
            }
        }
        // Listeners hear of the new value before the state flags below are updated.
        notifyAttributeSelected(dataSetAttribute.getPhysicalAttribute().getType(), fluidState.getAttributeView());

        // set state
        dataSetAttribute.setCalculationState(CalculationState.calculated);

        // Types the fluid service supports become locked and the rest always_locked; setLockState
        // and the setters treat both as calculated values.
        dataSetAttribute.setInputState(fluidService.isAttributeSupported(dataSetAttribute.getPhysicalAttribute().getType()) ? InputState.locked
            : InputState.always_locked);

        // Runs device validation on the new value against the inputs it was computed from, then
        // updates the valid flag.
        updateStatuses(dataSetAttribute, fluidState.getAttributeView(), calculationDependencies);

        // Dependents are calculated only after this attribute is marked calculated, so to them it
        // counts as an initialized input.
        if (handleDependencies) {
            handleDependencies(dataSetAttribute, fluidState, type, true, handledAttributes);
        }

        return true;
    }

    /**
     * The attribute itself is not recalculated; it is marked handled so a cycle cannot reach it
     * again, and only its dependents are processed. A caller passing its own list shares it with
     * the whole pass.
     */
    public final void recalculate(final FluidModel fluidState, final PhysicalAttributeType type, List<PhysicalAttributeType> handledAttributes) {
        CalculablePhysicalAttribute attribute = fluidState.getAttribute(type);

        if (attribute == null) {
            throw new IllegalArgumentException("The attribute " + type + " is not contained in the fluid state " + fluidState);
        }
        if (handledAttributes == null) {
            handledAttributes = new ArrayList<PhysicalAttributeType>();
        }

        if (!handledAttributes.contains(type)) {
            handledAttributes.add(type);
        }

        handleDependencies(attribute, fluidState, type, true, handledAttributes);
    }

    // calculate all dependencies
    private void handleDependencies(final CalculablePhysicalAttribute sourceAttribute, final FluidModel fluidState, final PhysicalAttributeType type, final boolean alreadySet, final List<PhysicalAttributeType> handledAttributes) {
        if (sourceAttribute.getDependentAttributes() == null) {
            return;
        }

        DependentCalculationFailure dependentCalculationFailure = null;

        for (PhysicalAttributeType dependency : sourceAttribute.getDependentAttributes()) {
            CalculablePhysicalAttribute dependentAttribute = fluidState.getAttribute(dependency);

            // check calculation state of primary attribute, all dependencies have to be uninitialized then
            if (sourceAttribute.getCalculationState() == CalculationState.uninitialized) {
                if (dependentAttribute != null) {
                    dependentAttribute.setCalculationState(CalculationState.uninitialized);
                    dependentAttribute.setInputState(fluidState.isLinked(dependency) ? InputState.unlocked : InputState.locked);
                    dependentAttribute.setStatuses(null);
                }
            } else { // else recalculate if possible
                try {
                    // For saturated steam, pressure and temperature fix each other. When both the
                    // pass type and the source are pressure or temperature and the source is
                    // locked, dependents are left as they are. For example, a steam fluid with a
                    // locked PRESSURE source and type PRESSURE gives fixed true, so the dependents
                    // are only notified.
                    final boolean saturationTypeFluid = (fluidState.getFluid().getCategory() == FluidCategory.steams);

                    boolean fixed = saturationTypeFluid && (
                        (type == PhysicalAttributeType.TEMPERATURE || type == PhysicalAttributeType.PRESSURE)
                            && (
                            sourceAttribute.getPhysicalAttribute().getType() == PhysicalAttributeType.TEMPERATURE
                                || sourceAttribute.getPhysicalAttribute().getType() == PhysicalAttributeType.PRESSURE
                        ) && sourceAttribute.getInputState() == InputState.locked
                    );

                    // A dependent missing from the model is still handed to calculateAttribute,
                    // which throws IllegalArgumentException for it; only StatusException is caught
                    // below.
                    if ((dependentAttribute == null || dependentAttribute.getInputState() != InputState.manually_unlocked) && !fixed) {
                        // alreadySet is passed as handleDependencies, and every call shown here
                        // passes true, so recalculation keeps following dependents down the chain.
                        if (!calculateAttribute(fluidState, dependency, alreadySet, handledAttributes)) {
                            if (dependentCalculationFailure == null) {
                                dependentCalculationFailure = new DependentCalculationFailure(type, fluidState.getFluid());
                            }
                            // A false result is recorded without an exception; a thrown
                            // StatusException is kept so handleStatus can later place its statuses
                            // on their own attributes.
                            dependentCalculationFailure.addDependentFailure(dependency, null);
                        }
                    }
                } catch (StatusException ex) {
                    if (dependentCalculationFailure == null) {
                        dependentCalculationFailure = new DependentCalculationFailure(type, fluidState.getFluid());
                    }

                    dependentCalculationFailure.addDependentFailure(dependency, ex);
                }
            }

            // Each dependent is notified whatever its outcome, including skipped and reset ones.
            notifyAttributeSelected(dependency, fluidState.getAttributeView());
        }

        if (dependentCalculationFailure != null) {
            throw new StatusException(dependentCalculationFailure);
        }
    }

    /**
     * Inverts the dependency relation: an attribute's dependents are every other attribute whose
     * calculation, under its current type, needs it. For example, if DENSITY needs TEMPERATURE and
     * PRESSURE, both get DENSITY as a dependent. The service is asked once per pair, so the work
     * grows with the square of the attribute count.
     */
    private void updateDependentAttributes(final FluidModel fluidState) {
        for (CalculablePhysicalAttribute attribute : fluidState.getAttributes()) {
            List<PhysicalAttributeType> dependentAttributes = new ArrayList<>();

            for (CalculablePhysicalAttribute dependencyCheck : fluidState.getAttributes()) {
                if (dependencyCheck.equals(attribute)) {
                    continue;
                }

                List<PhysicalAttributeType> dependencies = fluidService.getAttributeValuesByCalculation(dependencyCheck.getPhysicalAttribute().getType(), dependencyCheck.getCalculationType(), fluidState.getFluid());
                if (dependencies != null && dependencies.contains(attribute.getPhysicalAttribute().getType())) {
                    dependentAttributes.add(dependencyCheck.getPhysicalAttribute().getType());
                }
            }

            if (dependentAttributes.isEmpty()) {
                // The cast picks the List overload of setDependentAttributes; null lets
                // handleDependencies return early.
                attribute.setDependentAttributes((List<PhysicalAttributeType>) null);
            } else {
                attribute.setDependentAttributes(dependentAttributes);
            }
        }
    }

    /**
     * The fluid is replaced only when none is set or its type differs. An unknown type logs a
     * warning and returns without touching the model or the flow type.
     */
    public final void applyFluidType(final FluidModel fluidState, final FluidType fluidType, final boolean fluidChanged, final FlowDefinition flowDefinition) {
        boolean changed = false;

        Fluid oldFluid = fluidState.getFluid();
        if (oldFluid == null || oldFluid.getFluidType() != fluidType) {
            Fluid newFluid = fluidService.getFluid(fluidType);

            if (newFluid == null) {
                logger.warn("could not initialize the fluid '" + fluidType + "'");

                return;
            }

            if (newFluid.isMissingFields()) {
                fluidService.isSupportedFluid(newFluid);
            }

            fluidState.setFluid(newFluid);

            changed = true;
        }

        // The caller's fluidChanged is passed as changeCalculationTypes, while whether the fluid
        // really switched here is passed as fluidChanged, which drives the not-calculated warning
        // on fixed attributes.
        recomputeFluidState(fluidState, fluidChanged, changed);

        if (flowDefinition != null) {
            setFlowType(fluidState, flowDefinition);
        }
    }

    /**
     * The nominal flow's physical attribute is cast to FlowAttribute. If its flow type is allowed
     * for the fluid, nothing changes. Otherwise the device's preferred type is used, or volume,
     * which getFlowTypes always lists, and a unit of the matching unit type is set.
     */
    private void setFlowType(final FluidModel fluidState, final FlowDefinition flowDefinition) {
        if (flowDefinition == null || flowDefinition.nominalFlow == null || fluidState == null || fluidState.getFluid() == null) {
            return;
        }

        CalculablePhysicalAttribute attribute = flowDefinition.getNominalFlow();

        FlowAttribute nominalFlow = (FlowAttribute) attribute.getFatPhysicalAttribute().getPhysicalAttribute();

        Fluid fluid = fluidState.getFluid();

        List<FlowType> flowTypes = getFlowTypes(fluid.getAggregateType(), fluid.getCategory(), fluidState);

        // einen anderen flow type wenn der aktuelle flow type nicht in der liste der verfügbaren flow types enthalten ist
        if (!flowTypes.contains(nominalFlow.getFlowType())) {
            FlowType newFlowType = measuringDevice.getFlowType(fluid.getAggregateType());

            if (!flowTypes.contains(newFlowType)) {
                logger.error("measuring principle '" + measuringDevice.getDeviceName() + "' cannot determine valid flow type for '" + fluid.getFluidType() + "' (" + newFlowType + ")");

                newFlowType = FlowType.volume;
            }

            nominalFlow.setFlowType(newFlowType);
            UnitType unitType = measuringDevice.getUnitType(fluid.getAggregateType(), newFlowType);
            nominalFlow.setUnit(unitConverter.getUnit(unitType));

            // After the flow type changes, the attribute's unit list is rebuilt for the fluid's
            // aggregate.
            updateUnits(attribute, fluid.getAggregateType());
        }
    }

    /**
     * The fetched units are merged with a null second list; when the converter has none for the
     * type and aggregate, the attribute gets null instead of an empty list.
     */
    private void updateUnits(final CalculablePhysicalAttribute attribute, final AggregateType aggregateType) {
        List<FatUnit> units = unitConverter.getUnitsFor(attribute.getPhysicalAttribute().getType(), aggregateType);
        if (units != null) {
            attribute.setAvailableUnits(unitConverter.mergeUnitLists(units, null));
        } else {
            attribute.setAvailableUnits(null);
        }
    }

    /**
     * Each status is placed on the attribute it names and otherwise goes to the message handler.
     * Nested exceptions inside a DependentCalculationFailure are unpacked first. For example, a
     * failure for TEMPERATURE that wraps MissingNeededInputs for DENSITY puts that status on
     * DENSITY and the failure on TEMPERATURE. notifyCleared fires once, and only if something was
     * attached.
     */
    public final void handleStatus(final StatusException statusException, final FluidModel fluidState) {
        boolean handled = false;
        for (Status status : (List<Status>) statusException.getStatuses()) {
            PhysicalAttributeType attributeType = null;

            if (status instanceof MissingNeededInputs) {
                attributeType = ((MissingNeededInputs) status).getPhysicalAttributeType();
            } else if (status instanceof NullUnitNotAllowed) {
                attributeType = ((NullUnitNotAllowed) status).getPhysicalAttributeType();
            } else if (status instanceof DependentCalculationFailure) {
                DependentCalculationFailure dependentFailure = (DependentCalculationFailure) status;
                attributeType = dependentFailure.getPhysicalAttributeType();

                // Dependents recorded with a null exception just returned false and carry no
                // status to unpack.
                for (StatusException statusException1 : (Iterable<StatusException>) dependentFailure.getDependentFailures().values()) {
                    if (statusException1 != null) {
                        handleStatus(statusException1, fluidState);
                    }
                }
            } else if (status instanceof CalculationOutOfRange) {
                attributeType = ((CalculationOutOfRange) status).getPhysicalAttributeType();
            } else if (status instanceof SteamSaturationPointStatus) {
                attributeType = ((SteamSaturationPointStatus) status).getType();
            } else if (status instanceof WaterIsNotLiquidStatus) {
                attributeType = ((WaterIsNotLiquidStatus) status).getType();
            }

            // Status types without an attribute, and those whose attribute is not in the model, go
            // to the handler, or are dropped when it is null.
            if (attributeType == null) {
                if (messageHandler != null) {
                    messageHandler.accepts(status);
                }
            } else {
                boolean found = addStatusToAttributes(status, fluidState, attributeType);
                if (found) {
                    handled = true;
                } else {
                    if (messageHandler != null) {

                        messageHandler.accepts(status);
                    }
                }
            }
        }

        if (handled) {
            notifyCleared(fluidState == null ? null : fluidState.getAttributeView());
        }
    }

    /**
     * Appends the status to every attribute of the given type, creating the list when needed, and
     * notifies for each; nothing checks for a status already present. Returns false when no
     * attribute matched.
     */
    private boolean addStatusToAttributes(final Status status, final FluidModel fluidState, final PhysicalAttributeType type) {
        boolean found = false;

        for (CalculablePhysicalAttribute dataSetAttribute : fluidState.getAttributes()) {
            if (dataSetAttribute.getPhysicalAttribute().getType() == type) {
                found = true;

                if (dataSetAttribute.getStatuses() == null) {
                    dataSetAttribute.setStatuses(new ArrayList<Status>());
                }

                dataSetAttribute.getStatuses().add(status);
                notifyAttributeSelected(type, fluidState.getAttributeView());
            }
        }

        return found;
    }

    /**
     * A null listener is allowed, so callers can pass the model's view even when none is attached.
     */
    private static void notifyAttributeSelected(final PhysicalAttributeType type, final PhysicalAttributeListener listener) {
        if (listener != null) {
            listener.onAttributeSelected(type);
        }
    }

    private static void notifyCleared(final PhysicalAttributeListener listener) {
        if (listener != null) {
            listener.onCleared();
        }
    }

    /**
     * A null unit is refused: with no current unit it is a no-op, otherwise NullUnitNotAllowed is
     * attached and the old unit kept, with no recalculation or validation. The same unit returns
     * at once. Otherwise the unit is set, the value possibly converted first, and the attribute or
     * its dependents recalculated.
     */
    public final void setUnit(final FluidModel fluidState, final CalculablePhysicalAttribute dataSetAttribute, final FatUnit fatUnit) {
        final PhysicalAttributeType attributeType = dataSetAttribute.getPhysicalAttribute().getType();
        Unit unit = dataSetAttribute.getPhysicalAttribute().getUnit();

        if (fatUnit == null) {
            if (unit == null) {
                return;
            }

            addStatusToAttributes(new NullUnitNotAllowed(attributeType), fluidState, attributeType);
        } else {
            if (fatUnit.getUnit().equals(unit)) {
                return;
            }

            logger.debug("setting new unit " + fatUnit.getUnit().getType() + " to " + dataSetAttribute.getPhysicalAttribute().getType());
            // An entered value is converted into the new unit, so it keeps its meaning.
            if (unit != null && fluidState != null && !(dataSetAttribute.getPhysicalAttribute() instanceof FlowAttribute)
                && dataSetAttribute.getCalculationState() != CalculationState.uninitialized) {
                // The value is converted on a copy carrying the new unit. It is taken over only
                // when combineAttributes returns non-null; flow attributes and uninitialized ones
                // keep their number unchanged.
                PhysicalAttribute converted = dataSetAttribute.getPhysicalAttribute().copy();
                converted.setUnit(fatUnit.getUnit());
                if (unitConverter.combineAttributes(dataSetAttribute.getPhysicalAttribute(), converted, getOtherAttributes(dataSetAttribute, fluidState)) != null) {
                    dataSetAttribute.getPhysicalAttribute().setValue(converted.getValue());
                }
            }
            dataSetAttribute.getPhysicalAttribute().setUnit(fatUnit.getUnit());

            try {
                // Locked attributes recalculate themselves in the new unit, without following
                // dependents. Editable ones keep their (converted) value and have their dependents
                // recalculated.
                if (dataSetAttribute.getInputState() == InputState.locked
                    || dataSetAttribute.getInputState() == InputState.always_locked) {
                    // Passing false leaves dependents alone, as the comment above says, since only
                    // this attribute's representation changed.
                    calculate(fluidState, attributeType, false);
                } else {
                    dataSetAttribute.setStatuses(null);
                    notifyAttributeSelected(attributeType, fluidState == null ? null : fluidState.getAttributeView());
                    // recalculate does not recompute this attribute; its value stays and only its
                    // dependents follow.
                    recalculate(fluidState, attributeType, null);
                }
            } catch (StatusException statusException) {
                handleStatus(statusException, fluidState);
            }

            // Validation gets every other attribute of the model as context, or null when no model
            // was passed.
            List<PhysicalAttribute> dependencies = fluidState == null ? null : getOtherAttributes(dataSetAttribute, fluidState);
            updateStatuses(dataSetAttribute, fluidState == null ? null : fluidState.getAttributeView(), dependencies);

            notifyCleared(fluidState == null ? null : fluidState.getAttributeView());
        }
    }

    /**
     * Same state is a no-op. Locking means the value is calculated, and unlocking means it is
     * user-editable. Special cases for custom gases and saturated steam adjust a partner attribute
     * first, then the new state is set. Locking recalculates with dependents, except custom
     * density; unlocking only clears statuses.
     */
    public final void setLockState(final FluidModel fluidState, final CalculablePhysicalAttribute dataSetPhysicalAttribute, InputState inputState) {
        final InputState oldState = dataSetPhysicalAttribute.getInputState();

        if (oldState == inputState) {
            return;
        }

        final PhysicalAttributeType physicalAttributeType = dataSetPhysicalAttribute.getPhysicalAttribute().getType();

        if (fluidState.getFluid().getFluidType() == FluidType.CUSTOM_GASEOUS
                // notwendig für eigene gase damit molgewicht & dichte
                // nicht dauerhaft ausgegraut werden
                && inputState == InputState.locked) {
                    // On a custom gas, density and mole weight are computed from each other, so
                    // locking one unlocks the other through a recursive setLockState. It becomes
                    // manually unlocked when calculable and plain unlocked otherwise. For example,
                    // locking DENSITY while a calculable MOL_WEIGHT is locked first sets
                    // MOL_WEIGHT to manually_unlocked.
                    if (physicalAttributeType == PhysicalAttributeType.DENSITY
                            && dataSetPhysicalAttribute.getDependentAttributes() != null
                            && dataSetPhysicalAttribute.getDependentAttributes().contains(PhysicalAttributeType.MOL_WEIGHT)) {
                            final CalculablePhysicalAttribute molWeight = fluidState
                                    .getAttribute(PhysicalAttributeType.MOL_WEIGHT);

                            if (molWeight != null
                                    && (molWeight.getInputState() == InputState.locked
                                            || molWeight.getInputState() == InputState.always_locked)) {
                                setLockState(fluidState, molWeight,
                                        (molWeight.isCalculable() ? InputState.manually_unlocked
                                                : InputState.unlocked));
                            }

                    } else if (physicalAttributeType == PhysicalAttributeType.MOL_WEIGHT
                            && dataSetPhysicalAttribute.getDependentAttributes() != null
                            && dataSetPhysicalAttribute.getDependentAttributes().contains(PhysicalAttributeType.DENSITY)) {
                            final CalculablePhysicalAttribute density = fluidState
                                    .getAttribute(PhysicalAttributeType.DENSITY);

                            // For the density partner only the locked state is checked, while the
                            // mole-weight branch above also accepts always_locked.
                            if (density != null && density.getInputState() == InputState.locked) {
                                setLockState(fluidState, density,
                                        (density.isCalculable() ? InputState.manually_unlocked
                                                : InputState.unlocked));
                            }
                    }
            }

        // wenn der dampf freigeschalten werden soll bleibt der gesperrte
        // wert einfach gesperrt
        if (fluidState.getFluid().getFluidType() == FluidType.STEAM_SATURATED
                && (physicalAttributeType == PhysicalAttributeType.PRESSURE
                        || physicalAttributeType == PhysicalAttributeType.TEMPERATURE)
                && inputState == InputState.manually_unlocked) {
            // Unlocking one of pressure and temperature on saturated steam locks the other
            // directly, without recalculation, so one of the pair always stays computed.
            if (physicalAttributeType == PhysicalAttributeType.PRESSURE) {
                final CalculablePhysicalAttribute temperature = fluidState
                        .getAttribute(PhysicalAttributeType.TEMPERATURE);
                temperature.setInputState(InputState.locked);
            } else {
                final CalculablePhysicalAttribute pressure = fluidState
                        .getAttribute(PhysicalAttributeType.PRESSURE);
                pressure.setInputState(InputState.locked);
            }
        }

        // lock modus setzen
        dataSetPhysicalAttribute.setInputState(inputState);

        try {
            // A custom fluid's locked density is not recalculated, only notified, so its value
            // stays as entered; every other locked attribute is calculated along with its
            // dependents.
            if (dataSetPhysicalAttribute.getInputState() == InputState.locked || dataSetPhysicalAttribute.getInputState() == InputState.always_locked) {
                if (dataSetPhysicalAttribute.getPhysicalAttribute().getType() == PhysicalAttributeType.DENSITY
                        && fluidState != null && fluidState.getFluid() != null && AbstractFluidProvider.isCustom(fluidState.getFluid().getFluidType())) {
                    notifyAttributeSelected(physicalAttributeType,
                            fluidState == null ? null : fluidState.getAttributeView());
                } else {
                    calculate(fluidState, physicalAttributeType, true);
                }
            } else {
                // An unlocked attribute keeps its current value and its dependents are not
                // recalculated.
                dataSetPhysicalAttribute.setStatuses(null);
                notifyAttributeSelected(physicalAttributeType,
                        fluidState == null ? null : fluidState.getAttributeView());
            }

        } catch (StatusException exception) {
            handleStatus(exception, fluidState);
        }

        // Validation and the valid flag run after any StatusException has been spread onto the
        // attributes.
        List<PhysicalAttribute> dependencies = fluidState == null ? null
                : getOtherAttributes(dataSetPhysicalAttribute, fluidState);
        updateStatuses(dataSetPhysicalAttribute, fluidState == null ? null : fluidState.getAttributeView(),
                dependencies);

        notifyCleared(fluidState == null ? null : fluidState.getAttributeView());
    }

    /**
     * A null value clears the attribute to 0 and uninitialized, so recalculate resets its direct
     * dependents to uninitialized as well. An equal value on an initialized attribute is a no-op.
     * For example, setting 2.5 on a calculated 2.5 keeps it calculated instead of marking it
     * entered.
     */
    public final void setValue(final FluidModel fluidState, final CalculablePhysicalAttribute dataSetAttribute, final Double value) {
        final double oldValue = dataSetAttribute.getPhysicalAttribute().getValue();
        if (value != null && oldValue == value && dataSetAttribute.getCalculationState() != CalculationState.uninitialized) {
            return;
        }

        final PhysicalAttributeType physicalAttributeType = dataSetAttribute.getPhysicalAttribute().getType();

        if (value == null) {
            dataSetAttribute.getPhysicalAttribute().setValue(0d);
            dataSetAttribute.setCalculationState(CalculationState.uninitialized);
        } else {
            dataSetAttribute.getPhysicalAttribute().setValue(value);
            dataSetAttribute.setCalculationState(CalculationState.entered);
        }

        dataSetAttribute.setStatuses(null);
        notifyAttributeSelected(physicalAttributeType, fluidState == null ? null : fluidState.getAttributeView());

        try {
            // Only dependents are recalculated; the value just set counts as the input.
            recalculate(fluidState, physicalAttributeType, null);
        } catch (StatusException exception) {
            handleStatus(exception, fluidState);
        }

        List<PhysicalAttribute> dependencies = fluidState == null ? null : getOtherAttributes(dataSetAttribute, fluidState);
        updateStatuses(dataSetAttribute, fluidState == null ? null : fluidState.getAttributeView(), dependencies);

        notifyCleared(fluidState == null ? null : fluidState.getAttributeView());

    }

    /**
     * The attribute must hold a DensityAttribute, or the cast throws ClassCastException. An equal
     * reference is a no-op. The fat wrapper converted from the changed lean attribute is used only
     * to copy its reference onto the existing fat attribute. Recalculation then follows the same
     * locked or unlocked split as setUnit.
     */
    public final void setDensityReference(final FluidModel fluidState, final CalculablePhysicalAttribute dataSetAttribute, final DensityReferenceType value) {
        final PhysicalAttributeType physicalAttributeType = dataSetAttribute.getPhysicalAttribute().getType();

        if (value == ((DensityAttribute) dataSetAttribute.getPhysicalAttribute()).getReference()) {
            return;
        }

        ((DensityAttribute) dataSetAttribute.getPhysicalAttribute()).setReference(value);

        FatPhysicalAttribute fatPhysicalAttribute = converter.convert(dataSetAttribute.getPhysicalAttribute());
        dataSetAttribute.getFatPhysicalAttribute().setReference(fatPhysicalAttribute.getReference());

        try {
            if (dataSetAttribute.getInputState() == InputState.locked
                || dataSetAttribute.getInputState() == InputState.always_locked) {
                calculate(fluidState, physicalAttributeType, false);
            } else {
                dataSetAttribute.setStatuses(null);
                notifyAttributeSelected(physicalAttributeType, fluidState == null ? null : fluidState.getAttributeView());
                recalculate(fluidState, physicalAttributeType, null);
            }
        } catch (StatusException exception) {
            handleStatus(exception, fluidState);
        }

        List<PhysicalAttribute> dependencies = fluidState == null ? null : getOtherAttributes(dataSetAttribute, fluidState);
        updateStatuses(dataSetAttribute, fluidState == null ? null : fluidState.getAttributeView(), dependencies);

        notifyCleared(fluidState == null ? null : fluidState.getAttributeView());
    }

    /**
     * Same flow as setDensityReference for a PressureAttribute and its pressure reference.
     */
    public final void setPressureReference(final FluidModel fluidState, final CalculablePhysicalAttribute dataSetAttribute, final PressureReferenceType value) {
        final PhysicalAttributeType physicalAttributeType = dataSetAttribute.getPhysicalAttribute().getType();

        if (value == ((PressureAttribute) dataSetAttribute.getPhysicalAttribute()).getReference()) {
            return;
        }

        ((PressureAttribute) dataSetAttribute.getPhysicalAttribute()).setReference(value);

        FatPhysicalAttribute fatPhysicalAttribute = converter.convert(dataSetAttribute.getPhysicalAttribute());
        dataSetAttribute.getFatPhysicalAttribute().setReference(fatPhysicalAttribute.getReference());

        try {
            if (dataSetAttribute.getInputState() == InputState.locked
                || dataSetAttribute.getInputState() == InputState.always_locked) {
                calculate(fluidState, physicalAttributeType, false);
            } else {
                dataSetAttribute.setStatuses(null);
                notifyAttributeSelected(physicalAttributeType, fluidState == null ? null : fluidState.getAttributeView());
                recalculate(fluidState, physicalAttributeType, null);
            }
        } catch (StatusException exception) {
            handleStatus(exception, fluidState);
        }

        List<PhysicalAttribute> dependencies = fluidState == null ? null : getOtherAttributes(dataSetAttribute, fluidState);
        updateStatuses(dataSetAttribute, fluidState == null ? null : fluidState.getAttributeView(), dependencies);

        notifyCleared(fluidState == null ? null : fluidState.getAttributeView());
    }

    /**
     * An unchanged calculation type, null included, is a no-op, checked before the null model
     * throws IllegalStateException. The new type is stored before recomputeFluidState, whose
     * getCalculationType keeps it only while the fluid service lists it. Otherwise the device's
     * default replaces it.
     */
    public final void setCalculationType(final FluidModel fluidState, final CalculablePhysicalAttribute dataSetAttribute, final PhysicalAttributeCalculationType calculationType, final boolean initializing) {
        final PhysicalAttributeType physicalAttributeType = dataSetAttribute.getPhysicalAttribute().getType();
        PhysicalAttributeCalculationType oldCalculationType = dataSetAttribute.getCalculationType();

        if (calculationType == null && oldCalculationType == null) {
            return;
        } else if (calculationType == oldCalculationType) {
            return;
        }

        if (fluidState == null) {
            throw new IllegalStateException("fluidState must not be null");
        }

        dataSetAttribute.setCalculationType(calculationType);

        try {
            // changeCalculationTypes false keeps manually unlocked attributes as the user left
            // them while the new type may bring in or drop inputs.
            recomputeFluidState(fluidState, false, false);
            calculate(fluidState, physicalAttributeType, true);

            notifyAttributeSelected(physicalAttributeType, fluidState.getAttributeView());
        } catch (StatusException exception) {
            handleStatus(exception, fluidState);
        }

        List<PhysicalAttribute> dependencies = getOtherAttributes(dataSetAttribute, fluidState);
        updateStatuses(dataSetAttribute, fluidState.getAttributeView(), dependencies);

        notifyCleared(fluidState.getAttributeView());

        // onChanged fires only for initializing calls and only after all statuses and
        // notifications are done.
        if (initializing && fluidState.getAttributeView() != null) {
            fluidState.getAttributeView().onChanged();
        }
    }

    /**
     * Unless restored, the device validates the attribute against the given attributes and any
     * status it returns is appended. The attribute stays valid unless its highest severity is
     * error, so a warning alone keeps it valid.
     */
    private void updateStatuses(final CalculablePhysicalAttribute dataSetAttribute, final PhysicalAttributeListener attributeHandler, final List<PhysicalAttribute> dependencies) {
        if (!restored) {
            final Status deviceStatus = measuringDevice.validate(dataSetAttribute.getPhysicalAttribute(), dependencies);

            if (deviceStatus != null) {
                notifyAttributeSelected(dataSetAttribute.getPhysicalAttribute().getType(), attributeHandler);
                if (dataSetAttribute.getStatuses() == null) {
                    dataSetAttribute.setStatuses(new ArrayList<Status>());
                }
                dataSetAttribute.getStatuses().add(deviceStatus);
            }
        }

        final Severity status = dataSetAttribute.getHighestSeverity();

        if (status == null || status != Severity.error) {
            dataSetAttribute.setValid(true);
        } else {
            dataSetAttribute.setValid(false);
        }
    }

    public final ApplicationConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Read only by initialize, so a configuration set afterwards reaches no listener that is
     * already registered.
     */
    public final void setConfiguration(final ApplicationConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Rebuilds the model's attribute map from what the device lists for it plus every transitive
     * input. Existing attribute objects are reused and new ones created, and each gets lock and
     * calculation states. Units are repaired, the dependency links rebuilt, and finally every
     * calculable attribute is calculated. Attributes no longer listed are dropped from the model.
     */
    public final void recomputeFluidState(final FluidModel fluidState, final boolean changeCalculationTypes, final boolean fluidChanged) {
        Map<PhysicalAttributeType, CalculablePhysicalAttribute> attributeMap = new HashMap<>();

        List<PhysicalAttributeType> fluidValues = measuringDevice.getValuesFor(fluidState);

        Map<PhysicalAttributeType, PhysicalAttributeCalculationType> calculationTypes = new HashMap<>();

        // Calculation types are resolved for the device's list before the dependency walk, so
        // collectDependencies keeps them.
        for (PhysicalAttributeType attributeType : fluidValues) {
            calculationTypes.put(attributeType, getCalculationType(attributeType, fluidState));
        }

        // The walk appends to fluidValues, so it runs over a snapshot array; inputs found later
        // are still visited through collectDependencies' own recursion.
        PhysicalAttributeType[] allValues = fluidValues.toArray(new PhysicalAttributeType[0]);
        for (PhysicalAttributeType type : allValues) {
            collectDependencies(fluidValues, type, calculationTypes.get(type), fluidState, calculationTypes);
        }

        List<PhysicalAttributeType> calculatableValues = new ArrayList<>();
        List<PhysicalAttributeType> nonWritableValues = new ArrayList<>();
        // Types the fluid service knows for this fluid are calculable; all others are fixed values
        // the user must enter.
        List<PhysicalAttributeType> fluidTypes = fluidService.getAttributeTypes(fluidState.getFluid());

        for (final PhysicalAttributeType attributeType : fluidValues) {
            if (fluidTypes.contains(attributeType)) {
                calculatableValues.add(attributeType);
            } else {
                nonWritableValues.add(attributeType);
            }
        }

        // Types already in the model are moved into the new map with their current values and
        // states, so only missing types need new attributes below.
        for (Iterator<PhysicalAttributeType> iterator = fluidValues.iterator(); iterator.hasNext();) {
            PhysicalAttributeType type = iterator.next();
            CalculablePhysicalAttribute dataSetAttribute = fluidState.getAttribute(type);
            if (dataSetAttribute != null) {
                attributeMap.put(type, dataSetAttribute);
                // state has been selected already
                iterator.remove();
            }
        }

        // initialize non-calculatable values
        for (final PhysicalAttributeType fixedAttribute : nonWritableValues) {
            CalculablePhysicalAttribute dataSetAttribute = null;
            boolean attributeChanged = false;

            dataSetAttribute = attributeMap.get(fixedAttribute);
            // A fixed attribute the device cannot supply stops the whole recompute with
            // IllegalStateException.
            if (dataSetAttribute == null) {
                PhysicalAttribute attribute = measuringDevice.getCategoryAttribute(fixedAttribute, fluidState.getFluid().getCategory());

                if (attribute == null) {
                    throw new IllegalStateException("measuring principle '" + measuringDevice.getDeviceName() + "' could not initialize attribute of type " + fixedAttribute);
                }

                dataSetAttribute = new CalculablePhysicalAttribute(converter.convert(attribute));
                attributeMap.put(fixedAttribute, dataSetAttribute);

                attributeChanged = true;
            }
            // Unless restored, the warning replaces all statuses on a fixed attribute other than
            // pressure and temperature that is new, was calculated, or whose fluid changed. For
            // example, a DENSITY that was calculated for the old fluid becomes a fixed value to
            // enter, with that warning. Otherwise only not-calculated resource messages are kept.
            if (!restored && fixedAttribute != PhysicalAttributeType.PRESSURE && fixedAttribute != PhysicalAttributeType.TEMPERATURE &&
                (dataSetAttribute.getCalculationState() == CalculationState.calculated || fluidChanged || attributeChanged)) {
                List<Status> statuses = new ArrayList<>(1);
                statuses.add(new ResourceMessage("status.notCalculated", Severity.warning));
                dataSetAttribute.setStatuses(statuses);
            } else {
                List<Status> statuses = dataSetAttribute.getStatuses();
                if (statuses != null && !statuses.isEmpty()) {
                    for (Iterator<Status> iterator = statuses.iterator(); iterator.hasNext();) {
                        Status status = iterator.next();
                        if (status instanceof ResourceMessage) {
                            if (!((ResourceMessage) status).getResourceKey().equals("status.notCalculated")) {
                                iterator.remove();
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
            // Fixed attributes always end up entered, unlocked and not calculable, whatever state
            // they had.
            dataSetAttribute.setCalculationState(CalculationState.entered);
            dataSetAttribute.setInputState(InputState.unlocked);
            dataSetAttribute.setCalculable(false);
        }

        // and calculatable ones
        for (final PhysicalAttributeType calculatableValue : calculatableValues) {
            CalculablePhysicalAttribute dataSetAttribute = attributeMap.get(calculatableValue);

            // Unlike fixed attributes, a missing calculable attribute is not checked for a null
            // device attribute before conversion.
            if (dataSetAttribute == null) {
                PhysicalAttribute attribute = measuringDevice.getCategoryAttribute(calculatableValue, fluidState.getFluid().getCategory());
                dataSetAttribute = new CalculablePhysicalAttribute(converter.convert(attribute));

                attributeMap.put(dataSetAttribute.getPhysicalAttribute().getType(), dataSetAttribute);
            }

            dataSetAttribute.setCalculable(true);

            dataSetAttribute.setCalculationType(calculationTypes.get(calculatableValue));

            boolean supported = fluidService.isAttributeSupported(dataSetAttribute.getPhysicalAttribute().getType());

            // Only when calculation types may not change does a manually unlocked attribute keep
            // its state. It counts as entered, or stays uninitialized if it had no value.
            if (!changeCalculationTypes) {
                if (dataSetAttribute.getInputState() == InputState.manually_unlocked) {
                    dataSetAttribute.setCalculationState(dataSetAttribute.getCalculationState() != CalculationState.uninitialized ? CalculationState.entered : CalculationState.uninitialized);

                    continue;
                }
            }

            // Marking calculable attributes calculated here, before the final loop, makes
            // calculateAttribute treat them as usable inputs whatever order they are calculated
            // in.
            dataSetAttribute.setInputState(supported ? InputState.locked : InputState.always_locked);
            dataSetAttribute.setCalculationState(CalculationState.calculated);
        }

        // Available units are refreshed for every attribute before the check below compares each
        // current unit against them.
        for (Map.Entry<PhysicalAttributeType, CalculablePhysicalAttribute> entry : attributeMap.entrySet()) {
            updateUnits(entry.getValue(), fluidState.getFluid().getAggregateType());
        }

        for (Map.Entry<PhysicalAttributeType, CalculablePhysicalAttribute> entry : attributeMap.entrySet()) {
            CalculablePhysicalAttribute attribute = entry.getValue();
            Unit unit = attribute.getPhysicalAttribute().getUnit();
            List<FatUnit> availableUnits = attribute.getAvailableUnits();

            // A unit no longer available is replaced by the first available unit of the same unit
            // type. If none exists, the unit is kept and UnitNotSupportedStatus is appended. An
            // attribute without a unit is never checked.
            if (unit != null && (availableUnits == null || !availableUnits.contains(unit))) {
                Unit newUnit = null;

                if (availableUnits != null) {
                    for (FatUnit fatUnit : availableUnits) {
                        if (fatUnit.getUnit().getType() == unit.getType()) {
                            newUnit = fatUnit.getUnit();

                            break;
                        }
                    }
                }

                if (newUnit != null) {
                    logger.info("unit was not available any more. substituting\nwanted unit:\n" + unit.describe(0) + "\nsubstituted unit:\n" + newUnit.describe(0));
                    attribute.getPhysicalAttribute().setUnit(newUnit);
                } else {
                    logger.error("unit was not available any more. no substitution found!\nwanted unit:\n" + unit.describe(0));

                    List<Status> statuses = attribute.getStatuses();

                    if (statuses == null) {
                        statuses = new ArrayList<>(1);
                        attribute.setStatuses(statuses);
                    }

                    statuses.add(new UnitNotSupportedStatus(unit));
                }
            }
        }

        // The model's map is replaced only here, so the dependency links and the calculations
        // below see the new set of attributes.
        fluidState.attributes = attributeMap;

        updateDependentAttributes(fluidState);

        // make sure all calculations are done
        for (final PhysicalAttributeType calculatableValue : calculatableValues) {
            // dont update manually unlocked but still select attributes
            // (only change if fluid has been changed)

            final CalculablePhysicalAttribute dataSetAttribute = fluidState.attributes.get(calculatableValue);
            // Checked after recalculations earlier in this loop, which may already have changed
            // the attribute.
            if (dataSetAttribute.getInputState() == InputState.manually_unlocked && !changeCalculationTypes) {
                notifyAttributeSelected(calculatableValue, fluidState.attributeView);
                continue;
            }

            // Each attribute is handled separately, so one StatusException is spread onto the
            // attributes and the loop goes on with the next one.
            try {
                if (!calculateAttribute(fluidState, calculatableValue, true, null)) {
                    // recalc not possible mostly due to missing dependencies

                    CalculablePhysicalAttribute attribute = fluidState.getAttribute(calculatableValue);
                    // reset unlinked values as they cannot be calculated any more
                    if (!fluidState.isLinked(calculatableValue)) {
                        // Linked attributes keep their state even when they cannot be calculated.
                        attribute.setCalculationState(CalculationState.uninitialized);
                    }
                }

            } catch (StatusException exception) {
                handleStatus(exception, fluidState);
            }
        }
    }

    /**
     * Every attribute of a different type in the model, used as context for validation and unit
     * conversion.
     */
    private static List<PhysicalAttribute> getOtherAttributes(final CalculablePhysicalAttribute primaryAttribute, final FluidModel fluidState) {
        PhysicalAttributeType primaryType = primaryAttribute.getPhysicalAttribute().getType();
        List<PhysicalAttribute> dependencies = new ArrayList<>();

        for (CalculablePhysicalAttribute attribute : fluidState.getAttributes()) {
            if (attribute.getPhysicalAttribute().getType() != primaryType) {
                dependencies.add(attribute.getPhysicalAttribute());
            }
        }

        return dependencies;
    }

    public final NormConditionHolder getNormConditionHolder() {
        return normConditionHolder;
    }

    /**
     * The holder is stored for a later initialize and, when a device implementing
     * NormConditionHolder exists, also passed to it at once.
     */
    public final void setNormConditionHolder(final NormConditionHolder normConditionHolder) {
        this.normConditionHolder = normConditionHolder;

        if (measuringDevice instanceof NormConditionHolder) {
            ((NormConditionHolder)measuringDevice).setNormCondition(normConditionHolder);
        }
    }

    /**
     * Liquids and steam are never norm flow, whatever their flow type or density reference.
     * Otherwise a norm_volume nominal flow or a density referenced to norm makes it one. For
     * example, a gas with volume flow and norm-referenced density gives true. A model without a
     * fluid skips the fluid checks.
     */
    public final boolean isNormFlow(final FluidModel fluidState, final FlowDefinition flowDefinition) {
        if (fluidState != null && fluidState.getFluid() != null) {
            final Fluid fluid = fluidState.getFluid();
            if (fluid.getAggregateType() != AggregateType.GASEOUS) {
                return false;
            }

            if (fluid.getFluidType() == FluidType.STEAM_SATURATED || fluid.getFluidType() == FluidType.STEAM_SUPERHEATED) {
                return false;
            }
        }

        if (flowDefinition != null && flowDefinition.getNominalFlow() != null &&
            flowDefinition.getNominalFlow().getPhysicalAttribute() != null) {
            FlowAttribute flow = (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute();

            if (flow.getFlowType() == FlowType.norm_volume) {
                return true;
            }
        }

        measuringDevice.getDisplaySettings();
        // The density attribute is cast to DensityAttribute to read its reference.
        if (fluidState != null && fluidState.getAttribute(PhysicalAttributeType.DENSITY) != null) {
            final CalculablePhysicalAttribute densityAttribute = fluidState.getAttribute(PhysicalAttributeType.DENSITY);
            if (densityAttribute != null) {
                final DensityAttribute density = (DensityAttribute) densityAttribute.getPhysicalAttribute();

                if (density.getReference() == DensityReferenceType.norm)
                    return true;
            }
        }

        return false;
    }

    /**
     * Lists volume first, then norm volume for gaseous non-steam fluids, and mass always. Power is
     * added when the fluid service supports the model and the fluid is not air. For example, a
     * supported gaseous fluid other than air gives [volume, norm_volume, mass, power], while air
     * gives [volume, norm_volume, mass].
     */
    public final List<FlowType> getFlowTypes(final AggregateType aggregateType, final FluidCategory fluidCategory, final FluidModel fluidModel) {
        final List<FlowType> result = new ArrayList<>();

        result.add(FlowType.volume);
        if ((aggregateType != null && aggregateType == AggregateType.GASEOUS)
                && (fluidCategory == null || fluidCategory != FluidCategory.steams)) {
            result.add(FlowType.norm_volume);
        }

        result.add(FlowType.mass);

        if (fluidModel != null && fluidService.supports(fluidModel)) {
            if (fluidModel.getFluid().getFluidType() != FluidType.AIR)
                result.add(FlowType.power);
        }
        return result;
    }
}

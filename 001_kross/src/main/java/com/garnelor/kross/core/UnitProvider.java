package com.garnelor.kross.core;

import com.garnelor.kross.core.exceptions.StatusException;
import com.garnelor.kross.core.model.fat.FatUnit;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.UnitType;

import java.util.List;

/**
 * Converts values between units through a base unit per attribute type. The convert methods that
 * take dependendAttributes need every attribute the converted one depends on. For example, an
 * inner diameter needs pipe type and schedule. A value from convertToBase is meant as the input of
 * convertFromBase. convertFlow also needs a density expressed in the unit of the flow it converts.
 */
public interface UnitProvider {

	/**
	 * Units offered for an attribute type; the list depends on the aggregate type.
	 */
	List<Unit> getUnitList(PhysicalAttributeType attributeType, AggregateType aggregateType);

	/**
	 * The flow counterpart of getUnitList, selected by flow type and aggregate type.
	 */
	List<Unit> getFlowUnitList(FlowType flowType, AggregateType aggregateType);

	/**
	 * Finds the flow type that a given unit type belongs to.
	 */
	FlowType getFlowTypeByUnit(UnitType unitTypeFromUnit);

	/**
	 * Turns a lean Unit into its FatUnit form.
	 */
	FatUnit enrichUnit(Unit unit);

	List<FatUnit> enrichUnits(List<Unit> units, List<FatUnit> fatUnits);

	/**
	 * This is the base unit that convertToBase targets for this type. MultipleBaseUnitException
	 * reports a type with more than one base unit.
	 */
	Unit getBaseUnit(PhysicalAttributeType physicalAttributeType);

	/**
	 * The base attribute for a type, as opposed to just its base unit.
	 */
	PhysicalAttribute getBase(PhysicalAttributeType physicalAttributeType);

	/**
	 * Lists the attribute types a caller must supply as dependendAttributes before converting to
	 * this base unit. Throws StatusException when they cannot be determined.
	 */
	List<PhysicalAttributeType> getInputTypesForBaseCalculation(Unit baseUnit) throws StatusException;

	/**
	 * Converts the given value from the current unit to the base unit.
	 * <p/>
	 * 
	 * @param value
	 *            is the value of the given attribute.
	 * @param fromUnit
	 *            is the current unit.
	 * @param dependendAttributes
	 *            are needed attributes for the conversion of the value of the given attribute (i.e. the attributes on which the attribute depends on).<br>
	 *            Note: For Pipe i.e. Inner Diameter depends on Pipe Type and Schedule. In this special case the <code>dependendAttributes</code> of the Inner Diameter
	 *            are the Pipe Type and Schedule which you must also provide to convert the Inner Diameter.
	 * @return the converted value of the base PhysicalAttribute.
	 * @throws StatusException
	 */
	double convertToBase(double value, Unit fromUnit, List<PhysicalAttribute> dependendAttributes) throws StatusException;

	/**
	 * Converts the given base value to the given unit.
	 * <p/>
	 * 
	 * @param baseValue
	 *            is the value of the base attribute of the given attribute (i.e. The value of the BaseMeterPressure when you want to convert a PipeMaterial).<br>
	 *            This value should have the result of {@link #convertToBase(double, Unit, List)} as input parameter.
	 * @param toUnit
	 *            is the base unit of the given attribute. (i.e. the base unit of the BaseMeterPressure when you want to convert a PipeMaterial).
	 * @param dependendAttributes
	 *            are needed attributes for the conversion of the value of the given attribute (i.e. the attributes on which the attribute depends on).<br>
	 *            Note: For Pipe i.e. Inner Diameter depends on Pipe Type and Schedule. In this special case the <code>dependendAttributes</code> of the Inner Diameter
	 *            are the Pipe Type and Schedule which you must also provide to convert the Inner Diameter.
	 * @return the converted value in the current unit of the given attribute.
	 * @throws StatusException
	 */
	double convertFromBase(double baseValue, Unit toUnit, List<PhysicalAttribute> dependendAttributes) throws StatusException;

	/**
	 * Unlike the lookup by id, this overload declares StatusException, so callers must handle a
	 * failed lookup.
	 */
	Unit getUnit(UnitType fromUnitType) throws StatusException;

	/**
	 * Looks up a unit by its string id and declares no checked exception.
	 */
	Unit getUnit(String id);

	/**
	 * Converts the given physicalAttribute from the current unit to the base unit. The resulting PhysicalAttribute has the value in the base unit and set this base unit at
	 * this PhysicalAttribute.
	 * <p/>
	 * 
	 * @param physicalAttribute
	 *            is the PhysicalAttribute which should be converted to it's base PhysicalAttribute
	 * @param dependendAttributes
	 *            are needed attributes for the conversion of the value of the given physicalAttribute (i.e. the attributes on which the physicalAttribute depends on).<br>
	 *            Note: For SizingSession the BaseMeterPressre depends on the MeterPressure, Altitude and IfPressure. In this special case the
	 *            <code>dependendAttributes like MeterPressre, Altitude and IfPressure</code> of the given physicalAttribute are the which you must also provide to convert
	 *            the physicalAttribute.
	 * @return a new PhysicalAttribute which has the value of the base unit.
	 * @throws StatusException
	 */
	PhysicalAttribute convertToBase(PhysicalAttribute physicalAttribute, List<PhysicalAttribute> dependendAttributes) throws StatusException;

	/**
	 * Converts the given physical attribute from the given source unit to the given target unit.
	 * <p/>
	 * 
	 * @param physicalAttribute
	 *            - is the physical attribute which should be converted
	 * @param targetAttribute
	 *            - holds the target unit in which the given physicalAttribute should be converted.
	 * @param dependendAttributes
	 *            are needed attributes for the conversion of the value of the given physicalAttribute (i.e. the attributes on which the physicalAttribute depends on).<br>
	 *            Note: For SizingSession the BaseMeterPressre depends on the MeterPressure, Altitude and IfPressure. In this special case the
	 *            <code>dependendAttributes like MeterPressre, Altitude and IfPressure</code> of the given physicalAttribute are the which you must also provide to convert
	 *            the physicalAttribute.
	 * @return the converted physical attribute.
	 * @throws StatusException
	 */
	PhysicalAttribute convert(PhysicalAttribute physicalAttribute, PhysicalAttribute targetAttribute, List<PhysicalAttribute> dependendAttributes) throws StatusException;

	/**
	 * Converts a flow of given unit into the flow of target unit.
	 * <p/>
	 * Actual density value is needed for volume flow especial for mass flow converting.
	 * <p/>
	 * 
	 * @param flow
	 *            - the actual fluid flow.
	 * @param targetUnit
	 *            - target unit should be in the same flow type as flow parameter.
	 * @param dependendAttributes 
	 *            are needed attributes for the conversion of the value of the given physicalAttribute (i.e. the attributes on which the physicalAttribute depends on).<br>
	 *            Note: For SizingSession the BaseMeterPressure depends on the MeterPressure, Altitude and IfPressure. In this special case the
	 *            <code>dependendAttributes like MeterPressre, Altitude and IfPressure</code> of the given physicalAttribute are the which you must also provide to convert
	 *            the physicalAttribute.
	 * @param density is the density of the given FlowAttribute in the current unit. This value should match the unit of the given FlowAttribute.
	 * @return the converted flow.
	 * @throws StatusException
	 */
	FlowAttribute convertFlow(final FlowAttribute flow, FlowAttribute targetUnit, List<PhysicalAttribute> dependendAttributes, PhysicalAttribute density) throws StatusException;

	/**
	 * Specifies whether the unit provider should use norm conditions for density calculations.
	 * @param useNormConditions if true the unit provider uses norm conditions for density calculation.
	 */
	void setUseNormConditionsForDensityCalculations(boolean useNormConditions);
}

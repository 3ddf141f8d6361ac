package com.garnelor.kross.sizing;

import com.garnelor.kross.core.DebuggingKeys;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ConfigurationListener;
import com.garnelor.kross.core.FluidService;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.MessageListener;
import com.garnelor.kross.core.NormConditionHolder;
import com.garnelor.kross.core.PhysicalAttributeFactory;
import com.garnelor.kross.core.ServiceDescriptor;
import com.garnelor.kross.core.UnitConverter;
import com.garnelor.kross.core.XlsDataLoader;
import com.garnelor.kross.core.status.PhysicalAttributeOutOfRange;
import com.garnelor.kross.core.status.Status;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.status.UnhandledExceptionStatus;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.lean.AttributeParameter;
import com.garnelor.kross.core.model.lean.AttributeRangeParameter;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.ChartData.Color;
import com.garnelor.kross.core.model.lean.ChartData.Line;
import com.garnelor.kross.core.model.lean.ChartData.Marker;
import com.garnelor.kross.core.model.lean.ChartData.Point;
import com.garnelor.kross.core.model.lean.DensityAttribute;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.ItemCatalog;
import com.garnelor.kross.core.model.lean.ListParameter;
import com.garnelor.kross.core.model.lean.Meter;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.lean.NormCondition;
import com.garnelor.kross.core.model.lean.NumericParameter;
import com.garnelor.kross.core.model.lean.Parameter;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.PressureAttribute;
import com.garnelor.kross.core.model.lean.RangeParameter;
import com.garnelor.kross.core.model.lean.ResultBase;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingResultDetail;
import com.garnelor.kross.core.model.lean.SizingStatus;
import com.garnelor.kross.core.types.AggregateType;
import com.garnelor.kross.core.types.DensityReferenceType;
import com.garnelor.kross.core.types.FlowType;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.PhysicalAttributeCalculationType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.PressureReferenceType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.types.UnitType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.ChartColors;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.event.LimitedNumberFormatter;
import com.garnelor.kross.swt.controls.UnitConverterComposite;
import com.garnelor.kross.swt.widgets.RadioButtons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMeter implements ConfigurationListener, MessageListener, MeasuringDevice, NormConditionHolder {

	/** logger instance */
	protected final Logger logger = LoggerFactory.getLogger(MeasuringDevice.class);

	/** listener which provides unit conversion, unit and name resources */
	protected UnitConverter resources;

	/** lazy loaded list of meters */
	private List meters;

	/** reference to the application configuration */
	protected ApplicationConfiguration environment;

	/** valid physical attribute ranges for which a meter can be calculated */
	protected Map attributeRanges;

	/** list of interpolation based on two indipendent input values(x and y axis) */
	protected Map/* <String, GridTable> */interpolationTables;

	/** list of key-value pairs. Mostly used for flowrange related data */
	protected Map/* <String, PropertyMap> */propertyTables;

	/** list of interpolation points given by two input values(axis a and b) and a value */
	protected Map/* <String, InterpolationTable> */extendedTables;

	/** set to true after the table resources have been loaded */
	private boolean tablesLoaded = false;

	
	/**
	 * @param unitConverter
	 */
	@Override
	public final void setUnitConverter(UnitConverter unitConverter) {
		// The attribute ranges are built from units supplied by this converter, so they must be
		// rebuilt after the assignment. StatusException is unchecked, since none of these methods
		// declares it, and here it is rethrown as a RuntimeException.
		resources = unitConverter;
		if (resources != null) {
			// for meters that need to do unit-conversion on the fly
			((NormConditionHolder)resources).setNormCondition(parent);
		}
		try {
			initAttributeRanges();
		} catch (final StatusException e) {
			logger.error("failed to initialize valid attribute ranges", e);
			throw new RuntimeException("failed to initialize valid attribute ranges", e);
		}
	}

	/**
	 * creates a physical attribute of the given type with a default unit and value for the aggregate type
	 * 
	 * @param type
	 * @param aggregateType
	 * @return the attribute or null if no default exists
	 */
	@Override
	public final PhysicalAttribute getAttribute(final PhysicalAttributeType type, final AggregateType aggregateType) {
		// Requires setUnitConverter to have been called, since every unit comes from the
		// converter. The unit-less defaults, such as the ratio of specific heats at 1.4, carry a
		// null unit.
		final PhysicalAttribute att = PhysicalAttributeFactory.createPhysicalAttribute(type);

		switch (aggregateType) {
		case GASEOUS:
			switch (type) {
			case SPECIFIC_ENTHALPY:
			case CALORIFIC_VALUE:
				att.setUnit(resources.getUnit(UnitType.ENTHALPY_KJ_KG));
				att.setValue(0.0d);
				return att;
			case RATIO_OF_SPECIFIC_HEATS:
				att.setUnit(null);
				att.setValue(1.4d);
				return att;
			case DRY_FACTOR:
				att.setUnit(null);
				att.setValue(1.0d);
				return att;
			case VISCOSITY:
				att.setUnit(resources.getUnit(UnitType.VISC_MPAS));
				att.setValue(0.01813237d);
				return att;
			case COMPRESSIBILITY_FACTOR:
				att.setUnit(null);
				att.setValue(1.0d);
				return att;
			case TEMPERATURE:
				att.setUnit(resources.getUnit(UnitType.TEMP_CELSIUS));
				att.setValue(20.0d);
				return att;
			case MOL_WEIGHT:
				att.setUnit(resources.getUnit(UnitType.MOL_WEIGHT_G_MOL));
				att.setValue(28.97d);
				return att;
			case PRESSURE:
				att.setUnit(resources.getUnit(UnitType.PRESS_BAR));
				att.setValue(1.0d);
				((PressureAttribute)att).setReference(PressureReferenceType.gauge);
				return att;
			case SPEED_OF_SOUND:
				att.setUnit(resources.getUnit(UnitType.VELOCITY_M_S));
				att.setValue(343.2d);
				return att;
			case DENSITY:
				att.setUnit(resources.getUnit(UnitType.DENS_KG_M3));
				att.setValue(1.293d);
				return att;
			default:
				break;
			}
			break;
		case LIQUID:
			switch (type) {
			case VISCOSITY:
				att.setUnit(resources.getUnit(UnitType.VISC_MPAS));
				att.setValue(1.0d);
				return att;
			case TEMPERATURE:
				att.setUnit(resources.getUnit(UnitType.TEMP_CELSIUS));
				att.setValue(20.0d);
				return att;
			case PRESSURE:
				att.setUnit(resources.getUnit(UnitType.PRESS_BAR));
				att.setValue(1.0d);
				((PressureAttribute)att).setReference(PressureReferenceType.gauge);
				return att;
			case DENSITY:
				att.setUnit(resources.getUnit(UnitType.DENS_KG_L));
				att.setValue(1.0d);
				return att;
			case CONCENTRATION:
				att.setUnit(null);
				att.setValue(100.0d);
				return att;
			case SPEED_OF_SOUND:
				att.setUnit(resources.getUnit(UnitType.VELOCITY_M_S));
				att.setValue(1482.35d);
				return att;
			case CALORIFIC_VALUE:
				att.setUnit(resources.getUnit(UnitType.ENTHALPY_KJ_KG));
				att.setValue(0.0d);
				return att;
			default:
				break;
			}
		// Liquid types without a default fall through into the outer default and reach the
		// flow-rate check below.
		default:
			break;
		}
		// FLOW_RATE has no entry in either switch. Its unit follows the preferred flow type, its
		// value is left as the factory created it, and aggregates other than gas or liquid throw
		// in getFlowType.
		if (type == PhysicalAttributeType.FLOW_RATE) {
			final FlowType flowType = getFlowType(aggregateType);
			((FlowAttribute)att).setFlowType(flowType);
			att.setUnit(resources.getUnit(getUnitType(aggregateType, flowType)));
			return att;
		}

		return null;
	}

	/**
	 * calls the getAttribute() for the corresponding fluid category
	 * 
	 * @param type
	 * @param fluidCategory
	 * @return
	 */
	@Override
	public final PhysicalAttribute getCategoryAttribute(final PhysicalAttributeType type,
			final FluidCategory fluidCategory) {
		// Steam differs only in temperature (125 °C) and pressure (3.5 bar gauge); every other
		// type uses the gas default. Unlisted categories log a warning and return null.
		switch (fluidCategory) {
		case gases:
		case gas_mixes:
			return getAttribute(type, AggregateType.GASEOUS);
		case liquids:
			return getAttribute(type, AggregateType.LIQUID);
		case steams:
			PhysicalAttribute att;
			att = PhysicalAttributeFactory.createPhysicalAttribute(type);
			switch (type) {
			case TEMPERATURE:
				att.setUnit(resources.getUnit(UnitType.TEMP_CELSIUS));
				att.setValue(125.0d);
				return att;
			case PRESSURE:
				att.setUnit(resources.getUnit(UnitType.PRESS_BAR));
				att.setValue(3.5d);
				((PressureAttribute)att).setReference(PressureReferenceType.gauge);
				return att;
			default:
				return getAttribute(type, AggregateType.GASEOUS);
			}
		default:
			logger.warn("cannot initialize attribute " + type + " for fluid category " + fluidCategory);
			break;
		}
		return null;
	}

	/**
	 * Generate and return a String representing the package path for this
	 * class.
	 * 
	 * @return the String representing the package path for this class.
	 */
	protected final String getPackagePath() {
		// For a class com.x.FooMeter this returns "/com/x/". getCanonicalName is null for
		// anonymous and local classes.
		final String className = getClass().getCanonicalName();
		final String packageName = className.substring(0, className.lastIndexOf('.') + 1);
		return new StringBuilder("/").append(packageName.replace('.', '/')).toString();
	}

	/**
	 * returns the resource names of all workbooks containing the meter definitions
	 * 
	 * @return
	 */
	protected abstract List/* <String> */ getMeterResources();

	
	/**
	 * returns the resource names of all applicable interpolation table sheets and property key-value tables
	 */
	protected abstract List getTableResources();
	
	
	/**
	 * lazy load of meters
	 * 
	 * @return a list of all meters supported by this instance
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final List/* <Meter> */getAttributes() {
		// Loading happens on the first call, and again on the next call after a failed workbook
		// load. A serialized file named after the display name, with spaces replaced by
		// underscores plus ".meters", is tried first. It is used only when the class loader
		// resolves it to a plain file. Any failure there is printed and loading falls back to the
		// workbooks.
		if (meters == null) {
			meters = new ArrayList();
			
			InputStream is = null;
			
			final String fileName = getDisplayName().replace(' ', '_');
			File file = null;
			try {
				final URL url = getClass().getClassLoader().getResource(fileName + ".meters");
				if(url != null) {
					file = new File(url.toURI());
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			if((file!= null) && (file.exists())) {
				
				ObjectInputStream in = null;
				Object obj;
				try {
					in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
					// The loop ends when readObject throws at end of stream. The catch absorbs
					// that, and the meters read up to that point stay in the list.
					while((obj = in.readObject()) != null) {
						meters.add((Meter)obj);
					}
					in.close();
					System.out.println("Meters deserialized");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (final IOException e) {
							;
						}
					}
				}
			}
			
			// Workbooks are read only when nothing was deserialized. Their meters are appended in
			// the order of getMeterResources.
			if(meters.isEmpty()) {
				final String packagePath = getPackagePath();
				for (Iterator it = getMeterResources().iterator(); it.hasNext();) {
					final String resourceName2 = (String) it.next();
					final XlsDataLoader loader = new XlsDataLoader(resources, environment);
					is = XlsDataLoader.class.getClassLoader().getResourceAsStream(resourceName2);
					try {
						meters.addAll(loader.readWorkbook(is, packagePath));
						
					} catch (StatusException e) {
						// Status errors pass through unchanged; other failures are logged with the
						// resource name and wrapped.
						meters = null;
						throw e;
					} catch (Exception e) {
						logger.error("error loading meters for " + getClass().getSimpleName() + " from resource '" +
								resourceName2 + "'", e);
						meters = null;
						throw new StatusException(new UnhandledExceptionStatus(e, "meters.error.loading"));
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (final IOException e) {
								;
							}
						}
					}
				}
			}
			System.out.println("Load Tables");
			// Tables are loaded after the meters, on the call that loads them.
			loadTables(true);
		}
		// This runs on every call, so the meters always carry the current environment's settings.
		applyTo(environment);
		return meters;
	}

	/**
	 * passes the given setting to all loaded meters
	 * 
	 * @param setting
	 */
	@Override
	public final void onMessage(String setting) {
		if (meters != null && !meters.isEmpty()) {
			for (final Iterator it = meters.iterator(); it.hasNext();) {
				final Meter m = (Meter) it.next();
				m.onMessage(setting);
			}
		}
	}

	/**
	 * tells all meters to apply the settings in provided ApplicationConfiguration
	 * 
	 * @param env
	 */
	@Override
	public final void applyTo(ApplicationConfiguration env) {
		environment = env;
		if (meters != null && !meters.isEmpty()) {
			Meter m;
			// The update clause runs after the body assigns m, so each meter receives env exactly
			// once.
			for (final Iterator it = meters.iterator(); it.hasNext(); m.applyTo(env)) {
				m = (Meter) it.next();
			}
		}
	}

	/**
	 * wrapper for getAttributes to get the meter with the given id
	 * 
	 * @param id
	 * @return meter with id or null if no meter is found
	 */
	@Override
	public final Meter getMeter(String id) {
		// getAttributes never returns null, so this check only triggers the lazy load. With
		// duplicate ids the first meter wins.
		if (getAttributes() == null)
			return null;
		for (final Iterator it = meters.iterator(); it.hasNext();) {
			final Meter m = (Meter) it.next();
			if (m.getId().equals(id))
				return m;
		}
		return null;
	}

	@Override
	public AbstractNumberFormatter getSettings() {
		LimitedNumberFormatter anf = new LimitedNumberFormatter();
		anf.applyTo(environment);
		return anf;
	}

	/**
	 * 
	 * @return false if fluid is not a mix or contains only basic physical
	 *         attributes
	 */
	@Override
	public boolean supportsFluid(Fluid fluid) {
		return false;
	}

	/**
	 * filter method which returns the list of attributes which can be
	 * calculated by an implementation of this interface. This is an ordered
	 * list(first calculated to last calculated)
	 * 
	 * @return list of attributes
	 */
	@Override
	public final List getCalculatedAttributes() {
		// The order of this list is the calculation order that compareAttributeOrder relies on,
		// and a new list is built on each call.
		List attributes = new ArrayList();
		attributes.add(PhysicalAttributeType.DENSITY);
		attributes.add(PhysicalAttributeType.MOL_WEIGHT);
		attributes.add(PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS);
		attributes.add(PhysicalAttributeType.COMPRESSIBILITY_FACTOR);
		attributes.add(PhysicalAttributeType.VISCOSITY);
		attributes.add(PhysicalAttributeType.TEMPERATURE);
		attributes.add(PhysicalAttributeType.PRESSURE);
		attributes.add(PhysicalAttributeType.CONCENTRATION);
		attributes.add(PhysicalAttributeType.SPEED_OF_SOUND);
		attributes.add(PhysicalAttributeType.FLOW_RATE);
		attributes.add(PhysicalAttributeType.LENGTH);
		attributes.add(PhysicalAttributeType.VELOCITY);
		attributes.add(PhysicalAttributeType.DRY_FACTOR);
		attributes.add(PhysicalAttributeType.SPECIFIC_ENTHALPY);
		attributes.add(PhysicalAttributeType.CALORIFIC_VALUE);
		return attributes;
	}
	
	
	/**
	 * return a value less than zero, 0 or greater than zero if type1 is less than, the same as or grater than type2
	 * determined by their sorting within getCalculatedAttributes
	 * @param type1 first physical attribute
	 * @param type2 second physical attribute
	 * @return a value less than zero, 0 or greater than zero if type1 is less than, the same as or grater than type2
	 */
	@Override
	public final int compareAttributeOrder(PhysicalAttributeType type1, PhysicalAttributeType type2) {
		// The order comes from getCalculatedAttributes. For example, DENSITY against PRESSURE
		// gives 0 - 6 = -6. An unlisted type has index -1; the asserts catch it only when
		// assertions are enabled, and otherwise it sorts before every listed type.
		final List orderedAttributes = getCalculatedAttributes();
		final int i = orderedAttributes.indexOf(type1);
		assert i >= 0 : "sorting for PhysicalAttributeType " + type1.toString() + " is not implemented";
		final int j = orderedAttributes.indexOf(type2);
		assert j >= 0 : "sorting for PhysicalAttributeType " + type2.toString() + " is not implemented";
		return i - j;
	}

	/**
	 * 
	 * @param fluid
	 * @param userDemand
	 * @param maximum
	 * @param flowDefinition
	 * @param meterId
	 * @param options
	 * @param errors
	 * @return results of all valid combinations of a meter given by
	 *         meterId applied to the provided fluid.
	 */
	@SuppressWarnings("unchecked")
	private final List/* <SizingResult> */sizeMeterCombinations(final FluidModel fluid, final FluidModel userDemand,
																final FluidModel maximum, final FlowDefinition flowDefinition,
																final String meterId, Map options,
																Map errors) {
		// meterId must name a loaded meter; for an unknown id, getMeter returns null and the next
		// line dereferences it.
		final Meter meter = getMeter(meterId);
		final List parameters = meter.getParameters();
		final List validCombinations = meter.getValidCombinations();

		// Each call creates its own pool of 8 threads, and one task is submitted per valid
		// combination. Every task receives the same options and errors maps.
		ExecutorService executor = Executors.newFixedThreadPool(8);

		List results = new ArrayList();
		List futures = new ArrayList();
		for (final Iterator it = validCombinations.iterator(); it.hasNext();) {
			final MeterCombination combination = (MeterCombination) it.next();
			Future task = executor.submit(new SizingTask(this, meter, combination, parameters, errors, fluid, 
					maximum, userDemand, flowDefinition, options));
			futures.add(task);
		}
		// shutdown only stops new submissions; tasks already submitted keep running and are
		// awaited below.
		executor.shutdown();
		
		// Results are collected in submission order, so the output follows getValidCombinations no
		// matter which task finishes first. A null result is dropped.
		for (Iterator iterator = futures.iterator(); iterator.hasNext();) {
			Future f = (Future)iterator.next();
			try {
				SizingResult result = (SizingResult)f.get();
				if(result != null) {
					results.add(result);
				}
			} catch (ExecutionException ex) {
	            // cancel all
				executor.shutdownNow();

	            // unwrap the root cause
				Throwable cause = ex.getCause();
	            if (cause == null) {
	                throw new IllegalStateException("Unexcpected Exception", ex);
	            }else if (cause instanceof Error) {
	                throw (Error) cause;
	            } else if (cause instanceof RuntimeException) {
	                throw (RuntimeException) cause;
	            } else if (cause instanceof StatusException) {
	                throw (StatusException) cause;
	            }else {
	                throw new IllegalStateException("Unexcpected Exception", cause);
	            }
			} catch (InterruptedException e) {
				// An interrupt while waiting surfaces as an unchecked IllegalStateException.
				throw new IllegalStateException("Unexcpected Interrupt", e);
			}
			
		}
		// add chart markers for the flow range
		addChartMarkers(results, flowDefinition);

		return results;
	}

	/**
	 * default implementation of sizing all meters. The combinations of each meter are calculated by
	 * calculateResult(), afterwards onResultsSized() is called and the results are merged by the grouping keys.
	 * 
	 * @param fluid
	 * @param userDemand
	 * @param maximum
	 * @param flowDefinition
	 * @param meterIds
	 * @param options
	 * @param errors
	 * @return
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List/* <SizingResult> */computeAttributes(final FluidModel fluid, final FluidModel userDemand,
													 final FluidModel maximum, final FlowDefinition flowDefinition,
													 final List/* <String> */meterIds, final Map/* <String,Object> */options,
													 final Map/* <String, Object> */errors) {
		// Meters are sized one after another, and only the combinations of one meter run in
		// parallel. onResultsSized sees the flat list before grouping.
		final List results = new ArrayList();

		for (final Iterator it = meterIds.iterator(); it.hasNext();) {
			final String meterId = (String) it.next();
			results.addAll(sizeMeterCombinations(fluid, userDemand, maximum, flowDefinition, meterId, options, errors));
		}
		onResultsSized(results, fluid, userDemand, maximum, flowDefinition, options);
		// mergeCombinations consumes the list it is given: the list is emptied and a new one is
		// returned.
		return mergeCombinations(results, getGroupingKeys());
	}

	/**
	 * appends the result details, the result data and the sizing statuses of
	 * the last result to the first result and keeps the lower recommendation
	 * score of both.
	 * 
	 * @param first
	 * @param last
	 */
	protected final void mergeResult(final SizingResult first, final SizingResult last) {
		// Nothing is merged if either result is null. first's lists must exist wherever last has
		// entries.
		if ((last == null) || (first == null)) {
			return;
		}
		List lastResultDetails;
		if ((lastResultDetails = last.getResultDetails()) != null) {
			first.getResultDetails().addAll(lastResultDetails);
		}

		List lastResultData;
		if ((lastResultData = last.getResultData()) != null) {
			first.getResultData().addAll(lastResultData);
		}

		List lastStatuses;
		if ((lastStatuses = last.getSizingStatuses()) != null) {
			first.getSizingStatuses().addAll(lastStatuses);
		}

		// The lower score survives. For example, 0.8 and 0.5 leave 0.5.
		if (last.getRecommendationScore() != first.getRecommendationScore()) {
			// result with the lowest recommendation score contains the lowest
			// matching attribute of all sized attributes
			first.setRecommendationScore(Math.min(first.getRecommendationScore(), last.getRecommendationScore()));
		}
	}

	/**
	 * returns the meter result for a given flow state, either the user demand, the minimum or maximum
	 * if the flowstate the meter result may have different flowranges, meter combination,... than for
	 * the userflowstate. For gases the comparisons must be done with normvolumeflow qMin/qNor and qMax.
	 * The result of this function will be added to the SizingResult of the userflowstate with ResultMarkers.
	 * Does not need to reset the meterId of the meterCombination.
	 * 
	 * @param flow min, nor or qMax
	 * @param meterCombination contains discrete meter parameters or just one parameter
	 * @param userDemandFluid
	 * @param flowDefinition 
	 * @return
	 */
	protected abstract SizingResult calculateResult(final FluidModel flow, final boolean validate,
			final SizingLevel userDemandFluid, final FlowDefinition flowDefinition,
			Meter meter, final MeterCombination meterCombination, final List allParameters, Map errors);
	
	
	/**
	 * The ranges are rebuilt from the current converter's units each call, replacing the whole
	 * map. The boolean pair is handed to RangeBounds, and validate reads its strict and enabled
	 * fields.
	 */
	protected void initAttributeRanges() {
		attributeRanges = new HashMap();

		PhysicalAttribute lowerRangeLimit;
		PhysicalAttribute upperRangeLimit;
		// The pressure limits are absolute, so the zero floor does not depend on the reference the
		// caller uses.
		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.PRESSURE, resources
				.getUnit(UnitType.PRESS_BAR), 0.d);
		((PressureAttribute)lowerRangeLimit).setReference(PressureReferenceType.absolute);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(300.0d);
		attributeRanges.put(PhysicalAttributeType.PRESSURE, new RangeBounds(new Range(lowerRangeLimit,
				upperRangeLimit), false, true));

		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.TEMPERATURE,
				resources.getUnit(UnitType.TEMP_KELVIN), 0.d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(773.0d);
		attributeRanges.put(PhysicalAttributeType.TEMPERATURE, new RangeBounds(new Range(lowerRangeLimit,
				upperRangeLimit), false, true));

		// An emptied speed of sound reads 0 m/s, which is flagged instead of being sized.
		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.SPEED_OF_SOUND,
				resources.getUnit(UnitType.VELOCITY_M_S), 1.d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(3000.0d);
		attributeRanges.put(PhysicalAttributeType.SPEED_OF_SOUND, new RangeBounds(new Range(lowerRangeLimit,
				upperRangeLimit), false, true));

		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.MOL_WEIGHT, null,
				0.d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(1000.0d);
		attributeRanges.put(PhysicalAttributeType.MOL_WEIGHT, new RangeBounds(new Range(lowerRangeLimit,
				upperRangeLimit), false, true));
		
		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.VISCOSITY, 
				resources.getUnit(UnitType.VISC_MPAS), 0.0d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(100000.d);
		attributeRanges.put(PhysicalAttributeType.VISCOSITY, new RangeBounds(new Range(lowerRangeLimit, 
				upperRangeLimit), false, true));
		
		// An emptied density reads 0 kg/l, which is flagged instead of being sized.
		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.DENSITY,
				resources.getUnit(UnitType.DENS_KG_L), 0.00d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(10.0d);
		attributeRanges.put(PhysicalAttributeType.DENSITY, new RangeBounds(new Range(lowerRangeLimit,
				upperRangeLimit), false, false));

		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(PhysicalAttributeType.CONCENTRATION,
				null, 0.00d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		// The 0.0001 headroom above 100 lets a concentration of exactly 100 pass even where the
		// upper bound is exclusive.
		upperRangeLimit.setValue(100.0001d);
		attributeRanges.put(PhysicalAttributeType.CONCENTRATION, new RangeBounds(
				new Range(lowerRangeLimit, upperRangeLimit), false, true));

		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(
				PhysicalAttributeType.COMPRESSIBILITY_FACTOR, null, 0.80d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(2.00d);
		attributeRanges.put(PhysicalAttributeType.COMPRESSIBILITY_FACTOR, new RangeBounds(new Range(
				lowerRangeLimit, upperRangeLimit), true, true));

		lowerRangeLimit = PhysicalAttributeFactory.createAttributeWithUnit(
				PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS, null, 0.1d);
		upperRangeLimit = PhysicalAttributeFactory.copyAttribute(lowerRangeLimit);
		upperRangeLimit.setValue(2.00d);
		attributeRanges.put(PhysicalAttributeType.RATIO_OF_SPECIFIC_HEATS, new RangeBounds(new Range(lowerRangeLimit,
				upperRangeLimit), true, true));
	}
	
	

	/**
	 * This method is called before any number of new calculations and tests if the physical attribute
	 * is within the allready given range. If no range exists null will be returned.
	 * @param attribute 
	 * @param cachedCoeffs 
	 * @return
	 */
	@Override
	public final Status validate(final PhysicalAttribute attribute, final List cachedCoeffs) {
		// Returns null both when the type has no registered range and when the value is inside it.
		// The limits are first converted into the attribute's own unit through a copy of the
		// attribute, so the comparison is made in the caller's units. For example, a bar absolute
		// limit is compared in the attribute's unit and reference.
		RangeBounds rb;
		rb = (RangeBounds)attributeRanges.get(attribute.getType());		
		try {
			if(rb == null) {
				return null;
			} else {
				Range r;
				r = new Range();
				boolean inRange;
				inRange = true;
				if(rb.range.getMin() != null) {
					final PhysicalAttribute currentMinLimit = PhysicalAttributeFactory.copyAttribute(attribute);
					resources.combineAttributes((PhysicalAttribute)rb.range.getMin(), currentMinLimit, cachedCoeffs);
					r.setMin(currentMinLimit);
					// strict true lets a value equal to the minimum pass; false requires it to be
					// strictly above.
					if(rb.strict) {
						if(attribute.getValue() < currentMinLimit.getValue()) {
							inRange = false;
						}
					} else {
						if(attribute.getValue() <= currentMinLimit.getValue()) {
							inRange = false;
						}							
					}
				}
				if(rb.range.getMax() != null) {
					final PhysicalAttribute currentMaxLimit = PhysicalAttributeFactory.copyAttribute(attribute);
					resources.combineAttributes((PhysicalAttribute)rb.range.getMax(), currentMaxLimit, cachedCoeffs);
					r.setMax(currentMaxLimit);
					// enabled true lets a value equal to the maximum pass; false requires it to be
					// strictly below.
					if(rb.enabled) {
						if(attribute.getValue() > currentMaxLimit.getValue()) {
							inRange = false;
						}
					} else {
						if(attribute.getValue() >= currentMaxLimit.getValue()) {
							inRange = false;
						}							
					}
				}
				final PhysicalAttributeOutOfRange status;
				status = inRange ? (PhysicalAttributeOutOfRange)null 
						: new PhysicalAttributeOutOfRange(attribute, r, rb.strict, rb.enabled);
				return (inRange ? null : status);
			}
		} catch(StatusException e) {
			// A conversion failure is reported as the exception's first status, so that status
			// list is expected to be non-empty.
			return (Status)e.getStatuses().get(0);
		}
	}

	
	protected final void convertAttributeUnit(final PhysicalAttribute att, final UnitType newUnitType,
			final List cachedCoefs) {
		// A copy keeps the old value as the conversion source, because att is overwritten. Nothing
		// happens when the unit type already matches.
		if (att.getUnit().getType() != newUnitType) {
			PhysicalAttribute oldAttribute;
			oldAttribute = PhysicalAttributeFactory.copyAttribute(att);
			att.setUnit(resources.getUnit(newUnitType));
			resources.combineAttributes(oldAttribute, att, cachedCoefs);
		}
	}

	protected final void convertPressureUnit(final PressureAttribute att, final UnitType newUnitType,
			final PressureReferenceType preferredPressureReferenceType, final List cachedCoefs) {
		// The reference changes only together with the unit. With the same unit and a different
		// reference, the attribute is left as it is.
		if (att.getUnit().getType() != newUnitType) {
			PressureAttribute oldAttribute;
			oldAttribute = (PressureAttribute)PhysicalAttributeFactory.copyAttribute(att);
			att.setUnit(resources.getUnit(newUnitType));
			att.setReference(preferredPressureReferenceType);
			resources.combineAttributes(oldAttribute, att, cachedCoefs);
		}
	}
	
	
	protected final void convertDensityUnit(final DensityAttribute att, final UnitType newUnitType,
			final DensityReferenceType preferredPressureReferenceType, final List cachedCoefs) {
		if (att.getUnit().getType() != newUnitType) {
			DensityAttribute oldAttribute;
			oldAttribute = (DensityAttribute)PhysicalAttributeFactory.copyAttribute(att);
			att.setUnit(resources.getUnit(newUnitType));
			att.setReference(preferredPressureReferenceType);
			resources.combineAttributes(oldAttribute, att, cachedCoefs);
		}
	}

	
	protected final void convertFlowUnit(final FlowAttribute att, final UnitType newUnitType,
			final FlowType newFlowType, final List cachedCoeffs,
			final PhysicalAttribute ntpPressure) {
		// A change of flow type alone also triggers conversion; ntpPressure is passed through to
		// the converter.
		if ((att.getUnit().getType() != newUnitType) || (att.getFlowType() != newFlowType)) {
			FlowAttribute oldAttribute;
			oldAttribute = (FlowAttribute)PhysicalAttributeFactory.copyAttribute(att);
			att.setUnit(resources.getUnit(newUnitType));
			att.setFlowType(newFlowType);
			resources.combineFlowAttributes(oldAttribute, att, cachedCoeffs, ntpPressure);
		}
	}


	/**
	 * 
	 * @param meterAttributeName
	 * @param meterAttributes
	 * @param resultType
	 * @return the value in the first parameter attribute whoose name matches
	 *         meterAttributeName and whoose value can be casted to resultType.
	 *         null if either no attribute with the given name could be found
	 *         or the attribute has an unexpected type.
	 */
	protected final Object getResultValue(final String meterAttributeName, final List/* <Parameter> */meterAttributes,
			final Class resultType) {
		// The first parameter with a matching name decides the result. A wrong parameter type
		// returns null with an error, without looking at later parameters. An unknown resultType
		// throws only when the name matches.
		for (final Iterator it = meterAttributes.iterator(); it.hasNext();) {
			final Parameter param = (Parameter) it.next();
			if (param.getName().equals(meterAttributeName)) {
				if (resultType.equals(PhysicalAttribute.class) || resultType.equals(FlowAttribute.class)) {
					if (param instanceof AttributeParameter) {
						// returning a copy of the PhysicalAttribute
						final PhysicalAttribute att = ((AttributeParameter) param).getAttribute();
						return PhysicalAttributeFactory.copyAttribute(att);
					} else {
						logger.error("for resultType '" + resultType + "' an attribute of type '" +
								AttributeParameter.class + "' was expected and not '" + param.getClass() + "'");
						return null;
					}
				} else if (resultType.equals(Range.class)) {
					if (param instanceof AttributeRangeParameter) {
						final Range range;
						range = ((AttributeRangeParameter) param).getRange();
						Range rangeCopy;
						rangeCopy = new Range();
						if(range.getMax() != null) {
							final PhysicalAttribute rangeMax = PhysicalAttributeFactory.copyAttribute((PhysicalAttribute)range.getMax());
							rangeCopy.setMax(rangeMax);
						}
						if(range.getMin() != null) {
							final PhysicalAttribute rangeMin = PhysicalAttributeFactory.copyAttribute((PhysicalAttribute)range.getMin());
							rangeCopy.setMin(rangeMin);
						}
						return rangeCopy;
					} else if (param instanceof RangeParameter){
						final Range range;
						range = ((RangeParameter) param).getRange();
						Range rangeCopy;
						rangeCopy = new Range();
						if(range.getMax() != null) {
							Object rangeMax = range.getMax();
							rangeCopy.setMax(rangeMax);
						}
						if(range.getMin() != null) {
							Object rangeMin = range.getMin();
							rangeCopy.setMin(rangeMin);
						}
						return rangeCopy;
					} else {
						logger.error("for resultType '" + resultType + "' an attribute of type '" +
								param.getClass() + "' is not supported"); 
						return null;
					}
				} else if(resultType.equals(Double.class)) {
					if(param instanceof NumericParameter) {
						Double d = ((NumericParameter)param).getValue();
						return d;
					} else {
						logger.error("for resultType '" + resultType + "' an attribute of type '" +
								NumericParameter.class + "' was expected and not '" + 
								param.getClass() + "'");
						return null;
					}
				
				} else if(resultType.equals(String.class)) {
					if(param instanceof ListParameter) {
						String s = ((ListParameter)param).getFirstValue();
						return s;
					} else {
						logger.error("for resultType '" + resultType + "' an attribute of type '" +
								ListParameter.class + "' was expected and not '" + 
								param.getClass() + "'");
						return null;
					}
				} else if(resultType.equals(String[].class)) {
					if(param instanceof ListParameter) {
						String[] s = ((ListParameter)param).getValues();
						String[] s2 = Arrays.copyOf(s, s.length);
						return s2;
					} else {
						logger.error("for resultType '" + resultType + "' an attribute of type '" +
								ListParameter.class + "' was expected and not '" + 
								param.getClass() + "'");
						return null;
					}
				} else {
					throw new IllegalStateException("unimplemented resultType :" + resultType);
				}
			}
		}
		logger.warn("attribute '" + meterAttributeName + "' not found");
		return null;
	}

	
	/**
	 * tests if the meter attribute value is null.
	 * If so an error is written to 'mappedParedResults', otherwise the value can be safely
	 * cast to the required type.
	 * @param attribute
	 * @param mappedParedResults
	 * @param name
	 * @param meter
	 * @param messageBundle
	 * @return true if the attribute is not null
	 */
	protected final boolean requireMeterAttribute(final Object attribute, SizingResult mappedParedResults,
			final String name,final Meter meter,final ResourceBundle messageBundle){
		if(attribute == null) {
			logger.error("needed meter attribute '{}' was not set", name);
			Parameter p = meter.findParameter(name); 
			SizingStatus status;
			status = new SizingStatus();
			status.setId("missing_meter_attribute");
			status.setSeverity(MessageSeverity.error);
			final String messageTranslated;
			messageTranslated = messageBundle.getString(new StringBuilder("sizingStatus.").
					append(status.getId()).toString());
			
			// The placeholder shows the parameter's current resource when the meter defines the
			// parameter, and the raw name otherwise. The score is then lowered.
			status.setMessage(messageTranslated.replace("${attribute}", p == null ? name : (String)p.getResource().getCurrentResource()));
			mappedParedResults.getSizingStatuses().add(status);
			mappedParedResults.setRecommendationScore(CoreUtils.lowerBoundAdjust(mappedParedResults.getRecommendationScore()));
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * tests if parameter value is null.
	 * If so a SizingStatus with msg is added to the results which sets the recommendationScore to an error.
	 * @param parameter the Object to be checked to be not null
	 * @param parameterName the name of the parameter, used to form the error message
	 * @return true if the attribute is not null
	 */
	protected final boolean requireMeterParameter(final Object parameter, SizingResult results,
			final String parameterName,final Meter meter,final ResourceBundle messageBundle){
		if(parameter == null) {
			SizingStatus status=createMissingParameterStatus(meter, parameterName, messageBundle);
			results.getSizingStatuses().add(status);
			results.setRecommendationScore(CoreUtils.lowerBoundAdjust(results.getRecommendationScore()));
			return false;
		} else {
			return true;
		}
	}
	
	
	protected final Parameter findMeterAttribute(final String name,final List allParameters,final Class requiredType){
		for(Iterator it = allParameters.iterator();it.hasNext();) {
			Parameter p = (Parameter)it.next();
			if(p.getName().equals(name)) {
				// The parameter's class must be requiredType itself or a supertype of it. For
				// example, a NumericParameter instance passes for NumericParameter.class.
				if(p.getClass().isAssignableFrom(requiredType)) {
					return p;
				} else {
					logger.error("for attribute '" + name + "' an attribute of type '" +
							requiredType + "' was expected and not '" + 
							p.getClass() + "'");
					return null;
				}
			}
		}
		return null;
	}

	protected final SizingStatus createMissingParameterStatus(final Meter meter,
			final String parameterName, final ResourceBundle messageBundle) {
		logger.error("meter parameter '{}' was not set", parameterName);
		ResultBase rd = meter.findVariable(parameterName); 
		SizingStatus status;
		status = new SizingStatus();
		status.setId("missing_meter_parameter");
		status.setSeverity(MessageSeverity.error);
		final String string;
		string = messageBundle.getString(new StringBuilder("sizingStatus.").
				append(status.getId()).toString());
		
		// The placeholder shows the unit resource of the meter variable when one exists, and the
		// raw parameter name otherwise.
		status.setMessage(string.replace("${parameter}", rd == null ? parameterName : (String)rd.getUnit().getCurrentResource()));
		return status;
	}



/**
 * creates a sizingstatus of type invalid_physical_attribute with the provided physical attribute type
 * @param type
 * @param messageBundle
 * @return
 */
	protected final SizingStatus createInvalidAttributeStatus(final PhysicalAttributeType type, final ResourceBundle messageBundle) {
		logger.error("attribute type '{}' is invalid", type);
		SizingStatus status;
		status = new SizingStatus();
		status.setId("invalid_physical_attribute");
		status.setSeverity(MessageSeverity.error);
		String physicalAttributeTypeString;
		try {
			// A missing translation falls back to the bracketed type name, for example
			// "[DENSITY]". The status text key itself has no fallback.
			physicalAttributeTypeString = messageBundle.getString(new StringBuilder("physical_attribute.").append(type.toString()).toString());
		} catch (final Exception e) {
			physicalAttributeTypeString = new StringBuilder("[").append(type.toString()).append("]").toString();
		}
		final String string;
		string = messageBundle.getString(new StringBuilder("sizingStatus.").append(status.getId()).toString());
		status.setMessage(string.replace("${attribute}", physicalAttributeTypeString));
		return status;
	}

	
	/**
	 * adds a status to results.
	 * @param severity	Warning|Info|Error
	 * @param results Object where the status will be added to
	 * @param id status.<id>
	 * @param placeholders for message key=value (in message ${key} is replaced by value)
	 * @param messageBundle resource to get message text from
	 */
	protected final void addStatus(final MessageSeverity severity, final SizingResult results, 
			final String id, final Map placeholders, final ResourceBundle messageBundle){
		// Each ${key} is replaced literally, and the placeholder values must be Strings. The
		// bundle must contain the key "sizingStatus." + id.
		SizingStatus status;
		status = new SizingStatus();
		status.setId(id);
		status.setSeverity(severity);
		String messageTranslated = messageBundle.getString(new StringBuilder("sizingStatus.").append(status.getId()).toString());
		if((placeholders != null) && (!placeholders.isEmpty())){
			for(Iterator it = placeholders.entrySet().iterator();it.hasNext();){
				Map.Entry entry = (Map.Entry)it.next();
				final String key = (String)entry.getKey();
				final String value = (String)entry.getValue();
				messageTranslated = messageTranslated.replace("${" + key + "}", value);
			}
		}
		status.setMessage(messageTranslated);
		results.getSizingStatuses().add(status);
		// info leaves the score unchanged, warning clamps it, and error lowers it.
		switch(severity){
		case info:
			break;
		case warning:
			results.setRecommendationScore(CoreUtils.clampToRange(results.getRecommendationScore()));
			break;
		case error:
			results.setRecommendationScore(CoreUtils.lowerBoundAdjust(results.getRecommendationScore()));
			break;
		default:
			throw new IllegalArgumentException("unknown severity '" + severity + "'");		
		}
	}
	
	/**
	 * string resource aggregate_not_supported
	 * aggregate type '${aggregate}' is not supported
	 * @param aggregateType
	 * @param messageBundle
	 * @return
	 */
	protected static SizingStatus createAggregateNotSupportedStatus(AggregateType aggregateType, ResourceBundle messageBundle){
		SizingStatus status;
		status = new SizingStatus();
		status.setId("aggregate_not_supported");
		status.setSeverity(MessageSeverity.error);	
		// Both the aggregate name and the status text must exist in the bundle.
		final String string = messageBundle.getString(new StringBuilder("aggregate_type.").append(aggregateType).toString());
		final String message = messageBundle.getString(new StringBuilder("sizingStatus.").
				append(status.getId()).toString());
		status.setMessage(message.replace("${aggregate}", string));
		return status;
	}
	
	
	
/**
 * creates reasonable axis ticks for a chart 
 * @param range	range limits for the new axis
 * @param sourcePoints	precalculated points 
 * @param maximumTicks	how many axis tick should be done
 * @return a list of axis tick values.
 */	
	protected static List createAxisTicks(final Range range, final List sourcePoints, int maximumTicks){
		// The tick step is the first of 1, 2.5, 5 and 7.5 times a power of ten, starting at 1,
		// that gives fewer than maximumTicks intervals. For example, a width of 37 with 10 ticks
		// tries 37, then 14.8, then 7.4, so the step is 5. maximumTicks must be at least 1, or no
		// step qualifies and the search never ends.
		double[] divide;
		double nextLevelStart;
		divide = new double[]{1d, 2.5d, 5.0d, 7.5d};
		nextLevelStart = 1.0d;
		List axisTicks = new ArrayList();
		
		double axisWidth;
		axisWidth = (Double)range.getMax() - (Double)range.getMin();
		
		boolean ticksInRange;
		ticksInRange = false;
		double tickDistance;
		tickDistance = 0d;
		
		while(!ticksInRange){
			for(int i=0;i<divide.length;i++){
				if((axisWidth/(nextLevelStart*divide[i])) < maximumTicks){
					tickDistance = nextLevelStart*divide[i];
					ticksInRange = true;
					break;
				}
			}
			nextLevelStart *= 10;
		}
		
		// sourcePoints must be ascending Doubles, because the cursor only moves forward. Points
		// below the minimum, or at or above the maximum, are never added.
		int nextPosition = 0;
		//go to the first source break point in range
		for(;nextPosition<sourcePoints.size();nextPosition++){
			if((Double)sourcePoints.get(nextPosition) >= (Double)range.getMin())
				break;
		}
		//add minimum on the axis
		axisTicks.add(range.getMin());
		//go to the next segmentstart within the axis
		double startTick;
		// For a range of 3..37 with step 5, this gives 3, then 5, 10, ... 35, then 37, with
		// in-range source points inserted in order between them.
		startTick = Math.ceil((Double)range.getMin()/tickDistance)*tickDistance;
		if(startTick <= (Double)range.getMin())
			startTick += tickDistance;
		for(double start=startTick;start<(Double)range.getMax();start+=tickDistance){
			//add source points in between two ticks which should be added to the axis
			for(;nextPosition<sourcePoints.size();nextPosition++) {
				//step through the list of source break points
				if((Double)sourcePoints.get(nextPosition) >= start)
					break;
				// A source point already present is not added a second time.
				if(!axisTicks.contains(sourcePoints.get(nextPosition)))
					axisTicks.add(sourcePoints.get(nextPosition));
			}
			axisTicks.add(start);
		}
		//now add all source points in between the last axis tick and the maximum of the range
		for(;nextPosition<sourcePoints.size();nextPosition++){
			//step through the list of source break points
			if((Double)sourcePoints.get(nextPosition) >= (Double)range.getMax())
				break;
			if(!axisTicks.contains(sourcePoints.get(nextPosition)))
				axisTicks.add(sourcePoints.get(nextPosition));
		}
		axisTicks.add(range.getMax());
		return axisTicks;
	}
	
	
	
	/**
	 * 
	 * @param attributeType
	 * @param fluid
	 * @param calculationService
	 * @return the first of the calculation types provided by the calculation service, null if there is none
	 */
	@Override
	public PhysicalAttributeCalculationType getCalculationType(PhysicalAttributeType attributeType, Fluid fluid, 
			FluidService calculationService){
		List types;
		types = calculationService.getAttributeValues(attributeType, fluid);
		// A null or empty list from the service gives null.
		if((types == null) || (types.isEmpty())) {
			return null;
		} else {
			return (PhysicalAttributeCalculationType)types.get(0);
		}
	}
	
	
/**
 * loads all resources which define interpolation tables, key-value pair tables and interpolation tables which depend on 
 * two input variables given point by point.
 * The resources are defined on return value of getTableResources.
 * The loaded resources are stored in interpolationTables, propertyTables and extendedTables.
 * noop if no resources are provided
 */	
	@SuppressWarnings("unchecked")
	public final void loadTables(boolean force) {
		// Tables load only once per instance. tablesLoaded turns true only after every resource
		// has been read, so a failed load leaves it false and a later call rebuilds all three maps
		// from scratch.
		if (tablesLoaded)
			return;

		interpolationTables = new HashMap();
		propertyTables = new HashMap();
		extendedTables = new HashMap();
		tablesLoaded = false;

		if(getTableResources() == null) {
			return;
		}
		
		
		
		InputStream is = null;
		String resourceName = null;

		
		for (Iterator it = getTableResources().iterator(); it.hasNext();) {
			resourceName = (String) it.next();
			HSSFWorkbook wb;
			is = getClass().getClassLoader().getResourceAsStream(resourceName);
			try {
				wb = null;
				try {
					wb = new HSSFWorkbook(is);
				} catch (final IOException e) {
					logger.error("error reading XLS file", e);
					throw new StatusException(new UnhandledExceptionStatus(e, "meters.error.xlsFormat"));
				}
				int numberOfColumns;
				for (int i = 0; i < wb.getNumberOfSheets(); ++i) {
					final HSSFSheet sheet = wb.getSheetAt(i);

					// determine must contains one of the types interpolation,
					// key-value, ...
					assert (sheet.getFirstRowNum() == 0) : "table does not start at first row";
					// The first row decides the sheet kind. Cells are counted from column 0 up to
					// the first cell holding neither a number nor non-blank text. Exactly 2 such
					// cells make a key/value property table. 3 cells that are all text make a
					// point-by-point table. Anything else, including 3 numeric headers, is read as
					// a grid table.
					HSSFRow row = sheet.getRow(sheet.getFirstRowNum());
					numberOfColumns = 0;
					int numberOfStringCells = 0;
					assert (row.getFirstCellNum() == 0) : "table does not start in first column";
					for (int j = 0; j <= row.getLastCellNum(); ++j) {
						final HSSFCell cell = row.getCell(j);
						Double numeric = null;
						boolean contains = false;
						try {
							// The double is autoboxed and so never null here; contains becomes
							// true exactly when the call did not throw.
							numeric = cell.getNumericCellValue();
							if(numeric != null){
								contains = true;
							}
						} catch (Exception e) {
							//cell holds no numeric value
						}
						try{
							String labelString;
							labelString = cell.getStringCellValue();
							if((labelString != null) && (!labelString.trim().isEmpty())){
								contains = true;
								++numberOfStringCells;
							}
						}catch(Exception e){
							//cell holds no text
						}
						if (!contains)
							break;
						++numberOfColumns;
					}
					if (numberOfColumns == 2) {
						PropertyMap pm = new PropertyMap(sheet.getSheetName());
						for (int k = 0; k <= sheet.getLastRowNum(); ++k) {
							row = sheet.getRow(k);
							// A row without cells is skipped in property sheets, but in point and
							// grid sheets it ends the table.
							if (row == null || row.getFirstCellNum() < 0)
								continue;
							assert (row.getFirstCellNum() == 0) : "property row " + k +
									" does not start in first column";
							HSSFCell cell = row.getCell(0);
							String key = null;
							try {
								key = cell.getStringCellValue();
							} catch (Exception e) {
								;
							}
							if (key == null || key.trim().isEmpty())
								continue;
							Double value = null;
							try {
								value = row.getCell(1).getNumericCellValue();
							} catch (Exception e) {
								;
							}
							// A numeric value takes precedence over text. Text is stored trimmed,
							// and a key with neither is not stored at all.
							if (value != null) {
								pm.setDouble(key, value);
							} else {
								String stringValue = null;
								try {
									stringValue = row.getCell(1).getStringCellValue();
								} catch (Exception e) {
									;
								}
								if ((stringValue != null) && (stringValue.trim().length() > 0)) {
									pm.setString(key, stringValue.trim());
									
								}
							}
						}
						propertyTables.put(pm.getName(), pm);
						if (logger.isDebugEnabled() && environment.getBooleanOrDefault(DebuggingKeys.DUMP_PROPERTY_TABLES, false)) {
							logger.debug("property table '" + sheet.getSheetName() + "'");
							Map/* <String,Object> */ values;
							values = pm.getValues();
							for(Iterator it_dbg = values.entrySet().iterator();it_dbg.hasNext();) { 
								Map.Entry inner_entry = (Map.Entry)it_dbg.next();
								logger.debug(new StringBuilder("\t").append((String)inner_entry.getKey()).append(":").append(inner_entry.getValue()).toString());
							}
						}
					} else if ((numberOfColumns == 3) && (numberOfStringCells == 3)) {
						final InterpolationTable interpolationTable = new InterpolationTable(sheet.getSheetName());
						// first row contains column headers, so set rowIndex to
						// 1!
						for (int k = 1; k <= sheet.getLastRowNum(); ++k) {
							row = sheet.getRow(k);
							if (row == null || row.getFirstCellNum() < 0)
								break;
							assert (row.getFirstCellNum() == 0) : "interpolation row " + k +
									" does not start in first column";
							Double axisA = null;
							try {
								axisA = row.getCell(0).getNumericCellValue();
							} catch (Exception e) {
								;
							}
							Double axisB = null;
							try {
								axisB = row.getCell(1).getNumericCellValue();
							} catch (Exception e) {
								;
							}
							Double value = null;
							try {
								value = row.getCell(2).getNumericCellValue();
							} catch (Exception e) {
								;
							}
							// A point table ends at the first row missing any of its three
							// numbers. Later rows are ignored even if filled.
							if (axisA == null || axisB == null || value == null) {
								break;
							}
							interpolationTable.add(axisA, axisB, value);
						}
						extendedTables.put(sheet.getSheetName(), interpolationTable);
						if (logger.isDebugEnabled() && environment.getBooleanOrDefault(DebuggingKeys.DUMP_EXTENDED_INTERPOLATION_TABLES, false)) {
							logger.debug("extended interpolation table '" + sheet.getSheetName() + "'");
							for (final Iterator it_dbg = interpolationTable.points.iterator(); it_dbg.hasNext();) {
								DataPoint point = null;
								point = (DataPoint) it_dbg.next();
								logger.debug("\ta=" + point.a + "\tb=" + point.b + "\tvalue=" + point.value);
							}
						}
					} else {
						numberOfColumns -= 1;
						int numberOfRows = 0;
						for (int k = 1; k <= sheet.getLastRowNum(); ++k) {
							row = sheet.getRow(k);
							if (row == null || row.getFirstCellNum() < 0)
								break;
							assert (row.getFirstCellNum() == 0) : "data row " + k +
									" does not start in first column";
							final HSSFCell cell = row.getCell(0);
							Double value = null;
							try {
								value = cell.getNumericCellValue();
							} catch (Exception e) {
								;
							}
							if (value == null)
								break;
							++numberOfRows;
						}
						final GridTable table = new GridTable(numberOfColumns, numberOfRows);
						row = sheet.getRow(0);
						// initialize x axis
						for (int k = 1; k <= numberOfColumns; ++k) {
							final HSSFCell cell = row.getCell(k);
							Double value = null;
							try {
								value = cell.getNumericCellValue();
							} catch (Exception e) {
								;
							}
							// A missing axis value aborts the whole resource. The catch below
							// wraps it into a StatusException.
							if (value == null)
								throw new RuntimeException("no data in row=" + 0 + " column=" + k);
							table.setXAxisValue(k - 1, value);
						}
						// initialize y axis
						for (int k = 0; k < numberOfRows; ++k) {
							final HSSFCell cell = sheet.getRow(k + 1).getCell(0);
							Double value = null;
							try {
								value = cell.getNumericCellValue();
							} catch (Exception e) {
								;
							}
							if (value == null)
								throw new RuntimeException("no data in row=" + (k + 1) + " column=" + 0);
							table.setYAxisValue(k, value);
						}
						// initialize values
						for (int k = 0; k < numberOfRows; ++k) {
							row = sheet.getRow(k + 1);
							for (int j = 1; j <= numberOfColumns; ++j) {
								final HSSFCell cell = row.getCell(j);
								Double value = null;
								try {
									value = cell.getNumericCellValue();
								} catch (Exception e) {
									;
								}
								if (value == null)
									value = Double.NEGATIVE_INFINITY;
								table.setValue(j - 1, k, value);
							}
						}
						interpolationTables.put(sheet.getSheetName(), table);
						if(logger.isDebugEnabled() && environment.getBooleanOrDefault(DebuggingKeys.DUMP_INTERPOLATION_TABLES, false)) {
							logger.debug("interpolation table '" + sheet.getSheetName() + "'");
							StringBuilder sb = new StringBuilder();
							sb.append("/").append("\t");
							//dump x-axis header
							for(int x=0;x<numberOfColumns;x++){
								sb.append(table.xAxis[x]).append("\t");
							}
							logger.debug(sb.toString());
							//dump y-axis and values
							for(int y=0;y<numberOfRows;y++){
								sb = new StringBuilder();
								//y-axis column
								sb.append(table.yAxis[y]).append("\t");
								//write values to line
								for(int x=0;x<numberOfColumns;x++){
									sb.append(table.valueAt(x, y)).append("\t");
								}
								//print line
								logger.debug(sb.toString());
							}
						}
					}
				}
			} catch (final StatusException e) {
				// Status errors pass through unchanged. Any other failure is logged with the
				// resource name and wrapped, and each stream is closed whatever the outcome.
				throw e;
			} catch (final Exception e) {
				logger.error("error loading tables for " + getClass().getSimpleName() + " from resource '" +
						resourceName + "'", e);
				throw new StatusException(new UnhandledExceptionStatus(e, "meters.error.loading"));
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (final IOException e) {
						;
					}
				}
			}
		}
		// This flag is reached only when no resource threw.
		tablesLoaded = true;
	}

	/**
	 * Returns null before the tables are loaded and for an unknown id.
	 */
	public final GridTable getInterpolationTable(String id) {
		if (interpolationTables == null)
			return null;
		return (GridTable) interpolationTables.get(id);
	}

	
	/**
	 * Returns the unit type for a given aggregate and flow type. This uses the
	 * internal set of preferred unit types for the customer. One combination of
	 * aggregate type and flow type has one preferred unit type. For example:
	 * unit type for FlowType.mass und AggregateType.GASEOUS currently is
	 * UnitType.FLOW_KG_H and for FlowType.norm_volume und AggregateType.GASEOUS
	 * it currently is UnitType.FLOW_M3_H.
	 * 
	 * @param aggregateType
	 * @param flowType
	 * @return
	 */
	@Override
	public final UnitType getUnitType(final AggregateType aggregateType, final FlowType flowType) {
		// Gas and liquid map identically, and volume and norm volume share FLOW_M3_H. Any other
		// aggregate or flow type throws.
		switch (aggregateType) {
		case GASEOUS:
			switch (flowType) {
			case mass:
				return UnitType.FLOW_KG_H;
			case volume:
				return UnitType.FLOW_M3_H;
			case norm_volume:
				return UnitType.FLOW_M3_H;
			case power:
				return UnitType.POWER_FLOW_MJ_H;
			default:
				throw new RuntimeException("flow type '" + flowType + "' with aggregate type '" + aggregateType +
						"' has no preferred flow unit");

			}
		case LIQUID:
			switch (flowType) {
			case mass:
				return UnitType.FLOW_KG_H;
			case volume:
				return UnitType.FLOW_M3_H;
			case norm_volume:
				return UnitType.FLOW_M3_H;
			case power:
				return UnitType.POWER_FLOW_MJ_H;
			default:
				throw new RuntimeException("flow type '" + flowType + "' with aggregate type '" + aggregateType +
						"' has no preferred flow unit");

			}
		}
		throw new RuntimeException("aggregate type '" + aggregateType + "' has no preferred flow unit");
	}

	
	@Override
	public FlowType getFlowType(final AggregateType aggregateType) {
		// Both supported aggregates prefer volume flow; any other aggregate throws.
		switch (aggregateType) {
		case GASEOUS:
			return FlowType.volume;
		case LIQUID:
			return FlowType.volume;
		}
		throw new RuntimeException("aggregate type '" + aggregateType + "' has no preferred flow type");
	}

	/**
	 * Methode zum Formatieren der Werte für die Anzeige in den Widgets.
	 * Benutzereinstellungen für die Anzahl Dezimalstellen werden berücksichtigt.
	 * @param pa Physikalisches Attribut, das formatiert werden soll.
	 * @return Formatiertes Attribut.
	 */
	protected final String formatAttribute(PhysicalAttribute pa) {
		// Null gives an empty string. The unit name comes from the converter and falls back to the
		// UnitType name if that fails; with no unit at all, nothing is appended. A pressure always
		// gets a trailing space, followed by its reference if it is set.
		if (pa == null) {
			return "";
		}
		StringBuilder attribute = new StringBuilder();
		PhysicalAttributeType physicalAttributeType = pa.getType();
		attribute.append(getSettings().formatWithRange(pa.getValue(), null));
		String unitType = null;
		try {
			unitType = pa.getUnit().getType().toString();
			unitType = resources.toFatUnit(pa.getUnit()).getName();
		} catch (Exception e) {
			logger.error("could not get FatUnit for physical Attribute:\n" + pa.describe(0));
		}
		if (unitType != null) {
			attribute.append(" ");
			attribute.append(unitType);
		}
		if (pa instanceof PressureAttribute) {
			attribute.append(" ");
			final PressureReferenceType reference;
			if((reference = ((PressureAttribute)pa).getReference()) != null) {
				attribute.append(reference);
			}
		}
		return attribute.toString();
	}

	/**
	 * returns a status PhysicalAttributeOutOfRange with severity error and the provided parameters
	 * @param attribute	contains the physical type and for the upper end the value of the out of range value
	 * @param min	contains the valid minimum, can be null if no minimum exists
	 * @param max 	contains the valid maximum, can be null if no maximum exists
	 * @return a status PhysicalAttributeOutOfRange
	 */
	protected final SizingStatus createOutOfRangeStatus(final PhysicalAttribute attribute, final PhysicalAttribute min,
			final PhysicalAttribute max) {
		return createOutOfRangeStatusWithSeverity(attribute, min, max, MessageSeverity.error);
	}

	/**
	 * creates a status PhysicalAttributeOutOfRange
	 * @param attribute contains the physical type and for the upper end the value of the out of range value
	 * @param min contains the valid minimum, can be null if no minimum exists
	 * @param max contains the valid maximum, can be null if no maximum exists
	 * @param severity set to MessageSeverity.warning for warning message without value range message part
	 * @return created status
	 */
	protected final SizingStatus createOutOfRangeStatusWithSeverity(final PhysicalAttribute attribute,
			final PhysicalAttribute min, final PhysicalAttribute max, final MessageSeverity severity) {
		final ResourceBundle messageBundle = environment.getMessageBundle();
		SizingStatus status;
		status = new SizingStatus();	
		// Only LENGTH, PRESSURE and TEMPERATURE are supported, and other types throw. Only
		// temperature has a separate id for warnings; the others keep their out-of-limits id at
		// any severity.
		switch(attribute.getType()){
		case LENGTH:
			status.setId(new StringBuilder("diameter_out_of_limits").toString());
			break;
		case PRESSURE:
			status.setId(new StringBuilder("pressure_out_of_limits").toString());
			break;
		case TEMPERATURE:
			if(severity == MessageSeverity.warning){
				status.setId("temperature_not_recommended");
			} else{
				status.setId(new StringBuilder("temperature_out_of_limits").toString());
			}
			break;
		default:	
			throw new IllegalArgumentException("out of range status for attribute type " + attribute.getType() 
					+ " has not been implemented");
		}
		status.setSeverity(severity);
		StringBuilder sb = new StringBuilder();
		String messageTranslated;
		messageTranslated = messageBundle.getString(new StringBuilder("sizingStatus.").append(status.getId()).append(".text").toString());
		sb.append(messageTranslated);
		// Warnings omit the range clause. Otherwise the clause is "between" with both bounds,
		// "greater than" with only a minimum, and "less than" in every other case, including when
		// both bounds are null.
		if(severity != MessageSeverity.warning) {
			sb.append(" ");
			if((min != null) && (max != null)){
				sb.append(messageBundle.getString("status.physicalAttributeOutOfRange.between"));
			} else if(min != null) {
				sb.append(messageBundle.getString("status.physicalAttributeOutOfRange.greaterThen"));
			} else {
				sb.append(messageBundle.getString("status.physicalAttributeOutOfRange.lessThen"));
			}
		}
		String modifiedMessage;
		modifiedMessage = sb.toString();
		// A null bound is formatted as an empty string.
		modifiedMessage = modifiedMessage.replace("${minValue}", formatAttribute(min));
		modifiedMessage = modifiedMessage.replace("${maxValue}", formatAttribute(max));
		status.setMessage(modifiedMessage);
		return status;
	}

	

	@Override
	public List getFluidInputs(Fluid fluid) {
		// Operational density is always an input, and norm density is added only for gases.
		final List configuredInputs;
		configuredInputs = new ArrayList(2);
		configuredInputs.add(DensityReferenceType.operational);
		if(fluid.getAggregateType() == AggregateType.GASEOUS){
			configuredInputs.add(DensityReferenceType.norm);
		}
		return configuredInputs;
	}

/**
 * creates a list of names of a fluid model
 * @param fluidModel
 * @return null for null input or no attributes
 */
	protected static List getItemNames(final FluidModel fluidModel) {
		// Null is returned only for a null model or a null attribute collection; an empty
		// collection gives an empty list.
		if(fluidModel == null)
			return null;
		Collection attributes;
		attributes = fluidModel.getAttributes();
		if(attributes == null)
			return null;
		final List names;
		names = new ArrayList(attributes.size());
		for(Iterator it = attributes.iterator();it.hasNext();) {
			CalculablePhysicalAttribute cpa = (CalculablePhysicalAttribute)it.next();
			names.add(cpa.getPhysicalAttribute());
		}
		return names;
	}

	
	/**
	 * Find and return a ResourceBundle that matches the language which contains
	 * the localized messages. The first match is embedded in a LanguageResource.
	 * @param resourceName
	 * @param resourceBundleKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected final LanguageResource loadLanguageResource(final String resourceName,
			final String resourceBundleKey) {
		// The root bundle's value becomes "default". The German value is stored under "de" only
		// when the root bundle had the key; otherwise it becomes the default. Each call also
		// registers the new resource as a listener on the environment.
		boolean defaultSet = false;
		ResourceBundle bundle;
		final LanguageResource result = new LanguageResource();
		result.applyTo(environment);
		environment.addListener(result);
		// get message bundle for sizing engine and status output
		bundle = ResourceBundle.getBundle(resourceName, Locale.ROOT);
		if ((bundle != null) && bundle.containsKey(resourceBundleKey)) {
			defaultSet = true;
			result.putResource("default", bundle.getString(resourceBundleKey));
		}
		bundle = ResourceBundle.getBundle(resourceName, Locale.GERMAN);
		if ((bundle != null) && bundle.containsKey(resourceBundleKey)) {
			if(!defaultSet) {
				defaultSet = true;
				result.putResource("default", bundle.getString(resourceBundleKey));
			} else {
				result.putResource("de", bundle.getString(resourceBundleKey));
			}
		}
		return result;
	}

/**
 * helper method to wrap out of range checks for a common usage within all flow and fluid changes
 * @param results result to which a out of range status shall be added
 * @param attribute the physical attribute that is out of range 
 * @param min null allowed (absolute limit for this attribute like for example absolute negative temperature)
 * @param max null allowed(abolute limit for this attribute like for example absolute negative temperature)
 * @param cachedCoefs
 * @return true if attribute is in range otherwise false.
 */
	protected final boolean checkLimits(SizingResult results, final PhysicalAttribute attribute, final PhysicalAttribute min,
			final PhysicalAttribute max,List cachedCoefs) {
		// A null attribute counts as in range. min and max are converted in place into the
		// attribute's unit, so the caller's objects change. A value equal to a bound passes.
		if(attribute == null) {
			return true;
		} else if((min != null) || (max != null)){
			boolean attributeOutOfRange=false;			
			if(min != null){
				convertAttributeUnit(min, attribute.getUnit().getType(), cachedCoefs);
				attributeOutOfRange = attribute.getValue() < min.getValue();
			}
			if(max != null){
				convertAttributeUnit(max, attribute.getUnit().getType(), cachedCoefs);
				attributeOutOfRange = (attributeOutOfRange || (attribute.getValue() > max.getValue()));
			}
			if(attributeOutOfRange){
				final SizingStatus status = createOutOfRangeStatus(attribute, min, max);
				// The score is lowered and false is returned so callers can stop sizing this
				// result.
				results.setRecommendationScore(CoreUtils.lowerBoundAdjust(results.getRecommendationScore()));
				results.getSizingStatuses().add(status);		
				// to let callers abort
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @return list of parameters which makes results groupable. The default implementation returns null.
	 */
	protected List getGroupingKeys() {
		// Null means computeAttributes returns the results without grouping.
		return null;
	}
	
/**
 * merges all sizing results which only differ in the features named by the grouping keys, if they have the
 * same recommendation score and matching result details. The first result of such a group is kept and
 * the grouping features of its MeterCombination are set to null.
 * @param unGroupedResults contains the sizing result of one attribute(like diameter) for many meter combinations
 * @param groupKeys from getGroupingKeys()
 * @return a new results list with the merged results
 */
	@SuppressWarnings("unchecked")
	private List mergeCombinations(final List unGroupedResults,final List groupKeys) {
		// An empty input or no grouping keys returns the same list unchanged.
		if(unGroupedResults.isEmpty())
			return unGroupedResults;
		if((groupKeys == null) || (groupKeys.isEmpty()))
			return unGroupedResults;
		final List toBeProcessedResults;
		toBeProcessedResults = unGroupedResults;
		final List groupedResults;		
		groupedResults = new ArrayList();
		while(!toBeProcessedResults.isEmpty()) {
			//take the first entry of the list search for others with same parameter values except groupKeys
			final SizingResult currentResult = (SizingResult)toBeProcessedResults.get(0);
			toBeProcessedResults.remove(0);			
			final Meter allMeters = getMeter(currentResult.getMeterCombination().getMeterId());			
			final List matchingFeature; 
			matchingFeature = new ArrayList();
			for(final Iterator it=toBeProcessedResults.iterator();it.hasNext();) {
				//check all for same value in groupKeys
				boolean isMatching = true;
				final SizingResult testResult = (SizingResult)it.next();
				if(!testResult.getMeterCombination().getMeterId().equals(currentResult.getMeterCombination().getMeterId())) continue;
				// Only features listed by the meter are compared, and grouping keys are skipped.
				// Two null feature values count as equal, a null against a value does not.
				for(Iterator featureIterator = allMeters.getFeatures().iterator();featureIterator.hasNext();) {					
					final String featureName = ((ItemCatalog)featureIterator.next()).getName();
					if(groupKeys.contains(featureName)){
						continue;
					}
					final Long first; 
					first = currentResult.getMeterCombination().getFeatureValue(featureName);
					final Long second; 
					second = testResult.getMeterCombination().getFeatureValue(featureName);
					if((first == null && second != null) || (first != null && second == null) ||
						(first != null && first.equals(second) == false)) {
							isMatching = false;
							break;
					}
				}
				if(isMatching) {
					it.remove();
					matchingFeature.add(testResult);
				}
			}
			if(matchingFeature.isEmpty()){
				groupedResults.add(currentResult);
			} else {
				// Merging is all or nothing for a group. Every match must have the same
				// recommendation score, and every result detail of the first result must have an
				// equal counterpart. Otherwise the whole group is kept unmerged.
				boolean mergingWouldBeOk=true;
				for(Iterator it=matchingFeature.iterator();it.hasNext();){
					SizingResult test = (SizingResult)it.next();
					mergingWouldBeOk = (currentResult.getRecommendationScore() == test.getRecommendationScore());
					if(!mergingWouldBeOk){
						break;
					}
					for(Iterator detailIterator=currentResult.getResultDetails().iterator();detailIterator.hasNext();){
						SizingResultDetail srd = (SizingResultDetail)detailIterator.next();
						SizingResultDetail other = test.findMatchingResultDetail(srd);
						mergingWouldBeOk = ((other != null) && (srd.equals(other)));
						if(!mergingWouldBeOk){
							break;
						}
					}
					if(!mergingWouldBeOk){
						break;
					}
				}
				if(mergingWouldBeOk){
					//add the first SizingResult and remove grouped features in MeterCombination
					groupedResults.add(currentResult);
					final MeterCombination originalMeterCombination; 
					originalMeterCombination = currentResult.getMeterCombination();
					for(Iterator it = groupKeys.iterator();it.hasNext();){
						originalMeterCombination.setFeatureValue((String)it.next(), null);
					}
					currentResult.setMeterShortIdentifier(originalMeterCombination.formatMeter(allMeters));
					currentResult.setMeterShortIdentifierResultList(
							originalMeterCombination.formatMeterByKey(allMeters));
				} else {
					// take all into the grouped result list
					groupedResults.add(currentResult);
					groupedResults.addAll(matchingFeature);
				}
			}
		}
		return groupedResults;
	}
	
	/**
	 * truncates the given String to 31 characters
	 * @param name
	 * @return
	 */
	public static String truncateName(String name){
		// Names of 32 or more characters are cut to their first 31; for example, 40 characters
		// become 31. Shorter names are unchanged.
		if ((name != null) && (name.length() >= 32)) {
			name = name.substring(0, 31);
		}
		return name;
	}
 
	/**
	 * By default a new RadioButtons instance is returned.
	 */
	@Override
	public RadioButtons getDisplaySettings() {
		return new RadioButtons();
	}

	private NormConditionHolder parent;
	@Override
	public final NormCondition getNormCondition() {
		// Returns null until a parent holder has been set.
		if(parent != null){
			return parent.getNormCondition();
		}
		return null;
	}


	@Override
	public final void setNormCondition(NormConditionHolder newParent) {
		this.parent = newParent;
		// This keeps the converter's norm condition in step with this meter's; the converter must
		// implement NormConditionHolder.
		if(resources != null){
			((NormConditionHolder)resources).setNormCondition(parent);
		}
	}
	
	
/**
 * Callback to modifying the results list after the calculation of each single meter result and prior to merging the results.
 * The parameters are the same as for method computeAttributes. It depends upon the implementing meter 
 * wether an implementation is required. Per default this is a no-op.
 * @param results
 * @param fluid
 * @param userDemand
 * @param maximum
 * @param flowDefinition
 * @param options
 */
	protected void onResultsSized(final List results, final FluidModel fluid, final FluidModel userDemand,
			final FluidModel maximum, final FlowDefinition flowDefinition, final Map options) {
		//base implementation is no-op	
	}
	
	/**
	 * adds markers to the charts showing the minimum, nominal and maximum flow
	 * @param results list of results
	 * @param flowDefinition flow range and nominal flow of the sizing request
	 */
	private void addChartMarkers(List results, FlowDefinition flowDefinition) {

		// Every chart of every result gets the same markers. The flow range bounds must be
		// Doubles, and the nominal flow is taken as its raw value without unit conversion.
		ChartData.Color orange = new ChartData.Color(ChartColors.orange.getRed(), ChartColors.orange.getGreen(),
				ChartColors.orange.getBlue());

		LanguageResource nreOutsideFlowRange = environment.getResource("resultMarker.minFlow");
		LanguageResource nreNormalFlowRange = environment.getResource("resultMarker.nomFlow");
		LanguageResource nreMaximumFlowRange = environment.getResource("resultMarker.maxFlow");
		LanguageResource nreDefinedFlow = environment.getResource("resultMarker.userFlow");

		for (Iterator it = results.iterator(); it.hasNext();) {
			final SizingResult result = (SizingResult) it.next();

			for (Iterator dataIterator = result.getResultData().iterator(); dataIterator.hasNext();) {

				final AnchorPair data;
				data = (AnchorPair) dataIterator.next();
				final ChartData cd = (ChartData) data.second;

				final Double minFlow = flowDefinition.getFlowRange() == null ? null : (Double) flowDefinition.getFlowRange().getMin();
				final Double maxFlow = flowDefinition.getFlowRange() == null ? null : (Double) flowDefinition.getFlowRange().getMax();
				final Double optFlow = flowDefinition.getNominalFlow() == null ? null : Double.valueOf(flowDefinition.getNominalFlow().getPhysicalAttribute().getValue());

				// markers are shifted by this fraction of their value to keep them visible
				final double correctBarelySeenLinesX = 100000.0;
				// The minimum marker is shifted left by 1/100000 of its value. For example, 50
				// becomes 49.9995.
				if (minFlow != null) {
					final ChartData.Marker cm = new ChartData.Marker(nreOutsideFlowRange, orange,
							minFlow - minFlow / correctBarelySeenLinesX);
					cd.addMarker(cm);
				}
				if (optFlow != null) {
					// With no flow range, the nominal flow is labelled as the user flow and
					// shifted right. With a range, it stays exactly at its value.
					final ChartData.Marker cm = new ChartData.Marker(minFlow==null && maxFlow==null ? nreDefinedFlow : nreNormalFlowRange, orange,
							minFlow==null && maxFlow==null ? optFlow + optFlow / correctBarelySeenLinesX : optFlow);
					cd.addMarker(cm);
				}
				if (maxFlow != null) {
					final ChartData.Marker cm = new ChartData.Marker(nreMaximumFlowRange, orange,
							maxFlow + maxFlow / correctBarelySeenLinesX);
					cd.addMarker(cm);
				}
			}
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garnelor.kross.core.MeasuringDevice#getFluidType()
	 */
	@Override
	public FluidType getFluidType() {
		return null;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garnelor.kross.core.MeasuringDevice#isTemperatureCompensated()
	 */
	@Override
	public boolean isTemperatureCompensated() {
		return false;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garnelor.kross.core.MeasuringDevice#isCalibrated()
	 */
	@Override
	public boolean isCalibrated() {
		return false;
	}


	/* (non-Javadoc)
	 * @see com.garnelor.kross.core.MeasuringDevice#checkSizing(com.garnelor.kross.core.model.lean.SizingResult, com.garnelor.kross.core.model.lean.FlowAttribute, boolean)
	 */
	@Override
	public boolean checkSizing(SizingResult result, FlowAttribute checkFlow, boolean autoSizing) {
		return false;
	}


	/* (non-Javadoc)
	 * @see com.garnelor.kross.core.MeasuringDevice#getAllAttributes()
	 */
	@Override
	public List getAllAttributes() {
		List results = new ArrayList();
		ServiceDescriptor sd;
		sd = new ServiceDescriptor();
		sd.setName("toolButton.unitConverter");
		sd.setDescription("/com/garnelor/kross/res/graphic/pages/fluid/converter.png");
		sd.setType(UnitConverterComposite.class);
		results.add(sd);
		return results;
	}
	
	
	/**
	 * 
	 * @param sizeResult
	 * @param dataLine
	 * @param maxDeltaY maximum difference in y values between two adjacent points before more datapoints will be added, expected value is 0.125
	 * @param minDeltaX minimum difference between two points before insertion of smoothing points is stopped
	 */
	protected final void smoothenLine(SizingResult sizeResult, ChartData.Line dataLine,
			double maxDeltaY, double minDeltaX) {
		final int startAt;
		//the maximum y-difference between two points is fixed to 0.125
		double maxVolumeflowDifference;
		maxVolumeflowDifference = 0.125d;
		startAt = 0;
		insertSmoothingPoints(sizeResult, dataLine, maxVolumeflowDifference, minDeltaX, startAt);
	}
	
	
	private final void insertSmoothingPoints(SizingResult sizeResult,
		final ChartData.Line line, double maximumYDifference,final double minXDelta,final int startSearchAt) {
		// Smoothing works only for meters that can add result points; the default isCalibrated is
		// false, so the base class just logs.
		if(!isCalibrated()){
			logger.error(getDisplayName()+": cannot smoothen graphs if result points cannot be added!");
			return;
		}
		if((sizeResult == null) || (line == null) || (maximumYDifference <= 0) || (minXDelta <= 0) 
				|| (line.getPoints() == null) || (line.getPoints().size()<(startSearchAt + 2))){
			return;
		} else{
			ChartData.Point firstPoint;
			firstPoint = (ChartData.Point)line.getPoints().get(startSearchAt);
			for(int i=(startSearchAt+1);i<line.getPoints().size();i++){
				final ChartData.Point secondPoint; 
				secondPoint = (ChartData.Point)line.getPoints().get(i);
				// The y step between neighbours is checked. A step over the limit is refined only
				// while the x gap is larger than 2 * minXDelta. For example, points at x=10 and
				// x=20 with minXDelta=1 get a check at x=15.
				if(Math.abs(secondPoint.getY() - firstPoint.getY()) > maximumYDifference){
					//difference in np is too high to be within range, try to find more exact results
					if(Math.abs(secondPoint.getX() - firstPoint.getX()) <= (2 * minXDelta)){
						logger.debug("cannot insert another point between " + firstPoint + " and " 
								+ secondPoint + " with maxYdelta=" + maximumYDifference + " and minXdelta="
								+ minXDelta);
						firstPoint = secondPoint;
					} else {
						FlowAttribute flowAtMean;
						final PhysicalAttribute pa;
						// The probe flow is copied from the FLOW_RANGE minimum so that its unit
						// and flow type match the range. The result must therefore contain that
						// detail.
						pa = (PhysicalAttribute)((Range)sizeResult.findResultDetailByType(SizingResultDetailType.FLOW_RANGE).getDetail()).getMin();
						flowAtMean = (FlowAttribute)PhysicalAttributeFactory.copyAttribute(pa);
						flowAtMean.setValue((firstPoint.getX() + secondPoint.getX())/2);
						checkSizing(sizeResult, flowAtMean,false);
						// Progress depends on checkSizing adding the midpoint to this line. The
						// scan then restarts one point before the gap, so each added point halves
						// it.
						insertSmoothingPoints(sizeResult, line, maximumYDifference, minXDelta,
								((i>0) ? (i-1) : i));
						return;
					}
				} else {
					firstPoint = secondPoint;
				}
			}
		}
	}

}

/*
 * Builds a ResultMetadata object for JasperReports templates from project data, fluid models, a
 * flow definition and a sizing result. applyLanguage creates a new configuration, chooses the
 * language and loads the message bundle. buildReport calls it with null if no language is set yet,
 * then fills in translated labels, optional project rows, norm conditions, the process table,
 * version and device identifier, one of two chart layouts, and an error status. Tables go in as
 * JRMapCollectionDataSource over lists of maps whose keys the templates read, and charts go in as
 * JFreeChart renderers. Every number formatter gets the settings field applied before use, so all
 * formatting depends on applyLanguage having run.
 */
package com.garnelor.kross.report;

import com.garnelor.kross.chart.AbstractChartFactory;
import com.garnelor.kross.chart.ChartViewFactory;
import com.garnelor.kross.chart.StandardChartFactory;
import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.ApplicationDefaults;
import com.garnelor.kross.core.ApplicationKeys;
import com.garnelor.kross.core.LanguageResource;
import com.garnelor.kross.core.LocalizationKeys;
import com.garnelor.kross.core.MeasuringDevice;
import com.garnelor.kross.core.Range;
import com.garnelor.kross.core.model.calculation.CalculablePhysicalAttribute;
import com.garnelor.kross.core.model.calculation.CalculationState;
import com.garnelor.kross.core.model.calculation.InputState;
import com.garnelor.kross.core.model.wrapper.FatPhysicalAttribute;
import com.garnelor.kross.core.model.wrapper.FatUnit;
import com.garnelor.kross.core.model.lean.ChartData;
import com.garnelor.kross.core.model.lean.FlowAttribute;
import com.garnelor.kross.core.model.lean.Fluid;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;
import com.garnelor.kross.core.model.lean.ResultMetadata;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.model.lean.SizingStatus;
import com.garnelor.kross.core.model.lean.Unit;
import com.garnelor.kross.core.model.lean.MessageSeverity;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.core.types.SizingResultDetailType;
import com.garnelor.kross.core.util.AnchorPair;
import com.garnelor.kross.core.util.CoreUtils;
import com.garnelor.kross.event.AbstractNumberFormatter;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FlowDefinition;
import com.garnelor.kross.event.FluidModel;
import com.garnelor.kross.swt.meter.RangeType;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.renderers.JCommonDrawableRenderer;

import org.jfree.chart.JFreeChart;
import org.slf4j.LoggerFactory;

public class ReportBuilder {

    /**
     * Holds the language actually in effect, read back from settings and not taken from the
     * caller. It chooses the localized text of every LanguageResource.
     */
    private String languageCode;
    /**
     * Replaced with a new configuration on each applyLanguage call. It is also handed to every
     * number formatter through applyTo.
     */
    private ApplicationConfiguration settings;
    /**
     * The message bundle that translate reads. It comes from the same configuration as the
     * language code.
     */
    private ResourceBundle bundle;
    
    public ReportBuilder() {
        LoggerFactory.getLogger(ReportBuilder.class);
    }
    
    /**
     * Lowercases and trims the code, for example " DE " becomes "de", and compares it with the
     * first element of each pair in ApplicationConfiguration.languages. Only on a match is the
     * language stored and true returned. A null or unlisted code leaves the new configuration's
     * own language in place and returns false. In every case the language code and bundle are
     * reloaded.
     */
    public final boolean applyLanguage(String languageCode) {
        this.settings = new ApplicationConfiguration();
        boolean result = false;
        if (languageCode != null) {
            languageCode=languageCode.toLowerCase().trim();
            // The loop stops at the first matching pair, so only that entry's code is stored.
            for (Object obj : ApplicationConfiguration.languages) {
                AnchorPair pair = (AnchorPair) obj;
                if (pair.first.equals(languageCode)) {
                    this.settings.setValue(LocalizationKeys.LANGUAGE, languageCode);
                    result = true;
                    break;
                }
            }
        }
        // The value is read back from settings so that a null or rejected code still ends with the
        // configuration's language and not the raw input.
        this.languageCode = this.settings.getString(LocalizationKeys.LANGUAGE);
        this.bundle = this.settings.getMessageBundle();
        return result;
    }
    
    /**
     * Any exception during lookup, including a missing key or a bundle that was never set, prints
     * the stack trace and returns the key itself. A bad key then shows up as raw text in the
     * report and does not stop it being built.
     */
    private String translate(String key) {
        String result = null;
        try {
            result = this.bundle.getString(key);
        } catch (Exception x) {
            x.printStackTrace();
            result = key;
        }
        return result;
    }
    
    /**
     * Returns null for uninitialized attributes so callers can leave them out. Otherwise it
     * returns a map with the keys name, val, min, max, unit and rem, one row of the process table.
     */
    private Map buildAttributeRow(CalculablePhysicalAttribute attribute, Double min, Double max, String extraRemark, ConversionContext context) {
        Map hashMap = null;
        if (attribute.getCalculationState() == CalculationState.uninitialized) {
            return hashMap;
        }
        FatPhysicalAttribute fatAttribute = attribute.getFatPhysicalAttribute();
        // The name is capitalized, and a reference, when present, is added in parentheses. A name
        // "X" with reference "r" becomes "X (r)".
        String name = capitalize((String) fatAttribute.getName().getResource(this.languageCode, true));
        if (fatAttribute.getReference() != null) {
            name += " (" + (String) fatAttribute.getReference().getResource(this.languageCode, true) + ")";
        }
        String unitName = "";
        Unit unit = fatAttribute.getPhysicalAttribute().getUnit();
        if (unit != null) {
            FatUnit fatUnit = context.getUnitConverter().toFatUnit(unit);
            unitName = fatUnit.getName();
        }
        // Concentration and molar weight replace any converted unit name with fixed strings, even
        // when the attribute has a unit of its own.
        if (fatAttribute.getPhysicalAttribute().getType() == PhysicalAttributeType.CONCENTRATION) {
            unitName = "%";
        } else if (fatAttribute.getPhysicalAttribute().getType() == PhysicalAttributeType.MOL_WEIGHT) {
            unitName = "g/mol";
        }
        PhysicalAttributeType type = fatAttribute.getPhysicalAttribute().getType();
        String valueString = this.formatValue(type, fatAttribute.getPhysicalAttribute().getValue(), context);
        // A null min or max becomes a null string through formatValue, which leaves that cell
        // empty.
        String minString = this.formatValue(type, min, context);
        String maxString = this.formatValue(type, max, context);
        Map map = new HashMap();
        map.put("name", name);
        map.put("val", valueString);
        map.put("min", minString);
        map.put("max", maxString);
        map.put("unit", unitName);
        // Only calculable attributes that count as manual get the translated manual remark.
        String manualRemark = isManualEntry(attribute) ? this.translate("report.remark.manual") : null;
        String remark = "";
        // The remark is built from the two optional parts. Only the extra part gives "(extra)",
        // only the manual part gives "(manual)", both give "(extra, manual)", and neither gives an
        // empty string.
        if (extraRemark != null || manualRemark != null) {
            if (extraRemark == null) {
                remark = "(" + manualRemark + ")";
            } else if (manualRemark == null) {
                remark = "(" + extraRemark + ")";
            } else {
                remark = "(" + extraRemark + ", " + manualRemark + ")";
            }
        }
        map.put("rem", remark);
        hashMap = map;
        return hashMap;
    }

    /**
     * An attribute that cannot be calculated is never manual. A calculable one is manual when its
     * state is entered, or when its input state is neither locked nor always_locked.
     */
    private static boolean isManualEntry(CalculablePhysicalAttribute attribute) {
        boolean result = false;
        if (attribute.isCalculable()) {
            result = attribute.getCalculationState() == CalculationState.entered || 
                     (attribute.getInputState() != InputState.locked && 
                      attribute.getInputState() != InputState.always_locked);
        }
        return result;
    }

    /**
     * Builds the process table and the fluid fields. Rows come first for the device's calculated
     * attribute types, in the device's order, then for the other source attributes in collection
     * order, and last for the nominal flow. It puts processData, fluidName, fluidFormula and
     * fluidAggr into the metadata.
     */
    private void fillProcessData(ResultMetadata metaData, FluidModel sourceModel, FluidModel minModel, FluidModel maxModel, FlowDefinition flowDefinition, ConversionContext context) {
        Collection col = sourceModel.getAttributes();
        List calculatedAttributes = context.getMeasuringDevice().getCalculatedAttributes();
        List resultList = new ArrayList();
        // Each calculated type takes only the first source attribute of that type, because of the
        // break. Types with no matching attribute add nothing.
        for (PhysicalAttributeType type : (List<PhysicalAttributeType>) calculatedAttributes) {
            for (CalculablePhysicalAttribute attribute : (Collection<CalculablePhysicalAttribute>) col) {
                if (attribute.getPhysicalAttribute().getType().equals(type)) {
                    resultList.add(attribute);
                    break;
                }
            }
        }
        // The contains check keeps attributes already placed by type from appearing twice.
        for (Object item : col) {
            if (!resultList.contains(item)) {
                resultList.add(item);
            }
        }
        List rows = new ArrayList();
        for (Object obj : resultList) {
            CalculablePhysicalAttribute attribute = (CalculablePhysicalAttribute) obj;
            // For custom gases on vortex meters the molar weight is omitted when the density was entered manually
            if (attribute.getPhysicalAttribute().getType() == PhysicalAttributeType.MOL_WEIGHT && 
                context.getMeasuringDevice().getMeasuringPrinciple() == MeasuringPrincipleType.VORTEX &&
                sourceModel.getFluid().getFluidType() == FluidType.CUSTOM_GASEOUS) {
                CalculablePhysicalAttribute density = null;
                // Finds the first density attribute in the ordered list, if there is one.
                for (Object other : resultList) {
                    CalculablePhysicalAttribute candidate = (CalculablePhysicalAttribute) other;
                    if (candidate.getPhysicalAttribute().getType() != PhysicalAttributeType.DENSITY) continue;
                    density = candidate;
                    break;
                }
                // The molar weight row is dropped only when density exists and counts as a manual
                // entry. Without a density attribute the row stays.
                if (density != null && isManualEntry(density)) continue;
            }
            CalculablePhysicalAttribute minAttribute = null;
            // A min or max value is taken only when that model's attribute collection contains
            // this attribute. It is then fetched from the model by type. Any other case leaves the
            // value null.
            if (minModel != null && minModel.getAttributes() != null &&
                minModel.getAttributes().contains(attribute)) {
                minAttribute = minModel.getAttribute(attribute.getPhysicalAttribute().getType());
            }
            CalculablePhysicalAttribute maxAttribute = null;
            if (maxModel != null && maxModel.getAttributes() != null &&
                maxModel.getAttributes().contains(attribute)) {
                maxAttribute = maxModel.getAttribute(attribute.getPhysicalAttribute().getType());
            }
            Double min = minAttribute == null ? null : minAttribute.getFatPhysicalAttribute().getPhysicalAttribute().getValue();
            Double max = maxAttribute == null ? null : maxAttribute.getFatPhysicalAttribute().getPhysicalAttribute().getValue();
            Map row = this.buildAttributeRow(attribute, min, max, null, context);
            // Uninitialized attributes give no row and are left out of the table.
            if (row == null) continue;
            rows.add(row);
        }
        String remark = null;
        // The flow type remark applies only when the nominal flow holds a FlowAttribute. Its key
        // is the prefix followed by the flow type.
        if (flowDefinition.getNominalFlow().getPhysicalAttribute() instanceof FlowAttribute) {
            FlowAttribute flow = (FlowAttribute) flowDefinition.getNominalFlow().getPhysicalAttribute();
            remark = this.translate("report.remark.flowType." + flow.getFlowType());
        }
        // Without a flow range, both the nominal row's min and max stay null.
        Double min = flowDefinition.getFlowRange() == null ? null : (Double) flowDefinition.getFlowRange().getMin();
        Double max = flowDefinition.getFlowRange() == null ? null : (Double) flowDefinition.getFlowRange().getMax();
        // The nominal flow row goes last, after every attribute row.
        Map row = this.buildAttributeRow(flowDefinition.getNominalFlow(), min, max, remark, context);
        rows.add(row);
        JRDataSource ds = new JRMapCollectionDataSource(rows);
        metaData.putAttribute("processData", ds);
        Fluid fluid = sourceModel.getFluid();
        // A missing or blank localized name is replaced by the translated "unknown" label.
        String fluidName = fluid.getName2() == null ? null : capitalize((String) fluid.getName2().getResource(this.languageCode, true));
        if (fluidName == null || fluidName.trim().length() == 0) {
            fluidName = this.translate("report.fluid.name.unknown");
        }
        String fluidFormula = fluid.getFormula();
        // A missing formula becomes an empty string, so the template never gets null here.
        if (fluidFormula == null) {
            fluidFormula = "";
        }
        // Saturated and superheated steam both use the STEAM aggregate key. Every other fluid uses
        // its own aggregate type in the key.
        boolean isSteam = fluid.getFluidType() == FluidType.STEAM_SATURATED || fluid.getFluidType() == FluidType.STEAM_SUPERHEATED;
        String fluidAggr = this.translate("aggregate_type." + (isSteam ? "STEAM" : fluid.getAggregateType()));
        metaData.putAttribute("fluidName", fluidName);
        metaData.putAttribute("fluidFormula", fluidFormula);
        metaData.putAttribute("fluidAggr", fluidAggr);
    }

    /**
     * Adds a two-entry map with "key" and "value" only when the key is non-null and the value is
     * not blank, and reports whether it did. An empty project field therefore adds no row.
     */
    private static boolean addEntry(List list, String key, String value) {
        boolean result = false;
        if (key != null && value != null && value.trim().length() != 0) {
            Map entry = new HashMap(2);
            entry.put("key", key);
            entry.put("value", value);
            list.add(entry);
            result = true;
        }
        return result;
    }

    /**
     * Returns null for a null attribute. Otherwise it formats the value and, when the attribute
     * has a unit, adds a space and the converted unit name.
     */
    private String formatAttribute(PhysicalAttribute attribute, ConversionContext context) {
        if (attribute == null) {
            return null;
        }
        String valueString = this.formatValue(attribute.getType(), attribute.getValue(), context);
        if (attribute.getUnit() != null) {
            FatUnit unit = context.getUnitConverter().toFatUnit(attribute.getUnit());
            valueString = valueString + ' ' + unit.getName();
        }
        return valueString;
    }
    
    /**
     * Returns a TreeMap, so keys come out sorted, and the numeric prefixes put default before
     * compact. "2compact" is the key that buildReport uses to choose the compact layout.
     */
    public static Map templateNames(ConversionContext context) {
        ResourceBundle resource = context.getConfiguration().getMessageBundle();
        TreeMap map = new TreeMap();
        map.put("1default", resource.getString("pdf.template.default"));
        map.put("2compact", resource.getString("pdf.template.compact"));
        return map;
    }
    
    /**
     * The TreeMap sorts by language code, so "de" comes before "en".
     */
    public static Map languageNames(ConversionContext context) {
        ResourceBundle resource = context.getConfiguration().getMessageBundle();
        TreeMap map = new TreeMap();
        map.put("en", resource.getString("pdf.language.en"));
        map.put("de", resource.getString("pdf.language.de"));
        return map;
    }
    
    /**
     * Returns an empty map for a null result. Otherwise user is always present, nominal is present
     * when a nominal flow detail exists, and maximal is present when a flow range maximum exists
     * and differs from the nominal value or there is no nominal. For example, nominal 10.0 and
     * maximum 10.0 give only user and nominal. The TreeMap orders the enum keys by declaration
     * order.
     */
    public static Map rangeLabels(ConversionContext context, SizingResult result) {
        ResourceBundle resource = context.getConfiguration().getMessageBundle();
        TreeMap map = new TreeMap();
        if (result != null) {
            map.put(RangeType.user, resource.getString("pdf.range.user"));
            Double nominal = null;
            Double max = null;
            if (result.findResultDetailByType(SizingResultDetailType.NOMINAL_FLOW) != null) {
                nominal = ((FlowAttribute) result.findResultDetailByType(SizingResultDetailType.NOMINAL_FLOW).getDetail()).getValue();
            }
            if (result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE) != null) {
                max = ((FlowAttribute) ((Range) result.findResultDetailByType(SizingResultDetailType.FLOW_RANGE).getDetail()).getMax()).getValue();
            }
            if (nominal != null) {
                map.put(RangeType.nominal, resource.getString("pdf.range.nominal"));
            }
            if (max != null && (nominal == null || !nominal.equals(max))) {
                map.put(RangeType.maximal, resource.getString("pdf.range.maximal"));
            }
        }
        return map;
    }
    
    /**
     * The result must not be null, because its identifier, statuses and chart data are read
     * without a check. Called with no language set, it first falls back to the default language.
     */
    public final ResultMetadata buildReport(
            ProjectData projectData, 
            FlowDefinition flowDefinition,
            FluidModel sourceModel,
            FluidModel minModel,
            FluidModel maxModel,
            SizingResult result, 
            ConversionContext context, 
            String templateName, 
            RangeType rangeType) {
        
        if (this.languageCode == null) {
            this.applyLanguage(null);
        }
        ResultMetadata metaData = new ResultMetadata();
        metaData.putAttribute("label.title", this.translate("report.label.title"));
        metaData.putAttribute("label.fluid.title", this.translate("report.label.fluid.title"));
        metaData.putAttribute("label.fluid.aggregate", this.translate("report.label.fluid.aggregate"));
        metaData.putAttribute("label.fluid.formula", this.translate("report.label.fluid.formula"));
        metaData.putAttribute("label.fluid.name", this.translate("report.label.fluid.name"));
        metaData.putAttribute("label.process.title", this.translate("report.label.process.title"));
        metaData.putAttribute("label.process.minimal", this.translate("report.label.process.minimal"));
        metaData.putAttribute("label.process.maximal", this.translate("report.label.process.maximal"));
        metaData.putAttribute("label.process.nominal", this.translate("report.label.process.nominal"));
        metaData.putAttribute("label.process.unit", this.translate("report.label.process.unit"));
        metaData.putAttribute("label.norm.title", this.translate("report.label.norm.title"));
        metaData.putAttribute("label.norm.type", this.translate("report.label.norm.type"));
        metaData.putAttribute("label.norm.temperature", this.translate("report.label.norm.temperature"));
        metaData.putAttribute("label.norm.pressure", this.translate("report.label.norm.pressure"));
        metaData.putAttribute("label.norm.density", this.translate("report.label.norm.density"));
        metaData.putAttribute("label.project.title", this.translate("report.label.project.title"));
        // Project rows are listed only for non-blank fields, and the data source is attached only
        // when at least one row was added.
        if (projectData != null) {
            ArrayList rows = new ArrayList();
            boolean hasProjectData = addEntry(rows, this.translate("report.label.project.name"), projectData.getProjectName());
            // The non-short-circuit | makes every addEntry call run, so every filled field gets a
            // row. Each |= collects the running result, which includes the project name added
            // above.
            if ((hasProjectData |= addEntry(rows, this.translate("report.label.project.reference"), projectData.getReference())) |
                (hasProjectData |= addEntry(rows, this.translate("report.label.project.tag"), projectData.getTagNumber())) | 
                (hasProjectData |= addEntry(rows, this.translate("report.label.project.customer"), projectData.getCustomer())) | 
                (hasProjectData |= addEntry(rows, this.translate("report.label.project.customerReference"), projectData.getCustomerReference()))) {
                metaData.putAttribute("projectData", new JRMapCollectionDataSource(rows));
            }
        }
        // Norm type, density, temperature and pressure are shown only when the context treats the
        // flow as a norm flow.
        if (context.isNormFlow(sourceModel, flowDefinition)) {
            metaData.putAttribute("normType", capitalize(flowDefinition.getNormCondition().getName()));
            metaData.putAttribute("normDens", this.formatAttribute(flowDefinition.getNormDensity().getPhysicalAttribute(), context));
            metaData.putAttribute("normTemp", this.formatAttribute(flowDefinition.getNormCondition().getTemperature(), context));
            metaData.putAttribute("normPress", this.formatAttribute(flowDefinition.getNormCondition().getPressure(), context));
        }
        this.fillProcessData(metaData, sourceModel, minModel, maxModel, flowDefinition, context);
        // The version text joins the default language resource in the current language with the
        // configured complete version, separated by a space.
        String buildVersion = (String) ApplicationDefaults.defaultLanguageResource.getResource(this.languageCode, true);
        String buildDate = context.getConfiguration().getString(ApplicationKeys.COMPLETE_VERSION);
        metaData.putAttribute("version", buildVersion + " " + buildDate);
        metaData.putAttribute("deviceIdentifier", result.getMeterShortIdentifier());
        StandardChartFactory chartFactory = new StandardChartFactory();
        // Only the exact name "2compact" chooses the compact layout. Null or any other name gives
        // the detail pages.
        if (templateName != null && templateName.equals("2compact")) {
            this.fillCompactPages(metaData, context, result, flowDefinition, chartFactory, rangeType);
        } else {
            this.fillDetailPages(metaData, context, result, flowDefinition, chartFactory, rangeType);
        }
        // Runs after the page layout is filled. It adds only a label and changes nothing already
        // set.
        this.addStatus(metaData, result);
        return metaData;
    }

    /**
     * Chooses the y-axis limits for a chart. With no range, or with more or fewer than one line,
     * the chart's own range limits are kept. With one line, the range runs from 0 to the y of the
     * first point whose x is at least the range maximum, or to the last point's y if none reaches
     * it. For points (1,2), (5,8), (9,12) and maximum 6, the result is 0 to 8. A null line or null
     * points list gives null.
     */
    private static Range resolveChartRange(ChartData data, Range range) {
        Range result = null;
        if (range == null) {
            result = data.getRangeLimits();
        } else {
            // The range maximum must be a non-null Double. It is unboxed here.
            double max = (Double) range.getMax();
            if (data.getLines().size() != 1) {
                result = data.getRangeLimits();
            } else {
                ChartData.Line line = (ChartData.Line) data.getLines().get(0);
                if (line != null && line.getPoints() != null) {
                    Double topValue = null;
                    Iterator iter = line.getPoints().iterator();
                    while (iter.hasNext()) {
                        ChartData.Point p = (ChartData.Point) iter.next();
                        if (p.getX() >= max) {
                            topValue = p.getY();
                            break;
                        }
                    }
                    if (topValue == null) {
                        topValue = ((ChartData.Point) line.getPoints().get(line.getPoints().size() - 1)).getY();
                    }
                    result = new Range(0.0, topValue);
                }
            }
        }
        return result;
    }
    
    private void addStatus(ResultMetadata metaData, SizingResult result) {
        // Starts at info level and keeps the highest severity level among the statuses. With no
        // statuses the level stays info.
        int level = MessageSeverity.info.getLevel();
        for (SizingStatus status : (List<SizingStatus>) result.getSizingStatuses()) {
            level = Math.max(status.getSeverity().getLevel(), level);
        }
        // The error label is set only when the highest level equals the error level exactly. Every
        // other level adds nothing.
        if (level == MessageSeverity.error.getLevel()) {
            metaData.putAttribute("label.status", this.translate("report.label.status.error"));
        }
    }

    /**
     * Makes one page per chart data entry. Each page gets a pair of column headers, a value table
     * with flowrate and velocity, a chart and a title. The four lists line up by index, and
     * setType stores the page count.
     */
    private void fillDetailPages(ResultMetadata metaData, ConversionContext context, SizingResult result, FlowDefinition flowDefinition, ChartViewFactory chartFactory, RangeType rangeType) {
        metaData.setSource("com/garnelor/kross/report/jasper/templates/report");
        metaData.setTarget("com/garnelor/kross/report/jasper/templates/subReportTable");
        metaData.setNote("com/garnelor/kross/report/jasper/templates/subReportProcess");
        metaData.setReference("com/garnelor/kross/report/jasper/templates/subReportProject");
        // One range, chosen by rangeType, is shared by every page for ticks, formatting and domain
        // limits.
        Range range = CoreUtils.computeRange(result, flowDefinition, rangeType);
        List data = result.getResultData();
        int pages = 0;
        List headers = new ArrayList();
        List contents = new ArrayList();
        MeasuringDevice device = context.getMeasuringDevice();
        PhysicalAttributeType attributeType = PhysicalAttributeType.FLOW_RATE;
        AbstractNumberFormatter fmt = device.getSettings();
        // The formatter takes the language settings before any value is formatted with it.
        fmt.applyTo(this.settings);
        List renderables = new ArrayList();
        List titles = new ArrayList();
        for (Object obj : data) {
            AnchorPair pair = (AnchorPair) obj;
            // Every pair overwrites chartLanguageId, so the last entry's value is the one kept.
            metaData.putAttribute("chartLanguageId", ((LanguageResource)pair.first).getCurrentResource());
            headers.add(new String[]{(String) ((ChartData) pair.second).getDomainLabel().getResource(this.languageCode, true), (String) ((ChartData) pair.second).getRangeLabel().getResource(this.languageCode, true)});
            MeasuringDevice otherDevice = context.getMeasuringDevice();
            PhysicalAttributeType yValueType = ((ChartData) pair.second).getYValueType();
            AbstractNumberFormatter velocityFmt = otherDevice.getSettings();
            velocityFmt.applyTo(this.settings);
            List rows = new ArrayList();
            // The arguments do not depend on the current pair, so each page is given the same tick
            // values.
            List ticks = CoreUtils.selectTickValues(result.getOriginalFlowValues(), result.getImportantValues(), range, fmt, context.getConfiguration());
            for (int i = 0; i < ticks.size(); ++i) {
                // Looks up the point at each tick on the chart's first line only. Ticks with no
                // point are skipped, so a table can have fewer rows than there are ticks.
                ChartData.Point point = ((ChartData.Line) ((ChartData) pair.second).getLines().get(0)).findPointByX((Double)ticks.get(i));
                if (point == null) continue;
                Map m = new HashMap();
                m.put("flowrate", fmt.formatWithRange(point.getX(), range));
                m.put("velocity", velocityFmt.formatValue(point.getY()));
                rows.add(m);
            }
            contents.add(new JRMapCollectionDataSource(rows));
            // The domain and range limits are set on the copy from copyChartData, not on the
            // result's own chart data.
            ChartData copy = CoreUtils.copyChartData((ChartData) pair.second);
            copy.setDomainLimits(range);
            copy.setRangeLimits(resolveChartRange(copy, range));
            JFreeChart chart = ((AbstractChartFactory) chartFactory).buildChart(copy, this.languageCode);
            // Style 0 is Font.PLAIN, so both axis labels use 9-point plain SansSerif.
            chart.getXYPlot().getDomainAxis().setLabelFont(new Font("SansSerif", 0, 9));
            chart.getXYPlot().getRangeAxis().setLabelFont(new Font("SansSerif", 0, 9));
            renderables.add(new JCommonDrawableRenderer(chart));
            titles.add(((ChartData) pair.second).getChartTitle().getResource(this.languageCode, true));
            ++pages;
        }
        metaData.putAttribute("columnHeadersList", headers);
        metaData.putAttribute("valueTableList", contents);
        metaData.putAttribute("chartList", renderables);
        metaData.putAttribute("chartTitleList", titles);
        metaData.setType(pages);
    }

    /**
     * Puts all charts on a single page with one combined chart and one table. Column col0 holds
     * flow values and col1 to colN hold each chart's values. The header array starts with the
     * first chart's domain label, followed by each chart's range label, and setType is always 1.
     */
    private void fillCompactPages(ResultMetadata metaData, ConversionContext context, SizingResult result, FlowDefinition flowDefinition, ChartViewFactory chartFactory, RangeType rangeType) {
        metaData.setSource("com/garnelor/kross/report/jasper/templates/reportCompact");
        metaData.setTarget("com/garnelor/kross/report/jasper/templates/subReportTableCompact");
        metaData.setNote("com/garnelor/kross/report/jasper/templates/subReportProcess");
        metaData.setReference("com/garnelor/kross/report/jasper/templates/subReportProject");
        Range range = CoreUtils.computeRange(result, flowDefinition, rangeType);
        List data = result.getResultData();
        List headers = new ArrayList();
        List contents = new ArrayList();
        List rows = new ArrayList();
        MeasuringDevice device = context.getMeasuringDevice();
        PhysicalAttributeType attributeType = PhysicalAttributeType.FLOW_RATE;
        AbstractNumberFormatter fmt = device.getSettings();
        fmt.applyTo(this.settings);
        List renderables = new ArrayList();
        List titles = new ArrayList();
        // Holds one copy per data entry, indexed by the page counter, for the combined chart.
        ChartData[] copies = new ChartData[data.size()];
        ArrayList ranges = new ArrayList();
        int pages = 0;
        int dataRows = 0;
        for (Object obj : data) {
            AnchorPair pair = (AnchorPair) obj;
            List ticks = CoreUtils.selectTickValues(result.getOriginalFlowValues(), result.getImportantValues(), range, fmt, context.getConfiguration());
            ChartData copy = CoreUtils.copyChartData((ChartData) pair.second);
            copy.setDomainLimits(range);
            copy.setRangeLimits(resolveChartRange(copy, range));
            copies[pages] = copy;
            // Only the first entry builds the rows, one per tick, and records the domain label and
            // the row count. Later entries fill in their own columns.
            if (ranges.isEmpty()) {
                ranges.add(((ChartData) pair.second).getDomainLabel().getResource(this.languageCode, true));
                dataRows = ticks.size();
                for (Double d : (List<Double>) ticks) {
                    Map row = new HashMap();
                    row.put("col0", fmt.formatWithRange(d, range));
                    rows.add(row);
                }
            }
            MeasuringDevice otherDevice = context.getMeasuringDevice();
            PhysicalAttributeType yValueType = ((ChartData) pair.second).getYValueType();
            AbstractNumberFormatter vfmt = otherDevice.getSettings();
            vfmt.applyTo(this.settings);
            for (int i = 0; i < ticks.size(); ++i) {
                ChartData.Point point = ((ChartData.Line) ((ChartData) pair.second).getLines().get(0)).findPointByX((Double) ticks.get(i));
                if (point == null) continue;
                // Gets the row by tick index. This relies on each entry's ticks matching the first
                // entry's list, which sets the row count. A tick with no point leaves that cell
                // unset.
                Map map = (Map) rows.get(i);
                map.put("col" + String.valueOf(pages + 1), vfmt.formatValue(point.getY()));
            }
            ranges.add(((ChartData) pair.second).getRangeLabel().getResource(this.languageCode, true));
            metaData.putAttribute("chartLanguageId", ((LanguageResource)pair.first).getCurrentResource());
            ++pages;
        }
        // Pad the table with empty columns when there are only a few charts
        if (pages < 4) {
            for (int i = pages; i < 4; ++i) {
                for (int j = 0; j < dataRows; ++j) {
                    Map map = (Map) rows.get(j);
                    map.put("col" + String.valueOf(i + 1), "");
                }
                ranges.add("");
            }
        }
        JRDataSource ds = new JRMapCollectionDataSource(rows);
        String[] array = new String[ranges.size()];
        ranges.toArray((Object[]) array);
        // One chart is built from every copy at once, not one chart per entry.
        JFreeChart chart = ((AbstractChartFactory) chartFactory).buildChart(copies, this.languageCode);
        chart.getXYPlot().getDomainAxis().setLabelFont(new Font("SansSerif", 0, 9));
        chart.getXYPlot().getRangeAxis().setLabelFont(new Font("SansSerif", 0, 9));
        headers.add(array);
        titles.add(this.translate("report.sizing.details"));
        renderables.add(new JCommonDrawableRenderer(chart));
        contents.add(ds);
        metaData.putAttribute("columnHeadersList", headers);
        metaData.putAttribute("valueTableList", contents);
        metaData.putAttribute("chartList", renderables);
        metaData.putAttribute("chartTitleList", titles);
        metaData.setType(1);
    }
    
    /**
     * Returns null for a null value. With no type or no context it returns String.valueOf, so 2.5
     * becomes "2.5". Otherwise it uses the device formatter after applying the settings. The type
     * is only checked for null here.
     */
    private String formatValue(PhysicalAttributeType type, Double value, ConversionContext context) {
        if (value == null) {
            return null;
        }
        if (type == null || context == null) {
            return String.valueOf(value);
        }
        AbstractNumberFormatter fmt = context.getMeasuringDevice().getSettings();
        fmt.applyTo(this.settings);
        return fmt.formatValue(value);
    }
    
    /**
     * Returns null unchanged, trims the text, and uppercases only the first character, so "
     * density " becomes "Density". Text that is blank after trimming comes back as an empty
     * string.
     */
    private static String capitalize(String text) {
        if (text == null) {
            return text;
        }
        String result = text.trim();
        if (result.length() == 0) {
            return result;
        }
        return result = result.substring(0, 1).toUpperCase() + result.substring(1);
    }
}

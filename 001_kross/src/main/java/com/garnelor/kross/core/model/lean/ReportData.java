/*
 * A serializable holder for the inputs of one report: a map of named parameters, a count of
 * data-source records and four template paths. The parameter map starts out null. addParameter
 * creates it on first use, while setParameters replaces it with the caller's map. getParameter
 * only reads the map and never creates it, so one of the two other calls must come first. The
 * paths and the count are stored as given, with no checks.
 */
package com.garnelor.kross.core.model.lean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportData implements Serializable {
	//-----------------------------------------------------------------------------------------------------------
    
    private static final long serialVersionUID = 1L;
    
    //-----------------------------------------------------------------------------------------------------------
    
	private Map<String, Object> parameters;
	/**
	 * Stays 0 until setNumberOfDatasourceRecords is called. Negative values are not rejected.
	 */
	private int numberOfDataSourceRecords = 0;
	
	/**
	 * Each template path stays null until its setter runs. No method here checks that the path
	 * exists or is well formed.
	 */
	private String templatePath;
	private String subreportTemplatePath;
	
	private String subReportProcessTemplatePath;
	private String subReportProjectTemplatePath;
	
	//-----------------------------------------------------------------------------------------------------------
	
	public Map<String, Object> getParameters() {
		return parameters;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public void setParameters(Map<String, Object> parameters) {
		// Stores the given map itself. Later addParameter calls put into that same map, so the
		// caller sees them. Passing null clears it, and the next addParameter then starts a fresh
		// HashMap.
		this.parameters = parameters;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public void addParameter(String key, Object parameter) {
		// Creates the map on demand, so parameters can be added without calling setParameters
		// first.
		if(parameters==null){
			parameters = new HashMap<String, Object>();
		}
		// HashMap.put replaces any earlier value for the same key, so adding a duplicate key
		// overwrites it. HashMap accepts null keys and values.
		parameters.put(key, parameter);
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public void setNumberOfDatasourceRecords(int numberOfDataSourceRecords) {
		this.numberOfDataSourceRecords = numberOfDataSourceRecords;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public int getNumberOfDatasourceRecords() {
		return numberOfDataSourceRecords;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public Object getParameter(String key) {
		// Requires addParameter or setParameters to have run with a non-null map; otherwise
		// parameters is null and get throws a NullPointerException. It returns null both for a
		// missing key and for a key stored with a null value.
		return parameters.get(key);
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public String getTemplatePath() {
		return templatePath;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	public String getSubreportTemplatePath() {
		return subreportTemplatePath;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	public void setSubreportTemplatePath(String subreportTemplatePath) {
		this.subreportTemplatePath = subreportTemplatePath;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	public String getSubReportProcessTemplatePath() {
		return subReportProcessTemplatePath;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	public void setSubReportProcessTemplatePath(String subReportProcessTemplatePath) {
		this.subReportProcessTemplatePath = subReportProcessTemplatePath;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	public String getSubReportProjectTemplatePath() {
		return subReportProjectTemplatePath;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	public void setSubReportProjectTemplatePath(
			String subReportProjectTemplatePath) {
		this.subReportProjectTemplatePath = subReportProjectTemplatePath;
	}
	
	//-----------------------------------------------------------------------------------------------------------
}

/*
 * Mutable holder of two resource strings, a label and an image, plus the Tool implementation
 * class. No field has a default, so each getter returns null until its setter is called.
 */
package com.garnelor.kross.core;

public class ToolDescriptor {

	protected String labelResource;
	
	protected String imageResource;
	
	protected Class<? extends Tool> implementationClass;

	public String getLabelResource() {
		return labelResource;
	}
	
	public void setLabelResource(String labelResource) {
		this.labelResource = labelResource;
	}
	
	public String getImageResource() {
		return imageResource;
	}
	
	public void setImageResource(String imageResource) {
		this.imageResource = imageResource;
	}
	
	public Class<? extends Tool> getImplementationClass() {
		return implementationClass;
	}
	
	public void setImplementationClass(Class<? extends Tool> implementationClass) {
		this.implementationClass = implementationClass;
	}
}

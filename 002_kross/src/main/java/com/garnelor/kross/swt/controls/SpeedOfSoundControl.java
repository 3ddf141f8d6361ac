/*
 * ValueChainControl for SPEED_OF_SOUND; the style argument is ignored and SWT.NONE is used.
 */
package com.garnelor.kross.swt.controls;

import com.garnelor.kross.core.types.PhysicalAttributeType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class SpeedOfSoundControl extends ValueChainControl {
	
	public SpeedOfSoundControl(Composite parent, int style) {
		super(parent, SWT.NONE, PhysicalAttributeType.SPEED_OF_SOUND);
	}

}

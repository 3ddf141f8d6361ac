/*
 * Supplies a norm condition and accepts another provider to chain to.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.NormCondition;

public interface NormConditionProvider {

	public NormCondition getNormCondition();

	public void setNormConditionProviderChain(NormConditionProvider normConditionProvider);

}

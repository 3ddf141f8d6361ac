/*
 * Exposes a NormCondition and lets it be set from another holder.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.core.model.lean.NormCondition;

public interface NormConditionHolder {

  NormCondition getNormCondition();

  void setNormCondition(NormConditionHolder source);

}

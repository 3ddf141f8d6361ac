package com.garnelor.kross.core;

import com.garnelor.kross.core.model.fat.FatAttribute;
import com.garnelor.kross.core.model.lean.PhysicalAttribute;

/**
 * Utility interface to convert internal core attributes to fats.
 */
public interface AttributeConverter {

   /**
    * Maps a lean core attribute to its fat counterpart.
    */
   FatAttribute toFatAttribute(PhysicalAttribute source);
}

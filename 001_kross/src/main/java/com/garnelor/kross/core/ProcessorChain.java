/*
 * Builds one SizingProcessor per class listed in AppConstants.processorClasses and later runs them
 * in that list order. The constructor instantiates each class reflectively and marks the chain
 * ready once any instance exists; process then calls every processor's process method in turn. The
 * processor list belongs to one chain, while the class list is shared by all chains.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.app.context.ActiveInputs;
import com.garnelor.kross.app.context.EditableOptions;
import com.garnelor.kross.core.model.lean.ComponentDefinition;
import com.garnelor.kross.core.model.lean.MeterCombination;
import com.garnelor.kross.core.model.lean.SizingResult;
import com.garnelor.kross.core.types.MeasuringPrincipleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Chain
 * TODO>review: simplify and put in better structure !
 * TODO>check perhaps to use factory-like implementation of chaining...
 */
public final class ProcessorChain {

   /**
    * Aliases the shared list object, so classes added to it before a chain is constructed are
    * picked up.
    */
   private static List processorClasses = AppConstants.processorClasses;

   private List processors = new ArrayList();

   private boolean ready = false;

   public final boolean isReady() {
      return ready;
   }

   public ProcessorChain(MeasuringPrincipleType chainPrinciple, UnitConversionService unitConverter,
                         ActiveInputs activeInputs, EditableOptions editableOptions) {
      for (Iterator iterator = processorClasses.iterator(); iterator.hasNext();) {
         Class processorClass = (Class) iterator.next();

         SizingProcessor processor = null;
         try {
            // newInstance needs an accessible no-argument constructor; that failure, or a class
            // that is not a SizingProcessor, aborts construction with a RuntimeException.
            processor = (SizingProcessor) processorClass.newInstance();
            ready = true;
         } catch (Exception e) {
            throw new RuntimeException("Error creating Processor Insdtance", e);
         }
         processors.add(processor);
      }
   }

   public final void process(SizingResult outputs, ComponentDefinition definitions,
                             MeterCombination userData, List inputs,
                             Map outputsMap) {
      for (Iterator iterator = processors.iterator(); iterator.hasNext();) {
         SizingProcessor processor = (SizingProcessor) iterator.next();
         processor.process();
      }
   }
}

package com.garnelor.kross.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the processors run by a ProcessorChain.
 */
public abstract class SizingProcessor {

   private static final Logger logger = LoggerFactory.getLogger(SizingProcessor.class);

   /**
    * Called once per processor on each ProcessorChain.process run, in list order.
    */
   protected abstract void process();
}

/*
 * Each provider creates one DefaultConverter when constructed and returns that same instance from
 * every getConverter call.
 */
package com.garnelor.kross.core;

import com.garnelor.kross.converter.DefaultConverter;

/**
 * TODO>may be later zu Singleton-Klasse umbauen/refaktorisieren!
 */
public final class ConverterProvider {

   private AttributeConverter converter = new DefaultConverter();

   public ConverterProvider() {
   }

   public final AttributeConverter getConverter() {
      return converter;
   }
}

package com.garnelor.kross.core.model.lean;

/**
 * this class represents a parameter without a value of its own.
 * 
 * @see Parameter
 */
public final class PlainParameter extends Parameter {

}

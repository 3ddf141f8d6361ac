package com.garnelor.kross.magnetic;

/**
 * Lists the electrode metal material choices as plain enum constants.
 */
public enum MetalMaterial
{
    stainlessSteel14571,

    titanium,

    tantalum,

    hastelloyC,

    platinum;
}

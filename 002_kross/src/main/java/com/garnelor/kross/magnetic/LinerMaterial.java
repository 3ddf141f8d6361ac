/*
 * Lists the liner material choices as plain enum constants.
 */
package com.garnelor.kross.magnetic;

public enum LinerMaterial
{
    ceramicAl2o3,

    ceramicZro3,

    ptfe,

    rubber,

    pfa,

    polyProp,

    tefzel;
}

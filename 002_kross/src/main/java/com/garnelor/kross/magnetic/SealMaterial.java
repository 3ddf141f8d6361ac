/*
 * Lists the seal material choices as plain enum constants.
 */
package com.garnelor.kross.magnetic;

public enum SealMaterial
{
    viton,

    epdm,

    kalrez;
}

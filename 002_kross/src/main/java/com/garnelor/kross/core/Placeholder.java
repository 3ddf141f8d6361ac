package com.garnelor.kross.core;

/**
 * Empty class without members.
 */
public final class Placeholder {
}

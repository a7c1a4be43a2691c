/*
 * Inserting or reordering constants changes the ordinals and compareTo results that this order
 * rests on.
 */
package com.mathworks.toolstrip.components;

/**
 * How long a component keeps its full layout when its section narrows: LOW first, TOP never.
 * The order of the constants is the order of narrowing.
 */
public enum TSPriority {
    LOW,
    NORMAL,
    TOP
}

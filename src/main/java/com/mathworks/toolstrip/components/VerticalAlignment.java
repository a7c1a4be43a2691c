/*
 * Lists the two vertical placements a column can use, top or center.
 */
package com.mathworks.toolstrip.components;

/**
 * Where a column places its rows.
 */
public enum VerticalAlignment {
    TOP,
    CENTER
}

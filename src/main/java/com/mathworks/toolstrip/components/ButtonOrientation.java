/*
 * Enumerates the orientations a button may be given.
 */
package com.mathworks.toolstrip.components;

/**
 * How a button places its label: under a large icon, beside a small one, or as the section allows.
 */
public enum ButtonOrientation {
    AUTO,
    HORIZONTAL,
    VERTICAL
}

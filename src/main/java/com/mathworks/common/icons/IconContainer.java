/*
 * Common contract that lets icon enumerations hand out their icon.
 */
package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * An enumeration entry that stands for one icon.
 */
public interface IconContainer {
    ImageIcon getIcon();
}

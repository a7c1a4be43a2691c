package com.mathworks.common.icons;

import javax.swing.ImageIcon;

/**
 * A constant that stands for one icon.
 */
public interface IconContainer {
    ImageIcon getIcon();
}

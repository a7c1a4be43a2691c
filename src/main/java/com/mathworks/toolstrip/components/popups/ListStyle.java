/*
 * Five item styles, from text only up to icon, text and description.
 */
package com.mathworks.toolstrip.components.popups;

/**
 * How the items of a popup list are drawn.
 */
public enum ListStyle {
    TEXT_ONLY,
    ICON_TEXT,
    LARGE_ICON_TEXT,
    SINGLE_LINE_DESCRIPTION,
    ICON_TEXT_DESCRIPTION
}

/*
 * One text's styling, given two ways: as runs indexed from 0 to getAttributesCount minus one, each
 * with a start, a length and attributes, and as StyleRange objects.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyleRange;

import javax.swing.text.AttributeSet;

/**
 * How a text is styled: as ranges of attributes (start, length and attributes, null for plain
 * text), and as the style ranges of a styled label.
 */
public interface TextStyleInfo
{
    StyleRange[] getStyleRanges();

    int getAttributesCount();

    int getAttributesStart(int index);

    int getAttributesLength(int index);

    AttributeSet getAttributes(int index);
}

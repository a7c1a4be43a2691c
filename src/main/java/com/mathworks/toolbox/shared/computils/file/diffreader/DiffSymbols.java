/*
 * Character codes and a marker count shared by the diff reader states, stored as ints to compare
 * directly with read values.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

public class DiffSymbols
{
    public static final int LEFT_MARK = '<';
    public static final int RIGHT_MARK = '>';
    public static final int DIVIDER = '=';
    public static final int TERMINATOR = '\n';
    public static final int NUM_MARKERS = 7;
    public static final int MARKER_TYPE_SEPARATOR = ' ';
}

/*
 * Stand-in for the host's block of a variable's values as the engine reports it.
 */
package com.mathworks.mlwidgets.array;

public interface ValueDataSection {
    Object getValueAt(int row, int column);
}

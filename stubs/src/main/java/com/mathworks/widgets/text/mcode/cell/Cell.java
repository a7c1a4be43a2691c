/*
 * Stand-in for the host editor's code cell: the one-based lines it starts and ends on.
 */
package com.mathworks.widgets.text.mcode.cell;

public interface Cell {
    int getStartLine();

    int getEndLine();
}

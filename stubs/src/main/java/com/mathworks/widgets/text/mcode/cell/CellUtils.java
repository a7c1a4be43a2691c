/*
 * Stand-in for the host editor's cells of code, found from the parse tree's cell titles; the
 * parser stand-in finds no titles, so there are no cells.
 */
package com.mathworks.widgets.text.mcode.cell;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.List;

public final class CellUtils {
    private CellUtils() {
    }

    public static List<Cell> getCellLocationsAsList(List<MTree.Node> cellTitles, String code) {
        return new ArrayList<Cell>();
    }
}

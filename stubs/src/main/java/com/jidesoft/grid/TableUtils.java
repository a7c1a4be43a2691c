/*
 * Stand-in for the commercial JIDE grid's table utilities (not on Maven Central): scrolling a row
 * into view.
 */
package com.jidesoft.grid;

import javax.swing.JTable;

public final class TableUtils {
    private TableUtils() {
    }

    public static void ensureRowVisible(JTable table, int row) {
        if (row >= 0 && row < table.getRowCount()) {
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }
}

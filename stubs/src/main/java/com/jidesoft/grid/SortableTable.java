/*
 * Stand-in for the commercial JIDE grid's sortable table (not on Maven Central): a table whose
 * rows sort by a column when its header is clicked; rows are known by their place in the model
 * (actual) or in the sorted view.
 */
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

    public SortableTable(TableModel model) {
        super(model);
        setAutoCreateRowSorter(true);
    }

    /** The model row of a row of the view, or -1. */
    public int getActualRowAt(int row) {
        return row < 0 || row >= getRowCount() ? -1 : convertRowIndexToModel(row);
    }

    /** The view row of a row of the model, or -1. */
    public int getSortedRowAt(int row) {
        return row < 0 || row >= getModel().getRowCount() ? -1 : convertRowIndexToView(row);
    }

    public void setShowSortOrderNumber(boolean show) {
        // The stand-in draws no sort order numbers.
    }

    /** Whether the selection is restored when the model's data change: the stand-in does not. */
    public void setLoadSelectionOnTableDataChanged(boolean load) {
    }
}

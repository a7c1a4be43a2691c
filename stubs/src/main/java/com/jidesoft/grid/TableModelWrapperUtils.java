/*
 * Stand-in for the commercial JIDE grid's table model utilities (not on Maven Central): the
 * sortable table stand-in sorts with a row sorter and does not wrap its model, so the actual model
 * is the model.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public final class TableModelWrapperUtils {
    private TableModelWrapperUtils() {
    }

    public static TableModel getActualTableModel(TableModel model) {
        // Returns its argument unchanged, unlike JIDE, which follows TableModelWrapper layers down
        // to the innermost model.
        return model;
    }
}

/*
 * Stand-in for the host's Swing extensions: a JTable.
 */
package com.mathworks.mwswing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class MJTable extends JTable {
    public MJTable() {
    }

    public MJTable(TableModel model) {
        super(model);
    }

    public MJTable(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }
}

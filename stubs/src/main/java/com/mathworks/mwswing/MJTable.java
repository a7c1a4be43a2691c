/*
 * Stand-in for the host's Swing widget library: a table, a plain JTable.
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
}

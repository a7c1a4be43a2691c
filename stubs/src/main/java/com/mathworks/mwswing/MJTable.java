/*
 * Stand-in for the host's Swing extensions: a JTable that may select rows on right clicks and show
 * cell values as tooltips.
 */
package com.mathworks.mwswing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class MJTable extends JTable {
    private boolean fCellViewerEnabled;

    public MJTable(TableModel model) {
        super(model);
    }

    /** Whether a right click selects the row under it, as a left click does. */
    public void setRightSelectionEnabled(boolean enabled) {
        for (java.awt.event.MouseListener listener : getMouseListeners()) {
            if (listener instanceof RightSelection) {
                removeMouseListener(listener);
            }
        }
        if (enabled) {
            addMouseListener(new RightSelection());
        }
    }

    /** Whether a cell shows its whole value as a tooltip, for values wider than the cell. */
    public void setCellViewerEnabled(boolean enabled) {
        fCellViewerEnabled = enabled;
        javax.swing.ToolTipManager.sharedInstance().registerComponent(this);
    }

    /** Whether rows can be dragged out of the table. */
    public void enableDragHandling(boolean enabled) {
        setDragEnabled(enabled);
    }

    @Override
    public String getToolTipText(java.awt.event.MouseEvent event) {
        final int row = rowAtPoint(event.getPoint());
        final int column = columnAtPoint(event.getPoint());
        if (!fCellViewerEnabled || row < 0 || column < 0) {
            return super.getToolTipText(event);
        }
        final Object value = getValueAt(row, column);
        return value == null ? null : value.toString();
    }

    private final class RightSelection extends java.awt.event.MouseAdapter {
        @Override
        public void mousePressed(java.awt.event.MouseEvent e) {
            final int row = rowAtPoint(e.getPoint());
            if (javax.swing.SwingUtilities.isRightMouseButton(e) && row >= 0 && !isRowSelected(row)) {
                setRowSelectionInterval(row, row);
            }
        }
    }
}

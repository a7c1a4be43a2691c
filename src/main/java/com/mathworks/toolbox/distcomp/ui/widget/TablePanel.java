package com.mathworks.toolbox.distcomp.ui.widget;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * UI component containing table for server and client code components.
 */
public class TablePanel extends StyleGuideRelatedPanel
        implements PropertyChangeListener {
    
    private final AbstractTableModel fTableModel;
    private final SortableTable fTable;
    private JPopupMenu fContextMenu;
    
    // Row height of the table, scaled for the screen resolution.
    private static final int TABLE_ROW_HEIGHT = ResolutionUtils.scaleSize(23);

    /**
     * Construct the panel with the specified table model.
     * 
     * @param tableModel is the table model which provides
     * the data to display in the table.
     * @param name is the name to associate with the table.
     */
    public TablePanel(AbstractTableModel tableModel, String name) {
        fTableModel = tableModel;
        
        // fTableModel is assigned first because createTable() builds the table from it.
        fTable = createTable();
        
        // Setup a scroll pane for the table.
        JScrollPane sp = new JScrollPane(fTable);
        sp.getViewport().setBackground(Color.WHITE);
        // Height is the rows plus the header plus 4 pixels, so all rows show at first without
        // scrolling. For example, 3 rows of 23 pixels and a 20 pixel header give 69 + 20 + 4 = 93.
        sp.setPreferredSize(new Dimension((int)fTable.getPreferredSize().getWidth(),
                                          (int)fTable.getPreferredSize().getHeight() +
                                          (int)fTable.getTableHeader().getPreferredSize().getHeight() +
                                          4));
        
        // Add this scroll pane to our panel
        addLine(sp, 8);
        
        fTable.setName(name);
    }
    
    /**
     * Set the context menu for right click mouse operation.
     * @param contextMenu the context menu.
     */
    public void setContextMenu(JPopupMenu contextMenu) {
        fContextMenu = contextMenu;
    }
    
    /**
     * Adds a ListSelectionListener to the table.
     * @param listener listener to add.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        fTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Removes a ListSelectionListener from the table.
     * @param listener listener to remove.
     */
    public void removeListSelectionListener(ListSelectionListener listener) {
        fTable.getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * Return number of rows in the table.
     * @return number of rows.
     */
    public int getRowCount() {
        // This is a model count. Row indexes in this class's public methods are model indexes, not
        // sorted view positions.
        return fTableModel.getRowCount();
    }
    
    /**
     * Get value at specified row and column.
     * @param row the row.
     * @param column the column.
     * @return the value.
     */
    public Object getValueAt(int row, int column) {
        return fTableModel.getValueAt(row, column);
    }
    
    /**
     * Return the selected row.
     * @return selected row.
     */
    public int getSelectedRow() {
        // The table reports a view (sorted) position, which is converted to the model index that
        // getValueAt expects.
        int selectedRow = fTable.getSelectedRow();
        return fTable.getActualRowAt(selectedRow);
    }

    /**
     * Clear the selected row.
     */
    public void clearSelectedRow() {
        fTable.clearSelection();
    }
    
    /**
     * Set the selected row.
     * @param row the selected row.
     */
    public void setSelectedRow(int row) {
        // The row given is a model index. Selection and scrolling work on the view position it
        // currently sorts to.
        int sortedRow = fTable.getSortedRowAt(row);
        
        // Remove the current selection listeners so that they are not
        // notified of this selection change.
        Object[] listeners =
            ((DefaultListSelectionModel)fTable.getSelectionModel()).getListSelectionListeners();
        for (Object currentObj : listeners) {
            ListSelectionListener currentListener = (ListSelectionListener)currentObj;
            fTable.getSelectionModel().removeListSelectionListener(currentListener);
        }
        
        fTable.setRowSelectionInterval(sortedRow, sortedRow);
        
        // Restore the listeners to the table.
        for (Object currentObj : listeners) {
            ListSelectionListener currentListener = (ListSelectionListener)currentObj;
            fTable.getSelectionModel().addListSelectionListener(currentListener);
        }
        
        // This scrolls to the view position, since the table works in view coordinates.
        TableUtils.ensureRowVisible(fTable, sortedRow);
    }

    /**
     * Puts the first cell of the selected row in edit mode.
     */
    public void editSelectedCell() {
        // editCellAt and getCellEditor take view coordinates, so the view row is used unconverted
        // and the column is the first view column.
        int row = fTable.getSelectedRow(); 
        int col = 0;
        fTable.editCellAt(row, col);
        fTable.requestFocus();
        
        TableCellEditor tableCellEditor = fTable.getCellEditor(row, col);

        // Current event is selection of the cell in edit mode.
        ListSelectionEvent firstEvent = new ListSelectionEvent(this, row, col, true);
        tableCellEditor.shouldSelectCell(firstEvent);
        
        // For a DefaultCellEditor, request focus on its editor component.
        if (tableCellEditor instanceof DefaultCellEditor) {
            Component component = ((DefaultCellEditor)tableCellEditor).getComponent();
            // Focus goes to the editor component itself, so typing reaches the editor rather than
            // the table.
            component.requestFocus();
        }
    }
    
    /**
     * Create and configure the table.
     * @return the table.
     */
    private SortableTable createTable() {
        // Create a table using the table model.
        SortableTable table = new SortableTable(fTableModel);
        
        // Only allow single row selection.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowSortOrderNumber(false);
        // With this set, a full data change such as the one fired by updateTable keeps the
        // selection instead of clearing it.
        table.setLoadSelectionOnTableDataChanged(true);
        
        // Explicitly set the row height.
        table.setRowHeight(TABLE_ROW_HEIGHT);
        
        // Terminate cell editing when focus is lost.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        // Do not start editing automatically on key strokes.
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        
        // Center the header column
        JLabel renderer = (JLabel)(table.getTableHeader().getDefaultRenderer());
        // This assumes the header's default renderer is a JLabel. The alignment applies to every
        // column that uses the default header renderer.
        renderer.setHorizontalAlignment(JLabel.CENTER);
        
        // Add a listener to handle the right click popup event.
        addRightClickMenuMouseListener(table);
                
        return table;
    }
    
    /**
     * A press or release of any button selects the row under the pointer. The menu opens only on
     * the platform's popup trigger.
     */
    private void addRightClickMenuMouseListener(final SortableTable table) {
        table.addMouseListener(new MouseAdapter () {
            @Override
            public void mousePressed(MouseEvent event) {
                // The popup trigger comes on press on some platforms and on release on others, so
                // both events are handled.
                showPopup(event);
            }
            
            @Override
            public void mouseReleased(MouseEvent event) {
                showPopup(event);
            }
            
            // This reads fTable, which is assigned only after createTable() returns. That works
            // because mouse events arrive after construction.
            private void showPopup(MouseEvent event) {

                // the right click should also select the row of
                // table where click has happened
                int newRowClicked = fTable.rowAtPoint(event.getPoint());
                int actualRowClickedOn = fTable.getActualRowAt(newRowClicked);
                // A click below the last row gives no row, so the selection is left unchanged.
                if (actualRowClickedOn != -1) {
                    int selectedRowInCurrentTable = fTable.getSelectedRow();
                    int actualRowInTable =
                        fTable.getActualRowAt(selectedRowInCurrentTable);
                    // Model indexes are compared, so clicking the row that is already selected
                    // does not reselect it. Unlike setSelectedRow, this change notifies the
                    // selection listeners.
                    if (actualRowInTable != actualRowClickedOn) {
                        // the right click has selected a new row
                        // so select that row in table
                        int sortedRowSelected =
                            fTable.getSortedRowAt(actualRowClickedOn);
                        fTable.setRowSelectionInterval(sortedRowSelected,
                                                       sortedRowSelected);
                    }
                }
                // now display the context menu of the right click
                if (event.isPopupTrigger() && fContextMenu != null) {
                    fContextMenu.show(event.getComponent(),
                                      event.getX(),
                                      event.getY());
                }
            }
        });

    }

    /**
     * Set a custom cell renderer.
     * @param col the column in which to set the renderer.
     * @param renderer the custom renderer.
     */
    public void setCustomRenderer(int col, TableCellRenderer renderer) {
        // col is a view column index in the column model. It differs from the model column once
        // columns are reordered.
        fTable.getColumnModel().getColumn(col).setCellRenderer(renderer);
    }

    /**
     * Set a custom cell editor.
     * @param col the column in which to set the editor.
     * @param editor the custom editor.
     */
    public void setCustomEditor(int col, TableCellEditor editor) {
        fTable.getColumnModel().getColumn(col).setCellEditor(editor);        
    }
    
    public JTable getTable() {
        return fTable;
    }
    
    public void updateTable() {
        // fTable.getModel() returns the sorting wrapper. The event is fired on the wrapped model
        // so that the wrappers rebuild from it.
        AbstractTableModel actualModel = (AbstractTableModel)TableModelWrapperUtils.getActualTableModel(fTable.getModel());
        actualModel.fireTableDataChanged();
    }

    /**
     * Property changes are ignored, so registering this panel as a listener has no effect.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Fits the width of <code>column</code> to the preferred width of its
     * header and cells plus the provided padding. The column may not be
     * resized by the user.
     * 
     * @param column the column index
     * @param padding number of pixels to leave on each side between column
     * text and column edge
     */
    public void packColumn(int column, int padding) {
        // This requires a DefaultTableColumnModel, or the cast throws ClassCastException.
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel)fTable.getColumnModel();
        TableColumn col = columnModel.getColumn(column);
        
        int width = 0;
        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        // Without a header renderer of its own, the column is measured with the table header's
        // default one.
        if (renderer == null) {
            renderer = fTable.getTableHeader().getDefaultRenderer();
        }
        if (renderer != null) {
            Component comp = renderer.getTableCellRendererComponent(
                                 fTable, col.getHeaderValue(), false, false,
                                 0, 0);
            width = comp.getPreferredSize().width;
        }
        
        // Get maximum width of column data
        for (int r = 0; r < fTable.getRowCount(); r++) {
            renderer = fTable.getCellRenderer(r, column);
            Component comp = renderer.getTableCellRendererComponent(fTable, fTable.getValueAt(r, column), false, false, r, column);
            width = Math.max(width, comp.getPreferredSize().width);
        }
        
        // Add margin
        width += 2 * padding;
        
        // Equal minimum and maximum widths fix the column. For example, a 40 pixel header, a
        // widest cell of 60 and padding 5 give a width of 70.
        col.setMaxWidth(width);
        col.setMinWidth(width);
        
    }
}

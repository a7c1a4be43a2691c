/*
 * Shows a modal dialog with one row per plotted series: a legend icon, a display name, and
 * editable X, Y and Z data source cells. Edits and button actions go to the MATLAB function
 * datamanager.sourceDialogBuilder. Committing a source cell makes the shared combo box editor call
 * validateCellEditInMATLAB, which sends an "edit" request on the MATLAB thread. Back on the event
 * thread, it either writes the returned string into the row's display name or shows an error and
 * restores the old value. OK, Apply and Cancel each start a DataSourceDialogButtonWorker that
 * sends "ok" or "cancel" and may hide the dialog; fValidatingInput, fCancelling and
 * fPendingButtonWorker hold a button press made during validation until validation succeeds, and
 * keep the editor from validating while cancelling.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.SeriesProxy;
import com.mathworks.page.plottool.plotbrowser.LegendIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

// class that maintains a dlg box for seeing/changing component declaration source.
public class DataSourceDialog extends MJDialog{
	
	/**
	 * Built once in the constructor; init swaps only its model, so renderers and editors must be
	 * reapplied each time.
	 */
	protected volatile MJTable fSourceTable;
	protected MJButton fOkBtn;
	protected MJButton fApplyBtn;
	protected MJButton fCancelBtn;
	/**
	 * While true, OK and Apply defer their worker and the cell editor does not start another
	 * validation.
	 */
	private boolean fValidatingInput = false; // indicates if a cell edit is being validated in MATLAB
	/**
	 * Set by Cancel and cleared only when a button worker's event-thread callback runs.
	 */
	private boolean fCancelling = false; // indicates if we are in the process of cancelling
	/**
	 * Holds at most one OK or Apply request made during validation; a later click replaces an
	 * earlier one, and it is dropped if validation fails.
	 */
	private DataSourceDialogButtonWorker fPendingButtonWorker = null;
	
	private final static String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots"; //$NON-NLS-1$
	private final static String key = "DataSourceDialog."; //$NON-NLS-1$
	private ResourceBundle resources = ResourceBundle.getBundle(resStr);
	/**
	 * Row height applied by setupTable; PRIMARY_COL_WIDTH below is the maximum width of the icon
	 * column.
	 */
	private static int ROW_HEIGHT = 22;
	private static int PRIMARY_COL_WIDTH = 30;

    /**
     * MATLAB-side figure handle, passed back as the first argument of every sourceDialogBuilder
     * call.
     */
    protected Object fFigure;
	
	
	/**
	 * Builds the layout but does not show the dialog; legendStrings sets the row count, so the
	 * proxy array and sourceStrings need at least that many rows, each with at least three
	 * entries.
	 */
	public DataSourceDialog(Object figure, FigurePeer figPeer, String titleString, String instructions,
							SeriesProxy[] ExperimentalchartProxys,
							String[] legendStrings, SourceDialogTableEntry[][] sourceStrings){

		// Initialize the dialog over the figure's frame, saving a reference to the MATLAB-side
		// figure object so that it can be passed back to MATLAB.
		super(MJFrame.getFrame(figPeer.getAxisComponent()),"",true);
		
		setTitle(titleString);
		MJFrame parentFrame = MJFrame.getFrame(figPeer.getAxisComponent());
		setLocationRelativeTo(parentFrame);//center the dialog over the parent figure 
        this.fFigure = figure;

		// init the panel to hold the label for the table
        MJPanel instructionsPanel = new MJPanel(new BorderLayout());
        instructionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        instructionsPanel.add(new MJLabel(instructions), BorderLayout.WEST); 

        // build the table holding the icons, display names and data sources
        Object[][] tableData = makeTableData(ExperimentalchartProxys, legendStrings, sourceStrings);
		// Column 0 is the icon, 1 the display name, and 2 to 4 the X, Y and Z sources; setupTable
		// and IconTableModel rely on these positions.
		TableModel model = new IconTableModel(tableData,new String[] { " ", "DisplayName", "XDataSource", "YDataSource", "ZDataSource" });
		fSourceTable = new MJTable(model);
		fSourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		MJScrollPane sourceScrollPane = new MJScrollPane(fSourceTable);
		
		/* set up the renderers and editors of the table columns and the row height */
		 setupTable();
			 
		// put the JTable and the explanation component into a common scroll window
		MJPanel centerPanel = new MJPanel(new BorderLayout(5,5));
        centerPanel.add(sourceScrollPane, BorderLayout.CENTER);
        centerPanel.add(instructionsPanel, BorderLayout.NORTH);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// configure the OK button
		fOkBtn = new MJButton(resources.getString(key + "OK")); //$NON-NLS-1$
		// Stopping an open editor starts validation of the typed value, so fValidatingInput may
		// already be true when it is checked below.
		fOkBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// make sure any open editor has finished before accessing table data
		        if (fSourceTable.isEditing()) {
		        	fSourceTable.getCellEditor().stopCellEditing();
		        }
		        // make MATLAB update the plot with the new sources
		    	DataSourceDialogButtonWorker buttonWorker = new DataSourceDialogButtonWorker(true, "ok");
		    	if (!fValidatingInput) {
		    		// Both buttons stay disabled until the worker's event-thread callback
		    		// re-enables them, which blocks a second request in between.
		    		fOkBtn.setEnabled(false);
		    		fApplyBtn.setEnabled(false);
		    		buttonWorker.start();
		    	} else {
		    		// Started later by the validation callback, and only if MATLAB returns a
		    		// string.
		    		fPendingButtonWorker = buttonWorker;
		    	}				
			}
        });
		
		// configure and add an Apply button
		fApplyBtn = new MJButton(resources.getString(key + "Apply")); //$NON-NLS-1$
		fApplyBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// make sure any open editor has finished before accessing table data
		        if (fSourceTable.isEditing()) {
		        	fSourceTable.getCellEditor().stopCellEditing();
		        }
		        // make MATLAB update the plot with the new sources
		    	DataSourceDialogButtonWorker buttonWorker = new DataSourceDialogButtonWorker(false, "ok");
		    	if (!fValidatingInput) {
		    		fOkBtn.setEnabled(false);
		    		fApplyBtn.setEnabled(false);
		    		buttonWorker.start();
		    	} else {
		    		fPendingButtonWorker = buttonWorker;
		    	}						
			}
        });		
		
		fCancelBtn = new MJButton(resources.getString(key + "Cancel")); //$NON-NLS-1$
		fCancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (fSourceTable.isEditing()) {
					// Cancelling rather than stopping the editor discards the typed value without
					// validating it.
					fSourceTable.getCellEditor().cancelCellEditing();
				}
				fCancelling = true;//keeps the cell editor from validating while cancelling
				// Runs even while a validation is pending; unlike OK and Apply, the buttons are
				// not disabled here.
				DataSourceDialogButtonWorker buttonWorker = new DataSourceDialogButtonWorker(true, "cancel");
				buttonWorker.start();
			}
		});
		
		
		MJPanel buttonPanel = new MJPanel(new BorderLayout(5,5));
		MJPanel smallButtonPanel = new MJPanel();
		smallButtonPanel.add(fOkBtn);
		smallButtonPanel.add(fCancelBtn);
		smallButtonPanel.add(fApplyBtn);
	    buttonPanel.add(smallButtonPanel,BorderLayout.EAST);
	    
	    this.getContentPane().add(centerPanel,BorderLayout.CENTER);
	    this.getContentPane().add(buttonPanel,BorderLayout.SOUTH);

	    // size the dialog and name its components for testing
	    setSize(new Dimension(438, 204));
	    setJavaNamesForTesting("DataSourceDialog");
	}
	
	/**
	 * Row i gets proxy i, legend string i and sourceStrings[i][0..2] in columns 2 to 4; e.g. with
	 * two legend strings and sourceStrings {{x1,y1,z1},{x2,y2,z2}}, row 1 is {proxy1, legend1, x2,
	 * y2, z2}. Extra proxies or entries are ignored, and shorter arrays cause an index exception.
	 */
	private Object[][] makeTableData(SeriesProxy[] experimentalchartProxys, String[] legendStrings, SourceDialogTableEntry[][] sourceStrings) {
		Object[][] tableData = new Object[legendStrings.length][5];
		for (int i = 0; i < tableData.length; i++) {
			tableData[i][0] = experimentalchartProxys[i];
			tableData[i][1] = legendStrings[i];
			for (int j  = 2; j < 5; j++) {
				tableData[i][j] = sourceStrings[i][j - 2];
			}
		}
		return tableData;
	}
	
	/**
	 * Called from the cell editor while the table is still editing, so the editing row, column and
	 * pre-edit value can still be read; the typed value is committed to the cell right after this
	 * returns.
	 */
	private void validateCellEditInMATLAB(final String newValue) {
		fValidatingInput = true;
		final int row = fSourceTable.getEditingRow();
		final int col = fSourceTable.getEditingColumn();
		
		// Returns without a MATLAB call when nothing is being edited or the edit is outside the
		// source columns; each early return clears fValidatingInput again.
		if (row == -1 || col < 2) {
			fValidatingInput = false;
			return;
		}

		// toString of a table entry gives its current value, which still holds the pre-edit text
		// at this point.
		final String oldValue = fSourceTable.getValueAt(row, col).toString().trim();
		// Empty or unchanged input is accepted without asking MATLAB.
		if (newValue == null || newValue.length() == 0) {
			fValidatingInput = false;
			return;
		} else if (newValue.length() <= 0 || newValue.equals(oldValue)) {
			fValidatingInput = false;
			return;
		}
		
		new MatlabWorker () {

			// A String result means MATLAB accepted the source; it is written into column 1 of the
			// edited row as its display name.
			public void runOnAWTEventDispatchThread(Object result) {
				if (result instanceof String) {
					utSetValueAt((String) result, row, 1);
					if (fPendingButtonWorker != null) {
						fOkBtn.setEnabled(false);
						fApplyBtn.setEnabled(false);
						fValidatingInput = false;
						// The flag is cleared before starting, so the deferred OK or Apply runs as
						// if no validation were pending.
						fPendingButtonWorker.start();
						fPendingButtonWorker = null;
					} else {
						fValidatingInput = false;
					}
				} else {
					// Any non-String result, including false from a failed call, shows an error
					// and restores the old value.
					openMsgDialog(newValue + " " + resources.getString(key+"InvSourceMsg"),row,col,oldValue); //$NON-NLS-1$ //$NON-NLS-2$	
					fPendingButtonWorker = null;
					fValidatingInput = false;
				}
			}

			public Object runOnMatlabThread() {
				// row and col are the table's view indices at the time of the edit.
				Object[] inputArray = new Object[] {fFigure, "edit", row, col, newValue, DataSourceDialog.this};
				Object retObject;
				try {
					retObject = Matlab.mtFeval("datamanager.sourceDialogBuilder", inputArray, 0);
				} catch (Exception e) {
					// Returning false leads to the error path above, because false is not a
					// String.
					return false;
				}
				return retObject;
			}
		}.start();		
	}
	
	/**
	 * Replaces the model, then reruns setupTable, because JTable by default rebuilds its columns
	 * from a new model and drops the renderers, editors and width set before. Because the dialog
	 * is modal, setVisible blocks until it is hidden.
	 */
	private void init(SeriesProxy[] ExperimentalchartProxys, String[] legendStrings, SourceDialogTableEntry[][] sourceStrings) {
		// create model for the source JTable
		TableModel model = new IconTableModel(makeTableData(ExperimentalchartProxys, legendStrings, sourceStrings),new String[] { " ", "DisplayName", "XDataSource", "YDataSource", "ZDataSource" });
		fSourceTable.setModel(model);
		
		/* set up the renderers and editors of the table columns and the row height */
	    setupTable();	
	    setVisible(true);
	}
	
	private void setupTable(){
		// icon column: narrow, not editable, drawn with the legend icon
		fSourceTable.getColumnModel().getColumn(0).setMaxWidth(PRIMARY_COL_WIDTH);
		// IconTableModel never lets the icon column be edited, so it needs no editor.
		fSourceTable.getColumnModel().getColumn(0).setCellEditor(null);
		fSourceTable.getColumnModel().getColumn(0).setCellRenderer(new IconRenderer());
		
		fSourceTable.getColumnModel().getColumn(2).setCellRenderer(new ComboCellRenderer()); // XDataSource
		fSourceTable.getColumnModel().getColumn(3).setCellRenderer(new ComboCellRenderer()); // YDataSource
		fSourceTable.getColumnModel().getColumn(4).setCellRenderer(new ComboCellRenderer()); // ZDataSource
		// One editor instance serves all three source columns; JTable uses it for one cell at a
		// time.
		DataSourceComboBoxEditor dsCBEditor = new DataSourceComboBoxEditor(this);
		for (int i = 2; i < 5; i++) {
			fSourceTable.getColumnModel().getColumn(i).setCellEditor(dsCBEditor);
		}
		
		// set row height appropriately
		fSourceTable.setRowHeight(ROW_HEIGHT);
	}
	
	public void setJavaNamesForTesting(String baseName) {
		setName(baseName);
		fSourceTable.setName(baseName + ".Table");
		fOkBtn.setName(baseName + ".OK");
		fApplyBtn.setName(baseName + ".Apply");
		fCancelBtn.setName(baseName + ".Cancel");
	}
		
	/**
	 * Column 1 holds a plain string, so the else branch replaces it, while a
	 * SourceDialogTableEntry cell is updated in place.
	 */
	private void utSetValueAt(String newValue, int row, int column) {
		Object state = fSourceTable.getValueAt(row, column);
		if (state instanceof SourceDialogTableEntry) {
			((SourceDialogTableEntry) state).setCurrentValue(newValue);
			fSourceTable.setValueAt(state, row, column);
		} else {
			fSourceTable.setValueAt(newValue, row, column);
		}
	}
	
	//returns the ListSelectionModel of fSourceTable
	public ListSelectionModel getSelectionModel(){
	    return fSourceTable.getSelectionModel();
	}
	
	//initialize the table data and set it Visible
	public void initialize(final SeriesProxy[] objProxies, final String[] displayNames, final SourceDialogTableEntry[][] dataSources){
		
	    // On the event thread, init runs now and, since the dialog is modal, does not return until
	    // the dialog closes; from any other thread it is queued and this returns at once.
	    if (SwingUtilities.isEventDispatchThread()) {
            init(objProxies, displayNames, dataSources);
        } else {
        	// run the initialization on the event dispatch thread so that the
        	// Swing components are only accessed from that thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                     init(objProxies, displayNames, dataSources);
                } // end run
            }); // end invokeLater (runnable)
        } // end if ... else
	}
	
	//return the data in the "fSourceTable" as an Object[][]
	public Object[][] getTableData(){
		// Every cell becomes its toString text: the proxy's in column 0 and the current value in
		// source entries; empty cells stay null. The array is String-typed, so only strings fit in
		// it.
		Object[][] data = new String[fSourceTable.getRowCount()][fSourceTable.getColumnCount()];
		for (int i = 0; i < fSourceTable.getRowCount(); i++){
			for (int j = 0; j < fSourceTable.getColumnCount(); j++){
				if (fSourceTable.getValueAt(i,j) != null) {
					data[i][j] = fSourceTable.getValueAt(i,j).toString();
				} else {
					data[i][j] = null;
				}
			}
		}
		return data;
	}
	
	/**
	 * The error dialog is modal, so the old value is restored only after the user closes it; in a
	 * source column the model writes it into the existing entry.
	 */
	private void openMsgDialog(String invalidVar, int editingRow, int editingCol, String oldValue) {
		MJOptionPane.showMessageDialog(this, invalidVar, resources.getString(key+"Error"), MJOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		fSourceTable.setValueAt(oldValue, editingRow, editingCol);
		fSourceTable.repaint();
	}
	
	/**
	 * One panel and icon are reused for every row, and each call points the icon at that row's
	 * SeriesProxy, so column 0 must hold SeriesProxy values.
	 */
	private class IconRenderer implements TableCellRenderer {
		private LegendIcon fLegendIcon = new LegendIcon();
		private MJPanel fPanel = new MJPanel();
		
		public IconRenderer() {
			fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.Y_AXIS));
			fPanel.setOpaque(false);
			fPanel.add(fLegendIcon);
		}
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			fLegendIcon.setSeriesProxy((SeriesProxy) value);
			return fPanel;
		}
	}
	
	private class ComboCellRenderer implements TableCellRenderer {
		public MJComboBox fComboBox = new MJComboBox();
		public ComboCellRenderer() {
			
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The shared combo box is emptied on each call and shows only the cell text, disabled
			// when the cell is empty or not editable.
			fComboBox.removeAllItems();
			if (value == null) {
				fComboBox.setEnabled(false);
				return fComboBox;
			}
			fComboBox.setEnabled(table.isCellEditable(row, column));
			fComboBox.addItem(value.toString());
			//Show the currently-set value of the fComboBox.
			return fComboBox;
		}
	}
	
	/**
	 * Each cell gets its own entry with no choices, so none is editable.
	 */
	public static SourceDialogTableEntry[][] createSourceDialogTableEntryArray(int rows, int columns) {
		return createSourceDialogTableEntryArray(rows, columns, null);
	}
	
	/**
	 * With firstContent, every entry starts with that one choice and an empty current value, which
	 * makes it editable; e.g. 2 rows and 3 columns give six separate one-item entries.
	 */
	public static SourceDialogTableEntry[][] createSourceDialogTableEntryArray(int rows, int columns, String firstContent) {
		SourceDialogTableEntry[][] tableEntries = new SourceDialogTableEntry[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j <columns; j++) {
				if (firstContent != null) {
					tableEntries[i][j] = new SourceDialogTableEntry(new String[] {firstContent});
				} else {
					tableEntries[i][j] = new SourceDialogTableEntry();
				}
			}
		}
		return tableEntries;
	}
	
	/**
	 * Holds a source cell's shown text in fCurrentValue and its choice list in fContents; the cell
	 * is editable only when the list is non-empty.
	 */
	public static class SourceDialogTableEntry {
		protected String fCurrentValue;
		protected Vector<String> fContents;
		
		public SourceDialogTableEntry() {
			this.fCurrentValue = "";
			this.fContents = new Vector<String>();
		}
		
		public SourceDialogTableEntry(String[] contents) {
			this.fCurrentValue = "";
			this.fContents = new Vector<String>();
			addContent(contents);
		}
		
		/**
		 * Stores the given vector itself, so later changes to it show up in this entry's choices.
		 */
		public SourceDialogTableEntry(Vector<String> contents) {
			this.fCurrentValue = "";
			this.fContents = contents;
		}

		public void setCurrentValue(String var) {
			this.fCurrentValue = var;
		}
		
		public Vector<String> getContentVector() {
			return fContents;
		}
		
		/**
		 * A null array is ignored; duplicate strings are kept.
		 */
		public void addContent(String[] contents) {
			if (contents == null) {
				return;
			}
			for (String string : contents) {
				fContents.add(string);
			}
		}
		
		/**
		 * Renderers, getTableData and validation all read the cell text through this method.
		 */
		public String toString() {
			return fCurrentValue;
		}
		
		public boolean isEditable() {
			return fContents != null && fContents.size() > 0;
		}
	}
	
	/**
	 * Editable combo box editor for the source columns that sends each committed value to the
	 * owning dialog for MATLAB validation.
	 */
	static class DataSourceComboBoxEditor extends AbstractCellEditor implements TableCellEditor {
		private JComboBox iComboBox;
		private DataSourceDialog iDataSourceDialog;
		
		public DataSourceComboBoxEditor(DataSourceDialog dialog) {
			this.iDataSourceDialog = dialog;
			iComboBox = new JComboBox();
			iComboBox.setEditable(true);
			// Choosing an item or pressing Enter in the combo box commits the edit at once.
			iComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
					
				}
			});
		}
		
		boolean superStopCellEditing() {
			return super.stopCellEditing();
		}
		
		/**
		 * Validation must run before super.stopCellEditing, because once editing stops the table
		 * writes the new value into the cell and drops the editor. While cancelling or already
		 * validating, this only notifies listeners and reports false, without starting another
		 * validation.
		 */
		public boolean stopCellEditing() {
			if (!iDataSourceDialog.fCancelling && !iDataSourceDialog.fValidatingInput) {
				iDataSourceDialog.validateCellEditInMATLAB(getCellEditorValue().toString().trim());//validates the edited value in MATLAB
				return super.stopCellEditing();
			} else {
				fireEditingStopped();
				return false;
			}
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Loads the entry's choices as the combo list and selects the entry, whose text is its
			// current value; any other value leaves the list empty.
			if (value instanceof SourceDialogTableEntry) {
				SourceDialogTableEntry dstableentry = (SourceDialogTableEntry) value;
				iComboBox.setModel(new DefaultComboBoxModel(dstableentry.getContentVector()));
				iComboBox.setSelectedItem(value);
			} else {
				iComboBox.removeAllItems();
			}
			return iComboBox;
		}

		public Object getCellEditorValue() {
			// Reads the typed text from the editor field, so free text that is not in the list is
			// returned; the selected item is used only when the text is null.
			String value = ((JTextField) iComboBox.getEditor().getEditorComponent()).getText();
			if (value == null) {
				return iComboBox.getSelectedItem();
			} else {
				return value;
			}
		}
		
	}

	
	//---------------------
	//inner class that sends a button action to MATLAB (run on the MATLAB thread)
	//---------------------
	class DataSourceDialogButtonWorker extends MatlabWorker{
		/**
		 * Decides whether the event-thread callback hides the dialog.
		 */
		private Boolean fCloseOnSuccess = true;//close the dialog if the MATLAB call succeeds
		private String fActionString;
		
		public DataSourceDialogButtonWorker(boolean closeOnSuccess, String actionString) {
			fCloseOnSuccess = closeOnSuccess;
			fActionString = actionString;
		}

		/**
		 * Returns true when the MATLAB call throws, so the dialog is hidden in that case too;
		 * otherwise fCloseOnSuccess decides.
		 */
		public Object runOnMatlabThread() throws Exception {
			try {
				Matlab.mtFeval("datamanager.sourceDialogBuilder", new Object[] {fFigure, fActionString, DataSourceDialog.this}, 0);
			} catch (Exception e) {
				return true;
			}
			return fCloseOnSuccess;
		}
		
		/**
		 * Runs on the event thread after the MATLAB call; it re-enables OK and Apply and clears
		 * fCancelling whatever the outcome.
		 */
		public void runOnAWTEventDispatchThread(Object newValue) {
			fOkBtn.setEnabled(true);
			fApplyBtn.setEnabled(true);
			if ( (Boolean) newValue ) {
				setVisible(false);
			}
			fCancelling = false;
		}
	}	
	
	/**
	 * Model that makes the icon column read-only, the display name always editable, and each
	 * source cell editable only when it holds an entry with choices.
	 */
	private class IconTableModel extends DefaultTableModel {
		public IconTableModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
		}
		
		public boolean isCellEditable(int row, int column) {
			boolean isEditable = true;
			if (column == 0) {//column 0 contains the icons
				isEditable = false;
			} else if (column == 1) {//column 1 is the display name, which is editable
				isEditable = true;
			} else {
				if (getValueAt(row, column) instanceof SourceDialogTableEntry) {
					SourceDialogTableEntry tableentry = (SourceDialogTableEntry) getValueAt(row, column);
					if (tableentry == null) {
						isEditable = false;
					} else {
						isEditable = tableentry.isEditable();
					}
				} else {
					isEditable = false;
				}
			}
			return isEditable;
		}
		
		/**
		 * Source columns keep their entry object and only update its current value, so the choice
		 * list survives; this needs an entry already in the cell.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (column >= 2) {
				SourceDialogTableEntry dsTableCell = (SourceDialogTableEntry) getValueAt(row, column);
				dsTableCell.setCurrentValue(value.toString());
			} else {
				super.setValueAt(value, row, column);
			}
		}
	}	
}

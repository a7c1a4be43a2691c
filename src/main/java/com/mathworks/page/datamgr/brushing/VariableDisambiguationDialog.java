package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

// class that maintains a dlg for variable disambiguation.
public class VariableDisambiguationDialog extends MJDialog{
	
	protected volatile MJTable fSourceTable;
	protected MJButton fOkBtn;
	protected MJPanel fExplanationPanel;
	protected MJPanel fScrollPanePanel;
	protected MJScrollPane fSourceScrollPane;
	
	private final static String resStr = "com.mathworks.page.datamgr.resources.RES_LinkedPlots"; //$NON-NLS-1$
	private final static String key = "VariableDisambiguationDialog."; //$NON-NLS-1$
	private ResourceBundle resources = ResourceBundle.getBundle(resStr);

	protected static int ROWHEIGHT =  22;

	public VariableDisambiguationDialog(FigurePeer figPeer, Object[][] tableData, String[] headings) {
		this(MJFrame.getFrame(figPeer.getAxisComponent()), tableData, headings);
	}

	public VariableDisambiguationDialog(MJFrame parentFrame) {
        this(parentFrame, (Object[][]) null, null);
    }
	
	public VariableDisambiguationDialog(MJFrame parentFrame, Object[][] tableData, String[] headings) {
	    // Modal dialog with an empty title; the localized title is set on the next line.
	    super(parentFrame, "", true);
        setTitle(resources.getString(key + "Title")); //$NON-NLS-1$
        setLocationRelativeTo(parentFrame);//center the disambiguation dialog over the parent figure

		// init the panel holding the explanation label
        fExplanationPanel = new MJPanel(new BorderLayout());
        fExplanationPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        fExplanationPanel.add(
                new MJMultilineLabel(resources.getString(key + "Explain"), true), BorderLayout.NORTH); //$NON-NLS-1$

        /* Configure the panel and scroll pane to hold both the explanation *
         * label and the data source table; this will keep these compo-     *
         * nents together visually when both are placed in the visual panel */         
        fScrollPanePanel = new MJPanel(new BorderLayout(5,5));
        fScrollPanePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // With null tableData, as from the single-frame constructor, no table or scroll pane is
        // built and the explanation panel is not added, so fSourceTable stays null.
        if (tableData != null) {
	        // set up the JTable sources table and its scroll pane
	        fSourceTable = new MJTable(new DefaultTableModel(tableData, headings));
	        fSourceScrollPane = new MJScrollPane(fSourceTable);
	        
	        // check for any overall initialization issues
	        setupTable();
	
	        // put the JTable and the explanation component into a common scroll window
	        fScrollPanePanel.add(fSourceScrollPane, BorderLayout.CENTER);
	        fScrollPanePanel.add(fExplanationPanel, BorderLayout.NORTH);
	        // Preferred height is a third of the preferred width, e.g. 450 wide gives 150 high, so
	        // several rows show above the explanation without the list growing.
	        fSourceScrollPane.setPreferredSize(new Dimension(fSourceScrollPane.getPreferredSize().width, fSourceScrollPane.getPreferredSize().width / 3));
	
	        //set the test names for the JTable
	        fSourceTable.setName("SourceTable"); //$NON-NLS-1$
	        fSourceScrollPane.setName("SourceScrollPane"); //$NON-NLS-1$
	        fScrollPanePanel.setName("ScrollPanePanel"); //$NON-NLS-1$
        }
        //configure the OK and Cancel Btns
        fOkBtn = new MJButton(resources.getString(key + "OK")); //$NON-NLS-1$
        MJButton cancelBtn = new MJButton(resources.getString(key + "Cancel")); //$NON-NLS-1$
        cancelBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                // Cancel and OK both only hide the dialog; callers tell them apart by listening on
                // getOKButton().
                setVisible(false);
            }
        });
        fOkBtn = new MJButton(resources.getString(key + "OK")); //$NON-NLS-1$
        fOkBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev){
                setVisible(false);
            }
        });        
        MJPanel btnPanel = new MJPanel(new BorderLayout(5, 5));
        MJPanel smallerBtnPanel = new MJPanel();
        smallerBtnPanel.add(fOkBtn);
        smallerBtnPanel.add(cancelBtn);
        btnPanel.add(smallerBtnPanel, BorderLayout.EAST);

         // put JTable stuff in center and buttons in south
        getContentPane().add(fScrollPanePanel, BorderLayout.CENTER);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        
        //pack, but do not set visible
        pack();
        
        //java name the dialog and its components
        setName("VariableDisambiguationDialog"); //$NON-NLS-1$
        fOkBtn.setName("OK"); //$NON-NLS-1$
        cancelBtn.setName("Cancel"); //$NON-NLS-1$  
        fExplanationPanel.setName("ExplanationPanel"); //$NON-NLS-1$				
	}	
	
	/**
	 * Replaces the table model and reselects the first row. Needs the table built by the
	 * constructor, i.e. non-null tableData there.
	 */
	protected void init(MJFrame parentFrame, Object[][] tableData, String[] headings) {
		// create model for the source JTable
		DefaultTableModel model = new DefaultTableModel(tableData, headings);
		fSourceTable.setModel(model);
		
        // check for any overall initialization issues
        setupTable();		
		setLocationRelativeTo(parentFrame);//center the disambiguation dialog over the parent figure
	}
	
	public void initialize(FigurePeer figPeer, final Object[][] tableData, final String[] headings) {
	     // Off the event thread this only queues init and returns before the model is replaced.
	     if (SwingUtilities.isEventDispatchThread()) {
            init(MJFrame.getFrame(figPeer.getAxisComponent()), tableData, headings);
        } else {
            /* run the initialization on the event dispatch thread so that the *
             * Swing components are only accessed from that thread             */
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                     init(MJFrame.getFrame(figPeer.getAxisComponent()), tableData, headings);
                } // end run
            }); // end invokeLater (runnable)
        } // end if ... else		
	}
	
	
	//returns the 'OK' JButton
	public MJButton getOKButton(){
		// Callers add their own listeners here; this button's built-in action only hides the
		// dialog.
		return fOkBtn;
	}
	
	//returns the selected row
	public int getSelectionIndex(){
	    // -1 when nothing is selected; setupTable selects row 0, so this is 0 until the user
	    // changes it.
	    return fSourceTable.getSelectedRow();
	}

	/**
	 * Configures the JTable's row height and selection
	 */
	private void setupTable(){
		// set row height appropriately
		fSourceTable.setRowHeight(ROWHEIGHT);

		// be sure only one component (if any) is currently selected
		fSourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
		// set default selection to the first row
		if (fSourceTable.getRowCount() > 0) {
			fSourceTable.setRowSelectionInterval(0, 0);
		}
	}
}

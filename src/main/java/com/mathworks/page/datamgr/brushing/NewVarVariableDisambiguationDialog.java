/*
 * Adds the same editable variable-name combo box to the variable-based source dialog it extends,
 * placing it below that dialog's scroll panel. Sources are hidden when one or none is given, both
 * at construction and when init loads new rows. getVarName prefers typed text over the list
 * selection. The panels and table it changes are the fields created by the parent.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class NewVarVariableDisambiguationDialog extends VariableDisambiguationDialog {
    protected MJComboBox fVarComboBox;
    private static final String resStr = "com.mathworks.page.datamgr." +
        "resources.RES_LinkedPlots";
    private static final String key = "NewVarDisambiguationDialog.";
    protected MatlabWorker fVarNameWorker;


    public NewVarVariableDisambiguationDialog(FigurePeer figPeer, Object[][] data,
            String[] header,
            String[] varNames) {

        this(MJFrame.getFrame(figPeer.getAxisComponent()), data, header, varNames);
    }

    public NewVarVariableDisambiguationDialog(MJFrame inD) {
        this(inD, null, null, null);
    }

    public NewVarVariableDisambiguationDialog(MJFrame inD, Object[][] data,
            String[] header,
            String[] varNames) {

        // Unlike the series-based dialog, no series array is passed; the parent builds the table
        // from data and header alone.
        super(inD, data, header);

        ResourceBundle resources =
            ResourceBundle.getBundle(resStr);

        MJLabel varLabel = new MJLabel(resources.getString(key + "VarName"));
        fVarComboBox = new MJComboBox();
        fVarComboBox.setEditable(true);


        MJPanel varPanel = new MJPanel(new BorderLayout(5, 5));
        varPanel.add(varLabel, BorderLayout.WEST);
        varPanel.add(fVarComboBox, BorderLayout.CENTER);

        fScrollPanePanel.add(varPanel, BorderLayout.SOUTH);

        if (data != null && data.length <= 1) {
            fSourceScrollPane.setVisible(false);
            fExplanationPanel.setVisible(false);
        }

        // Packed before the names are added, so the window size does not depend on them.
        pack();

        // ans is always first; copies of it in varNames are skipped and every entry must be
        // non-null.
        fVarComboBox.addItem("ans");
        if (varNames != null) {
            for (String varName : varNames) {
                if (!(varName.equals("ans"))) {
                    fVarComboBox.addItem(varName);
                }
            }
            fVarComboBox.setSelectedIndex(0);
        }

        this.setName("NewVarVariableDisambiguationDialog");
        fVarComboBox.setName("VariableComboBox");
        varPanel.setName("VariablePanel");
        fScrollPanePanel.setName("VariableScrollPanePanel");

    }

    /**
     * Null data hides the table and explanation and skips the re-pack; otherwise the sources show
     * only for two or more rows, and the window re-packs when the row count changes, e.g. from 1
     * row to 5.
     */
    protected void init(MJFrame inD, Object[][] data, String[] header) {
        // Read before super.init loads the new rows, so it holds the old count.
        int rowCount = fSourceTable.getRowCount();
        super.init(inD, data, header);

        fSourceScrollPane.setVisible((data != null) && (data.length > 1));
        fExplanationPanel.setVisible((data != null) && (data.length > 1));

        if ((data != null) && (rowCount != data.length)) {
            pack();
        }
    }

    public MJComboBox getVariableComboBox() {
        return fVarComboBox;
    }

    /**
     * Same sizing rule as the series-based dialog: 2 rows give 22 * 3 + 200 = 266 high and 430
     * wide, 0 or 1 row gives 150 by 242, and heights are capped at 800.
     */
    protected void setDefaultSize(int rows) {
        //A bit arbitrary here...
        int height = 0;
        if (rows >= 2) {
            height = ((ROWHEIGHT * (rows + 1)) + 200);
        } else {
            height = 150;
        }
        // but can't be bigger than this...
        final int maxSize = 800;
        if (height >= maxSize) {
            height = maxSize;
        }

        setSize(new Dimension((int) (1.618 * height), height));
    }


    /**
     * Runs init directly on the event dispatch thread, otherwise queues it there, so an off-thread
     * caller returns before the rows change.
     */
    public void initialize(final FigurePeer figPeer, final Object[][] data,
            final String[] header,
            final String[] varNames) {
        if (SwingUtilities.isEventDispatchThread()) {
            init(MJFrame.getFrame(figPeer.getAxisComponent()), data, header);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    init(MJFrame.getFrame(figPeer.getAxisComponent()), data, header);
                }
            });
        }
    }

    /**
     * Typed text in the editor takes priority; the selected item is returned only when the editor
     * reports null, and both casts assume String values.
     */
    public String getVarName() {
        if ((String) fVarComboBox.getEditor().getItem() != null) {
            return (String) fVarComboBox.getEditor().getItem();
        }
        return (String) fVarComboBox.getSelectedItem();
    }

}

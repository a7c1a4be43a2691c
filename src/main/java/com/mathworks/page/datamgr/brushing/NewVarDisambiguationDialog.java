/*
 * Extends the source table dialog with an editable combo box for naming a new variable, listing
 * ans first and then the given names. With at most one source row the table and explanation are
 * hidden, leaving the name field and buttons; init reapplies that rule when new rows are loaded.
 * getVarName returns the typed text in preference to the list selection.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public class NewVarDisambiguationDialog extends DisambiguationDialog {
    protected MJComboBox fVarComboBox;
    protected MatlabWorker fVarNameWorker;
    private static final String resStr = "com.mathworks.page.datamgr." +
        "resources.RES_LinkedPlots";
    private static final String key = "NewVarDisambiguationDialog.";

    public NewVarDisambiguationDialog(FigurePeer figPeer, Object[][] data,
            ChartObjectProxyFactory.SeriesProxy[] series, String[] header,
            String[] varNames) {

        this(MJFrame.getFrame(figPeer.getAxisComponent()), data, series,
                header, varNames);
    }

    /**
     * Built without data, so the parent creates no table or scroll panel; the name panel then has
     * no container, and init cannot be used because it needs the table.
     */
    public NewVarDisambiguationDialog(MJFrame inD) {
        this(inD, null, null, null, null);
    }

    public NewVarDisambiguationDialog(MJFrame inD, Object[][] data,
            ChartObjectProxyFactory.SeriesProxy[] series, String[] header,
            String[] varNames) {

        super(inD, data, series, header);

        ResourceBundle resources =
            ResourceBundle.getBundle(resStr);

        MJLabel varLabel = new MJLabel(resources.getString(key + "VarName"));
        fVarComboBox = new MJComboBox();
        fVarComboBox.setEditable(true);

        MJPanel varPanel = new MJPanel(new BorderLayout(5, 5));
        varPanel.add(varLabel, BorderLayout.WEST);
        varPanel.add(fVarComboBox, BorderLayout.CENTER);

        if (fScrollPanePanel != null) {
            fScrollPanePanel.add(varPanel, BorderLayout.SOUTH);
        }

        // ans is always first; copies of it in varNames are skipped, other repeats are kept, and
        // every entry must be non-null.
        fVarComboBox.addItem("ans");
        if (varNames != null) {
            for (String varName : varNames) {
                if (!(varName.equals("ans"))) {
                    fVarComboBox.addItem(varName);
                }
            }
            fVarComboBox.setSelectedIndex(0);
        }

        // With at most one source there is nothing to choose, so only the name field is shown.
        // Skipped when data is null.
        if (data != null && data.length <= 1) {
            fSourceScrollPane.setVisible(false);
            fExplanationPanel.setVisible(false);
        }

        // Packing again takes in the added name panel and any hidden source components.
        pack();

        this.setName("NewVarDisambiguationDialog");
        fVarComboBox.setName("VariableComboBox");
        varPanel.setName("VariablePanel");
        if (fScrollPanePanel != null) {
            fScrollPanePanel.setName("VariableScrollPanePanel");
        }
    }

    public MJComboBox getVariableComboBox() {
        return fVarComboBox;
    }

    protected void init(MJFrame inD, Object[][] data,
            ChartObjectProxyFactory.SeriesProxy[] series, String[] header) {
        // Read before super.init replaces the model, so it holds the old row count.
        int rowCount = fSourceTable.getRowCount();
        super.init(inD, data, series, header);

        // Going from 3 rows to 1, for example, hides the table and the explanation.
        fSourceScrollPane.setVisible(data.length > 1);
        fExplanationPanel.setVisible(data.length > 1);

        // The window is re-packed only when the row count changed, since visibility and table
        // height depend on it.
        if (rowCount != data.length) {
            pack();
        }
    }

    /**
     * Height grows with the row count and is capped at 800; width is height times 1.618,
     * truncated. 4 rows give 22 * 5 + 200 = 310 by 501; 0 or 1 row gives 150 by 242; 27 rows give
     * 816, capped to 800 by 1294.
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


    public void initialize(final FigurePeer figPeer, final Object[][] data,
            final ChartObjectProxyFactory.SeriesProxy[] series,
            final String[] header) {
        if (SwingUtilities.isEventDispatchThread()) {
            init(MJFrame.getFrame(figPeer.getAxisComponent()), data, series,
                    header);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    init(MJFrame.getFrame(figPeer.getAxisComponent()), data,
                            series, header);
                }
            });
        }
    }

    /**
     * The editor holds the typed text even before it is committed, so it wins over the list
     * selection; the selected item is used only when the editor reports null. Both casts assume
     * String values.
     */
    public String getVarName() {
        if ((String) fVarComboBox.getEditor().getItem() != null) {
            return (String) fVarComboBox.getEditor().getItem();
        }
        return (String) fVarComboBox.getSelectedItem();
    }
}

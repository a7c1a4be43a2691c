/*
 * Shows a dialog with a read-only, single-selection table of candidate sources, plus OK and Cancel
 * buttons that only hide it. Each row's first cell is replaced by its series proxy and drawn as a
 * legend icon. Callers attach their own actions through the button getters and read the chosen row
 * from getSelectionIndex. A built dialog can be refilled through initialize, which runs init on
 * the event dispatch thread; init needs the table the constructor creates, so the dialog must have
 * been built with non-null data.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.page.plottool.plotbrowser.LegendIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class DisambiguationDialog extends MJDialog {
    /**
     * Stays null when the dialog is built without data; init, getSelectionIndex and
     * getSelectionModel all dereference it.
     */
    protected volatile MJTable fSourceTable;
    protected MJButton fOkBtn;
    protected MJButton fCancelBtn;
    protected MJPanel fScrollPanePanel;
    protected MJPanel fExplanationPanel;
    protected MJScrollPane fSourceScrollPane;
    private static final String resStr = "com.mathworks.page.datamgr." +
        "resources.RES_LinkedPlots";
    private static final String key = "DisambiguationDialog.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    /**
     * Row height in pixels set by setupTable; init and subclasses also use it to estimate heights.
     */
    protected static int ROWHEIGHT = 22;
    /**
     * Read only by the constructor's super call, so a change applies to dialogs built afterwards,
     * not to existing ones.
     */
    private static boolean sModal = true;

    /**
     * Utility method for disabling modality during tests run under the background.
     *
     * @param modal boolean determining if the dialog is modal
     */
    public static void setModalForTesting(boolean modal) {
        sModal = modal;
    }

    public static boolean isModalForTesting() {
        return sModal;
    }

    public DisambiguationDialog(FigurePeer figPeer, Object[][] data,
            ChartObjectProxyFactory.SeriesProxy[] series, String[] header) {

        // Resolves the owner frame from the figure's axis component and delegates to the frame
        // constructor.
        this(MJFrame.getFrame(figPeer.getAxisComponent()), data, series,
                header);
    }

    public DisambiguationDialog(MJFrame inD, Object[][] data,
            ChartObjectProxyFactory.SeriesProxy[] series, String[] header) {
        super(inD, "", sModal);

        setTitle(resources.getString(key + "Title"));
        setLocationRelativeTo(inD);

        fExplanationPanel = new MJPanel(new BorderLayout());
        fExplanationPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        fExplanationPanel.add(new MJMultilineLabel(
                resources.getString(key + "Explain"), true), BorderLayout.NORTH);

        // With null data no table, scroll pane or scroll panel is built, and the explanation panel
        // is never added, so the dialog holds only the button row.
        if (data != null) {
            if (series != null) {
                // Writes into column 0 of the caller's array in place; series needs at least
                // data.length entries and every row at least one column.
                for (int i = 0; i < data.length; i++) {
                    data[i][0] = series[i];
                }
            }

            // setupTable selects row 0, so data needs at least one row; with zero rows
            // setRowSelectionInterval throws.
            fSourceTable = new MJTable(new IconTableModel(data, header));
            fSourceScrollPane = new MJScrollPane(fSourceTable);
            setupTable();

            fScrollPanePanel = new MJPanel(new BorderLayout(5, 5));
            fScrollPanePanel.add(fSourceScrollPane, BorderLayout.CENTER);
            fScrollPanePanel.add(fExplanationPanel, BorderLayout.NORTH);
            fScrollPanePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5,
                    5));
            // Height is a third of the preferred width, e.g. a 450-pixel-wide scroll pane is given
            // 150 pixels of height.
            fSourceScrollPane.setPreferredSize(new Dimension(
                    (fSourceScrollPane.getPreferredSize()).width,
                    (fSourceScrollPane.getPreferredSize()).width / 3));

        }
        //These buttons handle themselves.
        fOkBtn = new MJButton(resources.getString(key + "OK"));
        fCancelBtn = new MJButton(resources.getString(key + "Cancel"));
        // Both buttons only hide the dialog; which one was pressed is known only to listeners
        // added through the getters.
        fOkBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        fCancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        MJPanel panel = new MJPanel(new BorderLayout(5, 5));
        MJPanel button = new MJPanel();
        button.add(fOkBtn);
        button.add(fCancelBtn);
        panel.add(button, BorderLayout.EAST);

        if (data != null) {
            getContentPane().add(fScrollPanePanel, BorderLayout.CENTER);
        }
        getContentPane().add(panel, BorderLayout.SOUTH);

        pack();

        // Names give components stable identifiers for lookup; the data-dependent ones are named
        // only when they exist.
        this.setName("DisambiguationDialog");
        if (data != null) {
            fSourceTable.setName("SourceTable");
        }
        fOkBtn.setName("OK");
        fCancelBtn.setName("Cancel");
        if (data != null) {
            fScrollPanePanel.setName("ScrollPanePanel");
        }
        fExplanationPanel.setName("ExplanationPanel");
        if (data != null) {
            fSourceScrollPane.setName("SourceScrollPane");
        }
    }

    /**
     * Loads new rows into the existing table; data and series must be non-null, and column 0 of
     * data is overwritten with the proxies as in the constructor. The old row count is read before
     * setModel replaces it, and the preferred height changes only when the count changes: going
     * from 2 rows to 4 gives 4 * 22 + 50 = 138 pixels.
     */
    protected void init(MJFrame inD, Object[][] data,
            ChartObjectProxyFactory.SeriesProxy[] series, String[] header) {
        for (int i = 0; i < data.length; i++) {
            data[i][0] = series[i];
        }
        int rowCount = fSourceTable.getRowCount();

        fSourceTable.setModel(new IconTableModel(data, header));
        // A new model makes the table rebuild its columns by default, dropping the icon renderer
        // and width limit, so setupTable must run again after setModel.
        setupTable();

        if (rowCount != data.length) {
            Dimension d = fSourceTable.getPreferredSize();
            d.height = data.length * ROWHEIGHT + 50;
            fSourceTable.setPreferredSize(d);
        }
        setLocationRelativeTo(inD);
    }

    /**
     * Runs init directly on the event dispatch thread, otherwise queues it there; in that case the
     * method returns before the table changes and the arrays are read later, so callers must not
     * alter them meanwhile.
     */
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
     * Return the internal OK button, so that an action
     * may be attached and invoked when it is clicked.
     */
    public MJButton getOKButton() {
        return fOkBtn;
    }

    /**
     * Return the internal cancel button, so that an action
     * may be attached and invoked when it is clicked.
     */
    public MJButton getCancelButton() {
        return fCancelBtn;
    }

    /**
     * Return the selected index from the table.
     *
     * @return the selected row, or -1 if none is selected
     */
    public int getSelectionIndex() {
        return fSourceTable.getSelectedRow();
    }

    private void setupTable() {
        // Column 0 holds the series proxy; the 30-pixel cap and IconRenderer show it only as a
        // legend icon.
        fSourceTable.getColumnModel().getColumn(0).setMaxWidth(30);
        fSourceTable.getColumnModel().getColumn(0).setCellRenderer(
                new IconRenderer());
        fSourceTable.setRowHeight(ROWHEIGHT);
        fSourceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fSourceTable.setRowSelectionInterval(0, 0);
    }

    /**
     * Get the current selection model for the dialog.
     *
     * @return the selectionModel
     */
    public ListSelectionModel getSelectionModel() {
        return this.fSourceTable.getSelectionModel();
    }

    /**
     * One panel and icon serve every cell: each call repoints the icon at that cell's series and
     * returns the same panel, which the table paints at once. Any column-0 value that is not a
     * SeriesProxy throws ClassCastException; isSelected and hasFocus are ignored.
     */
    private class IconRenderer implements TableCellRenderer {
        private LegendIcon fLegendIcon = new LegendIcon();
        private MJPanel fPanel = new MJPanel();

        public IconRenderer() {
            fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.Y_AXIS));
            fPanel.setOpaque(false);
            fPanel.add(fLegendIcon);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            ChartObjectProxyFactory.SeriesProxy series =
                (ChartObjectProxyFactory.SeriesProxy) value;
            fLegendIcon.setSeriesProxy(series);
            return fPanel;
        }
    }

    private class IconTableModel extends DefaultTableModel {
        public IconTableModel(Object[][] data, Object[] header) {
            super(data, header);
        }

        /**
         * Every cell is read-only, so clicks select rows instead of starting an edit.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }
}

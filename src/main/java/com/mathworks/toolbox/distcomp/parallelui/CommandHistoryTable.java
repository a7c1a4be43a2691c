package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyledLabel;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractUndoAction;
import com.mathworks.widgets.desk.DTMenuMergeTag;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class CommandHistoryTable
  extends MJTable
  implements Actions.Contributor
{
    // A reference to the ParallelCommandWindow
    private ParallelCommandWindow fCommandWindow;

    // A reference to the OutputComponent
    private OutputComponent fOutputComponent;

    // The number of commands evaluated by the most recent evaluation
    // from this table.
    private int fLastEvaluateCount;

    // This flag is cleared when another evaluation is in progress and
    // set when the outstanding evaluations have completed.
    private boolean fEvaluationEnabled = true;

    // The drag source that handles requests for drags
    private DragSource fDragSource;

    // The longest prompt string, for column-width calculations.
    private String fLongestPrompt;

    // Columns of the table that is displayed in the JScrollPane
    private int fRepeatColumnIndex = 0;
    /**
     * View indices into getColumnModel(). The prompt index becomes -1 and the command index drops
     * to 1 when the prompt column is removed, so never use these with getModel().
     */
    private int fPromptColumnIndex = 1;
    private int fCommandColumnIndex = 2;

    // Mouse listener that listens for right-clicks and double-clicks
    // and brings up a context-sensitive menu.  It is also handed out
    // through getContextMouseListener().
    private MouseListener fMouseListener = new LocalMouseListener();

    // Context menu actions
    // * Edit submenu
    private MJAbstractAction fUndoAction = new UndoAction();
    private MJAbstractAction fCutAction = new CutAction();
    private MJAbstractAction fCopyAction = new CopyAction();
    private MJAbstractAction fDeleteAction = new DeleteAction();
    private MJAbstractAction fSelectAllAction = new SelectAllAction();
    // * Other menu entries
    private MJAbstractAction fClearAction = new ClearAction();
    private MJAbstractAction fEvaluateAction = new EvaluateAction();
    private MJAbstractAction fShowOutputAction = new ShowOutputAction();
    private MJAbstractAction fCreateMFileAction = new CreateMFileAction();
    private MJAbstractAction fCreateShortcutAction = new CreateShortcutAction();

    // Special 'error' icon
    private static final ImageIcon ERROR_ICON =
        new ImageIcon(CommandHistoryTable.class.getResource("resources/error.gif"));

    // Columns of the table that is displayed in the JScrollPane
    // * First column for 'repeat'
    private static final int REPEAT_COLUMN = 0;
    // * Second column for the prompt
    private static final int PROMPT_COLUMN = 1;
    // * Third column for the command string
    private static final int COMMAND_COLUMN = 2;

    // Maximum repeat count intended for display in the repeat column.
    private static final int MAX_REPEAT_DISPLAYED = 9;

    CommandHistoryTable(ParallelCommandWindow commandWindow,
                        OutputCollection outputCollection,
                        OutputComponent outputComponent,
                        Actions actions,
                        int longestPrompt,
                        boolean showPrompt)
    {
        super(outputCollection.getTableModel());
        fCommandWindow = commandWindow;
        fOutputComponent = outputComponent;
        fLongestPrompt = Prompt.getLongestString(longestPrompt);

        // Adjust table properties: no focus, no header, no grid,
        // right-click selection and cell viewer enabled.
        setFocusable(false);
        setTableHeader(null);
        setShowGrid(false);
        setRightSelectionEnabled(true);
        setCellViewerEnabled(true);

        // Make the 'repeat count' column non-resizable, install
        // a renderer that decorates the integer repeat count
        TableColumn repeatColumn = getColumnModel().getColumn(fRepeatColumnIndex);
        repeatColumn.setResizable(false);
        repeatColumn.setCellRenderer(new RepeatRenderer());

        // Make the 'prompt' column non-resizable, install
        // a renderer that decorates the prompt string
        TableColumn promptColumn = getColumnModel().getColumn(fPromptColumnIndex);
        if (showPrompt) {
            promptColumn.setResizable(false);
            promptColumn.setCellRenderer(new PromptRenderer());
        } else {
            // We don't want to show the prompt; remove it, and
            // decrement the command column index
            getColumnModel().removeColumn(promptColumn);
            // -1 marks the prompt column as absent. getPromptColumnWidth and updateColumnWidths
            // test for a negative value rather than looking the column up.
            fPromptColumnIndex = -1;
            // The column indices held in fields are view positions in the column model, while
            // REPEAT_COLUMN, PROMPT_COLUMN and COMMAND_COLUMN are model positions. With the prompt
            // removed, the command column is view index 1 but is still read from the model at
            // index 2.
            --fCommandColumnIndex;
        }

        // Install cell renderer for the command column
        getColumnModel().getColumn(fCommandColumnIndex).setCellRenderer(new CommandRenderer());

        // Listen for right-clicks and perform context handling
        addMouseListener(fMouseListener);

        // Listen for selections, so that the actions can be updated properly
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateActions();
            }
        });

        // Listen for updates, in order to scroll to the bottom when new
        // items are added, and to update the 'can undo deletion' state
        getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Only insertions scroll to the bottom. Every model change, including deletions
                // and undos, re-reads the undo state.
                if (e.getType() == TableModelEvent.INSERT) {
                    scrollToBottom();
                }
                OutputCollection.CommandTableModel model =
                    (OutputCollection.CommandTableModel)getModel();
                fUndoAction.setEnabled(model.anythingToUndo());
            }
        });

        // Register contributions to Actions class
        // * Edit submenu
        actions.registerContribution(Actions.Type.UNDO, this);
        actions.registerContribution(Actions.Type.DELETE, this);
        // * Other submenu
        actions.registerContribution(Actions.Type.CLEAR_HISTORY, this);

        // Drag and drop handling
        enableDragHandling(true);
        fDragSource = new DragSource();
        DragListener dragListener = new DragListener();
        // The same listener is the drop target, and it rejects every drag-over and drop, including
        // drags that start in this table.
        new DropTarget(this, dragListener);
        fDragSource.createDefaultDragGestureRecognizer(this,
                                                       DnDConstants.ACTION_COPY_OR_MOVE,
                                                       dragListener);
    }

    // On adding to a container, scroll to the end of the table,
    // i.e. the most recent command.
    public void addNotify() {
        // The scroll is deferred, so it runs once the table is inside its scroll pane.
        super.addNotify();
        scrollToBottom();
    }

    public void setFont(Font font) {
        super.setFont(font);

        // If the command window isn't set up yet, then we can return quietly.
        if (fCommandWindow != null) {
            // Column widths and row height are computed only here. They keep their defaults until
            // setFont is called after construction, because fCommandWindow is assigned only after
            // super() returns and any earlier call skips this block.
            updateColumnWidths();
            updateRowHeight();
        }
    }

    // Called when we're not ready to run any more evaluations:
    // disables any commands that might start another.
    void suspendEvaluation() {
        fEvaluationEnabled = false;
        fEvaluateAction.setEnabled(false);
    }

    // Called when we're ready to run more evaluations:
    // if there's something selected, enable the menu item.
    void resumeEvaluation() {
        fEvaluationEnabled = true;
        // Re-applies the selection rule from updateActions, which was skipped while evaluation was
        // suspended.
        fEvaluateAction.setEnabled(getSelectedRowCount() > 0);
    }

    public Action getAction(Actions.Type type) {
        switch (type) {
            case UNDO: {
                return fUndoAction;
            }
            case DELETE: {
                return fDeleteAction;
            }
            case CLEAR_HISTORY: {
                return fClearAction;
            }
            default: {
                // Only UNDO, DELETE and CLEAR_HISTORY are registered in the constructor, and every
                // other type returns null.
                return null;
            }
        }
    }

    // No component is an 'action target' just because it has focus.
    public Component getActionFocusComponent() {
        return null;
    }

    // Limit the preferred viewport height to the table's own preferred
    // height.  This facilitates detecting whether someone clicked on the
    // table or below the table, in the case where the table doesn't take
    // up the entire viewport.
    public Dimension getPreferredScrollableViewportSize() {
        Dimension prefViewportSize = super.getPreferredScrollableViewportSize();
        Dimension prefThisSize = getPreferredSize();

        // If the preferred size is less than the preferred viewport
        // size, then we use the preferred size as our preferred
        // viewport size instead.
        if (prefThisSize.height < prefViewportSize.height) {
            // Shrinks only the height. The width stays as the superclass reports it.
            prefViewportSize.height = prefThisSize.height;
        }
        return prefViewportSize;
    }

    MouseListener getContextMouseListener() {
        return fMouseListener;
    }

    int getRepeatColumnWidth() {
        return getColumnModel().getColumn(fRepeatColumnIndex).getPreferredWidth();
    }

    int getPromptColumnWidth() {
        if (fPromptColumnIndex < 0) {
            // A hidden prompt reports zero width, so callers can add widths without checking.
            return 0;
        } else {
            return getColumnModel().getColumn(fPromptColumnIndex).getPreferredWidth();
        }
    }
    
    //========================================================================//
    //                         PRIVATE METHODS                                //
    //========================================================================//

    // Update the column widths to be the preferred widths for the
    // repeat column and prompt column.
    private void updateColumnWidths() {
        if (fPromptColumnIndex >= 0) {
            // This is the case where we actually want to show the
            // prompt in the table.  We include a small extra margin
            // for the prompt.

            TableColumn repeatColumn = getColumnModel().getColumn(fRepeatColumnIndex);
            TableCellRenderer repeatRenderer = repeatColumn.getCellRenderer();
            Component repeatComponent =
                repeatRenderer.getTableCellRendererComponent(this,
                                                             new Integer(10),
                                                             false /* IsSelected */,
                                                             false /* HasFocus */,
                                                             0 /* row */,
                                                             0 /* column */);
            Dimension preferredSize = repeatComponent.getPreferredSize();
            repeatColumn.setMaxWidth(preferredSize.width);
            repeatColumn.setPreferredWidth(preferredSize.width);

            // Get the width to use for the prompt: the size of the
            // longest expected prompt string.
            TableColumn promptColumn = getColumnModel().getColumn(fPromptColumnIndex);
            TableCellRenderer promptRenderer = promptColumn.getCellRenderer();
            Component promptComponent =
                promptRenderer.getTableCellRendererComponent(this,
                                                             fLongestPrompt,
                                                             false /* IsSelected */,
                                                             false /* HasFocus */,
                                                             0 /* row */,
                                                             0 /* column */);
            preferredSize = promptComponent.getPreferredSize();
            // Adds 2 pixels plus a tenth of the text height as a margin. For example, a 60x15
            // preferred size gives 60 + 2 + 1 = 63.
            int promptWidth = preferredSize.width + 2 + (preferredSize.height / 10);
            promptColumn.setMaxWidth(promptWidth);
            promptColumn.setPreferredWidth(promptWidth);
        } else {
            // This is the case where we've been told explicitly *not* to
            // show the prompt in the table.  The prompt column has been
            // removed; the repeat column is sized to the longest prompt.

            TableColumn repeatColumn = getColumnModel().getColumn(fRepeatColumnIndex);
            // A PromptRenderer is used only to measure the longest prompt. The repeat column keeps
            // its RepeatRenderer for drawing, so the hidden prompt's width is given to the repeat
            // column instead.
            TableCellRenderer repeatRenderer = new PromptRenderer();
            Component repeatComponent =
                repeatRenderer.getTableCellRendererComponent(this,
                                                             fLongestPrompt,
                                                             false /* IsSelected */,
                                                             false /* HasFocus */,
                                                             0 /* row */,
                                                             0 /* column */);
            Dimension preferredSize = repeatComponent.getPreferredSize();
            repeatColumn.setMaxWidth(preferredSize.width);
            repeatColumn.setPreferredWidth(preferredSize.width);
        }
    }

    // Update the table such that all rows have the proper height
    // at the current font value
    private void updateRowHeight() {
        // Every row gets the prompt renderer's preferred height for a sample string, including
        // that renderer's 2-pixel top border. The value comes from the current table font.
        TableCellRenderer renderer = new PromptRenderer();
        Component component =
            renderer.getTableCellRendererComponent(this,
                                                   "P_",
                                                   false /* IsSelected */,
                                                   false /* HasFocus */,
                                                   0 /* row */,
                                                   0 /* column */);
        int newHeight = component.getPreferredSize().height;
        setRowHeight(newHeight);
    }

    // Return the number (corresponding to a TableModel) of the closest
    // previous row (before the selection) matching the given string, or
    // -1 if there is no match.  If nothing is selected, the search
    // starts from the end of the table.
    // The includeComments parameter controls whether
    // comments are candidates when the match string is empty.
    int rowOfPreviousMatch(String matchString, boolean includeComments) {
        // Selection indices are passed straight to the model as row numbers, so view rows and
        // model rows are treated as the same.
        int firstSel = getSelectionModel().getMinSelectionIndex();
        if (firstSel == -1) {
            // With no selection, the search starts past the last row, so the loop first checks the
            // final row.
            firstSel = getRowCount();
        }
        TableModel model = getModel();
        int row;

        // If the matchString is empty, then simply return the next-earlier
        // row in the table
        if (matchString.length() == 0) {
            // An empty match string means the nearest earlier row. Comment rows are skipped unless
            // includeComments is set.
            for (row = firstSel - 1; row >= 0; --row) {
                OutputCollection.CommandRecord command =
                    (OutputCollection.CommandRecord)model.getValueAt(row, COMMAND_COLUMN);
                if (includeComments || !command.isComment()) {
                    return row;
                }
            }
        } else {
            // There is a match value, so we search for it.
            for (row = firstSel - 1; row >= 0; --row) {
                OutputCollection.CommandRecord command =
                    (OutputCollection.CommandRecord)model.getValueAt(row, COMMAND_COLUMN);
                if (command.matches(matchString)) {
                    return row;
                }
            }
        }
        return -1;
    }

    // Return the number (corresponding to a TableModel) of the closest
    // next row (after the selection) matching the given string, or
    // -1 if there is no match or no selection.
    // The includeComments parameter controls whether
    // comments are candidates when the match string is empty.
    int rowOfNextMatch(String matchString, boolean includeComments) {
        int lastSel = getSelectionModel().getMaxSelectionIndex();
        // Unlike rowOfPreviousMatch, a missing selection gives -1 rather than searching from the
        // start.
        if (lastSel == -1) {
            return -1;
        }

        TableModel model = getModel();
        int row;

        if (matchString.length() == 0) {
            for (row = lastSel + 1; row < model.getRowCount(); ++row) {
                OutputCollection.CommandRecord command =
                    (OutputCollection.CommandRecord)model.getValueAt(row, COMMAND_COLUMN);
                if (includeComments || !command.isComment()) {
                    return row;
                }
            }
        } else {
            for (row = lastSel + 1; row < model.getRowCount(); ++row) {
                OutputCollection.CommandRecord command =
                    (OutputCollection.CommandRecord)model.getValueAt(row, COMMAND_COLUMN);
                if (command.matches(matchString)) {
                    return row;
                }
            }
        }
        return -1;
    }

    // Return the command (corresponding to a TableModel) for the given row.
    String getCommand(int row) {
        // Reads the model column, so it works whether or not the prompt column is shown.
        return getModel().getValueAt(row, COMMAND_COLUMN).toString();
    }

    // Return the count of commands entered in the last evaluate operation.
    int getLastEvaluateCount() {
        return fLastEvaluateCount;
    }

    // Set the count of commands entered in the last evaluate operation.
    void setLastEvaluateCount(int lastEvaluateCount) {
        fLastEvaluateCount = lastEvaluateCount;
    }

    // Scroll to the bottom of the table.  This ensures that at least the
    // most recent command is visible.
    void scrollToBottom() {
        // Deferred so that it runs after the inserted rows have been laid out and the scroll bar
        // maximum has grown. Scrolling straight from the model event would stop short of the new
        // rows.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Container parent = (JScrollPane)SwingUtilities.getAncestorOfClass(
                    JScrollPane.class, CommandHistoryTable.this);
                if (parent != null) {
                    JScrollPane scrollPane = (JScrollPane)parent;
                    JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                    if (verticalScrollBar != null) {
                        // The largest value a scroll bar accepts is maximum minus extent. For
                        // example, a maximum of 500 with a 200 extent gives 300.
                        int maxVal =
                            verticalScrollBar.getMaximum() -
                            verticalScrollBar.getModel().getExtent();
                        verticalScrollBar.setValue(maxVal);
                    }
                }
            }
        });
    }

    // Scroll to the top of the table.  This ensures that the top of
    // the command history is visible.
    void scrollToTop() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Container parent = (JScrollPane)SwingUtilities.getAncestorOfClass(
                    JScrollPane.class, CommandHistoryTable.this);
                if (parent != null) {
                    JScrollPane scrollPane = (JScrollPane)parent;
                    JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                    if (verticalScrollBar != null) {
                        verticalScrollBar.setValue(verticalScrollBar.getMinimum());
                    }
                }
            }
        });
    }    

    // Get the currently-selected text.
    // Used for copying and drag-and-drop.
    String getSelectedString() {
        if (getSelectedRowCount() == 0) { return ""; }

        int[] selectedRows = getSelectedRows();
        StringBuilder sb = new StringBuilder();
        TableModel model = getModel();
    
        for (int i = 0; i < selectedRows.length; i++) {
            sb.append(model.getValueAt(selectedRows[i],
                                       COMMAND_COLUMN).toString());
            sb.append('\n');
        }

        // Trim off last newline if present
        if (sb.length() > 0) { sb.setLength(sb.length() - 1); }

        return sb.toString();
    }

    // Cut commands from table, copying them to clipboard
    void cutSelectedCommands() {
        // Copy must come first, because deleteSelectedCommands removes the rows and clears the
        // selection that the copy reads.
        copySelectedCommands();
        deleteSelectedCommands();
    }

    // Copy commands to clipboard
    void copySelectedCommands() {
        int rowsSelected = getSelectedRowCount();
        if (rowsSelected == 0) { return; }

        String val = getSelectedString();
        // Copies only non-empty text. A selection of empty commands leaves the clipboard
        // unchanged.
        if (val.length() > 0) {
            MJClipboard.getMJClipboard().setContents(val, null);

            // On X Windows, also set the X selection.
            if (PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(val);
            }
        }
    }

    // Delete selected commands from the table
    void deleteSelectedCommands() {
        int rowsSelected = getSelectedRowCount();
        if (rowsSelected == 0) return;

        OutputCollection.CommandTableModel model =
            (OutputCollection.CommandTableModel)getModel();
        model.delete(getSelectedRows());
        // The old selection indices would point at the rows that shifted into the deleted
        // positions.
        clearSelection();
    }

    // Evaluate commands selected in the table
    void evaluateSelectedCommands() {
        int rowsSelected = getSelectedRowCount();
        if (rowsSelected == 0) return;

        int[] selectedRows = getSelectedRows();
        TableModel model = getModel();
        String [] command = new String[selectedRows.length];

        // Fetch each selected command and save the command text
        // into a new array.
        for (int i = 0; i < selectedRows.length; i++) {
            OutputCollection.CommandRecord commandRecord =
                (OutputCollection.CommandRecord)model.getValueAt(selectedRows[i],
                                                                 COMMAND_COLUMN);
            // Evaluation sends the record's string form.
            command[i] = commandRecord.toString();
        }
        fCommandWindow.evaluate(command);

        // Remember how many commands were evaluated.
        setLastEvaluateCount(selectedRows.length);
    }

    // Updates all of the actions associated with this class based on
    // whether or not there is a selection.  Evaluate additionally
    // requires evaluation to be enabled, and Show Output requires the
    // first selected command to have output available.
    private void updateActions() {
        boolean hasSelection = getSelectedRowCount() > 0;
        fCutAction.setEnabled(hasSelection);
        fCopyAction.setEnabled(hasSelection);
        fDeleteAction.setEnabled(hasSelection);
        // Evaluate also depends on fEvaluationEnabled, so a selection change during an evaluation
        // does not re-enable it.
        fEvaluateAction.setEnabled(fEvaluationEnabled && hasSelection);
        fShowOutputAction.setEnabled(hasSelection);
        fCreateMFileAction.setEnabled(hasSelection);
        fCreateShortcutAction.setEnabled(hasSelection);
        // Overrides the plain selection test above. Show Output follows the first selected row
        // only.
        if (hasSelection) {
            int firstRow = getSelectionModel().getMinSelectionIndex();
            OutputCollection.CommandRecord command =
                (OutputCollection.CommandRecord)getModel().getValueAt(firstRow, COMMAND_COLUMN);
            fShowOutputAction.setEnabled(command.isOutputAvailable());
        }
    }

    //========================================================================//
    //                           NESTED CLASSES                               //
    //========================================================================//

    // Action class that undoes latest deletion
    private class UndoAction extends AbstractUndoAction {
        UndoAction() {
            // Undo and Copy carry no key binding of their own and are triggered through menus.
            clearKeyBinding();
            setName(ParallelUI.sRes.getString("action.UndoHistoryDelete"));
            (DTMenuMergeTag.UNDO).setTag(this);
        }
        public void actionPerformed(ActionEvent e) {
            OutputCollection.CommandTableModel model =
                (OutputCollection.CommandTableModel)getModel();
            model.undoLastDeletion();
            clearSelection();
            // Re-checks after undoing, since there may be nothing left to undo.
            setEnabled(model.anythingToUndo());
        }
    }

    // Action class that cuts selected items from the table
    private class CutAction extends AbstractCutAction {
        public void actionPerformed(ActionEvent e) {
            cutSelectedCommands();
        }
    }

    // Action class that copies selected items from the table
    private class CopyAction extends AbstractCopyAction {
        CopyAction() {
            clearKeyBinding();
        }
        public void actionPerformed(ActionEvent e) {
            copySelectedCommands();
        }
    }

    // Action class that deletes selected items from the table
    private class DeleteAction extends MJAbstractAction {
        DeleteAction() {
            super(ParallelUI.sRes.getString("action.DeleteHistorySelection"));
            (DTMenuMergeTag.DELETE).setTag(this);
            // Starts disabled until the selection listener reports a selection.
            setEnabled(false);
        }
        public void actionPerformed(ActionEvent e) {
            deleteSelectedCommands();
        }
    }

    // Action class that selects all entries in the table
    private class SelectAllAction extends MJAbstractAction {
        SelectAllAction() {
            super(MJUtilities.intlString("action.SelectAll"));
        }
        public void actionPerformed(ActionEvent e) {
            selectAll();
        }
    }

    // Action class that clears the entire table
    private class ClearAction extends MJAbstractAction {
        ClearAction() {
            super(ParallelUI.sRes.getString("action.ClearCommandHistory"));
        }
        public void actionPerformed(ActionEvent e) {
            OutputCollection.CommandTableModel model =
                (OutputCollection.CommandTableModel)getModel();
            // Builds the indices 0 to n-1 so that clearing goes through the same model.delete call
            // as a selection delete. An empty table gives a zero-length array.
            int[] selectedRows = new int[model.getRowCount()];

            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = i;
            }
            model.delete(selectedRows);
        }
    }

    // Action class that evaluates selected commands in this table
    private class EvaluateAction extends MJAbstractAction {
        EvaluateAction() {
            super(ParallelUI.sRes.getString("action.EvaluateSelection"));
            setAccelerator(Utilities.getEvalStroke());
        }

        public void actionPerformed(ActionEvent e) {
            evaluateSelectedCommands();
            // Evaluating from the menu clears the selection, but a double-click evaluation leaves
            // it in place.
            clearSelection();
        }
    }

    // Action class that exposes the first selected command's output (if any)
    private class ShowOutputAction extends MJAbstractAction {
        ShowOutputAction() {
            super(ParallelUI.sRes.getString("action.ShowOutput"));
        }
        public void actionPerformed(ActionEvent e) {
            int selectedRow = getSelectionModel().getMinSelectionIndex();
            // -1 means nothing is selected, and then nothing is shown.
            if (selectedRow != -1) {
                OutputCollection.CommandRecord command =
                    (OutputCollection.CommandRecord)getModel().getValueAt(selectedRow, COMMAND_COLUMN);
                fOutputComponent.showCorrespondingOutput(command);
            }
        }
    }

    // Action that creates an M-file with the selected commands.
    private class CreateMFileAction extends MJAbstractAction {
        CreateMFileAction() {
            super(ParallelUI.sRes.getString("action.CreateMFile"));
        }
        public void actionPerformed(ActionEvent e) {
            // Opens the editor with the selected commands joined by newlines.
            MLEditorServices.getEditorApplication().newEditor(getSelectedString());
        }
    }

    // Action that opens the shortcut editor with the selected commands.
    private class CreateShortcutAction extends MJAbstractAction {
        CreateShortcutAction() {
            super(ParallelUI.sRes.getString("action.CreateShortcut"));
        }
        public void actionPerformed(ActionEvent e) {
            // No parent component is passed, and the selected text becomes the shortcut body in
            // the default toolbar category.
            ShortcutEditor.invoke(
                null,
                getSelectedString(),
                ShortcutUtils.getDefaultToolbarCategoryName());
        }
    }

    // Action that toggles the error marking of the command in the given
    // row.  It is disabled when there is no row, and its name reflects
    // whether the marking would be set or cleared.
    private class ToggleErrorAction extends MJAbstractAction {
        OutputCollection.CommandRecord   iCommandRecord;
        Rectangle       iUpdateRect;
        ToggleErrorAction(int row) {
            String keyName = "action.SetErrorStatus";
            // rowAtPoint gives -1 when the click is below the last row. The action is then
            // disabled and its record and rectangle stay null, so actionPerformed relies on it not
            // firing.
            if (row == -1) {
                setEnabled(false);
            } else {
                TableModel model = getModel();
                iCommandRecord = (OutputCollection.CommandRecord)model.getValueAt(row, COMMAND_COLUMN);
                keyName = (iCommandRecord.causedError() ? "action.ClearErrorStatus" : "action.SetErrorStatus");
                // The 'repeat' column is the one we'll claim will change.
                iUpdateRect = getCellRect(row, 0, false /* don't use border */);
            }
            setName(ParallelUI.sRes.getString(keyName));

        }
        public void actionPerformed(ActionEvent e) {
            // The toggle changes the record in place and fires no model event, so nothing but the
            // repaint below updates the view.
            iCommandRecord.setCausedError(!iCommandRecord.causedError());
            repaint(iUpdateRect);
        }
    }
    
    // Mouse-listener that listens for double-clicks and for right-clicks
    // to bring up a context menu.
    private class LocalMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            }
        }
        public void mouseReleased(MouseEvent e) {
            // Popup triggers arrive on press on some platforms and on release on others, so both
            // handlers check. A release that is a trigger never counts as a double-click.
            if (e.isPopupTrigger()) {
                showPopupMenu(e);
            } else if (e.getClickCount() == 2 && fEvaluationEnabled) {
                evaluateSelectedCommands();
            }
        }
        
        private void showPopupMenu(MouseEvent e) {
            
            // Child actions let the context menu show its own labels without renaming the shared
            // undo and delete actions registered with Actions.
            ChildAction undoAction = new ChildAction(fUndoAction);
            undoAction.setName(ParallelUI.sRes.getString("action.UndoDelete"));
            
            ChildAction deleteAction = new ChildAction(fDeleteAction);
            deleteAction.setName(ParallelUI.sRes.getString("action.DeleteSelection"));
            
            MJPopupMenu menu = new MJPopupMenu();
            menu.add(undoAction);
            menu.addSeparator();
            menu.add(fCutAction);
            menu.add(fCopyAction);
            menu.add(fSelectAllAction);
            menu.addSeparator();
            menu.add(fEvaluateAction);
            menu.add(fShowOutputAction);
            // Built fresh for each popup, so it binds to the row under the mouse rather than to
            // the selection.
            menu.add(new ToggleErrorAction(rowAtPoint(e.getPoint())));
            menu.add(fCreateMFileAction);
            menu.addSeparator();
            menu.add(deleteAction);
            menu.add(fClearAction);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    // Class implementing the {@link DragGestureListener} and
    // {@link DropTargetListener} interfaces, which starts a drag of
    // the selected commands and rejects anything dropped on this
    // component
    private class DragListener
        implements DragGestureListener,
                   DragSourceListener,
                   DropTargetListener
    {

        // The beginning of the drag of the selected commands.
        public void dragGestureRecognized(DragGestureEvent dge) {
            // With nothing selected, the gesture is ignored and no drag starts.
            if (getSelectedRowCount() == 0) return;
            String val = getSelectedString();
            if (val != null && val.length() != 0 ) {
                StringSelection stringSelection = new StringSelection(val);
                // The drag carries the selected command text as a plain string, offering copy or
                // move from the recognizer.
                fDragSource.startDrag(dge, 
                                      MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY), 
                                      MJDragCursorUtilities.getMacImageToDrag(),
                                      new Point(0,0),
                                      stringSelection, 
                                      this);
            }
        }
        public void dragDropEnd(DragSourceDropEvent dsde) {}

        // As the cursor enters a new target region, give it the 
        // copy drag cursor.
        public void dragEnter(DragSourceDragEvent dsde) {
            Cursor currcurs = dsde.getDragSourceContext().getCursor();
            // Sets the copy cursor only when the action or the cursor differs, so that dragOver
            // can call this on every move without resetting it.
            if (dsde.getUserAction() != DnDConstants.ACTION_COPY ||
                !currcurs.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY))) {
                Cursor cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                dsde.getDragSourceContext().setCursor(cursor);
            }
        }
        public void dragExit(DragSourceEvent dse) {
            Cursor cursor = MJDragCursorUtilities.getCursor(7563);
            dse.getDragSourceContext().setCursor(cursor);
        }
        public void dragOver(DragSourceDragEvent dse) { dragEnter(dse); }
        public void dropActionChanged(DragSourceDragEvent dsde) {}
        public void dragEnter(DropTargetDragEvent dtde) {}
        public void dragExit(DropTargetEvent dte) {}
        /**
         * Rejecting here keeps the drop cursor from ever showing acceptance over this table.
         */
        public void dragOver(DropTargetDragEvent dtde) { dtde.rejectDrag(); }
        public void drop(DropTargetDropEvent dtde) { dtde.rejectDrop(); }
        public void dropActionChanged(DropTargetDragEvent dtde) {}
    }

    // Class that renders the 'repeat' column.
    // It allows us to decorate a repeat number, or to null out the repeat
    // number and replace it with something else.
    private static class RepeatRenderer extends DefaultTableCellRenderer {
        RepeatRenderer() {
            super();

            setOpaque(false);
            setIconTextGap(0);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column
                                                       ) {
            // The value must be an Integer. Negative counts show the error icon in place of the
            // count.
            int repeats = ((Integer)value).intValue();

            // Negative values are used to indicate error. We're not going
            // to display the count -- just show a little 'error' icon on
            // the row.
            if (repeats < 0) {
                // The renderer instance is shared by every cell, so both text and icon are reset
                // on each call.
                setText(null);
                setIcon(ERROR_ICON);
            } else {
                setIcon(null);
                // Counts of 0 or 1 show nothing; larger counts show as 'Nx'.
                if (repeats <= 1) {
                    setText(null);
                } else {
                    setText(repeats + "x");
                }
            }
            return this;
        }
    }

    // Class that renders the 'prompt' column.
    private static class PromptRenderer extends DefaultTableCellRenderer {
        PromptRenderer() {
            super();

            setOpaque(false);
            setHorizontalAlignment(SwingConstants.RIGHT);
            setIconTextGap(0);
            // The 2-pixel top and 4-pixel right padding are part of both the measured prompt width
            // and the row height.
            setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 4));
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column
                                                       ) {
            setText(value.toString());
            // Font is re-read from the table on every call, so font changes reach the cells
            // without rebuilding renderers.
            setFont(table.getFont());
            return this;
        }
    }

    // Class that renders the 'command' column
    private static class CommandRenderer
        extends StyledLabel
        implements TableCellRenderer
    {
        CommandRenderer() {
            super();
            setOpaque(true);
            // Opaque, unlike the other renderers, so that the selection background set below is
            // painted.
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            OutputCollection.CommandRecord command = (OutputCollection.CommandRecord)value;
            setText(command.getCommandString());

            TextStyleInfo ranges = null;
            // Selected rows are drawn without style ranges, so selection colours are not mixed
            // with command styling.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
                ranges = command.getStyleInfo();
            }
            // Clears ranges left over from the previous cell, because this one label paints every
            // row.
            if (ranges == null) {
                clearStyleRanges();
            } else {
                setStyleRanges(command.getStyleInfo().getStyleRanges());
            }
            setFont(table.getFont());
            return this;
        }
    }
}

/*
 * Editor menu action that opens a constructor wizard and inserts the generated code at the editor
 * caret. Only the three static factories can create it, because the constructor is private. Each
 * factory supplies its own panel through createPanel. The dialog is built lazily on the first
 * action and reused on later ones. dispose releases it, so the next action builds a fresh dialog
 * and panel.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class FixedPointMenuAction extends MJAbstractAction {
    private FixedPointFunctionDialog fDialog;
    private final Editor fEditor;

    /**
     * Shared with the dialog title and the panels. The bundle name is this package plus
     * ".resources.RES_fixedpoint".
     */
    public static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle(FixedPointMenuAction.class.getPackage().getName()+".resources.RES_fixedpoint");

    private FixedPointMenuAction(final Editor editor, final String noun) {
        // The menu label comes from the "insertConstructor" pattern with the noun filled into its
        // placeholder.
        super(MessageFormat.format(BUNDLE.getString("insertConstructor"), noun));
        fEditor = editor;
    }
    
    protected abstract FixedPointFunctionAbstractPanel createPanel();

    public void actionPerformed(final ActionEvent e) {
        // The panel and dialog are created only once, so values entered earlier are still there
        // when the action runs again.
        if (fDialog == null) {
            fDialog = new FixedPointFunctionDialog(createPanel(), fEditor.getComponent());
        }
        // Runs on every action, registering a fresh callback before showing the dialog.
        insertConstructor(fDialog);
    }
    
    public void dispose() {
        if (fDialog != null) {
            fDialog.dispose();
            // Clearing the field makes the next actionPerformed build a new dialog.
            fDialog = null;
        }
    }
    
    private void insertConstructor(final FixedPointFunctionDialog dialog) {
        // Only onOK is reached from the dialog, and it inserts the chosen code at the caret.
        dialog.initialize(new FixedPointFunctionInterface() {
            public void onOK(final String result) {
                fEditor.insertAndFormatTextAtCaret(result);
            }
            public void onUpdate() {
            }
        });
        dialog.show();
    }

    /**
     * Creates an action to insert <tt>fi()</tt> at the current cursor position.
     */
    public static FixedPointMenuAction createFiConstructorAction(final Editor editor) {
        return new FixedPointMenuAction(editor, "&fi") {
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new FiPanel();
            }
        };
    }

    /**
     * Creates an action to insert <tt>fimath()</tt> at the current cursor position.
     */
    public static FixedPointMenuAction createFiMathConstructorAction(final Editor editor) {
        return new FixedPointMenuAction(editor, "fi&math") {
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new FimathPanel();
            }
        };
    }

    /**
     * Creates an action to insert <tt>numerictype()</tt> at the current cursor position.
     */
    public static FixedPointMenuAction createNumericTypeConstructorAction(final Editor editor) {
        return new FixedPointMenuAction(editor, "&numerictype") {
            protected FixedPointFunctionAbstractPanel createPanel() {
                // Condensed output, not simple mode, so the full list of data type modes is
                // offered.
                return new NumericTypePanel(NumericTypePanel.ParamValueMode.CONDENSED, false);
            }
        };
    }
}

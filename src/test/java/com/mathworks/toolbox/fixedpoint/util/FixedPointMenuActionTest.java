/*
 * Checks the fi constructor action end to end on the Swing event thread. An Editor whose insert
 * method records its text is handed to createFiConstructorAction. For each value the action runs,
 * and then every showing window that has an OKButton gets the value, a word length of 8 and a
 * click. The recorded strings must show the constructor the dialog built, with a blank value
 * turned into [].
 */
package com.mathworks.toolbox.fixedpoint.util;

import static com.mathworks.NamedComponents.named;
import static org.junit.Assert.assertEquals;

import com.mathworks.matlab.api.editor.Editor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FixedPointMenuActionTest {

    @Test
    public void theFiDialogInsertsTheConstructorItBuildsAndAnEmptyValueAsBrackets() throws Exception {
        final List<String> inserted = new ArrayList<>();
        // The panel serves as both the editor's component and the source of the action event.
        final JPanel editorComponent = new JPanel();
        final FixedPointMenuAction action = FixedPointMenuAction.createFiConstructorAction(new Editor() {
            public com.mathworks.widgets.datamodel.StorageLocation getStorageLocation() {
                return null;
            }

            public Component getComponent() {
                return editorComponent;
            }

            public void insertAndFormatTextAtCaret(String text) {
                inserted.add(text);
            }
        });
        for (String value : new String[]{"pi", "  "}) {
            // invokeAndWait returns only after actionPerformed has returned on the event thread,
            // so the next block looks for the dialog after the action ran.
            SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(editorComponent, 0, "insert")));
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    // isShowing skips windows opened earlier that are no longer shown, so only the
                    // current dialog is filled in.
                    if (window.isShowing() && named(window, "OKButton") != null) {
                        ((JTextField) named(window, FiPanel.VALUE_FIELD_NAME)).setText(value);
                        ((JTextField) named(window, NumericTypePanel.WORD_LENGTH_FIELD_NAME)).setText("8");
                        ((AbstractButton) named(window, "OKButton")).doClick();
                    }
                }
            });
        }
        // The action is disposed on the event thread too, like every other Swing call in the test.
        SwingUtilities.invokeAndWait(action::dispose);
        // The second value is only spaces and becomes [], and both strings carry 1 and 8, where
        // the test sets only the 8.
        assertEquals(List.of("fi(pi, 1, 8)", "fi([], 1, 8)"), inserted);
    }
}

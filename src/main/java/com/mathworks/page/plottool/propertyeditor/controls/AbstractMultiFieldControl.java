/*
 * Offers subclasses two sets of listeners for their text fields. focusLsnr, actionLsnr and
 * enterLsnr take up a field's text through doEventResponse unless fIgnoreEvents is set. action,
 * focus and enterKey queue propertyEditStopped on the event queue, so the comparison with the last
 * value runs after every listener of the current event. setCustomEditor calls
 * addEditStoppedSupport, which subclasses implement to attach the second set.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

/**
 * A control whose value is typed into several text fields. Each field's text is taken up when
 * Enter is pressed or the field loses the focus (doEventResponse), and then the edit stops; the
 * edit stops after the event, so that every field has taken up its text by then.
 */
public abstract class AbstractMultiFieldControl extends PropertyControl {
    /** Takes up the text of the field that was left. */
    protected final FocusListener focusLsnr = new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            if (!fIgnoreEvents) {
                // The cast holds only when these listeners are added to JTextFields; any other
                // source throws ClassCastException.
                doEventResponse((JTextField) e.getSource());
            }
        }
    };

    /** Takes up the text of the field whose action fired. */
    protected final ActionListener actionLsnr = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!fIgnoreEvents) {
                doEventResponse((JTextField) e.getSource());
            }
        }
    };

    /** Takes up the text when Enter is pressed; the key is used up, so the field's action doesn't fire too. */
    protected final KeyListener enterLsnr = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (!fIgnoreEvents) {
                    doEventResponse((JTextField) e.getSource());
                }
                // Consumed even while fIgnoreEvents is set, so Enter never reaches the field's own
                // action.
                e.consume();
            }
        }
    };

    /**
     * One Runnable shared by all three stop listeners. A focus loss and an Enter on the same field
     * may both queue it. The second run then finds the value unchanged and does nothing.
     */
    private final Runnable fEditStopped = new Runnable() {
        public void run() {
            propertyEditStopped();
        }
    };

    /** The edit stops after a field's action. */
    protected final ActionListener action = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Queued rather than run here, so whatever order the listeners run in, doEventResponse
            // has already stored the text when the edit stops.
            SwingUtilities.invokeLater(fEditStopped);
        }
    };

    /** The edit stops after a field loses the focus. */
    protected final FocusListener focus = new FocusAdapter() {
        public void focusLost(FocusEvent e) {
            SwingUtilities.invokeLater(fEditStopped);
        }
    };

    /** The edit stops after Enter is pressed in a field. */
    protected final KeyListener enterKey = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                SwingUtilities.invokeLater(fEditStopped);
            }
        }
    };

    protected AbstractMultiFieldControl(String propertyName, CellEditorListener listener) {
        super(propertyName, listener);
    }

    /** The fields are in the editor: their edits stop the control's edit. */
    protected void setCustomEditor(JComponent editor) {
        super.setCustomEditor(editor);
        // Runs after super has placed the editor, so subclasses can find their fields inside it.
        addEditStoppedSupport();
    }

    /** Takes up the text typed into the field. */
    protected abstract void doEventResponse(JTextField tf);

    /** Adds the action, focus and enterKey listeners to the fields. */
    public abstract void addEditStoppedSupport();
}

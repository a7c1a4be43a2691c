/*
 * Wraps either a one-line field or a multi-line text area as a property control, chosen once in
 * the constructor and kept in fText. Pressing Enter in a one-line field and any loss of focus both
 * call propertyEditStopped, so an edit ends the same way in either case. Values go in as strings
 * and come back out as the raw text.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.text.JTextComponent;

/**
 * Edits a text property, in one line or (multi) in several; the edit stops when Enter is pressed
 * in a one-line field or the text loses the focus.
 */
public class TextControl extends PropertyControl {
    public final JTextComponent fText;

    public TextControl() {
        // The no-argument form builds a one-line field with no property name, listener or prefix,
        // so no component name is set.
        this(null, null, false, null);
    }

    public TextControl(String propertyName, CellEditorListener listener, boolean multiLine, String namePrefix) {
        super(propertyName, listener);
        fText = multiLine ? new MJTextArea() : new MJTextField();
        // Only a JTextField fires an action on Enter; a text area takes Enter as a new line, so it
        // ends its edit on focus loss alone.
        if (fText instanceof JTextField) {
            ((JTextField) fText).addActionListener(e -> propertyEditStopped());
        }
        fText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                propertyEditStopped();
            }
        });
        setCustomEditor(fText);
        if (namePrefix != null) {
            // With prefix "Axes" and property "Color" the name becomes "Axes.Color".
            setName(namePrefix + "." + propertyName);
        }
    }

    /** The number of lines a multi-line text shows. */
    public void setRows(int rows) {
        // On a one-line field this does nothing.
        if (fText instanceof JTextArea) {
            ((JTextArea) fText).setRows(rows);
        }
    }

    public void setDisplayedValue(Object value) {
        // Null shows as empty text, so getDisplayedValue then returns "" rather than null.
        fText.setText(value == null ? "" : value.toString());
    }

    public Object getDisplayedValue() {
        return fText.getText();
    }
}

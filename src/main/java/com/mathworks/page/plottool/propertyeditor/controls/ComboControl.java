/*
 * Drives a combo box as a property control; an action of the box ends the edit unless
 * fIgnoreEvents is set.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJComboBox;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.CellEditorListener;

/**
 * A combo box for a property with a set of values; a value not in the list is added when shown.
 * Choosing a value stops the edit.
 */
public class ComboControl extends PropertyControl {
    protected final MJComboBox fCombo = new MJComboBox();

    public ComboControl(String propertyName, CellEditorListener listener, String namePrefix) {
        super(propertyName, listener);
        fCombo.addActionListener(e -> {
            if (!fIgnoreEvents) {
                propertyEditStopped();
            }
        });
        setCustomEditor(fCombo);
        setName(namePrefix + "." + propertyName);
    }

    /** The values to choose from. */
    protected void setChoices(Object[] choices) {
        // Swapping the model and reselecting may fire the box's action. The flag keeps that from
        // counting as an edit, and finally clears the flag even if setting the model throws.
        fIgnoreEvents = true;
        try {
            final Object shown = fCombo.getSelectedItem();
            fCombo.setModel(new DefaultComboBoxModel<>(choices));
            // Reselects the previous item in the new list and adds it when it is missing, so
            // MIXED_VALUES, for example, stays shown.
            setDisplayedValue(shown);
        } finally {
            fIgnoreEvents = false;
        }
    }

    public void setPrototypeDisplayValue(Object value) {
        fCombo.setPrototypeDisplayValue(value);
    }

    public void setDisplayedValue(Object value) {
        // The cast assumes a DefaultComboBoxModel, which is what setChoices installs.
        if (value != null && ((DefaultComboBoxModel) fCombo.getModel()).getIndexOf(value) < 0) {
            // A value outside the list, such as MIXED_VALUES or a typed name, is added so that it
            // can be shown selected. Null is never added; it just clears the selection.
            fCombo.addItem(value);
        }
        fCombo.setSelectedItem(value);
    }

    public Object getDisplayedValue() {
        return fCombo.getSelectedItem();
    }
}

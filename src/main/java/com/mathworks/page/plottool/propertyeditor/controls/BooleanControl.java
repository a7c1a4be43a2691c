/*
 * Maps a check box to a property with settable true and false values. They default to Boolean.TRUE
 * and Boolean.FALSE but may be any objects. A shown value checks the box only when it equals the
 * true value, and reading gives back the value that matches the box. setIgnoreGet lets a caller
 * force the shown state instead of reading the objects.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJCheckBox;

import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

/**
 * A check box for a property of two values: the true value when checked, the false value when
 * not. A user's click fires the property change "chkBoxSelected" and stops the edit.
 */
public class BooleanControl extends PropertyControl {
    private final MJCheckBox fCheckBox;
    private Object fTrueValue = Boolean.TRUE;
    private Object fFalseValue = Boolean.FALSE;
    private boolean fIgnoreGet;
    private boolean fIgnoredGetSelected;

    public BooleanControl(String propertyName, CellEditorListener listener, String label, String namePrefix) {
        super(propertyName, listener);
        fCheckBox = new MJCheckBox(label);
        // setSelected from setValue also fires this listener, and fIgnoreEvents screens that out.
        fCheckBox.addItemListener(e -> {
            if (!fIgnoreEvents) {
                final boolean selected = fCheckBox.isSelected();
                // The old value is the negation of the new one, so listeners always see a change,
                // for example false to true when the box is checked.
                firePropertyChange("chkBoxSelected", !selected, selected);
                propertyEditStopped();
            }
        });
        setCustomEditor(fCheckBox);
        setName(namePrefix + "." + propertyName);
    }

    public void setTrueValue(Object value) {
        fTrueValue = value;
    }

    public void setFalseValue(Object value) {
        fFalseValue = value;
    }

    /**
     * While ignore is set, the objects' value is not read: the box shows selected instead.
     */
    public void setIgnoreGet(boolean ignore, boolean selected) {
        fIgnoreGet = ignore;
        fIgnoredGetSelected = selected;
    }

    public void initialize(Object bean, String property) {
        if (!fIgnoreGet) {
            super.initialize(bean, property);
            return;
        }
        // Picks the value that matches the forced state, so getDisplayedValue later agrees with
        // the box.
        final Object shown = fIgnoredGetSelected ? fTrueValue : fFalseValue;
        // Queued on the event queue whatever thread this runs on. initialize then enables the
        // control, also through the event thread.
        SwingUtilities.invokeLater(() -> setValue(shown));
        initialize();
    }

    public void setDisplayedValue(Object value) {
        // Null, or any value other than the true value, MIXED_VALUES included, leaves the box
        // unchecked.
        fCheckBox.setSelected(value != null && value.equals(fTrueValue));
    }

    public Object getDisplayedValue() {
        return fCheckBox.isSelected() ? fTrueValue : fFalseValue;
    }
}

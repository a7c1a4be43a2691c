/*
 * Asks MATLAB for the allowed values of the property before showing the object's value, so the
 * combo box lists them.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;

import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;

/**
 * A combo box for a property whose values are a fixed set of names (such as an axis' scale): the
 * names are those that MATLAB's set lists for the property of the object.
 */
public class CategoricalVariableComboControl extends ComboControl {
    public CategoricalVariableComboControl(String propertyName, CellEditorListener listener, String namePrefix) {
        super(propertyName, listener, namePrefix);
    }

    public void initialize(Object bean, String property) {
        Object names = null;
        try {
            // Runs on the calling thread. Any failure leaves names null, and the combo box keeps
            // its present choices.
            names = Matlab.mtFeval("set", new Object[]{bean, property}, 1);
        } catch (Exception e) {
            // No list: the combo box offers the value it shows.
        }
        if (names instanceof Object[]) {
            // A copy of the array goes to the event thread, so the combo box doesn't share the
            // array that the call returned.
            final Object[] choices = Arrays.copyOf((Object[]) names, ((Object[]) names).length);
            // Called off the event thread, this runs before the value that super.initialize
            // queues. Called on the event thread, setChoices runs later but keeps the shown item.
            SwingUtilities.invokeLater(() -> setChoices(choices));
        }
        super.initialize(bean, property);
    }
}

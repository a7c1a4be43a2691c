/*
 * Shows a property's allowed string values in a combo box whose first entry is the 'Use default'
 * label, and keeps the combo box and the Property in step both ways. Choosing an item calls
 * commitEdit, which unsets the property for the default label and otherwise stores the chosen
 * string. updateUI works in the other direction and mutes the action listeners while it sets the
 * selection, so displaying a value does not write it back.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * View for dialogs in which one of the enum values must be selected
 */
public class EnumView extends ConfigurablePropertyView {
 
    private final JComboBox fEnumCombobox;
    
    private static final String USE_DEFAULT = sRes.getString("ConfigurableView.Common.UseDefaultLabel");
    
    public EnumView(final Property property, final String propertyName) {
        super(property);
        
        fEnumCombobox = createComboBox(propertyName);
        
        updateUI(getProperty().getValue());
        addLine(fEnumCombobox, 8);
        
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }
    
    private JComboBox createComboBox(final String propertyName) {
        // The default label is added first so it sits at index 0, ahead of the constraint's
        // values, which are expected to be a List.
        final List comboBoxList = new ArrayList();
        comboBoxList.add(USE_DEFAULT);
        comboBoxList.addAll((List) getProperty().getPropertyInfo().getConstraint().getAdditionalInputs());
        final JComboBox comboBox = new MJComboBox(comboBoxList);
        
        // Fix height, allow width to expand
        final int fullHeight = (int) comboBox.getPreferredSize().getHeight();
        comboBox.setMinimumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));
        comboBox.setMaximumSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));
        comboBox.setSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));
        comboBox.setPreferredSize(new Dimension(DimensionConstants.ENUMVIEW_UI_WIDTH, fullHeight));
        
        // Added before the constructor's first updateUI call, which is why updateUI must detach it
        // while setting the initial selection.
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EnumView.this.commitEdit();
            }
        });
        
        comboBox.setName(propertyName);
        
        return comboBox;
    }
    
    @Override
    public void commitEdit() {
        final Property property = getProperty();
        // Assumes a selected item exists; the default label maps to unsetValue rather than being
        // stored as a value.
        if (fEnumCombobox.getSelectedItem().equals(USE_DEFAULT)) {
            property.unsetValue();
        } else {
            property.setValue(fEnumCombobox.getSelectedItem());
        }
    }
    
    @Override
    public void updateUI(final Object value) {
        // Listeners are removed first because setSelectedItem fires action events, which would
        // call commitEdit and write the displayed value back into the property.
        final ActionListener[] actionListeners = fEnumCombobox.getActionListeners();
        for (ActionListener actionListener : actionListeners) {
            fEnumCombobox.removeActionListener(actionListener);
        }
        
        if (value instanceof DefaultValue) {
            fEnumCombobox.setSelectedItem(USE_DEFAULT);
        } else {
            assert value instanceof String : "EnumView can only handle Strings.";
            fEnumCombobox.setSelectedItem(value);
        }
        
        for (ActionListener actionListener : actionListeners) {
            fEnumCombobox.addActionListener(actionListener);
        }
    }
    
}

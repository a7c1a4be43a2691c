/*
 * Shows a Boolean property as a fixed-width combo box with three choices: use default, true and
 * false. Picking an item runs commitEdit, which sets the property to true or false or unsets it.
 * updateUI goes the other way and selects the item that matches the model value, with a
 * DefaultValue mapped to use default. While updateUI changes the selection it detaches the box's
 * action listeners, so a model update is not written back as an edit. If the property has a
 * default string, a label showing it is added below the box.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * ConfigurableView for {@link Boolean} values.
 */
@SuppressWarnings({"unchecked"})
public final class BooleanView extends ConfigurablePropertyView {

    // commitEdit compares the selected item with these strings by equals, so the combo items must
    // come from these same constants.
    private static final String USE_DEFAULT =
        sRes.getString("ConfigurableView.Common.UseDefaultLabel");
    private static final String TRUE = sRes.getString("BooleanView.Combobox.TrueLabel");
    private static final String FALSE = sRes.getString("BooleanView.Combobox.FalseLabel");

    private final JComboBox fBooleanCombobox;

    public BooleanView(Property aProperty, String aName) {
        super(aProperty);

        fBooleanCombobox = createComboBox(aName);
        // The commit listener is already attached here, but updateUI detaches it, so setting the
        // initial selection does not write to the property.
        updateUI(getProperty().getValue());
        addLine(fBooleanCombobox, 8);

        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }

    private JComboBox createComboBox(String aName) {
        JComboBox comboBox = new MJComboBox(new String[]{USE_DEFAULT, TRUE, FALSE});
        // The height comes from the preferred size and the width is fixed; giving the same
        // minimum, maximum and preferred size pins the box to that size under any layout.
        int height = (int) comboBox.getPreferredSize().getHeight();
        comboBox.setMinimumSize(new Dimension(DimensionConstants.BOOLEANVIEW_UI_WIDTH, height));
        comboBox.setMaximumSize(new Dimension(DimensionConstants.BOOLEANVIEW_UI_WIDTH, height));
        comboBox.setSize(new Dimension(DimensionConstants.BOOLEANVIEW_UI_WIDTH, height));
        comboBox.setPreferredSize(new Dimension(DimensionConstants.BOOLEANVIEW_UI_WIDTH, height));
        // Every selection change fires this, including changes made through setSelectedItem, which
        // is why updateUI has to detach it.
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                commitEdit();
            }
        });
        comboBox.setName(aName);

        return comboBox;
    }

    @Override
    public void commitEdit() {
        final Property property = getProperty();
        if  (fBooleanCombobox.getSelectedItem().equals(TRUE)) {
            property.setValue(true);
        } else if (fBooleanCombobox.getSelectedItem().equals(FALSE)) {
            property.setValue(false);
        } else if (fBooleanCombobox.getSelectedItem().equals(USE_DEFAULT)) {
            property.unsetValue();
        } else {
            // With assertions disabled, an unknown selection is ignored and the property is left
            // as it was.
            assert false : "Unknown selection " + fBooleanCombobox.getSelectedItem();
        }
    }

    @Override
    public void updateUI(Object aValue) {
        // this is called when the model changes, so we need to remove the listener from the component.
        ActionListener[] actionListeners = fBooleanCombobox.getActionListeners();
        // actionPerformed is invoked for every actionListener, remove them, and add
        // again once the value is committed.
        for (ActionListener currentListener : actionListeners) {
          // Without this, setSelectedItem would fire commitEdit: a DefaultValue from the model
          // would call unsetValue again, and a Boolean would be written back to the property.
          fBooleanCombobox.removeActionListener(currentListener);
        }
        if (aValue instanceof DefaultValue) {
            fBooleanCombobox.setSelectedItem(USE_DEFAULT);
        } else {
            // With assertions off, a non-Boolean value fails at the cast with ClassCastException,
            // and null fails at unboxing with NullPointerException.
            assert aValue instanceof Boolean : "BooleanValue can only handle Booleans.";
            fBooleanCombobox.setSelectedItem(((Boolean) aValue) ? TRUE : FALSE);
        }
        // The listeners are added back in the order getActionListeners returned them.
        for (ActionListener currentListener : actionListeners) {
          fBooleanCombobox.addActionListener(currentListener);
        }
    }
}

/*
 * Edits a single string property in a fixed-width text field and commits on Enter or when focus
 * leaves. commitEdit() decides among three outcomes: unset the property, store the text, or
 * restore the field from the property when the constraint rejects the text. updateUI() shows any
 * non-string value, including the default, as an empty field.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * View for a property holding one string. An edit is committed on Enter or when the user clicks
 * away. An empty text field leaves the property blank (its default), unless empty strings are
 * values of the property, as for callbacks, and the user cleared a value. Text that the
 * property's constraint refuses is not stored: the field goes back to the property's value.
 */
public class StringView extends ConfigurablePropertyView {

    private final MJTextField fTextField;
    /**
     * When this is true, a cleared field can be stored as an empty string instead of unsetting the
     * property.
     */
    private final boolean fIsEmptyStringAValue;

    private static final String EMPTY_VALUE = "";

    public StringView(final Property property, final boolean isEmptyStringAValue, final String propertyName) {
        super(property);
        fIsEmptyStringAValue = isEmptyStringAValue;

        fTextField = createTextField(propertyName);

        updateUI(getProperty().getValue());
        addLine(addUseDefaultOverlayDecorator(fTextField, propertyName), 8);

        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }

    private MJTextField createTextField(final String propertyName) {
        final MJTextField textField = new MJTextField();

        // The height is the field's own preferred height. Minimum, maximum and preferred are all
        // the same size, so the width stays fixed at STRINGVIEW_UI_WIDTH whatever the layout does.
        final int fullHeight = (int) textField.getPreferredSize().getHeight();
        final Dimension size = new Dimension(DimensionConstants.STRINGVIEW_UI_WIDTH, fullHeight);
        textField.setMinimumSize(size);
        textField.setMaximumSize(size);
        textField.setPreferredSize(size);

        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                StringView.this.commitEdit();
                // After the commit on Enter, focus moves to the parent, which takes it off the
                // field.
                textField.getParent().requestFocus();
            }
        });
        textField.addFocusListener(new ClickAwayFocusListener(textField, new Runnable() {
            public void run() {
                StringView.this.commitEdit();
            }
        }));
        textField.addContextMenu(new GlassPaneTextContextMenu());
        textField.setName(propertyName);

        return textField;
    }

    @Override
    public void updateUI(final Object value) {
        if (value instanceof String) {
            fTextField.setText((String) value);
        } else {
            // DefaultValue: the property is blank.
            fTextField.setText(EMPTY_VALUE);
        }
    }

    @Override
    public void commitEdit() {
        final Property property = getProperty();
        final String text = fTextField.getText();
        // An empty field unsets the property unless empty strings are values and the property is
        // not at its default. For example, with fIsEmptyStringAValue true and the property holding
        // "x", clearing the field goes on to the constraint check and can store "". An empty field
        // on a property already at its default stays unset.
        if (text.isEmpty() && (!fIsEmptyStringAValue || property.isDefaultValue())) {
            property.unsetValue();
        } else if (property.getPropertyInfo().getConstraint().checkConstraint(text)) {
            property.setValue(text);
        } else {
            // Rejected text is discarded and the field shows the property's current value again.
            updateUI(property.getValue());
        }
    }

}

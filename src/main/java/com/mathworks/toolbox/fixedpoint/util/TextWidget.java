/*
 * Wraps one text field and passes its component, text and visibility to panels. By default the
 * field is a validating field that accepts any text but reports a warning when blank. getText
 * trims the input and turns an empty field into "[]", so every visible field still supplies a
 * value to the generated code.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.ValidatableTextField;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;

/**
 * A wrapper around a ValidatableTextField or a plain MJTextField.
 */
public class TextWidget implements ComponentBuilder {
    private final MJTextField fTextField;

    public TextWidget(final String pText, final String pName) {
        // Validated by default.
        this(pText, pName, true);
    }

    public TextWidget(final String pText, final String pName, final boolean pValidated) {
        // Use voodoo to pacify the compiler
        fTextField = pValidated ? (MJTextField)(Object)new ValidatableTextField(WARN_ON_EMPTY) : new MJTextField();
        fTextField.setName(pName);
        fTextField.setText(pText);
    }

    public JComponent getComponent() {
        return fTextField;
    }

    public String getText() {
        final String s = fTextField.getText().trim();
        // Example: " 16 " gives "16", and "   " gives "[]".
        return (s.length() == 0 ? "[]" : s);
    }

    /**
     * Always validates, but at warning level rather than error level, for empty fields.
     */
    private static final Validatable WARN_ON_EMPTY = new Validatable() {
        public Validity validateText(final String text) {
            // Any non-blank text is accepted.
            return Validity.VALID;
        }

        public Validity getValidityWhenBlank() {
            // Blank text is flagged as a warning instead of being rejected.
            return Validity.WARNING;
        }
    };

    public void setVisible(final boolean visible) {
        fTextField.setVisible(visible);
    }

    public boolean isVisible() {
        return fTextField.isVisible();
    }
}

/*
 * Stand-in for the host's input validation: a text field that judges its text as it changes and
 * marks a warning in yellow and an invalid text in red.
 */
package com.mathworks.mwswing.validation;

import com.mathworks.mwswing.MJTextField;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ValidatableTextField extends MJTextField {
    private final Validatable fValidatable;

    public ValidatableTextField(Validatable validatable) {
        fValidatable = validatable;
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                revalidateText();
            }

            public void removeUpdate(DocumentEvent e) {
                revalidateText();
            }

            public void changedUpdate(DocumentEvent e) {
                revalidateText();
            }
        });
        revalidateText();
    }

    public Validity getValidity() {
        final String text = getText();
        return text.trim().isEmpty() ? fValidatable.getValidityWhenBlank() : fValidatable.validateText(text);
    }

    private void revalidateText() {
        switch (getValidity()) {
            case WARNING:
                setBackground(new Color(255, 255, 204));
                break;
            case INVALID:
                setBackground(new Color(255, 204, 204));
                break;
            default:
                setBackground(Color.WHITE);
        }
    }
}

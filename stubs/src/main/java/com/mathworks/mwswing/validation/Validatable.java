/*
 * Stand-in for the host's input validation: judges the text of a field.
 */
package com.mathworks.mwswing.validation;

public interface Validatable {
    Validity validateText(String text);

    Validity getValidityWhenBlank();
}

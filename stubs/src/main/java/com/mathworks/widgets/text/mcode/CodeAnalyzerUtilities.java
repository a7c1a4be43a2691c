/*
 * Stand-in for the host editor's adjustments of code analyzer messages to the code they are
 * about; the analyzer stand-in reports nothing, so there is nothing to adjust.
 */
package com.mathworks.widgets.text.mcode;

import java.util.List;

import javax.swing.text.BadLocationException;

public final class CodeAnalyzerUtilities {
    private CodeAnalyzerUtilities() {
    }

    public static void modifyMessages(String code, List<MLint.Message> messages) throws BadLocationException {
    }
}

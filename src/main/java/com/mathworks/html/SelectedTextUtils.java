/*
 * Tidies selected text and gets it for an action. It reads a Swing text field right away or asks
 * the HTML component, which answers later, and in both cases the answer goes to the listener.
 */
package com.mathworks.html;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * Gets the text a user selected, from a text field when the event comes from one and from the
 * page otherwise.
 */
public final class SelectedTextUtils {
    private SelectedTextUtils() {
    }

    /** Non-breaking spaces become spaces and line ends become "\n"; null becomes "". */
    public static String correctSelectedTextWhitespace(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" must be replaced before a lone "\r", or each Windows line end would become
        // "\n\n".
        return text.replace('\u00A0', ' ').replace("\r\n", "\n").replace('\r', '\n');
    }

    public static void getSelectedTextForEvent(ActionEvent event, HtmlComponent htmlComponent,
                                               HtmlDataListener<String> listener) {
        if (event != null && event.getSource() instanceof JTextComponent) {
            final String selected = ((JTextComponent) event.getSource()).getSelectedText();
            // A text field with no selection reports "" instead of null, which matches what
            // correctSelectedTextWhitespace does with null.
            listener.dataRetrieved(selected == null ? "" : selected);
        } else {
            htmlComponent.getSelectedText(listener);
        }
    }
}

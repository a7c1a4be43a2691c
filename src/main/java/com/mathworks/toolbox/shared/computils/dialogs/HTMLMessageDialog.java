/*
 * Builds a JOptionPane with the message wrapped in html tags and the map's keys as buttons. It
 * shows the pane in a modal dialog and maps the clicked label back to its value.
 */
package com.mathworks.toolbox.shared.computils.dialogs;

import java.awt.Component;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A modal message dialog whose message may be HTML, with one button per choice. show() returns
 * the value of the chosen button, or null when the dialog is closed without a choice.
 */
public class HTMLMessageDialog<T> {
    public enum Type {
        ERROR(JOptionPane.ERROR_MESSAGE);

        private final int messageType;

        Type(int messageType) {
            this.messageType = messageType;
        }
    }

    private final JOptionPane pane;
    private final JDialog dialog;
    private final Map<String, T> choices;

    /**
     * @param defaultChoice the label of the button that has the focus, or null for the first
     */
    public HTMLMessageDialog(String title, String message, Type type, Map<String, T> choices, String defaultChoice,
                             Component parent) {
        this.choices = choices;
        // The buttons follow the map's key order. With a null default the map must not be empty,
        // since labels[0] is read.
        final Object[] labels = choices.keySet().toArray();
        pane = new JOptionPane("<html>" + message + "</html>", type.messageType, JOptionPane.DEFAULT_OPTION, null,
                labels, defaultChoice != null ? defaultChoice : labels[0]);
        dialog = pane.createDialog(parent, title);
    }

    public void setName(String name) {
        dialog.setName(name);
    }

    public T show() {
        // Blocks until the modal dialog closes.
        dialog.setVisible(true);
        dialog.dispose();
        // getValue holds the clicked label, or a value that is not a key when the dialog was
        // closed some other way; the map lookup turns that into null.
        return choices.get(pane.getValue());
    }
}

/*
 * Stand-in for the host's widgets: a confirmation dialog that the user may choose not to see
 * again; that choice is kept as the boolean preference of the dialog's key (false: not shown, the
 * given answer is returned at once).
 */
package com.mathworks.widgets;

import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class Dialogs {
    private Dialogs() {
    }

    /**
     * @param answerWhenNotShown the answer returned when the user chose not to see the dialog again
     * @param rememberOnlyThatAnswer whether "do not show again" is kept only when the user gives
     *        answerWhenNotShown (else for any answer)
     */
    public static int showOptionalConfirmDialog(Component parent, Object message, String title, int optionType, int messageType,
                                                String preferenceKey, int answerWhenNotShown, boolean rememberOnlyThatAnswer) {
        if (!Prefs.getBooleanPref(preferenceKey, true)) {
            return answerWhenNotShown;
        }
        final JCheckBox doNotShow = new JCheckBox("Do not show this message again");
        doNotShow.setName("DoNotShowAgainCheckBox");
        final JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(message instanceof Component ? (Component) message : new JLabel(String.valueOf(message)), BorderLayout.CENTER);
        panel.add(doNotShow, BorderLayout.SOUTH);
        final int answer = JOptionPane.showConfirmDialog(parent, panel, title, optionType, messageType);
        if (doNotShow.isSelected() && (!rememberOnlyThatAnswer || answer == answerWhenNotShown)) {
            Prefs.setBooleanPref(preferenceKey, false);
        }
        return answer;
    }
}

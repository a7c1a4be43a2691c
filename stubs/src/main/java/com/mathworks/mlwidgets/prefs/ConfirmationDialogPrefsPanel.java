/*
 * Stand-in for the host's preferences: the panel of confirmation dialogs that the user may turn
 * on or off, each by its preference key.
 */
package com.mathworks.mlwidgets.prefs;

public final class ConfirmationDialogPrefsPanel {
    private ConfirmationDialogPrefsPanel() {
    }

    /** A confirmation dialog: its label, preference key, group, and whether it is on by default. */
    public static final class DialogItem {
        private final String label;
        private final String preferenceKey;
        private final String group;
        private final boolean onByDefault;

        public DialogItem(String label, String preferenceKey, String group, boolean onByDefault) {
            this.label = label;
            this.preferenceKey = preferenceKey;
            this.group = group;
            this.onByDefault = onByDefault;
        }
    }
}

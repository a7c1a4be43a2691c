/*
 * Stand-in for the host's Swing extensions: the Help button of dialogs.
 */
package com.mathworks.mwswing;

public class MJHelpButton extends MJButton {
    public MJHelpButton() {
        super(MJUtilities.intlString("labelHelp"));
    }
}

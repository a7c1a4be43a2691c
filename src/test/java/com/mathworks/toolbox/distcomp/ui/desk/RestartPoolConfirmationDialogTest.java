/*
 * Checks when RestartPoolConfirmationDialog lets the default profile change without asking. It
 * allows the change with no pool, or with a pool started with false flags, when the profile
 * differs. It refuses when the profile stays the same, and allows the change with a restartable
 * pool once the confirmation preference is off. It then shows a message dialog with a link and
 * clicks that link, checking that the engine is told to open its address with web.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.NamedComponents;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.ui.EngineOutput;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class RestartPoolConfirmationDialogTest {
    @Test
    public void theUserIsAskedOnlyWhenARunningPoolWouldRestart() throws Exception {
        // Keeping the same profile gives false, while a different profile with no pool gives true.
        assertFalse(RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, SessionInfo.NULL_SESSION_INFO, "local", "local"));
        assertTrue(RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, SessionInfo.NULL_SESSION_INFO, "local", "HeadNode"));
        // A pool started with both flags false needs no restart, so the change is allowed without
        // a dialog.
        final SessionInfo noRestart = SessionFactory.notifySessionStarting(SessionInfo.NULL_SESSION_INFO, "local", "local", 30, false, false);
        assertTrue(RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, noRestart, "local", "HeadNode"));
        // The user chose not to see the dialog again and to go on.
        Prefs.setBooleanPref(ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(), false);
        final SessionInfo restart = SessionFactory.notifySessionStarting(SessionInfo.NULL_SESSION_INFO, "local", "local", 30, true, true);
        final boolean[] ok = new boolean[1];
        // With the preference switched off, the check returns true for a restartable pool without
        // asking. It runs on the event thread because it may involve a dialog.
        SwingUtilities.invokeAndWait(() -> ok[0] = RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, restart, "local", "HeadNode"));
        assertTrue(ok[0]);
        // The preference is switched back on so later tests see the dialog again.
        Prefs.setBooleanPref(ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(), true);

        // A message's link, clicked where the dialog shows it, is opened with web.
        try (EngineOutput engine = new EngineOutput()) {
            MessageDialogs.showMessageDialogWithLinks(null, "Cluster", "See <a href=\"https://localhost/doc\">the help</a>.", 300);
            // The pause gives the dialog time to appear before the open windows are searched.
            Thread.sleep(1000);
            JEditorPane link = null;
            // The loop keeps the "OptionPane.label" pane of the last window that is showing.
            for (Window window : Window.getWindows()) {
                link = window.isShowing() ? (JEditorPane) NamedComponents.named(window, "OptionPane.label") : link;
            }
            final JEditorPane pane = link;
            // The point one character into "the help" lies inside the link's text. The click below
            // lands one pixel under the top of that character.
            final Rectangle at = pane.modelToView2D(pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("the help") + 1).getBounds();
            SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, at.x, at.y + 1, 1, false, MouseEvent.BUTTON1)));
            assertTrue(engine.await("web[https://localhost/doc]"));
        }
    }
}

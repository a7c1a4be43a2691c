package com.mathworks.toolbox.distcomp.ui.desk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;

import org.junit.Test;

public class RestartPoolConfirmationDialogTest {
    @Test
    public void theUserIsAskedOnlyWhenARunningPoolWouldRestart() throws Exception {
        assertFalse(RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, SessionInfo.NULL_SESSION_INFO, "local", "local"));
        assertTrue(RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, SessionInfo.NULL_SESSION_INFO, "local", "HeadNode"));
        final SessionInfo noRestart = SessionFactory.notifySessionStarting(SessionInfo.NULL_SESSION_INFO, "local", "local", 30, false, false);
        assertTrue(RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, noRestart, "local", "HeadNode"));
        // The user chose not to see the dialog again and to go on.
        Prefs.setBooleanPref(ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(), false);
        final SessionInfo restart = SessionFactory.notifySessionStarting(SessionInfo.NULL_SESSION_INFO, "local", "local", 30, true, true);
        final boolean[] ok = new boolean[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> ok[0] = RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(null, restart, "local", "HeadNode"));
        assertTrue(ok[0]);
        Prefs.setBooleanPref(ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(), true);
    }
}

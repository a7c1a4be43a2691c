/*
 * Adds the parallel status indicator to a panel, then drives the pool through about-to-start,
 * starting and failed-to-start notifications from SessionFactory. After each step it checks the
 * icon and tooltip the indicator shows, read on the event thread.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import static org.junit.Assert.assertEquals;

import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.ui.MatlabPoolIndicator;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ParallelStatusIndicatorTest {
    /**
     * The icon and tooltip are joined by one space into a single string, so one assertion checks
     * both.
     */
    private static String shown(ParallelStatusIndicator indicator) throws Exception {
        final String[] shown = new String[1];
        // The indicator updates on the event thread.
        SwingUtilities.invokeAndWait(() -> shown[0] = indicator.getParallelIcon() + " " + indicator.getToolTipText());
        return shown[0];
    }

    @Test
    public void theIndicatorFollowsThePoolAsItStartsAndFails() throws Exception {
        final JPanel statusBar = new JPanel();
        // addStatus puts the indicator as the panel's first component, where the cast on the next
        // line expects it.
        SwingUtilities.invokeAndWait(() -> MatlabPoolIndicator.addStatus(statusBar));
        final ParallelStatusIndicator indicator = (ParallelStatusIndicator) statusBar.getComponent(0);
        assertEquals(ParallelIcon.POOL_CLOSED + " No parallel pool running. Click to start a parallel pool.", shown(indicator));
        // The session given back by notifySessionAboutToStart is passed to notifySessionStarting,
        // whose result is the session that later fails.
        final SessionInfo starting = SessionFactory.notifySessionStarting(
            SessionFactory.notifySessionAboutToStart(SessionInfo.NULL_SESSION_INFO, "local", "local"), "local", "local", 30, true, true);
        assertEquals(ParallelIcon.POOL_ANIMATING + " Starting a parallel pool on the cluster of the profile 'local'...", shown(indicator));
        // The failure reason "no workers" is appended to the tooltip and the icon switches to the
        // errored one.
        SessionFactory.notifySessionFailedToStart(starting, "no workers");
        assertEquals(ParallelIcon.POOL_ERRORED + " The parallel pool failed to start: no workers", shown(indicator));
    }
}

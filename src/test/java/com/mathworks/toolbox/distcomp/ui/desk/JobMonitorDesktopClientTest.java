/*
 * Opens the job monitor on the event thread. It then waits for the engine call that asks for the
 * jobs of the default profile, and for that call's failure. Finally it checks that the monitor's
 * update ended: the last-update label is filled, the table is empty, and the client is showing on
 * the desktop.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.NamedComponents;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.distcomp.ui.EngineOutput;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JobMonitorDesktopClientTest {
    @Test
    public void theJobMonitorAsksTheEngineForTheJobsOfTheDefaultProfileWhenItOpens() throws Exception {
        try (EngineOutput engine = new EngineOutput()) {
            // showUI runs on the event thread, and invokeAndWait keeps the test from going on
            // until it has returned.
            SwingUtilities.invokeAndWait(JobMonitorDesktopClient::showUI);
            // The engine call appears as "function[arguments]": here the action update, the flag
            // true and the default profile's name.
            assertTrue(engine.await("parallel.internal.ui.jobMonitorHelper[update, true, "
                                    + ProfileDesktopMenuProvider.getDefaultProfileName() + "]"));
            // The engine has no such function: the update ends, as the monitor shows.
            assertTrue(engine.await("error: Undefined function 'parallel.internal.ui.jobMonitorHelper'"));
        }
        final JLabel[] update = new JLabel[1];
        // The label is looked up and read on the event thread each time, for up to about five
        // seconds, until its text starts with "Last updated".
        for (int i = 0; i < 50; i++) {
            SwingUtilities.invokeAndWait(() -> update[0] = (JLabel) NamedComponents.named(
                JobMonitorDesktopClient.getInstance(), "UpdatePanel.LastUpdateLabel"));
            if (update[0].getText().startsWith("Last updated")) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue(update[0].getText(), update[0].getText().startsWith("Last updated"));
        // Because the update call failed, no jobs were added, so the table has no rows.
        assertEquals(0, JobMonitorDesktopClient.getInstance().getJobMonitorUI().getTablePanel().getRowCount());
        assertTrue(MatlabDesktopServices.getDesktop().isClientShowing(JobMonitorDesktopClient.getInstance()));
    }
}

/*
 * Tests a notifier that runs a busy script or an idle script through a ScriptNotificationSender as
 * a job supplier switches between true and false. The clock is set by hand, so the rate limit can
 * be stepped through exactly. The tests check which sends got through, count the retries of a
 * failing script, and check that a missing script is refused when the sender is built.
 */
package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

import static org.junit.Assert.assertEquals;

import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The activity-scripts job: the busy and idle scripts run as jobs come and go, no more often
 * than the interval allows.
 */
public class MJSActivityNotifierTest {

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Writes body under a /bin/sh first line with a trailing newline, marks the file executable
     * and returns it for the sender.
     */
    private File script(final String name, final String body) throws Exception {
        final File file = fFolder.newFile(name);
        Files.write(file.toPath(), ("#!/bin/sh\n" + body + "\n").getBytes(StandardCharsets.UTF_8));
        file.setExecutable(true);
        return file;
    }

    @Test(timeout = 30000)
    public void runsTheScriptsAsJobsComeAndGoWithinTheInterval() throws Exception {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final AtomicBoolean jobs = new AtomicBoolean();
        final AtomicLong now = new AtomicLong();
        // The notifier reads time only through this clock, so each now.set below moves time
        // without any waiting.
        final TimeProvider clock = now::get;
        final MJSActivityNotifier notifier = new MJSActivityNotifier(jobs::get,
                new ScriptNotificationSender(script("busy", "echo busy"), script("idle", "echo idle"), output), 1000, clock);
        jobs.set(true);
        notifier.run();                       // busy after idle: sent at once
        now.set(500);
        notifier.run();                       // busy again within the interval: skipped
        jobs.set(false);
        notifier.run();                       // idle within the interval: skipped
        // The last send was at 0, so 1600 is past the 1000 interval and the pending idle state
        // goes out.
        now.set(1600);
        notifier.run();                       // idle after the interval: sent
        // jobs still reads false here, so this busy line comes from the listener's update and not
        // from the supplier.
        new PendingJobModificationListener(notifier).update();  // a modified job: busy after idle, sent
        assertEquals("busy\nidle\nbusy\n", output.toString("UTF-8"));
    }

    @Test(timeout = 30000)
    public void aFailedBusyScriptIsRetriedAtTheNextRequest() throws Exception {
        final File count = fFolder.newFile("count");
        final MJSActivityNotifier notifier = new MJSActivityNotifier(() -> true,
                new ScriptNotificationSender(script("busy", "echo x >> " + count + "; exit 1"), script("idle", "true")), 60000, () -> 0L);
        notifier.run();
        notifier.run();
        // Each run appends one line to count, so two lines show that both attempts ran.
        assertEquals(2, Files.readAllLines(count.toPath()).size());
    }

    @Test(expected = IllegalStateException.class)
    public void aMissingScriptIsRefusedAtOnce() throws Exception {
        new ScriptNotificationSender(script("busy", "true"), new File(fFolder.getRoot(), "none"));
    }
}

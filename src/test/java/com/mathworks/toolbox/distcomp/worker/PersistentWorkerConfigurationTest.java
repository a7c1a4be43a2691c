/*
 * Tests the worker's configuration, its lifecycle tracking and the orders in which workers are
 * taken. Each configuration test copies the worker.config resource into a temporary folder, points
 * its persistence directory there, applies one text replacement, and then reads it through the
 * Jini ConfigurationProvider into a PersistentWorkerConfiguration. A second read in the same
 * directory must return the first read's values, including a log level set after that read, even
 * when the file has changed. The tracker test records each reported event as a type and an event
 * name. The sort test checks both WorkerSortStrategy orders on six workers spread over differently
 * cased host names.
 */
package com.mathworks.toolbox.distcomp.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleEventType;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleReporter;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleTracker;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LoggingLifecycleReporter;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.TaskTrackable;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.Trackable;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.WorkerTrackable;
import com.mathworks.toolbox.distcomp.workunit.WorkerSortStrategy;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The worker-config job: a worker's configuration from its Jini configuration file and then
 * from its snapshot; the lifecycle tracker's rules; the orders in which workers are taken.
 */
public class PersistentWorkerConfigurationTest {

    /**
     * TemporaryFolder gives each test a fresh root, so a snapshot made in one test never reaches
     * another.
     */
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Always uses the subdirectory persist, so two reads in one test share the same snapshot.
     */
    private File config(final String from, final String to) throws Exception {
        return config("persist", from, to);
    }

    /**
     * The persistence path in the resource is replaced by a subdirectory of the temporary folder,
     * and then from is replaced by to. An empty from, as in config("", ""), leaves the text
     * unchanged.
     */
    private File config(final String directory, final String from, final String to) throws Exception {
        final String text;
        try (InputStream in = getClass().getResourceAsStream("worker.config")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Every call writes the same file name and overwrites the earlier text, so only the
        // directory and the replacement differ between reads.
        final File file = new File(fFolder.getRoot(), "worker.config");
        Files.write(file.toPath(), text.replace("${java.io.tmpdir}/mjs-worker1", fFolder.getRoot() + "/" + directory)
                .replace(from, to).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static PersistentWorkerConfiguration read(final File file) throws Exception {
        return new PersistentWorkerConfiguration(ConfigurationProvider.getInstance(new String[] {file.getPath()}),
                "com.mathworks.toolbox.distcomp.worker");
    }

    @Test
    public void theFirstReadIsKeptAndRecoveredFromTheSnapshot() throws Exception {
        final PersistentWorkerConfiguration first = read(config("", ""));
        assertEquals("jm1", first.getJobManagerName());
        assertEquals(10000, first.getLookupServiceQueryIntervalMillis());
        assertEquals("/opt/matlab/bin/worker", first.getMatlabExecutable("R2015b"));
        // The worker directory lies under the redirected persistence folder, for example
        // <root>/persist/matlab/work.
        assertEquals(new File(fFolder.getRoot(), "persist/matlab/work"), first.getWorkerDir());
        // Set after the first read, so the second read shows that later changes are kept as well.
        first.setLogLevel(4);
        // The file now names jm2, yet jm1 comes back, so the values come from the snapshot in
        // persist rather than from the file.
        final PersistentWorkerConfiguration again = read(config("\"jm1\"", "\"jm2\""));
        assertEquals("jm1", again.getJobManagerName());
        assertEquals(4, again.getLogLevel());
        assertEquals("/opt/matlab15a/bin/worker", again.getMatlabExecutable("R2015a"));
    }

    @Test
    public void wrongEntriesAreRefused() throws Exception {
        try {
            read(config("", "")).getMatlabExecutable("R2010a");
            fail();
        } catch (final IllegalArgumentException e) {
            assertEquals("MATLAB release 'R2010a' is not supported by this worker.", e.getMessage());
        }
        try {
            // Each faulty file gets its own directory, other or third, so no snapshot left by an
            // earlier read can take the place of the faulty text.
            read(config("other", "sessiontracking.LoggingLifecycleReporter", "sessiontracking.NoSuchReporter"));
            fail();
        } catch (final ConfigurationException e) {
            // The cast requires the caught ConfigurationException to also be an
            // I18nMatlabIdentifiedException, otherwise a ClassCastException fails the test.
            assertEquals("parallel:cluster:mjs:InvalidWorkerConfig", ((I18nMatlabIdentifiedException) e).getMessageID());
        }
        try {
            // Dropping the "current=" prefix leaves an executable entry that lacks the required
            // form.
            read(config("third", "current=/opt", "/opt"));
            fail();
        } catch (final IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("matlabExecutable must be of the form"));
        }
    }

    @Test
    public void theTrackerReportsTheLifecycleInOrderAndRefusesATaskWithoutAWorker() {
        final List<String> events = new ArrayList<>();
        final LifecycleTracker tracker = new LifecycleTracker(new LifecycleReporter() {
            @Override
            public void reportLifecycleEvent(final Trackable worker, final LifecycleEventType eventType) {
                events.add(worker.getType() + "_" + eventType);
            }

            @Override
            public void reportLifecycleEvent(final Trackable worker, final Trackable task, final LifecycleEventType eventType) {
                events.add(task.getType() + "_" + eventType);
            }
        }, 3600, 3600);
        final TaskTrackable task = new TaskTrackable(UUID.randomUUID());
        // No worker has started yet, so the tracker must refuse the task with
        // IllegalStateException.
        try {
            tracker.taskStarted(task);
            fail();
        } catch (final IllegalStateException e) {
            assertEquals("logWorkerStarted has not been called.", e.getMessage());
        }
        final WorkerTrackable worker = new WorkerTrackable(UUID.randomUUID());
        tracker.workerStarted(worker);
        tracker.taskStarted(task);
        tracker.taskStopped(task);
        tracker.workerStopped(worker);
        // The worker-only overload records WORKER_ events and the task overload records TASK_
        // ones, so the list shows both the order of events and which overload reported each.
        assertEquals(Arrays.asList("WORKER_STARTED", "TASK_STARTED", "TASK_STOPPED", "WORKER_STOPPED"), events);
        // Only checks that the logging reporter accepts a null event type without throwing.
        new LoggingLifecycleReporter().reportLifecycleEvent(worker, task, null);
    }

    /**
     * The sort strategies read only name and host, and toString returns the name, so
     * Arrays.toString prints, for example, [W2, w3, ...].
     */
    private static Worker worker(final String name, final String host) {
        return new Worker() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getHostName() {
                return host;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Test
    public void workersAreTakenByHostOrFromTheFewestMachines() {
        final Worker[] workers = {worker("w1", "hostB"), worker("W2", "hosta"), worker("w3", "hostA"), worker("w4", "hostC"),
                                  worker("w5", "hostC"), worker("w6", "hostC")};
        // hosta and hostA both come before hostB, and with case-sensitive order "hosta" would sort
        // after "hostC", so hosts are compared without regard to case.
        WorkerSortStrategy.BY_HOSTNAME.sort(workers);
        assertEquals("[W2, w3, w1, w4, w5, w6]", Arrays.toString(workers));
        // Applied to the host-sorted array, this order puts hostC's three workers first, ahead of
        // the hosts that have fewer workers each.
        WorkerSortStrategy.FEWEST_MACHINES.sort(workers);
        assertEquals("[w4, w5, w6, W2, w3, w1]", Arrays.toString(workers));
    }
}

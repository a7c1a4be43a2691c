/*
 * Covers small utilities around path notifications and client work. PathNotificationGateway keeps
 * a static listener list and forwards addpath, rmpath, cd and clear calls to each listener,
 * carrying on past a listener that throws. CancelWatchdog calls rerunOrCancel once its timeout
 * passes unless ok is called first. Ping checks host names, and MatlabRefStore keeps the
 * references set by its first initialisation. The gateway's listener list is global, so listeners
 * are removed in finally blocks to keep them out of other tests.
 */
package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.mjs.client.ProxiedClientWorkUnitAccess;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import org.junit.Test;

public class PathNotificationGatewayTest {

    /**
     * Logs each call as one string, so the whole sequence can be compared with a single list.
     */
    private static class Recorder implements PathNotificationGateway.Listener {
        final List<String> fCalls = new ArrayList<>();

        @Override
        public void addpath(final String[] paths, final String where) {
            fCalls.add("addpath " + Arrays.toString(paths) + " " + where);
        }

        @Override
        public void rmpath(final String[] paths) {
            fCalls.add("rmpath " + Arrays.toString(paths));
        }

        @Override
        public void cd(final String path) {
            fCalls.add("cd " + path);
        }

        @Override
        public void clear(final String[] paths) {
            fCalls.add("clear " + Arrays.toString(paths));
        }
    }

    @Test
    public void listenersHearPathChangesEvenWhenAnEarlierListenerFails() {
        // This listener's cd throws. It is registered first, so the recorder after it must still
        // hear cd.
        final PathNotificationGateway.Listener failing = new Recorder() {
            @Override
            public void cd(final String path) {
                throw new IllegalStateException("listener failure");
            }
        };
        final Recorder recorder = new Recorder();
        PathNotificationGateway.addListener(failing);
        PathNotificationGateway.addListener(recorder);
        try {
            // The single-path forms reach listeners as one-element arrays, as the expected
            // "[/work/a]" shows.
            PathNotificationGateway.addpath("/work/a", "-begin");
            PathNotificationGateway.addpath(new String[] {"/work/b", "/work/c"}, "-end");
            PathNotificationGateway.cd("/work");
            PathNotificationGateway.rmpath("/work/a");
            PathNotificationGateway.rmpath(new String[] {"/work/b"});
            PathNotificationGateway.clear("x");
        } finally {
            PathNotificationGateway.removeListener(failing);
            PathNotificationGateway.removeListener(recorder);
        }
        // This call comes after both listeners are removed, so the recorder must not log it.
        PathNotificationGateway.cd("/elsewhere");
        assertEquals(Arrays.asList("addpath [/work/a] -begin", "addpath [/work/b, /work/c] -end", "cd /work",
                                   "rmpath [/work/a]", "rmpath [/work/b]", "clear [x]"), recorder.fCalls);
    }

    /**
     * Queues the messages of every rerunOrCancel call, so the test thread can wait for them with a
     * timeout.
     */
    private static final class CancelRecorder implements ProxiedClientWorkUnitAccess {
        final LinkedBlockingQueue<String[]> fMessages = new LinkedBlockingQueue<>();

        @Override
        public void rerunOrCancel(final Uuid[] workIds, final String[] messages) {
            fMessages.add(messages);
        }
    }

    @Test
    public void aWatchdogCancelsTheWorkAfterItsTimeoutUnlessToldOk() throws Exception {
        final Uuid[] work = {UuidFactory.generate(), UuidFactory.generate()};
        final CancelRecorder timedOut = new CancelRecorder();
        // The watchdog starts itself on construction. It cancels both work IDs, each with the same
        // message, so two copies arrive.
        new CancelWatchdog(timedOut, work, "worker lost", 1);
        assertArrayEquals(new String[] {"worker lost", "worker lost"}, timedOut.fMessages.poll(10, TimeUnit.SECONDS));

        final CancelRecorder cleared = new CancelRecorder();
        // Calling ok before the timeout stops the cancel, and nothing arrives within two seconds.
        new CancelWatchdog(cleared, work, "worker lost", 1).ok();
        assertEquals(null, cleared.fMessages.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void pingAcceptsThisMachineAndRejectsAnUnknownName() throws Exception {
        Ping.checkIfHostIsPingable("localhost");
        try {
            // An unresolvable name must raise UnknownHostException. Reaching the next line means
            // it did not, and the test fails.
            Ping.checkIfHostIsResolvable("no-such-host.invalid");
            assertTrue("The name should not resolve", false);
        } catch (final UnknownHostException expected) {
            // .invalid names never resolve.
        }
    }

    @Test
    public void theRuntimeReferencesAreStoredOnceFromTheMainThread() {
        MatlabRefStore.initMatlabRef();
        final Object mcr = MatlabRefStore.getMatlabRef();
        final Object mvm = MatlabRefStore.getMVMRef();
        // A second initialisation keeps the references stored by the first, so both remain the
        // same objects.
        MatlabRefStore.initMatlabRef();
        assertSame(mcr, MatlabRefStore.getMatlabRef());
        assertSame(mvm, MatlabRefStore.getMVMRef());
        assertTrue(mvm != null);
    }
}

/*
 * Tests the timer task and its callbacks against the engine. The first test runs a fixed-rate
 * timer, counts its ticks in the captured standard output, and checks that its stop function runs
 * last. The second checks the validation that each setter and start perform, before and during a
 * run. The third checks MWCallback's busy modes when requests pile up behind a blocked engine
 * thread. Completion is detected by polling isRunning, and work on the engine thread is ordered
 * with MatlabWorker and two latches.
 */
package com.mathworks.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.types.MLArrayRef;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimerTaskTest {

    private static void waitUntilStopped(TimerTask timer) throws Exception {
        // isRunning returns 1 while the timer runs. The loop polls every 10 ms for at most 20
        // seconds. The trailing 200 ms gives the stop function time to print after the flag drops.
        final long end = System.currentTimeMillis() + 20000;
        while (timer.isRunning() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
    }

    @Test
    public void aFixedRateTimerRunsItsTasksAndThenItsStopFcn() throws Exception {
        final PrintStream out = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Standard output is captured so the printed callback text can be counted. It is restored
        // in the finally block even if start throws.
        System.setOut(new PrintStream(bytes, true));
        final TimerTask timer = new TimerTask();
        try {
            timer.setTimerFcn(new MLArrayRef("disp('tick')"));
            timer.setStopFcn(new MLArrayRef("disp('stopped')"));
            timer.setRate(0.05);
            timer.setMode(TimerTask.MODE_FIXEDRATE);
            // With three repeats the timer must stop by itself, which is what waitUntilStopped
            // waits for.
            timer.setTaskRepeat(3);
            timer.start();
            waitUntilStopped(timer);
        } finally {
            System.setOut(out);
        }
        assertEquals(3.0, timer.getTasksExecuted(), 0);
        assertEquals(0, timer.isRunning());
        final String log = bytes.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
        // exactly the number of occurrences, 3 here.
        assertEquals(3, log.split("disp\\('tick'\\)", -1).length - 1);
        // The stop text must come after the last tick.
        assertTrue(log, log.indexOf("disp('stopped')") > log.lastIndexOf("disp('tick')"));
        assertTrue(timer.getAverageRate() > 0);
    }

    @Test
    public void propertiesAreCheckedBeforeTheyAreSet() throws Throwable {
        final TimerTask timer = new TimerTask();
        // 0.0004 is below the allowed minimum, 0.5 tasks is below one, and starting without a
        // timer function is refused. Each is checked by its exact message.
        expect(TimerTaskException.ERROR_RATE_TOO_SMALL, () -> timer.setRate(0.0004));
        expect("TasksToExecute" + TimerTaskException.ERROR_PROPERTY_LESSTHANONE, () -> timer.setTaskRepeat(0.5));
        expect(TimerTaskException.ERROR_START_NOTIMERFCN, timer::start);
        // Infinity is accepted as a repeat count and read back unchanged.
        timer.setTaskRepeat(Double.POSITIVE_INFINITY);
        assertEquals(Double.POSITIVE_INFINITY, timer.getTaskRepeat(), 0);
        timer.setTimerFcn(new MLArrayRef("x = 1;"));
        timer.setRate(10);
        timer.setMode(TimerTask.MODE_FIXEDSPACING);
        timer.start();
        // While the timer runs, a new period, a second start and an empty timer function are all
        // refused.
        expect("Period cannot be set while timer is running.", () -> timer.setRate(1));
        expect(TimerTaskException.ERROR_START_ALREADYRUNNING, timer::start);
        expect(TimerTaskException.ERROR_RUNNING_NOTIMERFCN, () -> timer.setTimerFcn(new MLArrayRef("")));
        timer.stop();
        timer.dispose();
        // After dispose, even reading the name throws.
        expect(TimerTaskException.ERROR_INVALID_PROPERTY_ACCESS, timer::getName);
    }

    @Test
    public void aRunAskedForWhileOneIsPendingIsDroppedOrReportedByTheBusyMode() throws Exception {
        final List<Integer> events = new ArrayList<>();
        // The listener appends each event's ID. The assertions below read the list under its lock.
        final MWCallback callback = new MWCallback("TimerFcn", e -> events.add(e.getID()), MatlabMCRFactory.getForCurrentMCR());
        callback.setCallbackFcn(new MLArrayRef("x = 1;"));
        callback.setEnabled(true);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // Keeps the engine thread busy so that the first run stays pending
        new MatlabWorker<Object>() {
            public Object runOnMatlabThread() throws Exception {
                // Blocks the engine thread for up to 10 seconds, until release is counted down.
                release.await(10, TimeUnit.SECONDS);
                return null;
            }

            public void runOnAWTEventDispatchThread(Object result) {
            }
        }.start();
        // In busy mode 0, the first request stays pending behind the blocked thread and the second
        // is dropped. After the switch to mode 2, the third is reported as an overlap.
        callback.setOverrateAction(0);
        callback.asyncExecute(this);
        callback.asyncExecute(this);
        callback.setOverrateAction(2);
        callback.asyncExecute(this);
        synchronized (events) {
            // Neither the dropped nor the reported request starts a run, so only the first request
            // is still pending.
            assertEquals(List.of(MWCallback.CALLBACK_DROPPED, MWCallback.CALLBACK_OVERLAP), events);
        }
        // Capping the count at one makes the callback disable itself once the pending run
        // finishes, which gives the final CALLBACK_DISABLED event.
        callback.setMaxCallbacks(1);
        release.countDown();
        // This worker is queued behind the pending run, so done is counted down only after that
        // run's events are recorded.
        new MatlabWorker<Object>() {
            public Object runOnMatlabThread() {
                done.countDown();
                return null;
            }

            public void runOnAWTEventDispatchThread(Object result) {
            }
        }.start();
        done.await(10, TimeUnit.SECONDS);
        assertEquals(List.of(MWCallback.CALLBACK_DROPPED, MWCallback.CALLBACK_OVERLAP, MWCallback.CALLBACK_STARTED,
                MWCallback.CALLBACK_FINISHED, MWCallback.CALLBACK_DISABLED), events);
        // Only the one pending run counted. The dropped and overlapping requests did not.
        assertEquals(1, callback.getCallbackCount());
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when a TimerTaskException with exactly this message is thrown.
     */
    private static void expect(String message, Call call) throws Throwable {
        try {
            call.run();
            fail("no error: " + message);
        } catch (TimerTaskException e) {
            assertEquals(message, e.getMessage());
        }
    }
}

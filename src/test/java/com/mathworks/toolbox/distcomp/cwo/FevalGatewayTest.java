/*
 * Checks that FevalGateway.feval takes a serialized Object array of function name, error handler,
 * then arguments. It hands the call to the engine with a writer stack placed before the arguments
 * and the handler left out. Before each test, MatlabRefStore.initMatlabRef runs and System.out is
 * swapped for a buffer, because the resulting call text shows up on standard output. Errors go to
 * the handler, and they are recorded in a static queue because the handler that feval uses is a
 * deserialized copy, not the instance the test built.
 */
package com.mathworks.toolbox.distcomp.cwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FevalGatewayTest {

    /** Errors reported to the handler; the handler arrives as a deserialized copy. */
    private static final LinkedBlockingQueue<String> ERRORS = new LinkedBlockingQueue<>();

    /**
     * The class must be Serializable to survive serialize. Writing to a static queue lets the
     * copy's records reach the test.
     */
    private static final class RecordingHandler implements FevalErrorHandler, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public void handleError(final String message) {
            ERRORS.add(message);
        }
    }

    /**
     * The original stream is captured when each test instance is built, and is put back after each
     * test.
     */
    private final PrintStream fOut = System.out;
    private ByteArrayOutputStream fCaptured;

    @Before
    public void captureOutput() {
        MatlabRefStore.initMatlabRef();
        fCaptured = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once, so awaitOutput sees it.
        System.setOut(new PrintStream(fCaptured, true));
        // Clearing the queue keeps an error from an earlier test from showing up in this one.
        ERRORS.clear();
    }

    @After
    public void restoreOutput() {
        System.setOut(fOut);
    }

    /**
     * The whole varargs array is written as a single object, in the order the test gives.
     */
    private static byte[] serialize(final Object... params) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(params);
        }
        return bytes.toByteArray();
    }

    /**
     * Output may arrive on another thread, so this polls up to 100 times at 50 ms, about five
     * seconds, and returns at the first captured byte.
     */
    private String awaitOutput() throws InterruptedException {
        for (int i = 0; i < 100 && fCaptured.size() == 0; i++) {
            Thread.sleep(50);
        }
        return fCaptured.toString();
    }

    @Test
    public void handsTheSerializedCallToTheEngineWithTheOutputWriterFirst() throws Exception {
        // Given "distcomp_evaluate_filetask_core", the handler, "job1.mat" and 3.0, the printed
        // call is the writer stack, then 'job1.mat', then 3.0.
        FevalGateway.feval(serialize("distcomp_evaluate_filetask_core", new RecordingHandler(), "job1.mat", 3.0));
        assertEquals("distcomp_evaluate_filetask_core(<WriterStack>, 'job1.mat', 3.0)" + System.lineSeparator(), awaitOutput());
        // No error may arrive within 100 ms of a valid call.
        assertEquals(null, ERRORS.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anEvaluateFileTaskPutsItsFlagBeforeItsArguments() throws Exception {
        // The boolean flag is printed after the writer stack and before the argument array's
        // items.
        new DistcompEvaluateFileTask("evaluate_task").evaluate(true, new Object[] {"task.in"});
        assertEquals("evaluate_task(<WriterStack>, true, 'task.in')" + System.lineSeparator(), awaitOutput());
    }

    @Test
    public void anEngineErrorReachesTheErrorHandler() throws Exception {
        // An undefined name produces an engine error that arrives only through the handler, so the
        // test waits up to ten seconds for it.
        FevalGateway.feval(serialize("not a function", new RecordingHandler()));
        final String error = ERRORS.poll(10, TimeUnit.SECONDS);
        assertTrue(error, error.startsWith("Error submitting fevalRequest: Undefined function 'not a function'."));
    }

    @Test(expected = ClassCastException.class)
    public void parametersOutOfOrderFailBeforeAnythingRuns() throws Exception {
        // With the handler first, reading the first element as the function name throws
        // ClassCastException, which is the failure this test expects.
        FevalGateway.feval(serialize(new RecordingHandler(), "function"));
    }
}

/*
 * Runs the eval service behind a desktop-services facade and checks its answers. Each request goes
 * through onRequestThread, so it runs on a separate single-thread executor while the JUnit thread
 * stays in the role the class comment gives it. The tests check that the uuid is echoed, the error
 * flag, the response text and the fault codes. They also check that calling executionEval directly
 * from the JUnit thread is refused. One test changes the shared worker config before it builds the
 * service, and the last test checks that long results are truncated.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalRequestMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalResponseMessageDO;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The eval service runs on a request thread: the test thread is the MATLAB thread.
 */
public class MvmEval13bImplTest {
    /**
     * A single executor shared by the whole class runs the submitted tasks one at a time, in the
     * order they were submitted. stopRequests shuts it down once, after every test has run.
     */
    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor();

    @AfterClass
    public static void stopRequests() {
        REQUESTS.shutdown();
    }

    private static <T> T onRequestThread(Callable<T> call) throws Exception {
        // get() blocks until the call finishes. An exception thrown inside the call comes back
        // wrapped in an ExecutionException, so a failure on the request thread still fails the
        // test here.
        return REQUESTS.submit(call).get();
    }

    /**
     * Builds a new facade on each call, and the eval implementation is set before the facade is
     * returned. The tests call this inside their lambdas, so the facade is built on the request
     * thread as well as used there.
     */
    private static DesktopServicesFacadeImpl facade() {
        DesktopServicesFacadeImpl facade = new DesktopServicesFacadeImpl();
        facade.setEvalImpl(new MvmEval13bImpl(false));
        return facade;
    }

    @Test
    public void authoringEvalAnswersWhatTheEngineWrote() throws Exception {
        EvalRequestMessageDO request = new EvalRequestMessageDO();
        request.setUuid("u1");
        request.setMcode("x = 1");
        request.setTimeout(10);
        EvalResponseMessageDO response = onRequestThread(() -> facade().authoringEval(request));
        assertEquals("u1", response.getUuid());
        assertFalse(response.isError());
        // The code is expected back wrapped in eval('...'), followed by the platform line
        // separator rather than a fixed newline.
        assertEquals("eval('x = 1')" + System.lineSeparator(), response.getResponseStr());
    }

    @Test(expected = IllegalStateException.class)
    public void evalOnTheMatlabThreadIsRefused() {
        // No executor is involved here: the facade is built and called on the JUnit thread. The
        // request is empty, so the expected exception comes from the thread the call is made on.
        facade().executionEval(new EvalRequestMessageDO());
    }

    @Test
    public void fevalsAnswerOnTheirRequest() throws Exception {
        FevalRequestMessageDO feval = new FevalRequestMessageDO();
        feval.setUuid("f1");
        feval.setFilename("disp");
        feval.setArgin(new Object[] {"hi"});
        feval.setTimeoutMs(5000);
        FevalResponseMessageDO fevalResponse = onRequestThread(() -> facade().executionFeval(feval));
        assertEquals("f1", fevalResponse.getUuid());
        assertFalse(fevalResponse.isError());

        FEvalOpaqueRequestMessageDO opaque = new FEvalOpaqueRequestMessageDO();
        opaque.setUuid("o1");
        opaque.setFunction("disp");
        opaque.setArguments(new String[] {"[1,2]"});
        opaque.setTimeoutMs(5000);
        FEvalOpaqueResponseMessageDO opaqueResponse = onRequestThread(() -> facade().opaqueFeval(opaque));
        assertFalse(opaqueResponse.isError());
        // The results field is a string. The test expects the literal text "null" rather than a
        // null reference, and it expects no fault.
        assertEquals("null", opaqueResponse.getResults());
        assertNull(opaqueResponse.getFault());
    }

    @Test
    public void anOpaqueFevalWithATimeoutAboveTheLimitIsNotRun() throws Exception {
        FEvalOpaqueRequestMessageDO opaque = new FEvalOpaqueRequestMessageDO();
        opaque.setFunction("disp");
        // The worker's limit in seconds, read when the eval service is made.
        MatlabServerConfigFactory.getConfig().setMvmEvalRequestTimeout(30);
        MvmEval13bImpl eval = new MvmEval13bImpl(false);
        // A 30-second limit is 30000 ms, so 30001 ms is one millisecond over. The request is
        // rejected as invalid and never run.
        opaque.setTimeoutMs(30001);
        FEvalOpaqueResponseMessageDO response = onRequestThread(() -> eval.opaqueFeval(opaque));
        assertTrue(response.isError());
        assertEquals("Request.InvalidMessage", response.getFault().getFaultCode());
    }

    @Test
    public void longResultsKeepTheirLast550Lines() {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 600; i++) {
            text.append("line ").append(i).append('\n');
        }
        EvalResponseMessageDO response = new EvalResponseMessageDO();
        String kept = new MvmEval13bImpl(false).truncateResult(response, text.toString());
        assertTrue(kept.startsWith("line 51\n"));
        // Truncation also records a warning fault on the response object passed in.
        assertEquals("ComputeService.EvalTruncateResultWarning", response.getFault().getFaultCode());
    }
}

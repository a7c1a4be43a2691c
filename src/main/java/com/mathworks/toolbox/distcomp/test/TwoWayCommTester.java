package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.NodeLocationMessage;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.logging.Level;

/**
 * Helper class for testing a two-way communication connection between
 * the current MATLAB client and a JobManager.
 */
public final class TwoWayCommTester {

    /**
     * Every DistcompTesterException is created with this key.
     */
    private static final String TEST_ERROR_KEY   = "TEST_ERROR";

    /** Prevent instantiation. */
    private TwoWayCommTester() { }

    /**
     * Tests 2-way communication between this MATLAB client and a 
     * JobManagerLocal instance.
     * 
     * If a RemoteException occurred, the connection is assumed to
     * have failed. 
     * 
     * @param jobManager A local proxy to the job manager under test.
     * @param testInfo A data holder for test-case information.
     * @return true if communication succeeded, false if it failed.
     */
    public static boolean testTwoWayCommunication(final JobManagerLocal jobManager, 
                                                  final CommTestInfo testInfo) {
        // A null proxy is logged and reported as a failure rather than throwing.
        if (jobManager == null) {
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayCommunication");
            return false;
        } else {
            try {
                // Only RemoteException counts as a failure here. Unchecked exceptions propagate to
                // the caller.
                jobManager.testCommunicationWithClient(testInfo);
                logTestSuccess(DistcompLevel.FOUR, "testTwoWayCommunication", jobManager);
                return true;
            } catch (RemoteException remoteEx) {
                logTestFailure(DistcompLevel.ONE, "testTwoWayCommunication", jobManager, remoteEx);
                return false;
            }
        }
    }

    /**
     * Tests 2-way communication between this MATLAB client and a JobManagerLocal instance,
     * using the datastore. Specifically, attempt to pass a string stored in the datastore
     * to a host other than this one. 
     * 
     * If a RemoteException or a MJSException occurs during this test, the failure is
     * logged and false is returned.
     * Upon a successful return from this method we assume that a communication channel
     * has been established between the datastore and the JobManagers.
     * 
     * @param jobManager A local proxy to the job manager under test.
     * @return true if communication succeeded, false if it failed.
     */
    public static boolean testTwoWayDataStoreCommunication(final JobManagerLocal jobManager) {
        if (jobManager == null) {
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication");
            return false;
        } else {
            try {
                // Unlike the variant below, an MJSException here is only logged and reported as
                // false. Its message is not returned.
                jobManager.testTwoWayDataStoreCommunication();
                logTestSuccess(DistcompLevel.FOUR, "testTwoWayDataStoreCommunication", jobManager);
                return true;
            } catch (RemoteException remoteEx) {
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jobManager, remoteEx);
                return false;
            } catch (MJSException e)  {
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jobManager, e);
                return false;
            }
        }
    }
    
    /**
     * Tests 2-way communication between this MATLAB client and a JobManagerLocal instance,
     * using the datastore. Specifically, attempt to pass a string stored in the datastore
     * to a host other than this one. 
     * 
     * If a RemoteException occurs during this test the connection is considered to have failed.
     * If a MJSException occurs then we are unable to ascertain whether this is a communication 
     * problem.  We capture the exception in the test results.
     * Upon a successful return from this method we assume that a communication channel
     * has been established between the datastore and the JobManagers.
     * 
     * @param jobManager A local proxy to the job manager under test.
     * @return result the result of the test.
     */
    public static TestResult testTwoWayDataStoreCommunicationAndReturnResult(final JobManagerLocal jobManager) {
        TestResult result;
        // A null job manager yields a failed result whose error message is null.
        if (jobManager == null) {
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult");
            result = new TestResult(false);
        } else {
            try {
                jobManager.testTwoWayDataStoreCommunication();
                logTestSuccess(DistcompLevel.FOUR, "testTwoWayDataStoreCommunicationAndReturnResult", jobManager);
                result = new TestResult(true);
            } catch (RemoteException remoteEx) {
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", jobManager, remoteEx);
                // Only remote failures get the full diagnostic text, formatted through an
                // ErrorPrinter.
                String message = createTestResultMessage(jobManager, remoteEx);
                result = new TestResult(false, message);
            } catch (MJSException e)  {
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", jobManager, e);
                //capture the MJSException in the Test Results
                result = new TestResult(false, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Data holder class for test results.
     */
    public static class TestResult {
        private final boolean fSuccess;
        private final String  fErrorMessage;
        
        TestResult(final boolean success) {
            fSuccess = success;
            fErrorMessage = null;
        }
        
        TestResult(final boolean success, 
                   final String errorMessage) {
            fSuccess = success;
            fErrorMessage = errorMessage;
        }
        
        public boolean isSuccess() {
            return fSuccess;
        }
        
        public String getErrorMessage() {
            return fErrorMessage;
        }
    }
    
    @SuppressWarnings("serial")
    private static class DistcompTesterException extends DistcompDiagnosticException {
        DistcompTesterException(final Throwable rootCause) {
            super(rootCause, TEST_ERROR_KEY);
        }
    }

    private static String createTestResultMessage(final JobManagerLocal     jobManager, 
                                                  final RemoteException remoteEx)  {
        /* Encode the message in UTF-16, so that we don't run into problems on a
         * machine running a UTF-8, ASCII or LATIN-1 locale. */
        final Charset                UTF16 = Charset.forName("UTF-16");
        final ByteArrayOutputStream   baos = new ByteArrayOutputStream();
        final PrintStream utf16PrintStream;
        try {
            utf16PrintStream = new PrintStream(baos, false, UTF16.name());
        } catch (UnsupportedEncodingException encEx) {
            // UTF-16 is required on every Java platform, so this cannot occur in practice.
            throw new AssertionError("Encoding: " + UTF16 + " not supported, caused by:\n" + encEx);
        }
        
        try {
            printCommErrorMessage(new ErrorPrinterImpl(utf16PrintStream),
                                  jobManager,
                                  remoteEx);

            // Decodes with the same charset the stream encoded with. The stream is then closed in
            // finally.
            return baos.toString(UTF16.name());
        } catch (UnsupportedEncodingException encEx) {
            throw new AssertionError("Encoding: " + UTF16 + " not supported, caused by:\n" + encEx);
        }        finally {
            utf16PrintStream.close();
        }
        
    }
        
    private static void logTestSuccess(final Level logLevel,
                                       final String methodName,
                                       final JobManagerLocal jobManager) {
        // Calls methods on the proxy, so callers must rule out null first.
        // logNullJobManagerTestFailure covers that case.
        final String jobManagerString = jobManager.getName() + "@" + jobManager.getHostName();
        PackageInfo.LOGGER.log(logLevel, methodName + " to " + jobManagerString + " succeeded.");
    }
    
    private static void logTestFailure(final Level logLevel, 
                                       final String methodName,                                                                          
                                       final JobManagerLocal jobManager,
                                       final Throwable exception) {
        // The same null precondition as logTestSuccess applies. The exception is attached to the
        // log record with its stack trace.
        final String jobManagerString = jobManager.getName() + "@" + jobManager.getHostName();
        PackageInfo.LOGGER.log(logLevel, methodName + " to " + jobManagerString + " failed.", exception);
    }
    
    private static void logNullJobManagerTestFailure(final Level logLevel, final String methodName) {
        PackageInfo.LOGGER.log(logLevel, methodName + " failed because it was passed a null job manager.");
    }
    
    /**
     * Print an error message to ErrorPrinter describing
     * a communication exception that occurred between
     * JobManager and MATLAB client.  This occurs when we cannot create a datastore
     * resource, or when the datastore resource created is not accessible
     * from the jobManager.
     *      
     * @param ep          The ErrorPrinter.
     * @param jobManager  The JobManager we were communicating with.
     * @param ex          The exception that occurred.
     */
    private static void printCommErrorMessage(final ErrorPrinter  ep,
                                              final JobManagerLocal jobManager,
                                              final RemoteException ex) {
        final DistcompTesterException nonFatalError;
        final String formattedMessage;
        // This branch unwraps a two-level chain: ServerException, then DistcompException, then the
        // job manager's own cause.
        if (ex instanceof ServerException && ex.getCause() instanceof DistcompException) {
            /* In this case we've contacted the remote host, but the communication
             * back from the Jobmanager failed. */
            final Throwable jmCause = ex.getCause().getCause();
            // A CommTestException wrapper is removed so that its cause is reported instead. A null
            // cause is passed through unchanged.
            nonFatalError = new DistcompTesterException((jmCause instanceof CommTestException) ? jmCause.getCause() : jmCause);
            formattedMessage = commFromJobManagerMessage(jobManager);
        } else {
            /* In this case we've failed to contact the Jobmanager host in first place */
            nonFatalError = new DistcompTesterException(ex);
            formattedMessage = commToJobManagerMessage(jobManager);
        }        
        // The text differs by direction: commFromJobManagerMessage when the job manager was
        // reached, commToJobManagerMessage otherwise.
        ep.printError(formattedMessage, nonFatalError);
    }
    
    /**
     * Return a String describing a communication error between MATLAB and 
     * the Jobmanager.
     * 
     * @return String description of communication error to Jobmanager.
     */    
    private static String commToJobManagerMessage(final JobManagerLocal jobManager) {
        // The arguments reach the message creator in the order given: host, lookup URL, client
        // location, job manager location. Reordering them changes the text.
        final NodeLocationMessage nlm = new NodeLocationMessage();
        return new CommToJobManagerMessage(jobManager.getHostName(),
                                           jobManager.getLookupURL(), 
                                           nlm.clientLocationMessage(),
                                           nlm.jobManagerLocationMessage(jobManager.getName(), 
                                                                         jobManager.getHostName(),
                                                                         jobManager.getAllHostAddresses())).getLocalizedMessage();
    }
    
    /**
     * Return a String describing a communication error between the Jobmanager
     * and MATLAB.
     * 
     * @return String description of communication error from Jobmanager.
     */    
    private static String commFromJobManagerMessage(final JobManagerLocal jobManager) {
        final NodeLocationMessage nlm = new NodeLocationMessage();
        // The data store minimum limit goes first, as a boxed long, followed by host, client
        // location and job manager location.
        return new CommFromJobManagerMessage(jobManager.getDataStoreMinLimit(), 
                                             jobManager.getHostName(),
                                             nlm.clientLocationMessage(),
                                             nlm.jobManagerLocationMessage(jobManager.getName(), 
                                                                           jobManager.getHostName(),
                                                                           jobManager.getAllHostAddresses())).getLocalizedMessage();
    }
    
    /**
     * A communication error communicating with a Jobmanager.
     */
    private static class CommToJobManagerMessage extends CommunicationErrorMessage {
        CommToJobManagerMessage(final String lookupHostName, 
                                final String lookupString,
                                final String clientLocation,
                                final String jobManagerLocation) {
            // The four arguments are passed to the CommToJMMessage creator in exactly this order.
            super(TestErrorCode.CommToJMMessage,
                  lookupHostName, lookupString, clientLocation, jobManagerLocation);
        }
    }
    
    /**
     * A communication error communicating from a Jobmanager.
     */
    private static class CommFromJobManagerMessage extends CommunicationErrorMessage {
        CommFromJobManagerMessage(final long dataStoreMinLimit,
                                  final String lookupHostName, 
                                  final String clientLocation,
                                  final String jobManagerLocation) {
            // The CommFromJMMessage creator receives the long limit first, then the three strings
            // in this order.
            super(TestErrorCode.CommFromJMMessage,
                  dataStoreMinLimit, lookupHostName, clientLocation, jobManagerLocation);
        }
    }
}

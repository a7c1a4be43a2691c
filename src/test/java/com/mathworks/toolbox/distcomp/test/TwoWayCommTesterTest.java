package com.mathworks.toolbox.distcomp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.Locale;
import org.junit.Test;

public class TwoWayCommTesterTest {

    /** A job manager proxy whose data store test ends as given. */
    private static JobManagerLocal jobManager(final Exception failure) {
        return new JobManagerLocal() {
            @Override
            public String getName() {
                return "jm1";
            }

            @Override
            public String getHostName() {
                return "head";
            }

            @Override
            public String getLookupURL() {
                return "jini://head";
            }

            @Override
            public String[] getAllHostAddresses() {
                return new String[] {"10.0.0.1"};
            }

            @Override
            public long getDataStoreMinLimit() {
                return 2048;
            }

            @Override
            public void dispose() {
            }

            @Override
            public void testCommunicationWithClient(final CommTestInfo testInfo) throws RemoteException {
                testTwoWayDataStoreCommunicationUnchecked();
            }

            @Override
            public void testTwoWayDataStoreCommunication() throws RemoteException, MJSException {
                if (failure instanceof MJSException) {
                    throw (MJSException) failure;
                }
                testTwoWayDataStoreCommunicationUnchecked();
            }

            private void testTwoWayDataStoreCommunicationUnchecked() throws RemoteException {
                if (failure != null) {
                    throw (RemoteException) failure;
                }
            }
        };
    }

    @Test
    public void aFailureOfTheJobManagerToReachBackIsExplainedWithItsRootCause() {
        final Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            final RemoteException failure = new ServerException("remote failure",
                    new DistcompException(new CommTestException(new IOException("Connection refused to host: client"))));
            final TwoWayCommTester.TestResult result =
                    TwoWayCommTester.testTwoWayDataStoreCommunicationAndReturnResult(jobManager(failure));
            assertFalse(result.isSuccess());
            final String message = result.getErrorMessage();
            assertTrue(message, message.startsWith("The job manager on host head could not contact the client: data of 2,048 bytes"));
            assertTrue(message, message.contains("The job manager jm1 is on host head with IP addresses [10.0.0.1]."));
            assertTrue(message, message.contains("The communication test failed.\n\n   Connection refused to host: client"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aFailureToReachTheJobManagerNamesItsLookupService() {
        final TwoWayCommTester.TestResult result =
                TwoWayCommTester.testTwoWayDataStoreCommunicationAndReturnResult(jobManager(new RemoteException("no route")));
        assertTrue(result.getErrorMessage(), result.getErrorMessage().startsWith(
                "The client could not contact the job manager on host head that was found through the lookup service at jini://head."));
    }

    @Test
    public void otherOutcomesOfTheTests() {
        final TwoWayCommTester.TestResult mjs =
                TwoWayCommTester.testTwoWayDataStoreCommunicationAndReturnResult(jobManager(new MJSException("store full")));
        assertEquals("store full", mjs.getErrorMessage());
        assertFalse(TwoWayCommTester.testTwoWayDataStoreCommunication(jobManager(new MJSException("store full"))));

        final TwoWayCommTester.TestResult none = TwoWayCommTester.testTwoWayDataStoreCommunicationAndReturnResult(null);
        assertFalse(none.isSuccess());
        assertNull(none.getErrorMessage());

        assertTrue(TwoWayCommTester.testTwoWayCommunication(jobManager(null), new CommTestInfo()));
        assertFalse(TwoWayCommTester.testTwoWayCommunication(jobManager(new RemoteException("down")), new CommTestInfo()));
    }
}

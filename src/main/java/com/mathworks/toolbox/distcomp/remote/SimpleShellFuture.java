package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.util.OutputRedirector;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A Future wrapping a ShellFuture which sinks its output and error streams.
 */
public class SimpleShellFuture implements Future{
    /**
     * Output and error of the wrapped future are routed into the two in-memory sinks below, which
     * grow with everything the command writes.
     */
    private final ShellFuture fShellFuture;
    private final ByteArrayOutputStream fErrorSink;
    private final ByteArrayOutputStream fOutputSink;
    private final OutputRedirector fOutputRedirector;

    public SimpleShellFuture(final ShellFuture shellFuture) throws RemoteStreamException {
        fShellFuture = shellFuture;
        fErrorSink = new ByteArrayOutputStream();
        fOutputSink = new ByteArrayOutputStream();
        // The redirector is built here, so a stream that cannot be obtained fails construction
        // with RemoteStreamException.
        fOutputRedirector = new OutputRedirector(fShellFuture.getInputStream(), fShellFuture.getErrorStream(), fOutputSink,
                fErrorSink);
    }
    
    /**
     * Calls cancel on the enclosed shell future.
     */
    public void cancel(){
        fShellFuture.cancel();
    }

    public boolean isRunning() {
        return fShellFuture.isRunning();
    }
    
    public void awaitEnd() throws InterruptedException, FulfillmentException {
        fShellFuture.awaitEnd();
        // The redirector is closed only after the command has ended, so it is not closed while the
        // command may still be writing.
        fOutputRedirector.close();
    }
    
    public boolean isExitStatusOfRemoteCommand() {
        return fShellFuture.isExitStatusOfRemoteCommand();
    }

    public int getExitStatus() throws InterruptedException, FulfillmentException {
        return fShellFuture.getExitStatus();
    }

    /**
     * Waits for the command to end and returns a String of any error information gathered
     * during this time.
     * @return String
     * @throws FulfillmentException
     * @throws InterruptedException
     */
    public String getErrorString() throws FulfillmentException, InterruptedException{
        // This waits for the command but leaves the redirector open; only awaitEnd closes it.
        fShellFuture.awaitEnd();
        return fErrorSink.toString();
    }
    
    /**
     * Waits for the command to end and returns a String of any output gathered during
     * this time.
     * @return String
     * @throws FulfillmentException
     * @throws InterruptedException
     */
    public String getOutputString() throws FulfillmentException, InterruptedException{
        fShellFuture.awaitEnd();
        return fOutputSink.toString();
    }
    /**
     * Returns a map from host name to a simple shell future wrapping that host's shell future.
     * @param hostsToShellFutures
     * @return Map<String, SimpleShellFuture>
     * @throws RemoteStreamException
     */
    public static Map<String, SimpleShellFuture> createSimpleShellFutures(final Map<String, ? extends Future> hostsToShellFutures)
        throws RemoteStreamException {
        
        final Map<String, SimpleShellFuture> hostsToSimpleShellFutures = 
            new HashMap<String, SimpleShellFuture>(hostsToShellFutures.size());
        
        // Builds one wrapper per host entry, and an empty input gives an empty map. If any wrapper
        // throws RemoteStreamException, no map is returned.
        for (String hostname : hostsToShellFutures.keySet()){
            Future future = hostsToShellFutures.get(hostname);
            // With assertions disabled, a value that is not a ShellFuture fails at the cast with
            // ClassCastException instead.
            assert(future instanceof ShellFuture)
            : "A Future in hostsToShellFutures is not a ShellFuture, but is a " + future.getClass();
            ShellFuture shellFuture = (ShellFuture) future;
            hostsToSimpleShellFutures.put(hostname, new SimpleShellFuture(shellFuture));
        }
        return hostsToSimpleShellFutures;
    }
}

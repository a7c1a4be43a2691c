package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;

import java.util.concurrent.Callable;

/**
 * <p>Makes a request of a particular host.</p>
 * 
 * <p>A Request is given a set of parameters as a ParameterMap to use when making the request.</p>
 */

public abstract class Request<R extends RequestResponse> implements Callable<R> {
    /** The host the request is for */
    private Host fHost;
    
    /** The parameters to use when making the request */
    private ParameterMap fParameterMap;
    
    /**
     * <p>Constructs a request against the specified host.</p>
     * 
     * @param fHost the host the request is for
     */
    public Request(final Host fHost) {
        // The parameter name shadows the field, hence the this. qualifier. The host is not checked
        // for null, and a null host makes getHostName throw a NullPointerException.
        this.fHost = fHost;
        // Each request starts with its own empty map, so parameters added to one request never
        // appear in another.
        this.fParameterMap = new ParameterMap();
    }

    /**
     * <p>Returns the name of the host the request is for</p>
     * 
     * @return the name of the host the request is for
     */
    public String getHostName() {
        return fHost.getHostname();
    }
    
    /**
     * <p>Returns the host the request is for</p>
     * 
     * @return the host the request is for
     */
    public Host getHost() {
        return fHost;
    }
    
    /**
     * <p>Returns the parameters to use when making the request</p>
     * 
     * @return the parameters to use when making the request
     */
    public ParameterMap getParameterMap() {
        // This returns the live map, not a copy, so changes made through it change what execute
        // sends.
        return fParameterMap;
    }

    /**
     * <p>Adds a <code>Parameter</code> and <code>Value</code> to the the Request's
     * <code>ParameterMap</code>, replacing any existing <code>Value</code> for that <code>Parameter</code>.</p>
     * 
     * @param <V> the type of the <code>Parameter</code>.
     * @param parameter the key.
     * @param value the <code>Value</code> associated with the <code>Parameter</code>.
     */
    public <V> void addParameterValue(final Parameter<V> parameter, final V value) {
        // The check runs only when assertions are enabled. The value itself may be null.
        assert parameter != null;
        fParameterMap.put(parameter, value);
    }

    /**
     * <p>Adds a <code>ParameterMap</code> to the Request's <code>ParameterMap</code>, replacing any
     * previous key-value pairs in the <code>ParameterMap</code> with any from the <code>ParameterMap</code>
     * parameter that have the same key. A <code>null</code> map is ignored.</p>
     * 
     * @param parameterMap the <code>ParameterMap</code> to add to the Request's parameters.
     */
    public void addParameterMap(final ParameterMap parameterMap) {
        if (parameterMap == null) {
            return;
        }
        // With putAll, entries from the argument win over existing entries with the same key.
        fParameterMap.putAll(parameterMap);
    }
    
    /**
     * <p>After creating a <code>Command</code>, use this method to submit it for execution using a
     * protocol recommended by the given <code>ParameterMap</code>.</p>
     * 
     * @param command the <code>Command</code> to execute.
     * @return a <code>Future</code> representing the pending completion of the task.
     * @throws RemoteExecutionException if unable to execute the <code>Command</code> remotely.
     */
    protected final Future execute(final Command command) throws RemoteExecutionException {
        assert command != null;
        // The host name and parameters are read at call time, so every parameter must be added
        // before execute is called.
        return RemoteExecutor.executeUsingRecommendedProtocol(command, getHostName(), getParameterMap());
    }

    /**
     * <p>Allow the <code>Request</code> to return a default value if execution fails for some reason.</p>
     * 
     * @param fault the cause of the failure
     * @return the default <code>RequestResponse</code> of an unsuccessful <code>Request</code>.
     */
    public abstract R failedToExecute(final Throwable fault);
}

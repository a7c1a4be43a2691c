/*
 * Runs a web service call and turns any Exception it throws into a WebServiceException subtype,
 * logging each one before it is rethrown. Callers pass a Callable, and its result is returned
 * unchanged when it completes normally. The catch clauses choose the wrapper by the exception's
 * type, then by the status code for service exceptions and by the type of the direct cause for
 * client exceptions. Anything that no clause matches becomes the private WSUnexpectedException.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.client.core.ProxyAuthenticationRequiredException;
import com.mathworks.webservices.client.core.ServiceNotFoundException;
import com.mathworks.webservices.client.core.ServiceUnavailableException;
import com.mathworks.webservices.clients.cloudcenter.ClusterNotFoundException;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/**
 * Invokes web services while translating relevant exceptions from the Web Services Interface
 * to WebServiceExceptions.
 * 
 * @param <V> The return type of the web service call
 */
public class WebServiceInvoker<V>
{
    /**
     * Fallback wrapper for exceptions that no specific catch matches; its messages quote the
     * cause's own message text, read on each call, rather than a fixed catalog entry.
     */
    private static final class WSUnexpectedException extends WebServiceException
    {
        private final Exception fCause;
        
        WSUnexpectedException(final Exception cause)
        {
            super(cause);
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new webservices.UnexpectedException(fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new webservices.UnexpectedException(fCause.getLocalizedMessage());
        }
        
    }

    /**
     * Invoke the provided Callable, and catch any exceptions it may throw. Translate
     * the caught exceptions into Web Services-specific exception, and record the appropriate
     * log messages.
     * 
     * @param method The Callable to invoke
     * @return The return type of the Callable
     * 
     * @throws WebServiceException if any exceptions occur during this call
     */
    public V invokeAndHandleException(final Callable<V> method) throws WebServiceException
    {
        try {
            // Any Exception from call, including a WebServiceException thrown by the callable
            // itself, is caught below and wrapped again; only Errors pass through uncaught.
            return method.call();
        } catch (final ServiceNotFoundException snfe) {
            // The specific types are caught before MathWorksServiceException and
            // MathWorksClientException. If they are subtypes of those, Java requires this order,
            // and the order is what routes them to their own wrappers.
            final WSServiceNotFoundException exception = new WSServiceNotFoundException(snfe);
            // Each branch builds the wrapper, logs it together with the original exception, then
            // throws the wrapper, so the log keeps the underlying stack trace.
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because the web service could not be found.", snfe);
            throw exception;
        } catch (final ServiceUnavailableException sue) {
            final WSServiceUnavailableException exception = new WSServiceUnavailableException(sue);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because the web service was unavailable", sue);
            throw exception;
        } catch (final ProxyAuthenticationRequiredException pare) {
            final WSProxyAuthenticationRequiredException exception = new WSProxyAuthenticationRequiredException(pare);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed because of a proxy authentication failure", pare);
            throw exception;
        } catch (final ClusterNotFoundException cnfe) {
            final WSClusterNotFoundException exception = new WSClusterNotFoundException(cnfe);
            Log.LOGGER.log(DistcompLevel.ONE, "Cluster not found", cnfe);
            throw exception;
        } catch(final MathWorksServiceException mwse) {
            // A 401 status counts as an authentication failure and goes to
            // WSAuthenticationFailureException, whose constructor asserts that status; every other
            // status passes the service's own message through.
            if (mwse.getStatusCode() == 401) {
                //when the status code is 401 this is an authentication failure, so we throw a specific exception here.
                final WSAuthenticationFailureException pare = new WSAuthenticationFailureException(mwse);
                // This is logged at DistcompLevel.TWO, unlike the other failures here, which use
                // ONE.
                Log.LOGGER.log(
                        DistcompLevel.TWO, 
                        String.format("Web service call failed due to an authentication failure." +
                                      "Status code %d, Error code: %s", 
                                      mwse.getStatusCode(), mwse.getErrorCode()), mwse);
                throw pare;                
            }           
            final ServiceErrorPassThroughException exception = new ServiceErrorPassThroughException(mwse);
            Log.LOGGER.log(DistcompLevel.ONE, String.format("Web service call failed. Status code: %d, Error code: %s",
                                                            mwse.getStatusCode(), mwse.getErrorCode()), mwse);

            throw exception;
        } catch(final MathWorksClientException mwce) {
            // Only a client exception whose direct cause is an UnknownHostException becomes
            // WSUnknownHostException. The wrapper's cause is the client exception, while the host
            // text comes from the UnknownHostException's message.
            if (mwce.getCause() instanceof UnknownHostException) {
                final UnknownHostException cause = (UnknownHostException)mwce.getCause();
                final WSUnknownHostException exception = new WSUnknownHostException(mwce, cause.getMessage());
                Log.LOGGER.log(DistcompLevel.ONE, "Unable to connect to MathWorks web services.", mwce);
                throw exception;
            }
            final ClientErrorException exception = new ClientErrorException(mwce);
            Log.LOGGER.log(DistcompLevel.ONE, "Web service call failed due to a client error.", mwce);
            throw exception;
        } catch (final Exception ex) {
            // Catch-all for everything else, such as runtime exceptions from the callable.
            Log.LOGGER.log(DistcompLevel.ONE, "An unexpected exception occurred during a web service call.", ex);
            throw new WSUnexpectedException(ex);
        }
    }
}

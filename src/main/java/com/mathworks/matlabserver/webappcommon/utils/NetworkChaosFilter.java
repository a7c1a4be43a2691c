package com.mathworks.matlabserver.webappcommon.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A filter to simulate random errors. This could be used to simulate temporary server failures (ie, simulate a 404 or
 * a 503) by returning a random error 1% of the time.
 * 
 * To activate the filter, it has to be statically enabled by setting the "enabled" variable to true, for example with
 * the NetworkChaosFilter.setEnabled(true); method.
 * 
 * Many aspects of the filter can be configured, by default it return an error 1% of the time. For that, specific
 * requests can be matched using List<RequestMatcher> matchers.
 * 
 */
public class NetworkChaosFilter implements Filter {

    /**
     * All settings are static, so every instance of the filter shares them, and a setter call
     * affects all requests at once.
     */
    private static boolean enabled = false;
    private static boolean errorsEnabled = true;
    /**
     * This is compared against Random.nextDouble(), which lies in [0,1). A rate of 0.01 fails
     * about 1 matched request in 100. A rate of 0 never fails, and 1 or more always fails.
     */
    private static double errorRate = 0.01;
    private static int[] possibleErrorCodes =
            new int[] { HttpServletResponse.SC_UNAUTHORIZED, HttpServletResponse.SC_NOT_FOUND,
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR, HttpServletResponse.SC_BAD_GATEWAY,
                        HttpServletResponse.SC_SERVICE_UNAVAILABLE };
    /**
     * This is a raw list. Every element must be a RequestMatcher, or the cast in doFilter throws a
     * ClassCastException.
     */
    private static List matchers = new ArrayList();
    
    private static boolean delayEnabled = true;
    /**
     * With the default of 0, delayEnabled still leads to a Thread.sleep(0) on every request.
     */
    private static long delay = 0;
    private static TimeUnit delayUnit = TimeUnit.MILLISECONDS;

    private static Random random = new Random();
    
    static {
        matchers.add(new RequestMatcher());
    }

    public void init(FilterConfig filterConfig) {
    }

    public void destroy() {
    }
    

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // When the filter is disabled, a request passes straight through with no delay and no
        // error.
        if (enabled) {
            
            if (delayEnabled)
            {
                try {
                    // The delay applies to every request, matched or not, and it runs before the
                    // error check.
                    Thread.sleep(getDelayMs());
                } catch (InterruptedException e) {
                    // An interrupted sleep fails the request instead of passing it on.
                    throw new ServletException("Error while trying to delay the request.", e);
                }
            }
            
            if (errorsEnabled)
            {
                // If the request matches one of our matcher..
                for (Iterator iterator = matchers.iterator(); iterator.hasNext();) {
                    RequestMatcher matcher = (RequestMatcher) iterator.next();
                    if (matcher.matches(request)) {
                        // And based on errorRate value
                        if (random.nextDouble() < errorRate) {
                            // Chose randomly a response code from the possibleErrorCodes and simulate an error
                            sendRandomError(request, response, chain);
                            // An injected error ends the request here, and the rest of the chain
                            // is never called.
                            return;
                        }
                        break;
                    }
                }
            }
        }
        chain.doFilter(request, response);
    }

    private void sendRandomError(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // A non-HTTP response cannot carry a status code, so the failure is raised as an exception
        // instead.
        if (response instanceof HttpServletResponse) {
            // Each code in the array is equally likely. An empty array makes nextInt throw an
            // IllegalArgumentException.
            int statusCode = possibleErrorCodes[random.nextInt(possibleErrorCodes.length)];
            ((HttpServletResponse)response).sendError(statusCode);
        } else {
            throw new ServletException("Error generated by NetworkChaosFilter");
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        NetworkChaosFilter.enabled = enabled;
    }

    public static boolean isErrorsEnabled() {
        return errorsEnabled;
    }

    public static void setErrorsEnabled(boolean errorsEnabled) {
        NetworkChaosFilter.errorsEnabled = errorsEnabled;
    }

    public static double getErrorRate() {
        return errorRate;
    }

    public static void setErrorRate(double errorRate) {
        NetworkChaosFilter.errorRate = errorRate;
    }

    public static int[] getPossibleErrorCodes() {
        // This returns the live array, so changes the caller makes to it affect the filter
        // directly.
        return possibleErrorCodes;
    }

    public static void setPossibleErrorCodes(int[] possibleErrorCodes) {
        NetworkChaosFilter.possibleErrorCodes = possibleErrorCodes;
    }

    public static List getMatchers() {
        return matchers;
    }

    public static void setMatchers(List matchers) {
        // The list is replaced as a whole. The new list must hold only RequestMatcher objects.
        NetworkChaosFilter.matchers = matchers;
    }

    public static boolean isDelayEnabled() {
        return delayEnabled;
    }

    public static void setDelayEnabled(boolean delayEnabled) {
        NetworkChaosFilter.delayEnabled = delayEnabled;
    }

    public static long getDelayMs() {
        // The delay is converted at read time using the stored unit. For example, setDelay(2,
        // SECONDS) gives 2000, and 500 MICROSECONDS truncates to 0.
        return delayUnit.toMillis(delay);
    }

    /**
     * The value and the unit are stored together, so the delay is always read in the unit it was
     * given in.
     */
    public static void setDelay(long delay, TimeUnit delayUnit) {
        NetworkChaosFilter.delay = delay;
        NetworkChaosFilter.delayUnit = delayUnit;
    }
}

/*
 * Searches the lookup service at one URL for job managers of one name and returns the first one
 * whose tests pass. Both lookup failures and the lack of any passing candidate become one checked
 * exception.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;

/**
 * Finds a job manager by its name in the lookup service of a lookup URL: the first that passes
 * its tests, through the cached job manager proxies.
 */
public final class JobManagerFinder {

    private final String fLookupURL;
    private final String fName;

    public JobManagerFinder(final String lookupURL, final String name) {
        fLookupURL = lookupURL;
        fName = name;
    }

    public JobManagerLocal findJobManager() throws JobManagerFindException {
        try {
            // Candidates come from the cached proxies, already tested, in the order that iteration
            // yields them. The first passing one wins, and later ones are never examined.
            for (final TestedJobManager jobManager
                     : CachedJobManagerProxy.create(fLookupURL, fName, ServiceAccessor.factoryFor(fLookupURL))) {
                if (jobManager.isOk()) {
                    return jobManager;
                }
            }
        } catch (AccessorException | DistcompException e) {
            throw new JobManagerFindException("Could not look up job manager " + fName + " at " + fLookupURL, e);
        }
        // Reached when every candidate failed a test or none was found; the cause is null because
        // no exception occurred.
        throw new JobManagerFindException("No job manager " + fName + " that passes its tests is at " + fLookupURL, null);
    }

    /**
     * No job manager of the name could be found and reached.
     */
    public static final class JobManagerFindException extends Exception {
        private static final long serialVersionUID = 1L;

        JobManagerFindException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}

/*
 * Lists the four service kinds under their lower-case configuration names, and picks one of four
 * given values by such a name.
 */
package com.mathworks.toolbox.distcomp.control;

/**
 * The kinds of cluster service, named as the service configuration names them.
 */
public enum ServiceType {
    JOBMANAGER("jobmanager"),
    LOOKUP("lookup"),
    WORKER("worker"),
    PHOENIX("phoenix");

    private final String fName;

    ServiceType(final String name) {
        fName = name;
    }

    /**
     * Returns the value given for the named service type, or {@code defaultValue} for an unknown
     * or null name.
     */
    public static String getStringByServiceType(final String serviceType, final String jobmanagerValue,
                                                final String lookupValue, final String workerValue,
                                                final String phoenixValue, final String defaultValue) {
        // The compare is exact on the lower-case names: "jobmanager" gives jobmanagerValue, while
        // "JOBMANAGER" or null falls through to defaultValue. Callers holding a constant's name()
        // must compare ignoring case, as StatusCommand does.
        if (JOBMANAGER.fName.equals(serviceType)) {
            return jobmanagerValue;
        } else if (LOOKUP.fName.equals(serviceType)) {
            return lookupValue;
        } else if (WORKER.fName.equals(serviceType)) {
            return workerValue;
        } else if (PHOENIX.fName.equals(serviceType)) {
            return phoenixValue;
        }
        return defaultValue;
    }
}

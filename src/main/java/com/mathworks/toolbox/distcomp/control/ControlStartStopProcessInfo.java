/*
 * Holds the service name, host and direction as mutable bean properties, and picks by direction
 * which of six subclass-supplied texts to return. The fields start as null and false, so an
 * instance whose setters were never called describes a stop of an unnamed service.
 */
package com.mathworks.toolbox.distcomp.control;

import java.io.Serializable;

/**
 * What a start or stop command knows about the service it controls, for its descriptions: the
 * service name, the host and whether it starts or stops. Each service kind supplies the texts.
 */
public abstract class ControlStartStopProcessInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are set only through the setters, and nothing here checks them for null.
     */
    private String fServiceName;
    private String fRemoteHostname;
    private boolean fIsStarting;

    public String getServiceName() {
        return fServiceName;
    }

    public void setServiceName(final String serviceName) {
        fServiceName = serviceName;
    }

    public String getRemoteHostname() {
        return fRemoteHostname;
    }

    public void setRemoteHostname(final String remoteHostname) {
        fRemoteHostname = remoteHostname;
    }

    public boolean isStarting() {
        return fIsStarting;
    }

    public void setIsStarting(final boolean isStarting) {
        fIsStarting = isStarting;
    }

    public String getPreRunDescription() {
        // A start gives the pre-start text, anything else the pre-stop text; the two methods below
        // choose the same way.
        return fIsStarting ? getPreStartDescription() : getPreStopDescription();
    }

    public String getSuccessDescription() {
        return fIsStarting ? getStartSuccessDescription() : getStopSuccessDescription();
    }

    public String getNotNeededDescription() {
        return fIsStarting ? getStartNotNeededDescription() : getStopNotNeededDescription();
    }

    public abstract String getStartSuccessDescription();

    public abstract String getStopSuccessDescription();

    public abstract String getPreStartDescription();

    public abstract String getPreStopDescription();

    public abstract String getStartNotNeededDescription();

    public abstract String getStopNotNeededDescription();
}

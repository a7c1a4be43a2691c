/*
 * Stores a host name, port and security flag, and on every call wraps a new RmiExporter built from
 * them. Each Exporter it returns is therefore a distinct object.
 */
package com.mathworks.toolbox.distcomp.service;

/**
 * Makes the exporters through which a service's remote objects take calls: RMI exporters on the
 * service's host name and port (0: any free port), over SSL when the service communicates
 * securely. Each exporter exports one object.
 */
public class ExporterFactory {

    private final String fHostName;
    private final int fPort;
    private final boolean fSecure;

    public ExporterFactory(final String hostName, final int port, final boolean secure) {
        fHostName = hostName;
        fPort = port;
        fSecure = secure;
    }

    public Exporter createExporter() {
        // Creates a fresh RmiExporter each time, so exporters built by one factory share only
        // their settings.
        return new Exporter(new RmiExporter(fHostName, fPort, fSecure));
    }
}

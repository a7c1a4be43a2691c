/*
 * Wraps a Jini exporter: export and unexport pass straight through to it. It also answers two
 * queries, port and SSL, that only an RmiExporter can answer; any other exporter reports port 0
 * and not secure.
 */
package com.mathworks.toolbox.distcomp.service;

import java.rmi.Remote;
import java.rmi.server.ExportException;

/**
 * Makes an object callable from other processes: {@link #export(Remote)} hands out the proxy
 * that remote callers use, {@link #unexport(boolean)} withdraws it. The work is done by the
 * Jini exporter given at construction.
 */
public class Exporter {
    private final net.jini.export.Exporter fExporter;

    public Exporter(final net.jini.export.Exporter exporter) {
        fExporter = exporter;
    }

    public Remote export(final Remote impl) throws ExportException {
        return fExporter.export(impl);
    }

    /**
     * @param force whether to withdraw even while calls are in progress.
     * @return true if the object is no longer exported.
     */
    public boolean unexport(final boolean force) {
        return fExporter.unexport(force);
    }

    /**
     * @return the port that the exported object takes calls on, or 0 where the exporter has no
     * port of its own.
     */
    public int getExportPort() {
        // The instanceof test keeps the cast from failing for exporters that are not RmiExporter.
        return fExporter instanceof RmiExporter ? ((RmiExporter) fExporter).getPort() : 0;
    }

    /** @return true when calls to the exported object go over SSL. */
    public boolean isExportSecure() {
        // Short-circuit: a non-RMI exporter is reported as not secure without any cast.
        return fExporter instanceof RmiExporter && ((RmiExporter) fExporter).isSecure();
    }

    @Override
    public String toString() {
        return "Exporter{" + fExporter + '}';
    }
}

package com.mathworks.toolbox.distcomp.service;

import java.rmi.Remote;
import java.rmi.server.ExportException;

import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.ServerEndpoint;
import net.jini.jeri.ssl.SslServerEndpoint;
import net.jini.jeri.tcp.TcpServerEndpoint;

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
     * fixed TCP or SSL end point.
     */
    public int getExportPort() {
        if (fExporter instanceof BasicJeriExporter) {
            final ServerEndpoint endpoint = ((BasicJeriExporter) fExporter).getServerEndpoint();
            if (endpoint instanceof TcpServerEndpoint) {
                return ((TcpServerEndpoint) endpoint).getPort();
            }
            if (endpoint instanceof SslServerEndpoint) {
                return ((SslServerEndpoint) endpoint).getPort();
            }
        }
        return 0;
    }

    /** @return true when calls to the exported object go over SSL. */
    public boolean isExportSecure() {
        return fExporter instanceof BasicJeriExporter
            && ((BasicJeriExporter) fExporter).getServerEndpoint() instanceof SslServerEndpoint;
    }

    @Override
    public String toString() {
        return "Exporter{" + fExporter + '}';
    }
}

/*
 * Stand-in for a worker service of the cluster (the service is not in this tree). It answers its
 * name and host and keeps the level of its log. Exported, its remote reference is what the lookup
 * service holds for it, through which clients in other processes call it.
 */
package host;

import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerLocal;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;

/**
 * Worker that always reports localhost as its host and keeps its log level in a volatile field;
 * export() stores the exporter that unexport() later releases, and serves it on any free port.
 */
public final class WorkerStandIn implements WorkerService, LookupService.Service {
    private final String name;
    private final String lookupURL;
    private volatile int logLevel;
    private Exporter exporter;

    public WorkerStandIn(String name, String lookupURL) {
        this.name = name;
        this.lookupURL = lookupURL;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHostName() {
        return "localhost";
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /** Exports the worker on its host name, any free port. @return the remote reference to it */
    @Override
    public Object export() throws ExportException {
        exporter = new ExporterFactory(getHostName(), 0, false).createExporter();
        return exporter.export(this);
    }

    @Override
    public void unexport() {
        exporter.unexport(true);
    }

    @Override
    public String toString() {
        return "worker " + name + " at " + lookupURL;
    }
}

/**
 * A worker as clients in other processes call it (Java RMI calls only the methods that a remote
 * interface declares).
 */
interface WorkerService extends Worker, WorkerLocal {
    @Override
    int getLogLevel() throws RemoteException;

    @Override
    void setLogLevel(int logLevel) throws RemoteException;
}

/*
 * Looks up job managers and workers in a Jini lookup service reached by unicast discovery. The
 * constructor turns the address it is given into a full lookup URL. Each lookup then finds the
 * registrar afresh, matches services by type and, when a name is given, by a Name entry, and
 * returns the service proxies it found. The static helpers make a new accessor per call and recast
 * its results for their callers. Failures to reach or query the registrar are raised as
 * UnicastServiceNotFoundException.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManagerProxy;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerLocal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

/**
 * Finds the cluster's services (job managers and workers) by name in the Jini lookup service at
 * a lookup URL ("jini://host[:port]"), found by unicast discovery. A host given without a port is
 * looked up at the lookup port of the base port that this process runs with.
 */
public final class ServiceAccessor implements Accessor {

    /**
     * Passed to getRegistrar as the limit, in milliseconds, for the lookup service to answer.
     */
    private static final int DISCOVERY_TIMEOUT_MILLIS = 5000;
    /**
     * Upper bound on the services one lookup returns; further matches are not reported.
     */
    private static final int MAX_MATCHES = 1000;

    /**
     * Makes the accessor through which services are looked up.
     */
    public interface AccessorFactory {
        Accessor getAccessor() throws AccessorException;
    }

    private final String fLookupURL;

    public ServiceAccessor(final String lookupURL) {
        fLookupURL = lookupURL.contains("://") ? lookupURL : "jini://" + lookupURL + (lookupURL.contains(":") ? ""
            : ":" + PortConfig.getLookupUnicastPort(System.getProperty(SystemPropertyNames.BASE_PORT, Integer.toString(PortConfig.DEFAULT_BASE_PORT))));
    }

    /** @return a factory of accessors for the lookup URL */
    public static AccessorFactory factoryFor(final String lookupURL) {
        // Each call of the factory makes a new accessor; no connection is held between calls.
        return () -> new ServiceAccessor(lookupURL);
    }

    /** @return the job managers of that name (all for an empty name) on the host, tested */
    public static TestedJobManager[] getJobManagers(final String host, final String name) throws AccessorException {
        final Object[] found = new ServiceAccessor(host).getJobManagers(name);
        final TestedJobManager[] result = new TestedJobManager[found.length];
        for (int i = 0; i < found.length; i++) {
            // Each service found is cast to JobManagerLocal, so one that isn't throws
            // ClassCastException.
            result[i] = TestedJobManagerProxy.create((JobManagerLocal) found[i]);
        }
        return result;
    }

    /** @return the workers of that name (all for an empty name) on the host, as their clients' local proxies */
    public static Object[] getMLWorkers(final String host, final String name) throws AccessorException {
        final Object[] found = new ServiceAccessor(host).getMLWorkers(name);
        // Copied into an array whose runtime type is WorkerLocal[], so callers can cast it; an
        // element of another type throws ArrayStoreException.
        return Arrays.copyOf(found, found.length, WorkerLocal[].class);
    }

    @Override
    public Object[] getJobManagers(final String name) throws AccessorException {
        return lookup(JobManagerProxy.class, name);
    }

    @Override
    public Object[] getMLWorkers(final String name) throws AccessorException {
        return lookup(Worker.class, name);
    }

    private Object[] lookup(final Class<?> type, final String name) throws AccessorException {
        final ServiceRegistrar registrar;
        try {
            // Discovery runs anew on every lookup; not reaching the registrar and failing to query
            // it both raise the same exception.
            registrar = new LookupLocator(fLookupURL).getRegistrar(DISCOVERY_TIMEOUT_MILLIS);
        } catch (IOException | ClassNotFoundException e) {
            throw new UnicastServiceNotFoundException(fLookupURL, e);
        }
        // Null attributes match any name; otherwise only services carrying a Name entry equal to
        // the name match.
        final Entry[] attributes = name == null || name.isEmpty() ? null : new Entry[] {new Name(name)};
        final List<Object> services = new ArrayList<Object>();
        try {
            // A null service id matches any service; the service must implement the type given.
            for (final ServiceItem item : registrar.lookup(new ServiceTemplate(null, new Class[] {type}, attributes), MAX_MATCHES).items) {
                // Items whose service proxy came back null are skipped, so the result can be
                // shorter than the match count.
                if (item.service != null) {
                    services.add(item.service);
                }
            }
        } catch (IOException e) {
            throw new UnicastServiceNotFoundException(fLookupURL, e);
        }
        return services.toArray();
    }
}

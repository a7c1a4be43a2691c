/*
 * The cluster's lookup service as the cluster daemon of a host (mdced) runs it on its base port:
 * the Jini lookup service itself (reggie, org.apache.river:reggie), not a stand-in. This class is
 * the host's part: it starts reggie on loopback at the port, found by unicast discovery alone (no
 * multicast), with its remote calls over Java RMI through the project's own exporter, since Jini's
 * own transport needs java.rmi.activation, which JDK 17 lacks. It registers the job managers and
 * workers that the host runs (JobManagerStandIn, WorkerStandIn) under their Name entries, renewing
 * their leases, and removes them.
 */
package host;

import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.sun.jini.reggie.TransientRegistrarImpl;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ServerSocketFactory;

import net.jini.config.AbstractConfiguration;
import net.jini.config.Configuration;
import net.jini.config.NoSuchEntryException;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.entry.Name;

public final class LookupService implements Closeable {

    private final Registrar registrar;
    private final ServiceRegistrar proxy;
    private final LeaseRenewalManager leases = new LeaseRenewalManager();
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final Map<String, ServiceRegistration> registrations = new ConcurrentHashMap<>();

    private LookupService(Registrar registrar) throws IOException {
        this.registrar = registrar;
        this.proxy = (ServiceRegistrar) registrar.getServiceProxy();
    }

    /** Starts the lookup service on the host name's address at the port: jini://host:port. */
    public static LookupService start(String hostName, int port) throws Exception {
        final InetAddress address = InetAddress.getByName(hostName);
        final com.mathworks.toolbox.distcomp.service.Exporter rmi = new ExporterFactory(hostName, 0, false).createExporter();
        final Map<String, Object> entries = new HashMap<>();
        entries.put("initialUnicastDiscoveryPort", new AbstractConfiguration.Primitive(port));
        entries.put("unicastDiscoveryHost", hostName);
        entries.put("initialMemberGroups", new String[0]);
        entries.put("multicastInterfaces", new NetworkInterface[0]);
        entries.put("serverSocketFactory", new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket(int p) throws IOException {
                return new ServerSocket(p, 50, address);
            }

            @Override
            public ServerSocket createServerSocket(int p, int backlog) throws IOException {
                return new ServerSocket(p, backlog, address);
            }

            @Override
            public ServerSocket createServerSocket(int p, int backlog, InetAddress ignored) throws IOException {
                return new ServerSocket(p, backlog, address);
            }
        });
        entries.put("serverExporter", new net.jini.export.Exporter() {
            @Override
            public Remote export(Remote impl) throws ExportException {
                return rmi.export(impl);
            }

            @Override
            public boolean unexport(boolean force) {
                return rmi.unexport(force);
            }
        });
        return new LookupService(new Registrar(new AbstractConfiguration() {
            @Override
            protected Object getEntryInternal(String component, String name, Class type, Object data) throws NoSuchEntryException {
                if (!entries.containsKey(name)) {
                    throw new NoSuchEntryException(component + "." + name);
                }
                return entries.get(name);
            }
        }));
    }

    /** A service of the host: exported, it hands out the proxy that the lookup service holds. */
    public interface Service {
        String getName();

        Object export() throws ExportException;

        void unexport();
    }

    /** Registers the service's proxy under its name and keeps its lease. */
    public void register(Service service) throws IOException {
        final ServiceRegistration registration = proxy.register(
            new ServiceItem(null, service.export(), new Entry[] {new Name(service.getName())}), Lease.FOREVER);
        leases.renewUntil(registration.getLease(), Lease.FOREVER, null);
        services.put(service.toString(), service);
        registrations.put(service.toString(), registration);
        System.out.println("lookup service: registered " + service);
    }

    /** @return the services registered, as each describes itself */
    public Set<String> getServices() {
        return services.keySet();
    }

    /** Cancels the service's registration; it takes no more calls. */
    public void remove(String service) throws Exception {
        leases.cancel(registrations.remove(service).getLease());
        services.remove(service).unexport();
        System.out.println("lookup service: removed " + service);
    }

    @Override
    public void close() throws IOException {
        leases.clear();
        services.values().forEach(Service::unexport);
        registrar.destroy();
    }

    private static final class Registrar extends TransientRegistrarImpl {
        Registrar(Configuration configuration) throws Exception {
            super(configuration, impl -> true);
        }
    }
}

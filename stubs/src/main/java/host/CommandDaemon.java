/*
 * Stand-in for the cluster daemon of a host (mdced), the server on the remote command port through
 * which cluster control starts, stops and asks about the cluster's services on that host. It
 * listens on loopback, reads each command that arrives, runs it in its own process as the daemon
 * does, and writes back the results, or what the command threw. Its process has the daemon's
 * settings as system properties: the host name, the base port, the folder of the service
 * configurations (the installation's toolbox/distcomp/config), the checkpoint and log folders and
 * the default service names. It runs the lookup service on its base port (a lookup service that
 * a command starts is that one); after each command, each job manager and worker that runs (its
 * checkpoint folder says so) is a JobManagerStandIn or a WorkerStandIn registered there under its
 * name, and one that no longer runs is removed.
 */
package host;

import com.mathworks.toolbox.distcomp.control.MDCSCommand;
import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class CommandDaemon implements Closeable {

    private final ServerSocket server;
    private final LookupService lookup;
    private final String lookupURL;

    private CommandDaemon(ServerSocket server, LookupService lookup, String lookupURL) {
        this.server = server;
        this.lookup = lookup;
        this.lookupURL = lookupURL;
    }

    /**
     * ./run host.CommandDaemon <base port> <work folder>: the checkpoint and log folders are made in
     * the work folder.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: host.CommandDaemon <base port> <work folder>");
            System.exit(1);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /**
     * Sets the daemon's settings that are not set already, starts the lookup service on the base
     * port and listens on the base port's remote command port.
     */
    public static CommandDaemon start(int basePort, File workFolder) throws Exception {
        setDefault(SystemPropertyNames.HOST_NAME, "localhost");
        System.setProperty(SystemPropertyNames.BASE_PORT, Integer.toString(basePort));
        setDefault(SystemPropertyNames.CONFIG_BASE, new File("stubs/matlabroot/toolbox/distcomp/config").getAbsolutePath());
        System.setProperty(SystemPropertyNames.CHECKPOINT_DIR, new File(workFolder, "checkpoint").getAbsolutePath());
        System.setProperty(SystemPropertyNames.LOG_DIR, new File(workFolder, "log").getAbsolutePath());
        setDefault(SystemPropertyNames.DEFAULT_JOBMANAGER_NAME, "default_jobmanager");
        setDefault(SystemPropertyNames.DEFAULT_WORKER_NAME, "worker");
        final int port = PortConfig.getRemoteCommandPort(Integer.toString(basePort));
        final String hostName = System.getProperty(SystemPropertyNames.HOST_NAME);
        final CommandDaemon daemon = new CommandDaemon(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()),
            LookupService.start(hostName, basePort), "jini://" + hostName + ":" + basePort);
        daemon.registerServices();
        final Thread acceptor = new Thread(daemon::accept, "CommandDaemon " + port);
        acceptor.start();
        System.out.println("command daemon listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        return daemon;
    }

    private static void setDefault(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> answer(socket)).start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            final MDCSCommand command = (MDCSCommand) new ObjectInputStream(s.getInputStream()).readObject();
            System.out.println("received " + command);
            Object answer;
            try {
                answer = command.run();
            } catch (Exception e) {
                answer = e;
            }
            try {
                registerServices();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("answered " + (answer == null ? null : answer.getClass().getSimpleName()));
            final ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(answer);
            out.flush();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Registers each job manager and worker that runs and removes each registered one that does not. */
    private synchronized void registerServices() throws Exception {
        final Map<String, LookupService.Service> running = new HashMap<>();
        for (CheckpointDirInfo service : CheckpointDirInfo.getServices()) {
            if (service.isRunning()) {
                final LookupService.Service standIn = ServiceType.JOBMANAGER.name().equalsIgnoreCase(service.getServiceType())
                    ? new JobManagerStandIn(service.getServiceName(), lookupURL, true)
                    : ServiceType.WORKER.name().equalsIgnoreCase(service.getServiceType())
                    ? new WorkerStandIn(service.getServiceName(), lookupURL) : null;
                if (standIn != null) {
                    running.put(standIn.toString(), standIn);
                }
            }
        }
        for (String service : new HashSet<>(lookup.getServices())) {
            if (running.remove(service) == null) {
                lookup.remove(service);
            }
        }
        for (LookupService.Service service : running.values()) {
            lookup.register(service);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        lookup.close();
    }
}

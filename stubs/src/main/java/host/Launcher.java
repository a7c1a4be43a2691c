/*
 * Stand-in for the desktop program (the host) that normally loads these classes: its start.
 * Each job makes the one call that the desktop program makes into the project for that job.
 */
package host;

import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.CertificateErrorRules;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.Url;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChainImpl;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;
import com.mathworks.matlabserver.jsonconverter.impl.ClassLookupServiceImpl;
import com.mathworks.matlabserver.jsonconverter.impl.JsonConverterServiceImpl;
import com.mathworks.matlabserver.serviceregistry.ServiceIdentifierFactory;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistry;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistryUtils;
import com.mathworks.matlabserver.serviceregistry.impl.ServiceRegistryEnumImpl;
import com.mathworks.toolbox.distcomp.cwo.CJSFevalErrorHandler;
import com.mathworks.toolbox.distcomp.cwo.FevalGateway;
import com.mathworks.toolbox.distcomp.local.AbstractLocalCommand;
import com.mathworks.toolbox.distcomp.local.ConcurrentJobCommand;
import com.mathworks.toolbox.distcomp.local.MpiexecJobCommand;
import com.mathworks.toolbox.distcomp.local.SmpdDaemonManager;
import com.mathworks.toolbox.distcomp.local.TaskCommand;
import com.mathworks.toolbox.distcomp.logging.SocketLogRecordHandler;
import com.mathworks.toolbox.distcomp.logging.SocketLogRecordReceiver;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.util.CancelWatchdog;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.PathNotificationGateway;
import com.mathworks.toolbox.distcomp.util.Ping;
import com.mathworks.toolbox.distcomp.util.ProcessorUtil;
import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;
import com.mathworks.toolbox.distcomp.util.zip.DirectoryZipEntryWriter;
import com.mathworks.toolbox.distcomp.util.zip.FileZipEntryWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Launcher {

    private interface Job {
        void run(String[] args) throws Exception;
    }

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();

    static {
        // One line per job of shared/JOBS.md that the desktop program starts.
        JOBS.put("processors", args -> {
            // args: the toolbox root under which ../../java/jar holds the jars
            System.setProperty("com.mathworks.toolbox.distcomp.toolboxroot", args[0]);
            System.out.println(ProcessorUtil.getNumberOfProcessors());
        });
        JOBS.put("socket-log", args -> socketLog(args));
        JOBS.put("keystores", args -> keystores(args[0], args[1]));
        JOBS.put("local-cluster", args -> localCluster(new File(args[0]), Integer.parseInt(args[1])));
        JOBS.put("process", args -> {
            final Process process = new CommandLine(args).redirectErrorStream(true).start();
            process.getInputStream().transferTo(System.out);
            System.out.println("exit code " + process.waitFor());
        });
        JOBS.put("feval-gateway", args -> {
            // args: function and its string arguments, sent as the language side sends them
            MatlabRefStore.initMatlabRef();
            final List<Object> params = new ArrayList<>(Arrays.asList((Object[]) args));
            params.add(1, new CJSFevalErrorHandler());
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(params.toArray());
            }
            FevalGateway.feval(bytes.toByteArray());
        });
        JOBS.put("path-notify", args -> pathNotify(args));
        JOBS.put("zip-and-config", args -> zipAndConfig(args));
        JOBS.put("json-messages", Launcher::jsonMessages);
        // P9: an HTML panel in a window with the standard actions, showing each location in turn.
        JOBS.put("html-panel", args -> SwingUtilities.invokeAndWait(() -> {
            final HtmlPanel panel = new HtmlPanel();
            final BasicHtmlActions actions = new BasicHtmlActions(panel, id -> id.toString());
            actions.setFindInPageHandler(panel.createDefaultFindInPageHandler());
            panel.setActions(actions);
            panel.addPageChangedListener(e -> System.out.println("page " + e.getNewUrl() + ": " + panel.getTitle()));
            final JFrame frame = new JFrame("HtmlPanel");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(panel.getComponent());
            frame.setSize(800, 600);
            frame.setVisible(true);
            for (String location : args) {
                panel.setCurrentLocation(location);
            }
        }));
        // P9: loads a page and saves it with its resources (the panel's Save As).
        JOBS.put("save-page", args -> {
            final HtmlPanel panel = new HtmlPanel();
            final CountDownLatch loaded = new CountDownLatch(1);
            panel.addPageChangedListener(e -> loaded.countDown());
            panel.setCurrentLocation(args[0]);
            loaded.await(20, TimeUnit.SECONDS);
            panel.saveAs(new File(args[1]));
            System.out.println(new File(args[1]).isFile() ? "saved " + args[1] : "nothing saved at " + args[1]);
            System.exit(0);
        });
        // P9: whether a page with an untrusted certificate may load, after allowing host:port pairs.
        JOBS.put("certificate-rules", args -> {
            for (String hostAndPort : Arrays.copyOfRange(args, 1, args.length)) {
                final int colon = hostAndPort.lastIndexOf(':');
                CertificateErrorRules.addHostAndPortToSecurityWhiteList(hostAndPort.substring(0, colon),
                        Integer.parseInt(hostAndPort.substring(colon + 1)));
            }
            final Url url = Url.parse(args[0]);
            System.out.println(url + (CertificateErrorRules.isUrlWhiteListed(url) ? " is allowed" : " is not allowed: asking"));
            System.out.println("load: " + CertificateErrorRules.isSecurityIssueAllowed(null, url));
            System.exit(0);
        });
        // P10: the main window with its toolstrip built from a tool set XML file.
        JOBS.put("toolstrip", args -> ToolstripWindow.show(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1));
    }

    private Launcher() {
    }

    /**
     * P13 json-messages: args[0] is a JSON request payload file, the other args NAME=endpoint
     * service end points. The host's service that answers service registry requests is registered
     * in the service registry; the request goes through the message service chain and the reply
     * is printed as JSON.
     */
    private static void jsonMessages(final String[] args) throws Exception {
        final ServiceRegistry endPoints = new ServiceRegistryEnumImpl();
        for (final String arg : Arrays.copyOfRange(args, 1, args.length)) {
            final String[] nameValue = arg.split("=", 2);
            endPoints.registerService(ServiceIdentifierFactory.getIdentifier(nameValue[0]),
                    Collections.singletonMap("endpoint", nameValue.length > 1 ? nameValue[1] : ""));
        }
        ServiceRegistryFactory.getServiceRegistry().registerService(MessageService.class, new MessageService() {
            @Override
            public MessageContainerDO sendMessages(final UserTokenDO userToken, final MessageContainerDO messages) {
                for (final ServiceRegistryRequestMessageDO request : messages.getAndConsumeMessages(ServiceRegistryRequestMessageDO.class)) {
                    messages.addMessage(ServiceRegistryResponseMessageDO.class, ServiceRegistryUtils.processServiceRegistryRequest(request, endPoints));
                }
                return messages;
            }

            @Override
            public MessageContainerDO sendMessages(final UserTokenDO userToken, final ComputeTokenDO computeToken, final MessageContainerDO messages) {
                return sendMessages(userToken, messages);
            }
        });
        final JsonConverterServiceImpl converter = new JsonConverterServiceImpl(new ClassLookupServiceImpl());
        final JsonRequestPayload request = converter.convertJsonRequestToPayload(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        if (request == null || request.getMessages() == null) {
            System.err.println("Not a JSON request payload with messages: " + args[0]);
            System.exit(1);
        }
        final JsonResponsePayload response = new JsonResponsePayload();
        response.setUuid(request.getUuid());
        response.setMessages(new MessageServiceChainImpl().sendMessages(new UserTokenDO(System.getProperty("user.name")), request.getMessages()));
        System.out.println(converter.convertResponsePayloadToJson(response));
    }

    public static void main(final String[] args) throws Exception {
        final Job job = args.length == 0 ? null : JOBS.get(args[0]);
        if (job == null) {
            System.err.println("Usage: host.Launcher <job> [args]; jobs: " + String.join(" ", JOBS.keySet()));
            System.exit(1);
        }
        job.run(Arrays.copyOfRange(args, 1, args.length));
    }

    /** The stand-in executables in stubs/bin, found from where the classes are. */
    private static File hostBin() throws Exception {
        final File classes = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new File(classes.getParentFile().getParentFile(), "stubs/bin");
    }

    /**
     * Receives log records in this process from a second process that sends the messages given,
     * or, with "send PORT", is that second process.
     */
    private static void socketLog(final String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("send")) {
            final Logger logger = Logger.getLogger("host.socket-log");
            logger.setUseParentHandlers(false);
            logger.addHandler(new SocketLogRecordHandler(Integer.parseInt(args[1])));
            for (final String message : Arrays.copyOfRange(args, 2, args.length)) {
                logger.info(message);
            }
            for (final Handler handler : logger.getHandlers()) {
                handler.close();
            }
            return;
        }
        final CountDownLatch received = new CountDownLatch(args.length);
        final StreamHandler printer = new StreamHandler(System.out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(final LogRecord record) {
                super.publish(record);
                flush();
                received.countDown();
            }
        };
        final int port = SocketLogRecordReceiver.startSocketLogRecordReceiver(printer);
        final List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Launcher.class.getName(),
                "socket-log", "send", Integer.toString(port)));
        command.addAll(Arrays.asList(args));
        final Process sender = new ProcessBuilder(command).inheritIO().start();
        final int exitCode = sender.waitFor();
        received.await(10, TimeUnit.SECONDS);
        System.out.println("sender exited with " + exitCode + "; records received: " + (args.length - received.getCount()));
    }

    /**
     * Makes a self-signed key store for the subject and sends the message over a TLS channel on
     * loopback from a server that presents the key to a client that trusts only its certificate.
     */
    private static void keystores(final String subject, final String message) throws Exception {
        final char[] password = "host".toCharArray();
        final KeyStore keyStore = new KeyStoreFactory().createKeyStore("host", password, subject, 1);
        final Certificate certificate = keyStore.getCertificate("host");
        System.out.println("certificate for " + ((java.security.cert.X509Certificate) certificate).getSubjectX500Principal());
        final SSLContextFactory factory = new SSLContextFactory();
        final SSLContext server = factory.createServerSSLContext(keyStore, password);
        final SSLContext client = factory.createClientSSLContext(certificate);
        try (ServerSocketChannel listener = ServerSocketChannel.open()) {
            listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final Future<?> sending = executor.submit(() -> {
                try (SocketChannel accepted = listener.accept()) {
                    final SSLEngine engine = server.createSSLEngine();
                    engine.setUseClientMode(false);
                    final SSLSocketChannel channel = new SSLSocketChannel(accepted, engine);
                    final ByteBuffer toSend = ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
                    while (toSend.hasRemaining()) {
                        channel.write(toSend);
                    }
                    channel.close();
                }
                return null;
            });
            try (SocketChannel connected = SocketChannel.open(listener.getLocalAddress())) {
                final SSLEngine engine = client.createSSLEngine();
                engine.setUseClientMode(true);
                final SSLSocketChannel channel = new SSLSocketChannel(connected, engine);
                final ByteBuffer received = ByteBuffer.allocate(64 * 1024);
                while (channel.read(received) >= 0) {
                    Thread.yield();
                }
                System.out.println("received over TLS: " + new String(received.array(), 0, received.position(), StandardCharsets.UTF_8));
            }
            sending.get();
            executor.shutdown();
        }
    }

    /**
     * Runs a task, a concurrent job and an mpiexec job of the given number of workers on the local
     * scheduler, with the stand-in worker, mpiexec and smpd of stubs/bin; logs go to the folder.
     */
    private static void localCluster(final File folder, final int workers) throws Exception {
        Files.createDirectories(folder.toPath());
        final String worker = new File(hostBin(), "worker").getPath();
        final int[] range = {workers, workers};
        run(TaskCommand.getNewInstance(new String[] {worker, "task"}, null, null, log(folder, "task")), folder, "task");
        run(ConcurrentJobCommand.getNewInstance(new String[] {worker, "concurrent"}, null, null, log(folder, "concurrent"), range),
            folder, "concurrent");
        final SmpdDaemonManager smpd = SmpdDaemonManager.getManager();
        final String smpdFile = new File(folder, "smpd.file").getPath();
        smpd.supplyLaunchInformation(new String[] {new File(hostBin(), "smpd").getPath(), "-port", "27350", "-smpdfile", smpdFile},
                                     null, null, smpdFile);
        run(MpiexecJobCommand.getNewInstance(new String[] {new File(hostBin(), "mpiexec").getPath()}, new String[] {worker, "mpiexec"},
                                             null, null, folder.getPath(), log(folder, "mpiexec"), range), folder, "mpiexec");
        smpd.stopSmpd();
        System.out.println("smpd daemon in use: " + smpd.isDaemonInUse());
    }

    private static String log(final File folder, final String name) {
        return new File(folder, name + ".log").getPath();
    }

    private static void run(final AbstractLocalCommand command, final File folder, final String name) throws Exception {
        command.submit();
        command.await(60_000);
        System.out.println(name + ": " + command.getState());
        System.out.print(new String(Files.readAllBytes(new File(log(folder, name)).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Makes the calls the language makes on path changes (addpath DIR WHERE, rmpath DIR, cd DIR,
     * clear NAME) with a listener that prints them; "ping HOST" checks that a host answers; a
     * cancel watchdog that is told "ok" at the end guards the whole run.
     */
    private static void pathNotify(final String[] args) throws Exception {
        MatlabRefStore.initMatlabRef();
        final CancelWatchdog watchdog = new CancelWatchdog(3, 60);
        final PathNotificationGateway.Listener listener = new PathNotificationGateway.Listener() {
            @Override
            public void addpath(final String[] paths, final String where) {
                System.out.println("addpath " + Arrays.toString(paths) + " " + where);
            }

            @Override
            public void rmpath(final String[] paths) {
                System.out.println("rmpath " + Arrays.toString(paths));
            }

            @Override
            public void cd(final String path) {
                System.out.println("cd " + path);
            }

            @Override
            public void clear(final String[] paths) {
                System.out.println("clear " + Arrays.toString(paths));
            }
        };
        PathNotificationGateway.addListener(listener);
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "addpath":
                    PathNotificationGateway.addpath(args[++i], args[++i]);
                    break;
                case "rmpath":
                    PathNotificationGateway.rmpath(args[++i]);
                    break;
                case "cd":
                    PathNotificationGateway.cd(args[++i]);
                    break;
                case "clear":
                    PathNotificationGateway.clear(args[++i]);
                    break;
                case "ping":
                    Ping.checkIfHostIsPingable(args[++i]);
                    System.out.println(args[i] + " answers");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown command " + args[i]);
            }
        }
        PathNotificationGateway.removeListener(listener);
        watchdog.ok();
    }

    /**
     * Prints the named string entries of a service configuration file, and zips the file and, as
     * a nested zip, the files of its folder; errors are printed as the command-line tools print
     * them.
     */
    private static void zipAndConfig(final String[] args) {
        try {
            final File config = new File(args[0]);
            final ConfigFileWrapper wrapper = new ConfigFileWrapper(new String[] {config.getPath()});
            for (final String name : Arrays.copyOfRange(args, 2, args.length)) {
                System.out.println(name + " = " + wrapper.getNonEmptyStringEntry(name));
            }
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[1]))) {
                new FileZipEntryWriter(config).writeEntry(zip);
                new DirectoryZipEntryWriter(Arrays.asList(config.getAbsoluteFile().getParentFile().listFiles(File::isFile)),
                                            "folder.zip").writeEntry(zip);
            }
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(args[1]).toPath()))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    System.out.println("zipped " + entry.getName());
                }
            }
        } catch (final Exception e) {
            new ErrorPrinterImpl(System.out).printThrowable(e, false);
        }
    }
}

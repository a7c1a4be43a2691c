/*
 * Stand-in for the desktop program (the host) that normally loads these classes: its start.
 * Each job makes the one call that the desktop program makes into the project for that job.
 */
package host;

import com.mathworks.addons.AddonsCommunicator;
import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.ConnectorFactory;
import com.mathworks.addons.InstalledAddon;
import com.mathworks.addons.InstalledAddonsSubject;
import com.mathworks.addons.InstalledAddonsSubjectImpl;
import com.mathworks.addons.ManagerInstalledAddOnMetadata;
import com.mathworks.addons.fallbackmanager.AddonsManagerFallback;
import com.mathworks.addons.preference_panel.MainPanel;
import com.mathworks.appmanagement.AppManagementApi;
import com.mathworks.appmanagement.AppManagementApiBuilder;
import com.mathworks.appmanagement.AppManagementViewSilent;
import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.appmanagement.InstalledAppMetadata;
import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.CertificateErrorRules;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.Url;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChainImpl;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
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
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;
import com.mathworks.toolbox.distcomp.cwo.CJSFevalErrorHandler;
import com.mathworks.toolbox.distcomp.cwo.FevalGateway;
import com.mathworks.toolbox.distcomp.distcompobjects.EntityFileProxy;
import com.mathworks.toolbox.distcomp.distcompobjects.SchedulerProxy;
import com.mathworks.toolbox.distcomp.local.AbstractLocalCommand;
import com.mathworks.toolbox.distcomp.local.ConcurrentJobCommand;
import com.mathworks.toolbox.distcomp.local.MpiexecJobCommand;
import com.mathworks.toolbox.distcomp.local.SmpdDaemonManager;
import com.mathworks.toolbox.distcomp.local.TaskCommand;
import com.mathworks.toolbox.distcomp.logging.SocketLogRecordHandler;
import com.mathworks.toolbox.distcomp.logging.SocketLogRecordReceiver;
import com.mathworks.toolbox.distcomp.pmode.FileDependenciesAssistant;
import com.mathworks.toolbox.distcomp.pmode.FileTransferObserver;
import com.mathworks.toolbox.distcomp.pmode.LanguageControllerProvider;
import com.mathworks.toolbox.distcomp.pmode.RemoteCompositeAssistant;
import com.mathworks.toolbox.distcomp.pmode.SessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionEvent;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionListener;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.SessionServicesFactoryImpl;
import com.mathworks.toolbox.distcomp.pmode.SingleRemoteEvaluationObserver;
import com.mathworks.toolbox.distcomp.pmode.SpmdController;
import com.mathworks.toolbox.distcomp.pmode.SpmdControllerImpl;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.mapreduce.MapReduceAssistant;
import com.mathworks.toolbox.distcomp.pmode.mapreduce.MatlabQueueSink;
import com.mathworks.toolbox.distcomp.pmode.mapreduce.Sink;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionListener;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ConnectionManager;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.MatlabPoolPeerInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.BroadcastTask;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.EvaluationResult;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.FevalBroadcastTask;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.FevalPlainTask;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.PlainTask;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.pmode.transfer.TransferMonitor;
import com.mathworks.toolbox.distcomp.pmode.transfer.TransferMonitorAndStarter;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.uddadaptor.DistcompObjectRemoteEventListener;
import com.mathworks.toolbox.distcomp.uddadaptor.ProxyToUddAdaptor;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.CancelWatchdog;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.PathNotificationGateway;
import com.mathworks.toolbox.distcomp.util.Ping;
import com.mathworks.toolbox.distcomp.util.ProcessorUtil;
import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;
import com.mathworks.toolbox.distcomp.util.zip.DirectoryZipEntryWriter;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;
import com.mathworks.toolbox.distcomp.util.zip.FileZipEntryWriter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;

public final class Launcher {

    private interface Job {
        void run(String[] args) throws Exception;
    }

    private static final Map<String, Job> JOBS = new LinkedHashMap<>();
    private static final Map<String, String> USAGES = new LinkedHashMap<>();

    /** Adds a job with the arguments that it takes, as its usage prints them. */
    private static void job(final String name, final String usage, final Job job) {
        JOBS.put(name, job);
        USAGES.put(name, usage);
    }

    static {
        // One line per job of shared/JOBS.md that the desktop program starts.
        job("processors", "<toolbox root>", args -> {
            // args: the toolbox root under which ../../java/jar holds the jars
            System.setProperty("com.mathworks.toolbox.distcomp.toolboxroot", args[0]);
            System.out.println(ProcessorUtil.getNumberOfProcessors());
        });
        job("socket-log", "<message>...", args -> socketLog(args));
        job("keystores", "<subject> <message>", args -> keystores(args[0], args[1]));
        job("local-cluster", "<folder> <number of workers>", args -> localCluster(new File(args[0]), Integer.parseInt(args[1])));
        job("process", "<command> [args]...", args -> {
            final Process process = new CommandLine(args).redirectErrorStream(true).start();
            process.getInputStream().transferTo(System.out);
            System.out.println("exit code " + process.waitFor());
        });
        job("feval-gateway", "<function> <argument>...", args -> {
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
        job("path-notify", "addpath <dir> -begin|-end | cd <dir> | rmpath <dir> | clear <name> | ping <host> ...", args -> pathNotify(args));
        job("zip-and-config", "<Jini config file> <zip file> <entry>", args -> zipAndConfig(args));
        job("json-messages", "<request.json> [SERVICE=endpoint]...", Launcher::jsonMessages);
        // P9: an HTML panel in a window with the standard actions, showing each location in turn.
        job("html-panel", "<location>...", args -> SwingUtilities.invokeAndWait(() -> {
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
        job("save-page", "<location> <file>", args -> {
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
        job("certificate-rules", "<url> [host:port]...", args -> {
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
        job("toolstrip", "<tool set XML> [seconds]", args -> ToolstripWindow.show(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1));
        job("message-service", "<channel> <json>", args -> messageService(args[0], args[1]));
        job("addons-actions", "<installation folder> <json>...", args -> addonsActions(args[0], Arrays.copyOfRange(args, 1, args.length)));
        job("installed-addons", "<installation folder> [seconds]", args -> installedAddons(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 3));
        job("addons-fallback", "<installation folder> [add-on folder]", args -> addonsFallback(args[0], args.length > 1 ? args[1] : null));
        job("addons-prefs", "<folder>", args -> addonsPrefs(args[0]));
        job("addons-windows", "<installation folder> explorer|hardware|apps|manager...", args -> addonsWindows(args[0], Arrays.copyOfRange(args, 1, args.length)));
        job("apps", "<installation folder> install <package>|list|run <guid>|uninstall <guid>|update-gallery ...", args -> apps(args[0], Arrays.copyOfRange(args, 1, args.length)));
        // P4 Parallel pool engine
        job("pool", "<labs> <ports 0|min-max> plain|ssl <command>...", args -> pool(args));
        job("parfeval", "<labs> <function> [argument]...", args -> parfeval(args));
        job("spmd-composite", "<labs> <lab to read> <value>...", args -> spmdComposite(args));
        job("attached-files", "<labs> <file or folder>...", args -> attachedFiles(args));
        job("path-and-clear", "<labs> addpath <dir> -begin|-end | rmpath <dir> | cd <dir> | clear <name> ...", args -> pathAndClear(args));
        job("transfer", "<text to send to lab 1> <text to shuffle from lab 1 to lab 2>", args -> transfer(args[0], args[1]));
        job("peer-messaging", "<message>... | -protocol test|winsc <message>...", args -> peerMessaging(args));
        job("shutdown", "<labs> idle <seconds> | <labs> error", args -> shutdown(args));
        job("object-ids", "<storage location> <scheduler name> <entity location>...", args -> objectIds(args));
        job("event-listener", "<event>...", args -> eventListener(args));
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
        try {
            job.run(Arrays.copyOfRange(args, 1, args.length));
        } catch (final IndexOutOfBoundsException e) {
            // an argument that the job needs is missing or has a part missing
            System.err.println("Usage: host.Launcher " + args[0] + " " + USAGES.get(args[0]));
            System.exit(1);
        }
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

    /**
     * P11: the connector's part in the message service. It sets the message service up as the
     * connector does and prints what the service pushes to the client.
     */
    private static MessageServiceAsyncPushImpl startMessageService() {
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        final MessageServiceAsyncPushImpl opaque = (MessageServiceAsyncPushImpl) MessageServiceFactory.getMessageServiceOpaque();
        opaque.addMessagePushConsumer(container -> {
            for (final OpaqueResponseMessageDO response : container.getMessages(OpaqueResponseMessageDO.class)) {
                for (final OpaqueMessageDO message : response.getOpaqueMessageDOs()) {
                    System.out.println("to the client on " + message.getChannel() + ": " + new String(message.getData(), StandardCharsets.UTF_8));
                }
            }
        });
        return opaque;
    }

    /** P11: a client's messages arrive at the message service, as the connector hands them on. */
    private static void fromClient(final MessageServiceAsyncPushImpl opaque, final String channel, final String... texts) {
        final OpaqueMessageDO[] messages = new OpaqueMessageDO[texts.length];
        for (int i = 0; i < texts.length; i++) {
            messages[i] = new OpaqueMessageDO();
            messages[i].setChannel(channel);
            messages[i].setData(texts[i].getBytes(StandardCharsets.UTF_8));
        }
        final OpaqueRequestMessageDO request = new OpaqueRequestMessageDO();
        request.setOpaqueMessageDOs(messages);
        opaque.handleMessage(request);
    }

    /**
     * P11 message-service: a subscriber on the channel gets the client's JSON text as an object
     * and publishes it back on channel/reply; the same text sent to /echo gets the echo service's
     * answer.
     */
    private static void messageService(final String channel, final String json) {
        final MessageServiceAsyncPushImpl opaque = startMessageService();
        try {
            MessageServiceFactory.getMessageService().subscribe(channel, message -> {
                System.out.println("subscriber on " + message.getChannel() + " got " + message.getData().getClass().getSimpleName()
                        + " " + message.getData());
                MessageServiceFactory.getMessageService().publish(channel + "/reply", message.getData());
            });
            fromClient(opaque, channel, json);
            fromClient(opaque, "/echo", json);
        } catch (final IllegalArgumentException | UnsupportedOperationException e) {
            System.out.println("refused: " + e.getMessage());
        }
    }

    /**
     * P11 addons-actions: the add-on messages (JSON with a "type") that a view client sends on
     * its subscribe channel, one a second; replies go to the client on the publish channel.
     */
    private static void addonsActions(final String installationFolder, final String[] messages) throws Exception {
        InstallationFolderUtils.setInstallationFolder(Paths.get(installationFolder));
        final MessageServiceAsyncPushImpl opaque = startMessageService();
        final AddonsCommunicator communicator = new AddonsCommunicator("1");
        communicator.startMessageService();
        final CountDownLatch ready = new CountDownLatch(1);
        ConnectorFactory.runWhenReady(ready::countDown);
        ready.await(10, TimeUnit.SECONDS);
        for (final String message : messages) {
            fromClient(opaque, communicator.getChannelSubscribe(), message);
            Thread.sleep(1000);
        }
    }

    /** P11 installed-addons: what the installed add-ons poller tells its observers in the given seconds. */
    private static void installedAddons(final String installationFolder, final int seconds) throws Exception {
        InstallationFolderUtils.setInstallationFolder(Paths.get(installationFolder));
        final InstalledAddonsSubject subject = new InstalledAddonsSubjectImpl();
        subject.addObserver(addons -> {
            System.out.println(addons.size() + " add-ons installed");
            for (final InstalledAddon addon : addons) {
                final ManagerInstalledAddOnMetadata metadata = addon.getInstalledAddOnsMetadataToBeSentToManager();
                System.out.println("  " + metadata.getName() + " (" + metadata.getAddOnType() + " " + metadata.getIdentifier() + ")");
            }
        });
        Thread.sleep(seconds * 1000L);
        subject.shutDownPoller();
    }

    /**
     * P11 addons-fallback: shows the fallback Add-On Manager and prints its page; with a second
     * folder, copies that add-on folder into the installation folder and prints the refreshed page.
     */
    private static void addonsFallback(final String installationFolder, final String addOnToAdd) throws Exception {
        InstallationFolderUtils.setInstallationFolder(Paths.get(installationFolder));
        AddonsLauncher.launchAddonsManagerFallback();
        Thread.sleep(3000);
        System.out.println("showing: " + AddonsManagerFallback.INSTANCE.isShowing());
        printWindows();
        if (addOnToAdd != null) {
            final File from = new File(addOnToAdd);
            org.apache.commons.io.FileUtils.copyDirectory(from, new File(installationFolder, from.getName()));
            Thread.sleep(3000);
            printWindows();
        }
        System.exit(0);
    }

    /**
     * P11 addons-prefs: the Add-Ons preference panel with the installation folder typed in,
     * validated and, when valid, committed; a dialog the panel shows is printed and closed.
     */
    private static void addonsPrefs(final String folder) throws Exception {
        closeDialogsWhenShown();
        final boolean[] valid = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            final JFrame frame = new JFrame("Preferences");
            frame.add(MainPanel.createPrefsPanel());
            frame.pack();
            frame.setVisible(true);
        });
        Thread.sleep(2000);
        SwingUtilities.invokeAndWait(() -> {
            final JTextField field = (JTextField) find(Window.getWindows(), "Installation Folder field");
            System.out.println("installation folder shown: " + field.getText());
            field.setText(folder);
            valid[0] = MainPanel.validatePrefsPanel();
            System.out.println("valid: " + valid[0]);
            MainPanel.commitPrefsChanges(valid[0]);
        });
        Thread.sleep(2000);
        System.out.println("installation folder: " + InstallationFolderUtils.getInstallationFolder());
        System.exit(0);
    }

    /**
     * P11 addons-windows: opens the named add-on windows (explorer, hardware, apps, manager) as
     * the desktop's menus do, then prints the desktop's windows and the channel ids of the open
     * clients, or why there is none.
     */
    private static void addonsWindows(final String installationFolder, final String[] windows) throws Exception {
        InstallationFolderUtils.setInstallationFolder(Paths.get(installationFolder));
        startMessageService();
        for (final String window : windows) {
            switch (window) {
                case "explorer":
                    AddonsLauncher.launchGetAddons();
                    break;
                case "hardware":
                    AddonsLauncher.launchGetHWSupportPkg();
                    break;
                case "apps":
                    AddonsLauncher.launchGetApps();
                    break;
                case "manager":
                    AddonsLauncher.launchAddonsManager();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown window " + window);
            }
            Thread.sleep(3000);
        }
        printWindows();
        for (final Callable<String> channel : Arrays.<Callable<String>>asList(AddonsLauncher::getChannelIdForAddonsBrowser,
                AddonsLauncher::getChannelIdForAddonsManager)) {
            try {
                System.out.println("channel id: " + channel.call());
            } catch (final UnsupportedOperationException e) {
                System.out.println("channel id: " + e.getMessage());
            }
        }
        System.exit(0);
    }

    /**
     * P11 apps: app management commands in order (install FILE, list, run GUID, uninstall GUID,
     * update-gallery) through the API with its silent view; prints what each did and the gallery.
     */
    private static void apps(final String installationFolder, final String[] commands) throws Exception {
        InstallationFolderUtils.setInstallationFolder(Paths.get(installationFolder));
        final AppManagementViewSilent view = new AppManagementViewSilent();
        final AppManagementApi api = AppManagementApiBuilder.getAppManagementApi(view);
        for (int i = 0; i < commands.length; i++) {
            switch (commands[i]) {
                case "install":
                    System.out.println("install: " + api.installAndReturnCompletionStatus(commands[++i])
                            + (view.wasInstall() ? ", installed" : "") + (view.wasUpgrade() ? ", upgraded" : "")
                            + (view.getError() != null ? ", error: " + view.getError() : "")
                            + (view.getErrorMessage() != null ? ", " + view.getErrorMessage() : ""));
                    break;
                case "list":
                    for (final InstalledAppMetadata app : api.getInstalledApps()) {
                        System.out.println("app " + app.getName() + " " + app.getVersion() + " " + app.getGuid() + " in " + app.getInstalledFolder());
                    }
                    break;
                case "run":
                    api.run(commands[++i]);
                    System.out.println("run: handed to the engine");
                    break;
                case "uninstall":
                    api.uninstall(commands[++i]);
                    break;
                case "update-gallery":
                    api.updateGallery();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown command " + commands[i]);
            }
            final List<String> gallery = new ArrayList<>();
            api.getToolSet().getActions().forEach(tool -> gallery.add(String.valueOf(tool.getValue().getValue(javax.swing.Action.NAME))));
            System.out.println("  gallery: " + gallery);
        }
    }

    /** Prints the title and the text of each window that shows. */
    private static void printWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (final Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    System.out.println("window \"" + (window instanceof java.awt.Frame ? ((java.awt.Frame) window).getTitle() : window.getName()) + "\"");
                    printText(window);
                }
            }
        });
    }

    private static void printText(final Component component) {
        if (component instanceof javax.swing.JEditorPane) {
            final javax.swing.text.Document document = ((javax.swing.JEditorPane) component).getDocument();
            try {
                System.out.println("  " + document.getText(0, document.getLength()).trim().replaceAll("\\s+", " "));
            } catch (final javax.swing.text.BadLocationException e) {
                throw new IllegalStateException(e);
            }
        } else if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                printText(child);
            }
        }
    }

    private static Component find(final Component[] components, final String name) {
        for (final Component component : components) {
            if (name.equals(component.getName())) {
                return component;
            }
            if (component instanceof Container) {
                final Component found = find(((Container) component).getComponents(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints and closes each modal dialog as it shows, as a user who reads and confirms it. */
    private static void closeDialogsWhenShown() {
        final java.util.Set<Window> seen = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
        final Thread closer = new Thread(() -> {
            while (true) {
                for (final Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && seen.add(window)) {
                        final Component pane = findType(window, JOptionPane.class);
                        System.out.println("dialog \"" + ((JDialog) window).getTitle() + "\": "
                                + (pane == null ? "" : ((JOptionPane) pane).getMessage()));
                        SwingUtilities.invokeLater(window::dispose);
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (final InterruptedException e) {
                    return;
                }
            }
        }, "dialog closer");
        closer.setDaemon(true);
        closer.start();
    }

    private static Component findType(final Component component, final Class<?> type) {
        if (type.isInstance(component)) {
            return component;
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                final Component found = findType(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // P4 Parallel pool engine

    /**
     * P4 pool: starts a pool of lab processes (host.PoolWorker) that connect to this client over
     * loopback, evaluates each command on every lab and prints each lab's output and status.
     */
    private static void pool(final String[] args) throws Exception {
        final SessionService session = startPool(Integer.parseInt(args[0]), args[1], args[2],
                                                 Files.createTempDirectory("pool").toFile());
        for (final String command : Arrays.copyOfRange(args, 3, args.length)) {
            evalOnLabs(session, command);
        }
        System.out.println("shut down: " + session.shutdown().get());
    }

    /**
     * What the client does to start a pool: listens for the labs on this machine (plain or
     * encrypted connections), starts the lab processes with the connect info, and makes the
     * client session over their connections.
     */
    private static SessionService startPool(final int labs, final String ports, final String security,
                                            final File attachedFiles) throws Exception {
        MatlabRefStore.initMatlabRef();
        final String[] range = ports.split("-");
        final MatlabPoolPeerInstance client = ConnectionManager.createClientPeerInstance();
        AcceptInfo acceptInfo = ConnectionManager.createAcceptInfo(client, DirectCommunicationGroup.class.getName(),
            Integer.parseInt(range[0]), Integer.parseInt(range[range.length - 1]), labs, 1000, 60000, 5);
        if (security.equals("ssl")) {
            final ServerSocketAcceptInfo plain = (ServerSocketAcceptInfo) acceptInfo;
            acceptInfo = plain.createFromTemplate(plain.getGroupUUID(),
                BrokeredAcceptorSSLSecurityDescription.createAcceptorSSLSecurityDescription(client.getGroupUuid(), "MATLABPOOL-"),
                plain.getJoinTimeLimit(), plain.getAcceptTimeout(), plain.getDeadline());
        }
        final ConnectionManager.Acceptor acceptor = ConnectionManager.buildClientConnManager("localhost", client, acceptInfo);
        final File connectInfo = new File(attachedFiles, "connectinfo");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(connectInfo))) {
            out.writeObject(acceptor.getInfoToConnect());
        }
        System.out.println("listening: " + acceptor.getInfoToConnect().getLogString());
        for (int lab = 1; lab <= labs; lab++) {
            final Process worker = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), PoolWorker.class.getName(), connectInfo.getPath(),
                Integer.toString(lab), Integer.toString(labs), attachedFiles.getPath()).redirectErrorStream(true).start();
            POOL_WORKERS.add(worker);
            // Each lab's own console, marked with the lab's number.
            final String mark = "lab " + lab + "> ";
            final Thread console = new Thread(() -> {
                try (java.io.BufferedReader lines = new java.io.BufferedReader(
                        new java.io.InputStreamReader(worker.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                        System.out.println(mark + line);
                    }
                } catch (final java.io.IOException e) {
                    System.out.println(mark + e);
                }
            });
            console.setDaemon(true);
            console.start();
        }
        final List<Connection> connections = new ArrayList<>();
        while (connections.size() < labs) {
            final Connection connection = acceptor.activelyAccept();
            if (connection == null) {
                throw new IllegalStateException("Only " + connections.size() + " of " + labs + " labs connected");
            }
            connections.add(connection);
        }
        acceptor.close();
        final SessionInfo starting = SessionFactory.notifySessionStarting(SessionInfo.NULL_SESSION_INFO, "local",
            "pool job", Long.MAX_VALUE, false, false);
        final SessionService session = SessionFactory.createClientSession(new SessionServicesFactoryImpl(null),
            connections, client, false, starting);
        System.out.println("pool of " + session.getPoolSize() + " labs, " + connections.get(0).getLogString());
        return session;
    }

    /** The lab processes that this client started. */
    private static final List<Process> POOL_WORKERS = new ArrayList<>();

    /** Evaluates the command on all labs and prints what comes back, lab by lab. */
    private static void evalOnLabs(final SessionService session, final String command) throws Exception {
        final CountDownLatch listed = new CountDownLatch(1);
        final List<CountDownLatch> finished = new ArrayList<>();
        session.getLabs().eval(command, new LabsCompletionObserver() {
            @Override
            public void handleLabList(final List<ProcessInstance> labInstances) {
                finished.add(new CountDownLatch(labInstances.size()));
                listed.countDown();
            }

            @Override
            public void handleOutput(final String output, final ProcessInstance lab) {
                System.out.print("lab " + lab.getLabIndex() + ": " + output);
            }

            @Override
            public void handleExecStatus(final int status, final ProcessInstance lab) {
                System.out.println("lab " + lab.getLabIndex() + " finished " + command + " with status " + status);
                finished.get(0).countDown();
            }

            @Override
            public void handleLabAborted(final ProcessInstance lab) {
                System.out.println("lab " + lab.getLabIndex() + " aborted " + command);
                finished.get(0).countDown();
            }
        });
        listed.await();
        finished.get(0).await(60, TimeUnit.SECONDS);
    }

    /**
     * P4 parfeval: a function evaluation on one lab of the pool and one on every lab, through the
     * pool's task queue; prints where each ran, its result and its diary.
     */
    private static void parfeval(final String[] args) throws Exception {
        final SessionService session = startPool(Integer.parseInt(args[0]), "0", "plain",
                                                 Files.createTempDirectory("pool").toFile());
        try {
            final TaskQueue queue = ((LanguageControllerProvider) session).getTaskQueue();
            final String request = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            final DisposableObjectWrapper<FevalPlainTask> plain = FevalPlainTask.build(1, buffer(request));
            queue.submit(plainTask(plain));
            plain.getResource().await(60, TimeUnit.SECONDS);
            final PlainTask task = plain.getResource();
            System.out.println("task 1 " + task.getState() + " on lab " + labIndexOf(session, task.getWorker())
                               + ": " + describe(task.getResult()) + "; diary: " + task.getDiary().trim());
            final DisposableObjectWrapper<FevalBroadcastTask> broadcast = FevalBroadcastTask.build(2, buffer(request));
            queue.broadcast(broadcastTask(broadcast));
            broadcast.getResource().await(60, TimeUnit.SECONDS);
            for (final Instance worker : broadcast.getResource().getWorkers()) {
                System.out.println("task 2 " + broadcast.getResource().getState() + " on lab " + labIndexOf(session, worker)
                                   + ": " + describe(broadcast.getResource().getResult(worker))
                                   + "; diary: " + broadcast.getResource().getDiary(worker).trim());
            }
            plain.dispose();
            broadcast.dispose();
        } finally {
            System.out.println("shut down: " + session.shutdown().get());
        }
    }

    @SuppressWarnings("unchecked")
    private static DisposableObjectWrapper<PlainTask> plainTask(final DisposableObjectWrapper<? extends PlainTask> task) {
        return (DisposableObjectWrapper<PlainTask>) task;
    }

    @SuppressWarnings("unchecked")
    private static DisposableObjectWrapper<BroadcastTask> broadcastTask(final DisposableObjectWrapper<? extends BroadcastTask> task) {
        return (DisposableObjectWrapper<BroadcastTask>) task;
    }

    private static int labIndexOf(final SessionService session, final Instance instance) {
        return session.getRoleMapping().instanceToRole(instance).getLabIndex();
    }

    private static String describe(final EvaluationResult result) {
        if (result == null) {
            return "no result";
        }
        return result.hasError() ? "error " + result.getError() : "result " + Arrays.deepToString(new Object[]{result.getResult()});
    }

    /** The host's serialized form of a value: its text. */
    private static ByteBufferHandle buffer(final String text) {
        return ByteBufferHandle.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * P4 spmd-composite: an spmd block on every lab, then a composite: one value stored on each
     * lab, a key cleared and a value read back from the lab given.
     */
    private static void spmdComposite(final String[] args) throws Exception {
        final int labs = Integer.parseInt(args[0]);
        final SessionService session = startPool(labs, "0", "plain", Files.createTempDirectory("pool").toFile());
        try {
            final LanguageControllerProvider provider = (LanguageControllerProvider) session;
            final SpmdController spmd = provider.createSpmdController().get();
            spmd.acquireLabs(ProcessInstance.getAllLabs(labs));
            spmd.initiateRemoteSpmdBlock(new ByteBufferHandle[]{buffer("comms")}, new ByteBufferHandle[]{buffer("block")});
            System.out.println("block done: " + spmd.awaitBlock(60, TimeUnit.SECONDS) + ", cleanup done: "
                               + spmd.awaitCleanup(60, TimeUnit.SECONDS));
            ((SpmdControllerImpl) spmd).drainIO(true);
            for (final ProcessInstance lab : ProcessInstance.getAllLabs(labs)) {
                System.out.println("lab " + lab.getLabIndex() + " cleanup: " + spmd.getCleanupResult(lab));
            }
            spmd.dispose();
            final RemoteCompositeAssistant composite = provider.getCompositeAssistant();
            for (int lab = 1; lab <= labs; lab++) {
                final String value = args[2 + (lab - 1) % (args.length - 2)];
                final SingleRemoteEvaluationObserver stored = composite.sendCompositeValue(
                    ProcessInstance.getLabInstance(lab), new ByteBufferHandle[]{buffer(value)});
                System.out.println("lab " + lab + " stored " + value + ": " + stored.await(60, TimeUnit.SECONDS) + ", "
                                   + stored.getResult());
            }
            final ProcessInstance reader = ProcessInstance.getLabInstance(Integer.parseInt(args[1]));
            composite.notifyRemoteClear(reader, 7L);
            final SingleRemoteEvaluationObserver read = composite.retrieveCompositeValue(reader, 1L);
            System.out.println("lab " + reader.getLabIndex() + " read back: " + read.await(60, TimeUnit.SECONDS) + ", "
                               + read.getResult());
        } catch (final NoSuchDestinationException e) {
            System.out.println("refused: " + e.getMessage());
        } finally {
            System.out.println("shut down: " + session.shutdown().get());
        }
    }

    /**
     * P4 attached-files: sends the files and zipped folders to every lab, then sends the files
     * that changed; prints each lab's copies.
     */
    private static void attachedFiles(final String[] args) throws Exception {
        final File root = Files.createTempDirectory("pool").toFile();
        final int labs = Integer.parseInt(args[0]);
        final SessionService session = startPool(labs, "0", "plain", root);
        try {
            final FileDependenciesAssistant assistant = session.getFileDependenciesAssistant();
            final String baseDir = new File("").getAbsolutePath();
            final List<FileTransferObserver> sent = new ArrayList<>();
            for (final String path : Arrays.copyOfRange(args, 1, args.length)) {
                final File file = new File(path).getAbsoluteFile();
                if (file.isDirectory()) {
                    final File zip = File.createTempFile("attached", ".zip");
                    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                        for (final File child : file.listFiles(File::isFile)) {
                            new FileZipEntryWriter(child).writeEntry(out);
                        }
                    }
                    sent.add(assistant.addNewDirectoryDependency(zip, baseDir, file, file.getName(), new String[0], new String[0]));
                } else {
                    sent.add(assistant.addNewFileDependency(baseDir, file, file.getName()));
                }
            }
            reportTransfers(sent);
            printLabCopies(root, labs);
            assistant.setLastCheckTime(System.currentTimeMillis() / 1000);
            for (final String path : Arrays.copyOfRange(args, 1, args.length)) {
                if (new File(path).isFile()) {
                    Files.write(Paths.get(path), "changed\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                }
            }
            final Map<File, List<File>> changed = assistant.findChangedFiles();
            System.out.println("changed: " + changed);
            reportTransfers(assistant.sendChangedFiles(changed));
            printLabCopies(root, labs);
        } finally {
            System.out.println("shut down: " + session.shutdown().get());
        }
    }

    private static void reportTransfers(final List<FileTransferObserver> transfers) throws Exception {
        final List<FileTransferObserver> completed = new ArrayList<>();
        FileTransferObserver.waitForCompletionOfObserverList(new ArrayList<>(transfers), completed, 60, TimeUnit.SECONDS);
        for (final FileTransferObserver transfer : transfers) {
            final Collection<Pair<ProcessInstance, Throwable>> errors = transfer.getSourceAndTransferErrors();
            System.out.println(transfer.getFile() + (errors.isEmpty() ? ": on every lab" : ":"));
            for (final Pair<ProcessInstance, Throwable> error : errors) {
                System.out.println("  lab " + error.getFirst().getLabIndex() + ": " + error.getSecond().getMessage());
            }
        }
    }

    private static void printLabCopies(final File root, final int labs) throws Exception {
        for (int lab = 1; lab <= labs; lab++) {
            final Path labFiles = new File(root, "lab" + lab).toPath();
            try (java.util.stream.Stream<Path> files = Files.walk(labFiles)) {
                for (final Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    System.out.println("lab " + lab + " has " + labFiles.relativize(file) + ": "
                                       + new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("\n", "\\n"));
                }
            }
        }
    }

    /**
     * P4 path-and-clear: the client's path changes and clears, made as the language makes them,
     * reach every lab of the pool (each lab's engine shows the call it got).
     */
    private static void pathAndClear(final String[] args) throws Exception {
        final SessionService session = startPool(Integer.parseInt(args[0]), "0", "plain",
                                                 Files.createTempDirectory("pool").toFile());
        try {
            for (int i = 1; i < args.length; i++) {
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
                    default:
                        throw new IllegalArgumentException("Unknown command " + args[i]);
                }
            }
            // The labs take the messages in order, so this command runs after the changes.
            evalOnLabs(session, "path");
        } finally {
            System.out.println("shut down: " + session.shutdown().get());
        }
    }

    /**
     * P4 transfer: a client and two labs in this process, joined over loopback. The text goes to
     * lab 1 in blocks through the transfer protocol; then lab 1 pushes the words of the second
     * text to lab 2 (through the client) as a map-reduce shuffle does, and lab 2 takes them from
     * its queue.
     */
    private static void transfer(final String text, final String shuffled) throws Exception {
        MatlabRefStore.initMatlabRef();
        final MatlabPoolPeerInstance client = ConnectionManager.createClientPeerInstance();
        final ConnectionManager.Acceptor acceptor = ConnectionManager.buildClientConnManager("localhost", client,
            ConnectionManager.createAcceptInfo(client, DirectCommunicationGroup.class.getName(), 0, 0, 2, 1000, 60000, 5));
        final ConnectInfo connectInfo = acceptor.getInfoToConnect();
        // The labs' MATLAB: each lab starts, and later receives, on a thread of its own.
        final ExecutorService labStarts = Executors.newFixedThreadPool(2);
        final List<Future<SessionService>> labs = new ArrayList<>();
        for (int lab = 1; lab <= 2; lab++) {
            final int index = lab;
            labs.add(labStarts.submit(() -> {
                final ConnectionManager.Connector connector = ConnectionManager.buildLabConnManager(
                    index, 2, 3, "localhost", connectInfo, ProcessInstance.getClientInstance());
                final Connection connection = connector.activelyConnectTo(ProcessInstance.getClientInstance());
                return SessionFactory.createLabSession(new SessionServicesFactoryImpl(null),
                    Collections.singletonList(connection), index, connection.getRemoteInstance());
            }));
        }
        final SessionService session = SessionFactory.createClientSession(new SessionServicesFactoryImpl(null),
            Arrays.asList(acceptor.activelyAccept(), acceptor.activelyAccept()), client, false, SessionInfo.NULL_SESSION_INFO);
        acceptor.close();
        final SessionService lab1 = labs.get(0).get();
        final SessionService lab2 = labs.get(1).get();
        try {
            final Transfer sending = session.getTransfer();
            final TransferMonitorAndStarter sender = sending.getTransferManager().initiateTransfer(sending.getDataSender(), 1, true);
            // The first transfer of the session has the number 0; the client's command tells the lab.
            final Transfer receiving = lab1.getTransfer();
            final TransferMonitor receiver = receiving.getTransferManager().respondToTransferInitiation(receiving.getDataReceiver(), 0);
            final LabsCompletionObserver labCommand = sender.getLabsCompletionObserver();
            labCommand.handleLabList(Collections.singletonList(ProcessInstance.getLabInstance(1)));
            sender.setLocalReady();
            receiver.setLocalReady();
            final byte[] data = text.getBytes(StandardCharsets.UTF_8);
            final int blockSize = 4;
            final Future<String> received = labStarts.submit(() -> {
                final ByteArrayOutputStream blocks = new ByteArrayOutputStream();
                while (blocks.size() < data.length) {
                    final byte[] block = receiving.getDataReceiver().getNextBlock();
                    if (block == null) {
                        Thread.sleep(1);
                    } else {
                        System.out.println("lab 1 received a block of " + block.length + " bytes");
                        blocks.write(block);
                    }
                }
                receiver.setLocalFinished();
                return new String(blocks.toByteArray(), StandardCharsets.UTF_8);
            });
            while (!sender.isRemoteReady()) {
                Thread.sleep(1);
            }
            sending.getDataSender().setHeader(data.length, (data.length + blockSize - 1) / blockSize);
            for (int start = 0; start < data.length; start += blockSize) {
                while (!sending.getDataSender().isReadyForNextBlock()) {
                    Thread.sleep(1);
                }
                sending.getDataSender().sendNextBlock(Arrays.copyOfRange(data, start, Math.min(data.length, start + blockSize)));
            }
            sender.setLocalFinished();
            System.out.println("lab 1 received: " + received.get(60, TimeUnit.SECONDS));
            labCommand.handleExecStatus(0, ProcessInstance.getLabInstance(1));
            System.out.println("transfer finished on both sides: " + sender.isRemoteFinished() + " " + receiver.isRemoteFinished()
                               + ", error: " + sender.getOutsideLocalMError());

            final MapReduceAssistant from = ((LanguageControllerProvider) lab1).getMapReduceAssistant();
            final MapReduceAssistant to = ((LanguageControllerProvider) lab2).getMapReduceAssistant();
            final MatlabQueueSink queue = new MatlabQueueSink(16);
            to.setDispatcherSink(queue);
            final Sink sink = from.createSinkToInstance(to.getLocalInstance());
            for (final String word : shuffled.split(" ")) {
                sink.add(buffer(word));
            }
            final Future<?> flushed = labStarts.submit(() -> {
                sink.flush();
                return null;
            });
            ByteBufferHandle[] item;
            while ((item = queue.poll(5, TimeUnit.SECONDS)) != null) {
                final ByteBuffer bytes = item[0].get();
                System.out.println("lab 2 took: " + StandardCharsets.UTF_8.decode(bytes));
                ByteBufferHandle.freeBuffers(item);
            }
            flushed.get(10, TimeUnit.SECONDS);
            System.out.println("lab 1 flushed its sink to lab 2");
        } finally {
            labStarts.shutdown();
            System.out.println("shut down: " + session.shutdown().get());
        }
    }

    /**
     * P4 peer-messaging: this process listens for a peer; a second process connects and sends each
     * message in a peer session, and prints the reply that this side's dispatcher returns.
     */
    private static void peerMessaging(final String[] args) throws Exception {
        if (args[0].equals("send")) {
            peerSend(args[1], ProtocolId.valueOf(args[2]), Arrays.copyOfRange(args, 3, args.length));
            return;
        }
        final boolean protocolGiven = args[0].equals("-protocol");
        final String protocol = protocolGiven ? args[1].toUpperCase() : ProtocolId.TEST.name();
        final UUID group = UUID.randomUUID();
        final PeerInstance local = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
            DirectCommunicationGroup.class, group, 0, 0, 0, 1, 1, new AcceptorPlainSecurityDescription(), 5000, 1000, 5,
            JoinInfo.NO_DEADLINE);
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor("localhost", local, acceptInfo);
        final List<PeerSession> sessions = Collections.synchronizedList(new ArrayList<>());
        acceptor.startAccepting(connection -> {
            final PeerSession session = new PeerSession(acceptInfo, local, new PeerSessionFatalErrorHandler(),
                Collections.<PeerDispatcher<? extends Message>>singleton(new EchoDispatcher()), Collections.singletonList(connection));
            session.addSessionListener(new PeerSessionListener() {
                @Override
                public void sessionClosed(final PeerSessionEndedEvent event) {
                    System.out.println("peer session closed");
                }

                @Override
                public void sessionErrored(final PeerSessionEndedEvent event) {
                    System.out.println("peer session ended: " + event.getErrorMsg().getMessage());
                }
            });
            sessions.add(session);
        });
        final File connectInfo = File.createTempFile("peer", ".connectinfo");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(connectInfo))) {
            out.writeObject(acceptor.getInfoToConnect());
        }
        final List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), Launcher.class.getName(), "peer-messaging", "send",
            connectInfo.getPath(), protocol));
        command.addAll(Arrays.asList(args).subList(protocolGiven ? 2 : 0, args.length));
        System.out.println("the other process exited with " + new ProcessBuilder(command).inheritIO().start().waitFor());
        acceptor.close();
        Thread.sleep(500);
        for (final PeerSession session : sessions) {
            session.normalShutdown();
        }
    }

    private static void peerSend(final String connectInfoFile, final ProtocolId protocol, final String[] messages) throws Exception {
        final ServerSocketConnectInfo connectInfo;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(connectInfoFile))) {
            connectInfo = (ServerSocketConnectInfo) in.readObject();
        }
        final PeerInstance local = new PeerInstance(protocol, connectInfo.getGroupUUID(), UUID.randomUUID());
        final Connection connection;
        try {
            connection = new PeerConnector().activelyConnectTo(connectInfo, local);
        } catch (final PeerMessagingException e) {
            System.out.println("refused: " + e.getMessage() + " (" + e.getCause().getMessage() + ")");
            System.exit(1);
            return;
        }
        final PeerSession session = new PeerSession(connectInfo, local, new PeerSessionFatalErrorHandler(),
            Collections.<PeerDispatcher<? extends Message>>emptySet(), Collections.singletonList(connection));
        for (final String message : messages) {
            final ObservableMessageFuture<EchoReply> reply = new ObservableMessageFuture<>(EchoReply.class);
            session.getOutputGroup().sendTo(connection.getRemoteInstance(), new EchoRequest(message), reply);
            System.out.println("reply: " + reply.get(10, TimeUnit.SECONDS).fText);
        }
        session.normalShutdown();
    }

    /** The host's exporter: Java RMI on a loopback port. */
    private static net.jini.export.Exporter loopbackExporter() {
        return new net.jini.export.Exporter() {
            private java.rmi.Remote fExported;

            @Override
            public java.rmi.Remote export(final java.rmi.Remote impl) throws java.rmi.server.ExportException {
                try {
                    fExported = impl;
                    return java.rmi.server.UnicastRemoteObject.exportObject(impl, 0, null,
                        port -> new java.net.ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
                } catch (final RemoteException e) {
                    throw new java.rmi.server.ExportException("Unable to export " + impl, e);
                }
            }

            @Override
            public boolean unexport(final boolean force) {
                try {
                    return java.rmi.server.UnicastRemoteObject.unexportObject(fExported, force);
                } catch (final java.rmi.NoSuchObjectException e) {
                    return true;
                }
            }
        };
    }

    /** A peer's request: text to be answered. */
    private static final class EchoRequest implements ObservableMessage {
        private static final long serialVersionUID = 1L;
        private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();
        private final String fText;

        EchoRequest(final String text) {
            fText = text;
        }

        @Override
        public long getSequenceNumber() {
            return fSequenceNumber;
        }
    }

    /** The answer to an EchoRequest. */
    private static final class EchoReply extends DefaultFinalReturnMessage {
        private static final long serialVersionUID = 1L;
        private final String fText;

        EchoReply(final long sequenceNumber, final String text) {
            super(sequenceNumber);
            fText = text;
        }
    }

    /** This side's dispatcher: answers each request with its text reversed. */
    private static final class EchoDispatcher extends PeerDispatcher<EchoRequest> {
        @Override
        public void dispatch(final EchoRequest request, final Instance source) {
            System.out.println("received: " + request.fText);
            getReturnGroup().returnTo(source, new EchoReply(request.getSequenceNumber(),
                                                            new StringBuilder(request.fText).reverse().toString()));
        }
    }

    /**
     * P4 shutdown: a pool that shuts down once idle for the given seconds, or that ends with an
     * error when one of its labs dies.
     */
    private static void shutdown(final String[] args) throws Exception {
        final SessionService session = startPool(Integer.parseInt(args[0]), "0", "plain",
                                                 Files.createTempDirectory("pool").toFile());
        final CountDownLatch ended = new CountDownLatch(1);
        session.addSessionListener(new SessionListener() {
            @Override
            public void sessionClosed(final SessionEndedEvent event) {
                System.out.println("session closed: " + event.getSessionInfo().getState());
                ended.countDown();
            }

            @Override
            public void sessionErrored(final SessionEndedEvent event) {
                System.out.println("session ended with an error: " + event.getSessionInfo().getError());
                ended.countDown();
            }

            @Override
            public void sessionChangedSize(final SessionEvent event) {
            }

            @Override
            public void sessionChangedIdleTimeout(final SessionEvent event) {
                System.out.println("idle timeout: " + event.getSessionInfo().getIdleShutdownTimeout() + " s");
            }

            @Override
            public void sessionChangedRestartOnClusterChange(final SessionEvent event) {
            }

            @Override
            public void sessionBusy(final SessionEvent event) {
            }

            @Override
            public void sessionIdle(final SessionEvent event) {
            }
        });
        if (args[1].equals("idle")) {
            session.setShutdownIdleTimeout(Long.parseLong(args[2]));
        } else if (args[1].equals("error")) {
            POOL_WORKERS.get(0).destroy();
        } else {
            throw new IndexOutOfBoundsException(args[1]);
        }
        System.out.println("ended: " + ended.await(120, TimeUnit.SECONDS));
    }

    /**
     * P4 object-ids: the ids of stored jobs and tasks (by storage and entity location) and of a
     * scheduler (by name); the same entity always gets the same id.
     */
    private static void objectIds(final String[] args) {
        final String[] locations = Arrays.copyOfRange(args, 2, args.length);
        final int[] ids = new int[locations.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        for (final EntityFileProxy proxy : EntityFileProxy.createInstance(args[0], locations, ids)) {
            System.out.println(proxy.getName() + " (" + proxy.getEntityID() + "): " + proxy.getID()
                               + ", same as a new proxy of it: " + proxy.equals(EntityFileProxy.createInstance(args[0], proxy.getEntityLocation(), 0)));
        }
        final SchedulerProxy scheduler = SchedulerProxy.createInstance(args[1], args[0]);
        System.out.println("scheduler " + scheduler.getSchedulerName() + ": " + scheduler.getID());
    }

    /**
     * P4 event-listener: exports a listener for job and task events on this machine; a second
     * process sends it one event per name, and the host's callback gets each.
     */
    private static void eventListener(final String[] args) throws Exception {
        if (args[0].equals("send")) {
            final RemoteEventListener proxy;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(args[1]))) {
                proxy = (RemoteEventListener) in.readObject();
            }
            for (int i = 2; i < args.length; i++) {
                proxy.notify(new RemoteEvent("job 1", i - 1, i - 1, new MarshalledObject<>(args[i])));
            }
            return;
        }
        // Remote calls come in on this machine only.
        System.setProperty("java.rmi.server.hostname", "localhost");
        final DistcompObjectRemoteEventListener listener = new DistcompObjectRemoteEventListener(new Exporter(loopbackExporter()));
        final ProxyToUddAdaptor adaptor = new ProxyToUddAdaptor();
        final CountDownLatch delivered = new CountDownLatch(args.length);
        adaptor.addProxyListener(event -> {
            try {
                System.out.println("callback: " + event.getSource() + " event " + event.getID() + " " + event.getRegistrationObject().get());
            } catch (final Exception e) {
                System.out.println("callback: unreadable event " + e);
            }
            adaptor.matlabEventFinished(event);
            delivered.countDown();
        });
        listener.addEventAdaptor(adaptor);
        final File proxyFile = File.createTempFile("listener", ".proxy");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(proxyFile))) {
            out.writeObject(listener.getProxy());
        }
        final List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), Launcher.class.getName(), "event-listener", "send", proxyFile.getPath()));
        command.addAll(Arrays.asList(args));
        System.out.println("the other process exited with " + new ProcessBuilder(command).inheritIO().start().waitFor());
        System.out.println("delivered: " + delivered.await(10, TimeUnit.SECONDS));
        final RemoteEventListener proxy = (RemoteEventListener) listener.getProxy();
        listener.unexport();
        try {
            proxy.notify(new RemoteEvent("job 1", 0, 0, null));
        } catch (final RemoteException e) {
            System.out.println("after unexport: " + e);
        }
    }
}

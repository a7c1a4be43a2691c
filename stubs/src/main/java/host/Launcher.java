/*
 * Stand-in for the desktop program (the host) that normally loads these classes: its start.
 * Each job makes the one call that the desktop program makes into the project for that job.
 */
package host;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.toolbox.distcomp.parallelui.ParallelCommandWindow;
import com.mathworks.toolbox.distcomp.parallelui.ParallelUI;
import com.mathworks.toolbox.distcomp.ui.MatlabPoolIndicator;
import com.mathworks.toolbox.distcomp.ui.desk.ConnectivityCheckerUI;
import com.mathworks.toolbox.distcomp.ui.desk.JobMonitorDesktopClient;
import com.mathworks.toolbox.distcomp.ui.desk.MLDesktopParallelMenu;
import com.mathworks.toolbox.distcomp.ui.desk.MessageDialogs;
import com.mathworks.toolbox.distcomp.ui.desk.ParallelStatusIndicator;
import com.mathworks.toolbox.distcomp.ui.desk.ProfileDesktopMenuProvider;
import com.mathworks.toolbox.distcomp.ui.desk.RestartPoolConfirmationDialog;
import com.mathworks.toolbox.distcomp.ui.desk.RunBatchJobActionProvider;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobMonitorUI;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.remote.ParameterPanel;
import com.mathworks.toolbox.distcomp.ui.widget.EntitlementSelectionDialog;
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
import com.mathworks.matlabserver.common.transport.rmi.RMIRegistryManagerExtended;
import com.mathworks.matlabserver.common.transport.rmi.RMIServerManagerBootstrapExtended;
import com.mathworks.matlabserver.common.transport.rmi.message.RMIClientMessageManager;
import com.mathworks.matlabserver.common.transport.rmi.message.RMIServerMessageService;
import com.mathworks.matlabserver.connector.servlet.AddOnsServlet;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.MobileProxyServer;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.util.PairingKeyHelper;
import com.mathworks.matlabserver.connectorcommon.util.UrlHelper;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalconnector.servlet.ContextListenerImpl;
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
import com.mathworks.matlabserver.webappcommon.utils.NetworkChaosFilter;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;
import com.mathworks.storage.hdfs.HDFSProvider;
import com.mathworks.storage.provider.FileAttributes;
import com.mathworks.storage.provider.FileMetadata;
import com.mathworks.storage.provider.FolderListEntry;
import com.mathworks.storage.provider.Provider;
import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.StorageURI;
import com.mathworks.toolbox.distcomp.clusteraccess.ClusterAccess;
import com.mathworks.toolbox.distcomp.clusteraccess.MirrorFilesInfo;
import com.mathworks.toolbox.distcomp.clusteraccess.RemoteMachineChore;
import com.mathworks.toolbox.distcomp.cwo.CJSFevalErrorHandler;
import com.mathworks.toolbox.distcomp.cwo.DistcompEvaluateFileTask;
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
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreImpl;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreProxy;
import com.mathworks.toolbox.distcomp.mjs.remoteio.ReadableRemoteStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteInputStream;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamImpl;
import com.mathworks.toolbox.distcomp.pmode.FileDependenciesAssistant;
import com.mathworks.toolbox.distcomp.pmode.FileTransferObserver;
import com.mathworks.toolbox.distcomp.pmode.LanguageControllerProvider;
import com.mathworks.toolbox.distcomp.pmode.RemoteCompositeAssistant;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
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
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.FutureMonitor;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.SimpleShellFuture;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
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
import com.mathworks.matlabserver.editordataservice.EditorDataServiceInitialize;
import com.mathworks.matlabserver.editordataservice.EditorNodeUtilities;
import com.mathworks.matlabserver.fileservices.decorator.Base64Decorator;
import com.mathworks.matlabserver.fileservices.impl.FileServiceCaching;
import com.mathworks.matlabserver.fileservices.impl.FileServiceDirect;
import com.mathworks.matlabserver.fileservices.impl.FileServiceWebdavImpl;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterCaching;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterDirect;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterWebdavImpl;
import com.mathworks.matlabserver.fileservices.versioning.VersionServiceDeltaVImpl;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.matlabsubscriber.MatlabSubscriberImpl;
import com.mathworks.matlabserver.worker.desktopservices.FevalRequestMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.Interrupt;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.worker.service.breakpoint.impl13b.DebuggerInstaller;
import com.mathworks.matlabserver.worker.service.breakpoint.impl13b.MatlabBreakpointMessageService;
import com.mathworks.matlabserver.worker.service.breakpoint.impl13b.MatlabBreakpointMessageServiceChannels;
import com.mathworks.matlabserver.worker.service.eval.impl13b.MvmEval13bImpl;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.InterruptImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.UserManagerImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import java.util.HashMap;
import com.mathworks.toolbox.distcomp.jobmanager.CachedJobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.jobmanager.statenotification.MJSActivityNotifier;
import com.mathworks.toolbox.distcomp.jobmanager.statenotification.PendingJobModificationListener;
import com.mathworks.toolbox.distcomp.jobmanager.statenotification.ScriptNotificationSender;
import com.mathworks.toolbox.distcomp.mjs.client.GDSClientJobAccess;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mwlogin.LoginTokenValidation;
import com.mathworks.toolbox.distcomp.mwlogin.UserTokenPair;
import com.mathworks.toolbox.distcomp.mwlogin.ValidationFailedException;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.storage.DatabaseConnectionPoolImpl;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorageImpl;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorageWithWorkUnitCache;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorageWithWorkUnitInitializer;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import java.util.concurrent.atomic.AtomicInteger;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleTracker;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LoggingLifecycleReporter;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.TaskTrackable;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.WorkerTrackable;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.workunit.WorkerSortStrategy;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterDetails;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.MJSCloudConsoleClient;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.MJSCloudConsoleClientImpl;
import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;
import com.mathworks.webservices.mjs.CloudMJSClient;
import com.mathworks.webservices.mjs.impl.CloudMJSClientImpl;
import com.mathworks.webservices.mjs.model.ProgressReporter;
import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;
import com.mathworks.webservices.mjs.model.request.CloudJobCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobMetadataReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudLoginRequest;
import com.mathworks.webservices.mjs.model.request.CloudLogoutRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueEnsureRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueuePromoteRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskMetadataReadRequest;
import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;
import net.jini.config.ConfigurationProvider;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import com.mathworks.help.helpui.DocSearchPageChangedListener;
import com.mathworks.help.helpui.HelpBrowserDocConfig;
import com.mathworks.help.helpui.HelpTopicUrlRetriever;
import com.mathworks.help.helpui.TopicNotFoundException;
import com.mathworks.help.helpui.search.index.DocCenterDomAdapter;
import com.mathworks.help.helpui.suggestions.DocSuggestionProtocolHandler;
import com.mathworks.helpsearch.index.report.SingleDocumentReportBuilder;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.validation.BaseCodeMappingCheck;
import com.mathworks.helpsearch.product.validation.IndexedProductsCheck;
import com.mathworks.helpsearch.product.validation.UnknownProductsCheck;
import com.mathworks.helpsearch.product.validation.ValidSearchIndexCheck;
import com.mathworks.helpsearch.product.validation.ValidationCheck;
import com.mathworks.helpsearch.product.validation.ValidationResponse;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataJsonEntity;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.helpsearch.reference.SearchEngineReferenceStrategy;
import com.mathworks.helpsearch.reference.map.ReferenceEntityMappingResult;
import com.mathworks.helpsearch.reference.map.ReferenceEntityNode;
import com.mathworks.helpsearch.reference.map.ReferenceMapParser;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentWrapper;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.IndexLocation;
import java.util.Locale;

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
            // the host's call for a task's file: the default function with its arguments, the flag first
            new DistcompEvaluateFileTask().evaluate(true, Arrays.copyOfRange(args, 1, args.length));
        });
        job("path-notify", "addpath <dir> -begin|-end | cd <dir> | rmpath <dir> | clear <name> | ping <host> ...", args -> pathNotify(args));
        job("zip-and-config", "<Jini config file> <zip file> <entry>", args -> zipAndConfig(args));
        job("json-messages", "<request.json> [SERVICE=endpoint]...", Launcher::jsonMessages);
        // An HTML panel in a window with the standard actions, showing each location in turn.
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
        // Loads a page and saves it with its resources (the panel's Save As).
        job("save-page", "<location> <file>", args -> {
            final HtmlPanel panel = new HtmlPanel();
            final CountDownLatch loaded = new CountDownLatch(1);
            panel.addPageChangedListener(e -> loaded.countDown());
            panel.setCurrentLocation(args[0]);
            if (!loaded.await(20, TimeUnit.SECONDS)) {
                System.out.println("not loaded: " + args[0]);
                System.exit(1);
            }
            panel.saveAs(new File(args[1]));
            final boolean saved = new File(args[1]).isFile();
            System.out.println(saved ? "saved " + args[1] : "nothing saved at " + args[1]);
            System.exit(saved ? 0 : 1);
        });
        // Whether a page with an untrusted certificate may load, after allowing host:port pairs.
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
        // The main window with its toolstrip built from a tool set XML file.
        job("toolstrip", "<tool set XML> [seconds]", args -> ToolstripWindow.show(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1));
        job("message-service", "<channel> <json>", args -> messageService(args[0], args[1]));
        job("addons-actions", "<installation folder> <json>...", args -> addonsActions(args[0], Arrays.copyOfRange(args, 1, args.length)));
        job("installed-addons", "<installation folder> [seconds]", args -> installedAddons(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 3));
        job("addons-fallback", "<installation folder> [add-on folder]", args -> addonsFallback(args[0], args.length > 1 ? args[1] : null));
        job("addons-prefs", "<folder>", args -> addonsPrefs(args[0]));
        job("addons-windows", "<installation folder> explorer|hardware|apps|manager...", args -> addonsWindows(args[0], Arrays.copyOfRange(args, 1, args.length)));
        job("apps", "<installation folder> install <package>|list|run <guid>|uninstall <guid>|update-gallery ...", args -> apps(args[0], Arrays.copyOfRange(args, 1, args.length)));
        // The connector's web server, started as MATLAB's connector starts it (host.ConnectorHost)
        job("web-server", "<port> <static folder> <path>...", args -> webServer(args));
        job("json-servlet", "<port> <request.json> [pairing key [client's pairing key]]", args -> jsonServlet(args));
        job("filters", "<port> <static folder> [<file>...]", args -> filters(Integer.parseInt(args[0]), args[1],
                args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[]{"index.html"}));
        job("addons-servlet", "<port> <web path> <folder> <file>...", args -> addonsServlet(args));
        job("mobile-proxy", "<proxy port> <web server port> <path>...", args -> mobileProxy(args));
        job("rmi", "<registry port> <lookup name> <messages.json> [lookup name asked for]", args -> rmi(args));
        job("comet", "<port> <channel subscribed to> <channel published on> <json>", args -> comet(args));
        job("eval-servlet", "<port> <forward to the native bridge: true|false> <path>...", args -> evalServlet(args));
        // Hadoop and map-reduce
        job("hdfs-provider", "<scheme> <folder IRI>", args -> hdfsProvider(args[0], args[1]));
        // The worker's file services on a folder (direct, decorated, cached, and WebDAV on a loopback store).
        job("file-services", "<folder> <file name> <text>", args -> fileServices(new File(args[0]), args[1], args[2]));
        job("eval", "<code> <function> <timeout ms> [<JSON argument>...]", args -> eval(args[0], args[1], Long.parseLong(args[2]), Arrays.copyOfRange(args, 3, args.length)));
        job("debugger", "<code file> <zero-based line>", args -> debugger(args[0], Integer.parseInt(args[1])));
        job("worker-settings", "[<settings file>]", args -> workerSettings(args.length > 0 ? args[0] : null));
        job("subscriber", "<channel> <json>...", args -> subscriber(args[0], Arrays.copyOfRange(args, 1, args.length)));
        job("editor-data", "<code file> <text> <zero-based line> [<feature id>]", args -> editorData(new File(args[0]), args[1],
                Integer.parseInt(args[2]), args.length > 3 ? args[3] : "matlab.debug.executionarrow"));
        // Timers, the publish parser, conflict markers, progress, fixed-point dialogs, the
        // observer bridge, the project API, locales and figure canvases.
        job("timer", "<TimerFcn command> <period s> singleShot|fixedSpacing|fixedDelay|fixedRate <tasks> [drop|queue|error]", Launcher::timer);
        job("publish-parser", "<script file> [first evaluated cell] [evaluated cells]", Launcher::publishParser);
        job("conflict-markers", "<conflicted file> [mine file] [theirs file]", Launcher::conflictMarkers);
        job("progress", "<task description> <steps> [step to cancel at]", Launcher::progress);
        job("fixed-point-dialogs", "fi|fimath|numerictype [field=value]...", Launcher::fixedPointDialogs);
        job("observer-bridge", "<channel> <json>...", args -> observerBridge(args[0], Arrays.copyOfRange(args, 1, args.length)));
        job("project-api", "<project file> [param.NAME=value]...", Launcher::projectApi);
        job("locale", "", args -> locale());
        job("figure-canvas", "<y values, comma separated> [seconds] [magic number]", Launcher::figureCanvas);
        job("linked-plots", "[series name[!]]...", Launcher::linkedPlots);
        job("brushing", "<tooltip to place the brush button after> <series name>...", Launcher::brushing);
        job("colormap-editor", "<entries> <color min> <color max> [marker cell] [typed color min]", Launcher::colormapEditor);
        job("property-editor", "<x min> <x max> [typed x max]", Launcher::propertyEditor);
        job("install-agent", "<installation bundle> <source folder> [post-install]", Launcher::installAgent);
        // Remote commands
        job("remote-executor", "<host>[,<host>...] <ssh port> <identity file> <shell command>", args -> remoteExecutor(args[0], Integer.parseInt(args[1]), new File(args[2]), args[3]));
        // Cluster services and cloud clusters.
        job("login", "[force]", args -> {
            try {
                final UserTokenPair pair = new LoginTokenValidation(args.length > 0 && args[0].equals("force")).validate();
                System.out.println(pair == null ? "not signed in" : "signed in as " + pair.getUser());
            } catch (final ValidationFailedException e) {
                System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        });
        job("activity-scripts", "<busy script> <idle script> <interval ms> queue|finish|modify|check|sleep...", Launcher::activityScripts);
        job("cloud-console", "<token> discover|defaults|create <name> <workers>|details|start|stop|delete <cluster id or last>...", Launcher::cloudConsole);
        job("cloud-mjs", "<token> <queue> <job type>...", Launcher::cloudMjs);
        job("job-storage", "<JDBC URL> <user> <password> <job type>...", Launcher::jobStorage);
        job("job-manager-admin", "<lookup URL> <job manager name> <registered job manager name>... (a registered name ending in ! is unreachable)", Launcher::jobManagerAdmin);
        job("cluster-access", "<ssh port> <identity file> <local job folder> <remote folder> <shell command>", Launcher::clusterAccess);
        job("datastore", "<store size in bytes> <text>...", Launcher::dataStore);
        job("peer-rmi", "<text>...", Launcher::peerRmi);
        job("security-levels", "<work folder> [insecure]", Launcher::securityLevels);
        job("worker-config", "<Jini config file> <release> NO_SORT|BY_HOSTNAME|FEWEST_MACHINES [name@host]...", Launcher::workerConfig);
        // Help search on the index that DocCenterProductIndexer writes into the doc folder.
        job("doc-search", "<doc folder> <search text>", args -> docSearch(new File(args[0]), args[1]));
        job("suggestions", "<doc folder> [word|<type>|]<typed text>", args -> System.out.println(
                new DocSuggestionProtocolHandler(new HtmlPanel(), helpDocConfig(args[0])).getRequest(args[1]).getJavaScriptCallback()));
        job("csh", "<doc folder> <product> <topic id>", args -> {
            try {
                System.out.println(new HelpTopicUrlRetriever(helpDocConfig(args[0])).getUrlForTopic(args[1], args[2]));
            } catch (final TopicNotFoundException e) {
                System.out.println(e.getMessage());
            }
        });
        job("reference", "<doc folder> <name> | <doc folder> <API path> <reference map XML>", args -> reference(args));
        job("doc-checks", "<doc folder> [page path]", args -> docChecks(args));
        // Cluster control
        job("parent-watchdog", "<seconds>", args -> parentWatchdog(Integer.parseInt(args[0])));
        job("windows-service", "<host> <matlabroot> <command>...", args -> windowsService(args[0], args[1], Arrays.asList(args).subList(2, args.length)));
        job("service-status", "<host> <base port> [-password <administrator password>] [<job manager name> start|resume|stop|destroy|hard_restart|soft_restart]...", args -> serviceStatus(args));
        // Parallel desktop screens (windows: run under xvfb-run -a)
        job("parallel-menu", "[<profiles file>] [<menu>/<item>...]", args -> parallelMenu(args));
        job("profile-manager", "[<profiles file to import>] [<file to export the shown profile to>]", args -> profileManager(args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null));
        job("job-monitor", "[<profile>]", args -> jobMonitor(args.length > 0 ? args[0] : null));
        job("discover-clusters", "network|cloud|both|none", args -> discoverClusters(args[0]));
        job("run-as-batch", "<code file>", args -> runAsBatch(new File(args[0])));
        job("connectivity-checker", "", args -> connectivityChecker());
        job("ssh-credentials", "<user name> <password>", args -> sshCredentials(args[0], args[1]));
        job("entitlement", "<license number>:<label>... [<row to choose>]", args -> entitlement(args));
        job("pool-indicator", "<labs> [<failure message>]", args -> poolIndicator(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null));
        job("restart-pool", "<old default profile> <new default profile> closed|starting", args -> restartPool(args[0], args[1], args[2]));
        job("parallel-command-window", "<labs> <labs of the first window> <command>...", args -> parallelCommandWindow(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length)));
        // Parallel pool engine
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
     * json-messages: args[0] is a JSON request payload file, the other args NAME=endpoint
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
        } catch (final Throwable e) {
            // any other failure ends the job too, though a window keeps the event thread up
            e.printStackTrace();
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
            System.exit(1);
        }
    }

    /**
     * The connector's part in the message service. It sets the message service up as the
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

    /** A client's messages arrive at the message service, as the connector hands them on. */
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
     * message-service: a subscriber on the channel gets the client's JSON text as an object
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
     * addons-actions: the add-on messages (JSON with a "type") that a view client sends on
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

    /** installed-addons: what the installed add-ons poller tells its observers in the given seconds. */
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
     * addons-fallback: shows the fallback Add-On Manager and prints its page; with a second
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
     * addons-prefs: the Add-Ons preference panel with the installation folder typed in,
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
     * addons-windows: opens the named add-on windows (explorer, hardware, apps, manager) as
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
     * apps: app management commands in order (install FILE, list, run GUID, uninstall GUID,
     * update-gallery) through the API with its silent view; prints what each did and the gallery.
     */
    private static void apps(final String installationFolder, final String[] commands) throws Exception {
        InstallationFolderUtils.setInstallationFolder(Paths.get(installationFolder));
        for (int i = 0; i < commands.length; i++) {
            // each command with a view of its own, as each call from the desktop makes one
            final AppManagementViewSilent view = new AppManagementViewSilent();
            final AppManagementApi api = AppManagementApiBuilder.getAppManagementApi(view);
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
                    if (window instanceof JDialog && window.isShowing() && findType(window, javax.swing.JFileChooser.class) == null && seen.add(window)) {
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

    /**
     * web-server: the static folder is mounted at /static; each path is fetched from the
     * running server, as a browser would, and its status and body are printed.
     */
    private static void webServer(final String[] args) throws Exception {
        WebServerConfig.addWebAppMapping("/static", args[1]);
        final int port = ConnectorHost.start(Integer.parseInt(args[0]));
        System.out.println("web server on http://localhost:" + port);
        try {
            for (final String path : Arrays.copyOfRange(args, 2, args.length)) {
                System.out.println("GET " + path + ": " + ConnectorHost.get("http://localhost:" + port + path));
            }
        } finally {
            ConnectorHost.stop();
        }
    }

    /**
     * json-servlet: the request payload is posted to the connector's JSON servlet, or, with a
     * pairing key, encoded with the client's key (the same by default) to the pairing key servlet;
     * the reply is printed (decoded).
     */
    private static void jsonServlet(final String[] args) throws Exception {
        final String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        final String base = "http://localhost:" + ConnectorHost.start(Integer.parseInt(args[0]));
        try {
            if (args.length < 3) {
                System.out.println(ConnectorHost.post(base + "/messageservice/json", "application/json", json));
                return;
            }
            WebServerConfig.setPairingKey(args[2]);
            final PairingKeyHelper client = new PairingKeyHelper();
            WebServerConfig.setPairingKey(args.length > 3 ? args[3] : args[2]);
            final String request = client.encode(json);
            WebServerConfig.setPairingKey(args[2]);
            final ConnectorHost.Reply reply = ConnectorHost.post(base + "/messageservice/json/pairingkey", "application/json", request);
            System.out.println(reply.status + " " + (reply.status == 200 ? client.decode(reply.body) : reply.body));
        } finally {
            ConnectorHost.stop();
        }
    }

    /**
     * filters: the network chaos filter failing every request, the session nonce filter
     * refusing a message without a nonce and letting the session in after a URL with one, the
     * forward of /toolbox to the static folder at /static (each file asked for), and the localhost
     * filter asked under another host name.
     */
    private static void filters(final int port, final String folder, final String[] files) throws Exception {
        WebServerConfig.addWebAppMapping("/static", folder);
        WebServerConfig.setEnableSessionNonce(true);
        final String base = "http://localhost:" + ConnectorHost.start(port);
        final String json = "{\"uuid\":\"f1\",\"messages\":{}}";
        try {
            NetworkChaosFilter.setErrorRate(1);
            NetworkChaosFilter.setPossibleErrorCodes(new int[]{503});
            NetworkChaosFilter.setEnabled(true);
            System.out.println("NetworkChaosFilter: " + ConnectorHost.get(base + "/messageservice/json"));
            NetworkChaosFilter.setEnabled(false);
            System.out.println("SessionNonceFilter, no nonce: " + ConnectorHost.post(base + "/messageservice/json", "application/json", json));
            final String url = UrlHelper.getUrl("/messageservice/json", true);
            System.out.println("SessionNonceFilter, " + url.replaceAll("snc=.*", "snc=<nonce>") + ": " + ConnectorHost.get(url));
            System.out.println("SessionNonceFilter, same session: " + ConnectorHost.post(base + "/messageservice/json", "application/json", json));
            for (final String file : files) {
                System.out.println("ForwardContextServlet /toolbox/" + file + ": " + ConnectorHost.get(base + "/toolbox/" + file));
            }
            System.out.println("LocalhostFilter, Host: example.org: "
                    + ConnectorHost.status(WebServerConfig.getHTTPPort(), "/toolbox/index.html", "example.org"));
        } finally {
            ConnectorHost.stop();
        }
    }

    /** addons-servlet: the folder is registered as MATLAB does for an add-on's web path; each file is fetched. */
    private static void addonsServlet(final String[] args) throws Exception {
        AddOnsServlet.addToPathForSessionOnly(args[1], args[2], true);
        final String base = "http://localhost:" + ConnectorHost.start(Integer.parseInt(args[0]));
        try {
            for (final String file : Arrays.copyOfRange(args, 3, args.length)) {
                System.out.println("GET /addons/" + args[1] + "/" + file + ": " + ConnectorHost.get(base + "/addons/" + args[1] + "/" + file));
            }
        } finally {
            ConnectorHost.stop();
        }
    }

    /**
     * mobile-proxy: the proxy forwards its port to the web server's; each path is fetched
     * through the proxy; then a refresh on another port is refused.
     */
    private static void mobileProxy(final String[] args) throws Exception {
        final int proxyPort = Integer.parseInt(args[0]);
        final int serverPort = ConnectorHost.start(Integer.parseInt(args[1]));
        try {
            System.out.println("proxy started: " + MobileProxyServer.refresh(proxyPort, serverPort) + ", " + proxyPort + " -> " + serverPort);
            for (final String path : Arrays.copyOfRange(args, 2, args.length)) {
                System.out.println("GET " + path + " through the proxy: " + ConnectorHost.get("http://localhost:" + proxyPort + path));
            }
            try {
                MobileProxyServer.refresh(proxyPort + 1, serverPort);
            } catch (final Exception e) {
                System.out.println("refresh on port " + (proxyPort + 1) + ": " + e.getMessage());
            }
        } finally {
            MobileProxyServer.stop();
            ConnectorHost.stop();
        }
    }

    /**
     * rmi: the message service chain is exported as an RMI message service under the lookup
     * name, with a registry on the port (named in a bootstrap file); a client looks up the name
     * asked for and sends the messages; their answer is printed.
     */
    private static void rmi(final String[] args) throws Exception {
        ConnectorHost.rmiOnLoopback();
        final int port = Integer.parseInt(args[0]);
        final File bootstrap = File.createTempFile("bootstrap", ".properties");
        bootstrap.deleteOnExit();
        Files.write(bootstrap.toPath(), ("rmi.host=localhost\nrmi.port=" + port + "\n").getBytes(StandardCharsets.UTF_8));
        // The connector's services, registered as its web application's context listener does.
        new ContextListenerImpl().contextInitialized(null);
        final RMIServerMessageService service = new RMIServerMessageService(new MessageServiceChainImpl());
        final RMIServerManagerBootstrapExtended server = new RMIServerManagerBootstrapExtended(bootstrap.getPath(), service, args[1]);
        final JsonConverterServiceImpl converter = new JsonConverterServiceImpl(new ClassLookupServiceImpl());
        final MessageContainerDO messages = converter.convertFromJson(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
        try {
            final RMIClientMessageManager client = new RMIClientMessageManager(
                    RMIRegistryManagerExtended.getRMIRegistryManagerForHost("localhost", port), args.length > 3 ? args[3] : args[1]);
            System.out.println("answer: " + converter.convertMessageToJson(client.sendMessages(messages)));
        } catch (final IllegalStateException e) {
            System.out.println(e.getMessage());
        } finally {
            server.stopServer();
        }
        System.exit(0);
    }

    /**
     * hdfs-provider: the storage layer's calls into the Hadoop provider of the scheme, as a
     * file is saved into a new folder, listed, read back and removed with its folder.
     */
    private static void hdfsProvider(final String scheme, final String folderIri) throws Exception {
        final Provider provider = new HDFSProvider(scheme);
        final StorageURI folder = new StorageURI(folderIri);
        final StorageURI file = new StorageURI(folderIri + "/data.txt");
        provider.createFolder(folder);
        System.out.println("folderExists " + folder + ": " + provider.folderExists(folder));
        final ProviderChannel out = provider.getChannel(file, true, true, false);
        out.write(ByteBuffer.wrap("hello Hadoop".getBytes(StandardCharsets.UTF_8)));
        out.close();
        System.out.println("fileExists " + file + ": " + provider.fileExists(file));
        final FileAttributes attributes = provider.getFileAttributes(file);
        System.out.println("file " + attributes.getName() + ": " + attributes.getSize() + " bytes, writable "
                + attributes.isWritable());
        for (final FolderListEntry entry : provider.listFolder(folder)) {
            System.out.println("entry " + entry.getName() + (entry instanceof FileMetadata ? " (file)" : " (folder)")
                    + ", writable " + entry.isWritable());
        }
        final ProviderChannel in = provider.getReadOnlyChannel(file);
        final ByteBuffer text = ByteBuffer.allocate((int) in.size());
        in.read(text);
        in.close();
        System.out.println("read: " + new String(text.array(), StandardCharsets.UTF_8));
        provider.removeFile(file);
        provider.removeFolder(folder);
        System.out.println("after removal: fileExists " + provider.fileExists(file) + ", folderExists "
                + provider.folderExists(folder));
    }

    /**
     * file-services: the worker's file services for user bob on a folder, set up as the
     * connector sets them up: the direct service under the Base64 decorator writes, reads (as
     * base64), updates and lists a file; the caching service keeps a new file in its local cache
     * until close pushes it to the direct service; the WebDAV service with DeltaV versions does
     * the same on a WebDAV store on loopback over <folder>/dav, and lists the file's versions.
     */
    private static void fileServices(final File folder, final String name, final String text) throws Exception {
        final UserTokenDO bob = new UserTokenDO("bob");
        bob.setFileSessionId("session-1");
        new File(folder, "bob").mkdirs();
        final FileServiceDirect direct = new FileServiceDirect(new FilenameConverterDirect(folder.getPath()));
        final Base64Decorator base64 = new Base64Decorator();
        base64.setDecoratedFileService(direct);
        try {
            fileRoundTrip("direct", base64, bob, new FileInfoDO("", name), text);
            final FileInfoDO asBase64 = new FileInfoDO("", name);
            asBase64.setType("base64");
            System.out.println("direct read as base64: " + base64.read(bob, asBase64).getContent());

            final FileServiceCaching caching = new FileServiceCaching(direct, new File(folder, ".cache").getPath(),
                    new FilenameConverterCaching(folder.getPath()));
            final FileDO cached = new FileDO(new FileInfoDO("", "cached_" + name));
            cached.setContent(text);
            caching.create(bob, cached);
            System.out.println("cached: in the folder before close: " + direct.exists(bob, new FileInfoDO("", "cached_" + name)));
            caching.close(bob, new FileInfoDO("", "cached_" + name));
            System.out.println("cached: after close: " + new String(direct.read(bob, new FileInfoDO("", "cached_" + name)).getData(), StandardCharsets.UTF_8));
        } catch (final MLSException e) {
            System.out.println("refused: " + e.getMessage());
            return;
        }

        final File store = new File(folder, "dav");
        new File(store, "dav/bob").mkdirs();
        final WebdavServer server = new WebdavServer(store);
        try {
            final FilenameConverterWebdavImpl converter = new FilenameConverterWebdavImpl(server.getUrl() + "/dav", "/users");
            final FileServiceWebdavImpl webdav = new FileServiceWebdavImpl(converter);
            webdav.setVersioningEnabled(true);
            final FileInfoDO file = new FileInfoDO("/users/bob", name);
            fileRoundTrip("webdav", webdav, bob, file, text);
            for (final FileInfoDO version : new VersionServiceDeltaVImpl(converter, webdav).getVersionHistory(bob, file)) {
                System.out.println("webdav version " + version.getVersion().getVersionNumber() + ": "
                        + new String(new VersionServiceDeltaVImpl(converter, webdav).readVersion(bob, version).getData(), StandardCharsets.UTF_8));
            }
        } finally {
            server.stop();
        }
    }

    /** Creates the file with the text, reads it, appends a line, lists its folder. */
    private static void fileRoundTrip(final String service, final FileService files, final UserTokenDO user, final FileInfoDO file,
                                      final String text) {
        final FileDO created = new FileDO(file);
        created.setData(text.getBytes(StandardCharsets.UTF_8));
        files.create(user, created);
        System.out.println(service + " read: " + new String(files.read(user, file).getData(), StandardCharsets.UTF_8));
        final FileDO updated = new FileDO(file);
        updated.setData((text + "\n% updated").getBytes(StandardCharsets.UTF_8));
        files.update(user, updated);
        for (final FileInfoDO entry : files.list(user, new FileInfoDO(file.getLocation(), ""))) {
            System.out.println(service + " list: " + entry.getName() + (entry.isDirectory() ? "/" : " " + entry.getSize() + " bytes"));
        }
    }

    /**
     * eval: the connector's eval service (MvmEval13bImpl, as it is made for releases from 13b
     * on) set on the desktop services facade, called from a request thread as the connector's
     * servlet calls it: an authoring eval of the code, then a feval and an opaque feval (JSON
     * arguments, with its timeout) of the function, through the engine stand-in.
     */
    private static void eval(final String code, final String function, final long timeoutMs, final String[] jsonArgs) throws Exception {
        MatlabServerConfigFactory.load(null);
        ServiceRegistryFactory.getServiceRegistry().registerService(Interrupt.class, new InterruptImpl());
        final DesktopServicesFacadeImpl facade = new DesktopServicesFacadeImpl();
        facade.setEvalImpl(new MvmEval13bImpl(false));
        final ExecutorService requests = Executors.newSingleThreadExecutor(r -> new Thread(r, "connector request"));
        try {
            requests.submit(() -> {
                final EvalRequestMessageDO evalRequest = new EvalRequestMessageDO();
                evalRequest.setUuid("eval-1");
                evalRequest.setMcode(code);
                evalRequest.setTimeout(30);
                final EvalResponseMessageDO evalResponse = facade.authoringEval(evalRequest);
                System.out.println("authoring eval " + evalResponse.getUuid() + ": error " + evalResponse.isError() + ", output: " + evalResponse.getResponseStr());

                final FevalRequestMessageDO fevalRequest = new FevalRequestMessageDO();
                fevalRequest.setUuid("feval-1");
                fevalRequest.setFilename(function);
                fevalRequest.setArgin(jsonArgs);
                fevalRequest.setNargout(1);
                fevalRequest.setTimeoutMs((int) timeoutMs);
                final FevalResponseMessageDO fevalResponse = facade.executionFeval(fevalRequest);
                System.out.println("feval " + fevalResponse.getUuid() + ": error " + fevalResponse.isError() + ", result " + fevalResponse.getResult());

                final FEvalOpaqueRequestMessageDO opaqueRequest = new FEvalOpaqueRequestMessageDO();
                opaqueRequest.setUuid("opaque-1");
                opaqueRequest.setFunction(function);
                opaqueRequest.setArguments(jsonArgs);
                opaqueRequest.setNargout(1);
                opaqueRequest.setTimeoutMs(timeoutMs);
                final FEvalOpaqueResponseMessageDO opaqueResponse = facade.opaqueFeval(opaqueRequest);
                System.out.println("opaque feval " + opaqueResponse.getUuid() + ": error " + opaqueResponse.isError() + ", results " + opaqueResponse.getResults()
                        + (opaqueResponse.getFault() == null ? "" : ", fault " + opaqueResponse.getFault().getFaultCode() + ": " + opaqueResponse.getFault().getMessage()));
                return null;
            }).get();
        } finally {
            requests.shutdown();
        }
    }

    /**
     * debugger: the editor's breakpoint message service and debugger installer (13b) on the
     * message service as the connector sets it up. A client asks to add a breakpoint at the line
     * of the file, lists the file's breakpoints, asks for the debugger state and to continue,
     * then removes the breakpoint; what the service pushes to the client is printed.
     */
    private static void debugger(final String file, final int line) throws Exception {
        final MessageServiceAsyncPushImpl opaque = startMessageService();
        new MatlabBreakpointMessageService();
        new DebuggerInstaller();
        final String breakpoint = "{\"fileName\":\"" + file + "\",\"zeroBasedLineNumber\":" + line + "}";
        fromClient(opaque, MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADD_REQUEST, breakpoint);
        fromClient(opaque, MatlabBreakpointMessageServiceChannels.GET_BREAKPOINTS_REQUEST, "\"" + file + "\"");
        fromClient(opaque, "/editor/debugger/debugger-state-request", "{}");
        fromClient(opaque, "/editor/debugger/debug-continue", "{}");
        fromClient(opaque, MatlabBreakpointMessageServiceChannels.BREAKPOINT_REMOVE_REQUEST, breakpoint);
        Thread.sleep(500);
    }

    /**
     * worker-settings: the worker's settings, loaded as the worker loads them at its start:
     * worker-default.properties with the given settings file over it.
     */
    private static void workerSettings(final String settingsFile) {
        final MatlabServerConfigBean settings = MatlabServerConfigFactory.loadWithNoLoggingSideEffects(settingsFile);
        if (settings == null) {
            System.out.println("no settings loaded from " + settingsFile);
            return;
        }
        System.out.println("file service: " + settings.getFileServiceClass() + " (" + settings.getWorkerFileSystemMode() + ")");
        System.out.println("mount points: server " + settings.getServerMountPoint() + ", worker " + settings.getWorkerMountPoint());
        System.out.println("streaming eval: " + settings.isStreamingEvalEnabled() + ", auto suggest: " + settings.isEnableAutoSuggest()
                + ", eval request timeout: " + settings.getMvmEvalRequestTimeout() + " s");
        System.out.println("RMI registry port: " + settings.getRMILocalRegistryPort() + ", worker " + settings.getRMILocalWorkerName()
                + " on " + settings.getRMILocalWorkerPort());
        System.out.println("MATLAB version: " + settings.getMatlabVersion() + ", host address: " + settings.getHostIpAddress());
    }

    /**
     * editor-data: the editor data service as MATLAB starts it. A browser editor (played here
     * through the peer model stand-in) sets the model's root, opens the file, registers the
     * feature (by default the execution arrow) and sends the document's text, then sets a
     * breakpoint at the line through the breakpoint message service; the file is run and stops
     * there. The feature's data that the service puts on the editor's node is printed; dbcont
     * ends the stop.
     */
    private static void editorData(final File file, final String text, final int line, final String featureId) throws Exception {
        final UserManagerImpl userManager = new UserManagerImpl(new WorkerConfig());
        userManager.setUserToken(new UserTokenDO("bob"));
        ServiceRegistryFactory.getServiceRegistry().registerService(UserManager.class, userManager);
        ServiceRegistryFactory.getServiceRegistry().registerService(FilenameConverter.class,
                new FilenameConverterDirect(file.getAbsoluteFile().getParent()));
        EditorDataServiceInitialize.initialized();
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        new MatlabBreakpointMessageService();

        final PeerNode root = PeerModelManagers.getClientInstance("/editordataservice").setRoot("editors");
        final PeerNode editor = root.addChild("editor", Collections.<String, Object>singletonMap("backingStore",
                Collections.singletonMap("uniqueId", file.getAbsolutePath())));
        final Map<String, Object> register = new HashMap<>();
        register.put("type", EditorNodeUtilities.FEATURE_REGISTRATION_EVENT_ID);
        register.put("feature-id", featureId);
        editor.dispatchPeerEvent(register);
        final Map<String, Object> changed = new HashMap<>();
        changed.put("type", EditorNodeUtilities.DOCUMENT_CHANGED_EVENT_ID);
        changed.put("data", text);
        editor.dispatchPeerEvent(changed);
        fromClient((MessageServiceAsyncPushImpl) MessageServiceFactory.getMessageServiceOpaque(), MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADD_REQUEST,
                "{\"fileName\":\"" + file.getAbsolutePath() + "\",\"zeroBasedLineNumber\":" + line + "}");
        com.mathworks.jmi.Matlab.mtFeval("run", new Object[]{file.getAbsolutePath()}, 0);
        // The editor is told of the stop on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        final Object data = editor.getProperty(featureId);
        System.out.println("editor " + file + ": " + (data == null ? "no data for feature " + featureId : featureId + " " + data));
        com.mathworks.jmi.MatlabMCRFactory.getForCurrentMCR().evalNoOutput("dbcont");
        root.destroy();
    }

    /**
     * subscriber: a MATLAB subscriber as MATLAB code makes one (message.subscribe): added to
     * the registry and subscribed to the channel of the opaque message service (the JSON text as
     * it comes) as the connector sets it up. Each JSON message that a client sends on the channel is handed to MATLAB's callback
     * (shown by the engine stand-in); the subscriber is then found by its id and removed.
     */
    private static void subscriber(final String channel, final String[] messages) throws Exception {
        final MessageServiceAsyncPushImpl opaque = startMessageService();
        final MatlabSubscriberImpl subscriber = new MatlabSubscriberImpl(channel);
        try {
            opaque.subscribe(channel, subscriber);
        } catch (final IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
            return;
        }
        MatlabSubscriberImpl.addSubscriber(subscriber);
        fromClient(opaque, channel, messages);
        Thread.sleep(500);
        final String id = subscriber.getSubscriberId();
        System.out.println("subscriber " + id + " on " + MatlabSubscriberImpl.getSubscriber(id).getChannel()
                + ", subscribers: " + Collections.list(MatlabSubscriberImpl.getSubscribers()).size());
        MatlabSubscriberImpl.removeSubscriber(id);
        opaque.unsubscribe(channel, subscriber);
        System.out.println("removed: " + (MatlabSubscriberImpl.getSubscriber(id) == null) + ", subscribers: "
                + Collections.list(MatlabSubscriberImpl.getSubscribers()).size());
    }

    /**
     * timer: a timer object as the language's timer makes it, with the TimerFcn command, the
     * period, the execution mode (TimerTaskBeanInfo's names), the number of tasks and the busy
     * mode; waits until it stops by itself and prints what it counted.
     */
    private static void timer(final String[] args) throws Exception {
        final com.mathworks.timer.TimerTask timer = new com.mathworks.timer.TimerTask();
        try {
            timer.setTimerFcn(new com.mathworks.jmi.types.MLArrayRef(args[0]));
            timer.setStartFcn(new com.mathworks.jmi.types.MLArrayRef("disp('started')"));
            timer.setStopFcn(new com.mathworks.jmi.types.MLArrayRef("disp('stopped')"));
            timer.setErrorFcn(new com.mathworks.jmi.types.MLArrayRef("disp('error')"));
            timer.setRate(Double.parseDouble(args[1]));
            timer.setMode(enumValue(com.mathworks.timer.TimerTaskBeanInfo.modePairs, args[2]));
            timer.setTaskRepeat(Double.parseDouble(args[3]));
            if (args.length > 4) {
                timer.setOverrateAction(enumValue(com.mathworks.timer.TimerTaskBeanInfo.overratePairs, args[4]));
            }
            timer.start();
        } catch (final com.mathworks.timer.TimerTaskException e) {
            System.out.println("refused: " + e.getMessage());
            return;
        }
        final long end = System.currentTimeMillis() + 60000;
        while (timer.isRunning() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        System.out.println("TasksExecuted: " + timer.getTasksExecuted() + ", AveragePeriod: " + timer.getAverageRate()
                + " s, Running: " + timer.isRunning());
        try {
            timer.dispose();
        } catch (final Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    private static int enumValue(final com.mathworks.beans.EnumPair[] pairs, final String name) {
        for (final com.mathworks.beans.EnumPair pair : pairs) {
            if (pair.getName().equalsIgnoreCase(name)) {
                return (Integer) pair.getValue();
            }
        }
        throw new IllegalArgumentException("no such value: " + name);
    }

    /**
     * publish-parser: the script file as the rich script's XML, then the publishing DOM of
     * its cells.
     */
    private static void publishParser(final String[] args) throws Exception {
        final File file = new File(args[0]);
        if (!file.isFile()) {
            System.out.println("no such script file: " + file);
            return;
        }
        System.out.println(com.mathworks.publishparser.PublishParser.convertMToRichScript(file));
        final org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(document.createElement("mscript")).appendChild(com.mathworks.publishparser.PublishParser.getDomFragment(
                document, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                args.length > 1 ? Integer.parseInt(args[1]) : 1, args.length > 2 ? Integer.parseInt(args[2]) : Integer.MAX_VALUE - 1));
        final java.io.Writer writer = new java.io.OutputStreamWriter(System.out, StandardCharsets.UTF_8);
        com.mathworks.xml.XMLUtils.serializeXML(document, writer, "UTF-8");
        writer.flush();
    }

    /**
     * conflict-markers: whether the file holds conflict markers, then its two sides written
     * to the mine and theirs files (by default beside it, with _mine and _theirs).
     */
    private static void conflictMarkers(final String[] args) throws Exception {
        final File conflicted = new File(args[0]);
        final com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui.UserDefinedConflictExtractionParameters parameters =
                new com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui.UserDefinedConflictExtractionParameters(conflicted);
        if (args.length > 1) {
            parameters.setMineFile(new File(args[1]));
        }
        if (args.length > 2) {
            parameters.setTheirsFile(new File(args[2]));
        }
        com.mathworks.util.FileSystemUtils.getFileSystemNotifier().addListener((what, file) -> System.out.println(what + ": " + file));
        try {
            System.out.println("conflicts: " + new com.mathworks.toolbox.shared.computils.file.diffreader.detection.ConflictMarkerDetector(conflicted).detectConflicts());
            new com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.FileNotifyingConflictMarkerExtractor(parameters,
                    new com.mathworks.toolbox.shared.computils.tasks.MutableCancellationStatus()).extract();
        } catch (final java.io.IOException e) {
            System.out.println("refused: " + e.getMessage());
            return;
        }
        for (final File side : new File[]{parameters.getMineFile(), parameters.getTheirsFile()}) {
            System.out.println("--- " + side);
            System.out.print(new String(Files.readAllBytes(side.toPath()), StandardCharsets.UTF_8));
        }
    }

    /**
     * progress: a window with the progress overview of a controller, and a task that goes
     * through its steps, cancelled at the given step; the controller's events and the overview's
     * text are printed.
     */
    private static void progress(final String[] args) throws Exception {
        final com.mathworks.toolbox.shared.computils.progress.BasicProgressController controller =
                new com.mathworks.toolbox.shared.computils.progress.BasicProgressController();
        controller.addListener(new com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener() {
            public void taskStarted(final com.mathworks.toolbox.shared.computils.progress.ProgressTask task) {
                System.out.println("started: " + task.getDefinition().getDescription());
            }

            public void stateChanged(final com.mathworks.toolbox.shared.computils.progress.ProgressTask task) {
                System.out.println("state: " + task.getState() + " " + task.getMessage() + " " + Math.round(task.getProgress() * 100) + "%");
            }

            public void taskCancelled(final com.mathworks.toolbox.shared.computils.progress.ProgressTask task) {
                System.out.println("cancelled: " + task.getDefinition().getDescription());
            }

            public void taskFinished(final com.mathworks.toolbox.shared.computils.progress.ProgressTask task) {
                System.out.println("finished: " + task.getDefinition().getDescription() + " " + task.getState());
            }
        });
        final com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel[] overview =
                new com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel[1];
        final JFrame frame = new JFrame("Progress");
        SwingUtilities.invokeAndWait(() -> {
            overview[0] = com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel.newInstance(controller);
            frame.add(overview[0].getComponent());
            frame.setSize(420, 60);
            frame.setVisible(true);
        });
        final int steps = Integer.parseInt(args[1]);
        final int cancelAt = args.length > 2 ? Integer.parseInt(args[2]) : -1;
        final boolean[] stop = new boolean[1];
        final com.mathworks.toolbox.shared.computils.progress.MutableProgressTask task = controller.startTask(
                new com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder(args[0]).setIndefinite(false).create(),
                () -> stop[0] = true);
        for (int step = 1; step <= steps && !stop[0]; step++) {
            if (step == cancelAt) {
                task.cancel();
                continue;
            }
            task.setMessage("step " + step + " of " + steps);
            task.setProgress(step / (double) steps);
            Thread.sleep(200);
            System.out.println("overview: " + overviewText(frame));
        }
        task.close();
        Thread.sleep(300);
        System.out.println("overview: " + overviewText(frame));
        SwingUtilities.invokeAndWait(() -> {
            overview[0].dispose();
            frame.dispose();
        });
        System.exit(0);
    }

    private static String overviewText(final Container container) throws Exception {
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = ((javax.swing.JLabel) findNamed(container, "progress.overview.description")).getText()
                + " [" + ((javax.swing.JButton) findNamed(container, "progress.overview.tasks")).getText() + "]");
        return text[0];
    }

    private static Component findNamed(final Component component, final String name) {
        if (name.equals(component.getName())) {
            return component;
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                final Component found = findNamed(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * fixed-point-dialogs: the code editor's Insert fi/fimath/numerictype action opens its
     * dialog; the named fields get the values given, OK is pressed and the code that the editor
     * is given is printed.
     */
    private static void fixedPointDialogs(final String[] args) throws Exception {
        final javax.swing.JTextArea text = new javax.swing.JTextArea();
        final com.mathworks.matlab.api.editor.Editor editor = new com.mathworks.matlab.api.editor.Editor() {
            public com.mathworks.widgets.datamodel.StorageLocation getStorageLocation() {
                return null;
            }

            public Component getComponent() {
                return text;
            }

            public void insertAndFormatTextAtCaret(final String code) {
                text.insert(code, text.getCaretPosition());
                System.out.println("inserted: " + code);
            }
        };
        final com.mathworks.toolbox.fixedpoint.util.FixedPointMenuAction action;
        switch (args[0]) {
            case "fi":
                action = com.mathworks.toolbox.fixedpoint.util.FixedPointMenuAction.createFiConstructorAction(editor);
                break;
            case "fimath":
                action = com.mathworks.toolbox.fixedpoint.util.FixedPointMenuAction.createFiMathConstructorAction(editor);
                break;
            case "numerictype":
                action = com.mathworks.toolbox.fixedpoint.util.FixedPointMenuAction.createNumericTypeConstructorAction(editor);
                break;
            default:
                throw new IndexOutOfBoundsException(args[0]);
        }
        System.out.println("menu item: " + action.getValue(javax.swing.Action.NAME));
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(new java.awt.event.ActionEvent(text, 0, "insert")));
        SwingUtilities.invokeAndWait(() -> {
            for (final Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    System.out.println("dialog: " + ((JFrame) window).getTitle());
                    for (final String arg : Arrays.copyOfRange(args, 1, args.length)) {
                        final String[] nameValue = arg.split("=", 2);
                        ((JTextField) findNamed(window, nameValue[0])).setText(nameValue[1]);
                    }
                    ((javax.swing.AbstractButton) findNamed(window, "OKButton")).doClick();
                }
            }
        });
        SwingUtilities.invokeAndWait(action::dispose);
        System.exit(0);
    }

    /**
     * observer-bridge: the observer bridge's channels on the message service; a client
     * registers, sends the messages on the channel and leaves, and the native server stand-in
     * shows each call; the bridge's publish reaches the client.
     */
    private static void observerBridge(final String channel, final String[] messages) throws Exception {
        final MessageServiceAsyncPushImpl opaque = startMessageService();
        com.mathworks.toolbox.slobserver.bridge.ServerPubSub.initializeSubscribers();
        try {
            com.mathworks.toolbox.slobserver.bridge.ServerPubSub.subscribe(channel, true);
        } catch (final IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
            return;
        }
        fromClient(opaque, "/sdi2/registerClient", "client-1");
        fromClient(opaque, channel, messages);
        Thread.sleep(500);
        com.mathworks.toolbox.slobserver.bridge.ServerPubSub.publish(channel + "/reply", "{\"received\":" + messages.length + "}", "");
        fromClient(opaque, "/sdi2/unregisterClient", "client-1");
        com.mathworks.toolbox.slobserver.bridge.ServerPubSub.unsubscribe(channel, true);
        com.mathworks.toolbox.slobserver.bridge.ServerPubSub.uninitializeSubscribers();
        fromClient(opaque, channel, "after unsubscribe");
        Thread.sleep(300);
    }

    /**
     * project-api: the desktop installs its project engine; the project file is opened, the
     * given parameters are set, the project is validated, saved and, when valid, built.
     */
    private static void projectApi(final String[] args) throws Exception {
        com.mathworks.project.api.ProjectApi.setInstance(new com.mathworks.project.impl.ProjectApiImpl());
        final com.mathworks.project.api.ProjectApi api = com.mathworks.project.api.ProjectApi.getInstance();
        final File file = new File(args[0]).getAbsoluteFile();
        try {
            final com.mathworks.project.api.WritableConfiguration conf = api.openProject(file);
            System.out.println("project " + conf.getName() + ", target " + conf.getTargetName() + " (" + conf.getTargetKey() + ")");
            for (final String arg : Arrays.copyOfRange(args, 1, args.length)) {
                final String[] nameValue = arg.split("=", 2);
                conf.setParamAsString(nameValue[0], nameValue[1]);
            }
            for (final String key : conf.getParamKeys()) {
                System.out.println(key + " = " + conf.getParamAsString(key) + " (" + conf.getParamType(key) + ")");
            }
            for (final String key : conf.getFileSetKeys()) {
                System.out.println(key + ": " + conf.getFileSet(key).getFiles());
            }
            final List<com.mathworks.project.api.ValidationMessage> messages = api.validate(conf, file.getParentFile(), false);
            System.out.println("validation: " + (messages.isEmpty() ? "ok" : messages));
            api.saveProject(conf, file);
            System.out.println("saved " + file);
            System.out.println("built: " + api.createBuildProcess(conf, file.getParentFile()).run());
        } catch (final com.mathworks.project.api.InvalidFormatException | com.mathworks.project.api.UnavailableTargetException
                | com.mathworks.project.api.InvalidProjectException e) {
            System.out.println("refused: " + e.getMessage());
        }
    }

    /** locale: the locale system's locales of each category, its encoding and the application icon. */
    private static void locale() {
        System.out.println("initialized: " + com.mathworks.fl.i18n.MwLocaleManagementSystem.initializeMwLocaleSystem());
        for (final com.mathworks.fl.i18n.MwLocaleManagementSystem.MwLocaleCategory category
                : com.mathworks.fl.i18n.MwLocaleManagementSystem.MwLocaleCategory.values()) {
            System.out.println(category + ": global " + com.mathworks.fl.i18n.MwLocaleManagementSystem.getGlobalLocale(category).toLanguageTag()
                    + ", system " + com.mathworks.fl.i18n.MwLocaleManagementSystem.getSystemLocale(category).toLanguageTag());
        }
        System.out.println("encoding: " + com.mathworks.fl.i18n.MwLocaleManagementSystem.getEncoding());
        final javax.swing.ImageIcon icon = com.mathworks.common.icons.ApplicationIcon.MATLAB.getIcon();
        System.out.println("application icon: " + icon.getIconWidth() + "x" + icon.getIconHeight());
    }

    /**
     * figure-canvas: a figure window whose canvas the scene server stand-in draws (a GL
     * canvas where OpenGL can be had, else the Java 2D canvas); mouse and key events are made for
     * it as the graphics test functions make them, and the figure's listeners print what arrives.
     */
    private static void figureCanvas(final String[] args) throws Exception {
        final String[] parts = args[0].split(",");
        final double[] y = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            y[i] = Double.parseDouble(parts[i].trim());
        }
        final SceneRenderer renderer = new SceneRenderer(y);
        com.mathworks.hg.peer.FigureComponent canvas;
        try {
            canvas = new com.mathworks.hg.peer.JavaSceneServerGLCanvas(
                    new javax.media.opengl.GLCapabilities(javax.media.opengl.GLProfile.getDefault()), renderer);
            ((javax.media.opengl.awt.GLCanvas) canvas).addGLEventListener(new com.mathworks.hg.peer.GLEventListenerWithReset(renderer));
        } catch (final Throwable noGL) {
            System.out.println("no OpenGL here (" + noGL.getClass().getSimpleName() + "): the Java 2D canvas draws");
            canvas = new com.mathworks.hg.peer.JavaSceneServerCanvas(renderer);
        }
        final com.mathworks.hg.peer.FigurePeer figure = new com.mathworks.hg.peer.FigurePeer("Figure 1", canvas);
        figure.addFigureListener(new com.mathworks.hg.peer.FigurePeer.FigureListener() {
            public void figureEvent(final java.awt.AWTEvent event) {
                System.out.println("figure event: " + event.paramString());
            }

            public void figureNotification(final com.mathworks.hg.peer.FigureNotification notification) {
                System.out.println("figure notification: " + notification);
            }
        });
        SwingUtilities.invokeAndWait(() -> figure.getFrame().setSize(480, 360));
        figure.setVisible(true);
        figure.setListenersEnabled(true);
        Thread.sleep(500);
        final java.lang.reflect.Method simulate = com.mathworks.hg.peer.HG1FigureEventSimulator.class.getDeclaredMethod("simulateWindowEvent",
                com.mathworks.hg.peer.FigurePeer.class, Object.class, int.class, boolean.class, boolean.class, boolean.class, boolean.class,
                boolean.class, boolean.class, int.class, char.class, int.class, int.class, int.class, boolean.class, int.class, int.class, int.class);
        simulate.setAccessible(true);
        final int magic = args.length > 2 ? Integer.decode(args[2]) : 040706;
        try {
            simulate.invoke(null, figure, figure, 1, true, false, false, false, false, false, 0, (char) 0, 120, 90, 2, false, 0, 0, magic);
            simulate.invoke(null, figure, figure, 1, false, false, true, false, false, false, 0, (char) 0, 120, 90, 0, false, 0, 0, magic);
            simulate.invoke(null, figure, figure, 0, false, false, false, false, false, true, 'a', 'a', 0, 0, 1, false, 0, 0, magic);
        } catch (final java.lang.reflect.InvocationTargetException e) {
            System.out.println("refused: " + e.getCause().getMessage());
        }
        Thread.sleep(args.length > 1 ? Integer.parseInt(args[1]) * 1000L : 500);
        System.out.println("scene drawn " + renderer.getPaintCount() + " times on " + canvas.getClass().getSimpleName() + "; errors: " + renderer.getErrors());
        SwingUtilities.invokeAndWait(() -> figure.getFrame().dispose());
        System.exit(0);
    }

    /**
     * colormap-editor: the colormap editor as colormapeditor opens it on a gray colormap of
     * the given entries and color limits; a click under a cell adds a marker there, MATLAB's
     * answer to its color request makes it red, and a color minimum is typed in.
     */
    private static void colormapEditor(final String[] args) throws Exception {
        final int entries = Integer.parseInt(args[0]);
        final double[][] gray = new double[entries][3];
        for (int i = 0; i < entries; i++) {
            java.util.Arrays.fill(gray[i], entries == 1 ? 0 : i / (double) (entries - 1));
        }
        final com.mathworks.page.cmapeditor.CMEditor[] editor = new com.mathworks.page.cmapeditor.CMEditor[1];
        closeDialogsWhenShown();
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new com.mathworks.page.cmapeditor.CMEditor();
            editor[0].setCurrentObject("axes 1");
            editor[0].setColorMap(gray);
            editor[0].setColorLimits(new double[]{Double.parseDouble(args[1]), Double.parseDouble(args[2])});
            editor[0].show();
        });
        Thread.sleep(500);
        printMarkers(editor[0]);
        if (args.length > 3) {
            final int cell = Integer.parseInt(args[3]);
            SwingUtilities.invokeAndWait(() -> {
                final Component view = editor[0].getView();
                view.dispatchEvent(new java.awt.event.MouseEvent(view, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        0, 12 + cell * 4 + 1, 60, 1, false, java.awt.event.MouseEvent.BUTTON1));
                editor[0].getModel().setSelectedMarkerColor(new double[]{1, 0, 0});
            });
            printMarkers(editor[0]);
            final double[][] map = editor[0].getModel().getColormap();
            System.out.println("entry " + (cell + 1) + ": " + Arrays.toString(map[cell]) + ", entry " + entries + ": " + Arrays.toString(map[entries - 1]));
        }
        if (args.length > 4) {
            SwingUtilities.invokeAndWait(() -> {
                final JTextField min = (JTextField) findNamed(editor[0].getFrame(), "cmeditpanel.cmintext");
                min.setText(args[4]);
                min.postActionEvent();
            });
            Thread.sleep(800);
        }
        System.out.println("color limits: " + editor[0].getModel().getColorLimits(0) + " to " + editor[0].getModel().getColorLimits(1));
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(editor[0]::dispose);
        System.exit(0);
    }

    private static void printMarkers(final com.mathworks.page.cmapeditor.CMEditor editor) {
        final StringBuilder markers = new StringBuilder();
        for (int i = 0; i < editor.getModel().getColorMarkerListSize(); i++) {
            final com.mathworks.page.cmapeditor.CMColorMarker marker = editor.getModel().getColorMarkerAtIndex(i);
            markers.append(' ').append(marker.getCellindex() + 1).append(marker.getColor().equals(java.awt.Color.RED) ? "(red)" : "");
        }
        System.out.println("markers at entries" + markers);
    }

    private static final java.awt.Color[] SERIES_COLORS = {new java.awt.Color(0, 114, 189), new java.awt.Color(217, 83, 25),
        new java.awt.Color(237, 177, 32), new java.awt.Color(126, 47, 142)};

    /** Legend proxies of the named series, in the default color order; a trailing ! is dropped. */
    private static com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.SeriesProxy[] seriesProxies(final String[] names) {
        final com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.SeriesProxy[] proxies =
                new com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.SeriesProxy[names.length];
        for (int i = 0; i < names.length; i++) {
            final float[] rgb = SERIES_COLORS[i % SERIES_COLORS.length].getRGBColorComponents(null);
            proxies[i] = com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.createSeriesProxy(
                    names[i].replace("!", ""), new double[]{rgb[0], rgb[1], rgb[2]}, i % 2 == 0 ? "-" : "--", i % 2 == 0 ? "none" : "o");
        }
        return proxies;
    }

    /** A figure window drawn by the scene renderer stand-in, as the figure-canvas job makes it. */
    private static com.mathworks.hg.peer.FigurePeer showFigure(final String title) throws Exception {
        final com.mathworks.hg.peer.FigurePeer figure = new com.mathworks.hg.peer.FigurePeer(title,
                new com.mathworks.hg.peer.JavaSceneServerCanvas(new SceneRenderer(new double[]{1, 3, 2, 5, 4})));
        SwingUtilities.invokeAndWait(() -> figure.getFrame().setSize(480, 360));
        figure.setVisible(true);
        Thread.sleep(300);
        return figure;
    }

    /**
     * linked-plots: linking a figure's plots to their data (linkdata on) shows the linked
     * plot panel over the figure with the legend of the linked series (a name ending in ! has a
     * failing link; no names: no graphics have data sources); then the data source dialog of the
     * series is built and applied.
     */
    private static void linkedPlots(final String[] args) throws Exception {
        final com.mathworks.hg.peer.FigurePeer figure = showFigure("Figure 1");
        final com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory.SeriesProxy[] proxies = seriesProxies(args);
        final boolean[] failing = new boolean[args.length];
        for (int i = 0; i < args.length; i++) {
            failing[i] = args[i].endsWith("!");
        }
        com.mathworks.page.datamgr.linkedplots.LinkPlotPanel.activateLinkMode("figure 1");
        final com.mathworks.page.datamgr.linkedplots.LinkPlotPanel[] panel = new com.mathworks.page.datamgr.linkedplots.LinkPlotPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            com.mathworks.page.datamgr.linkedplots.LinkPlotPanel.setUseAnimation(false);
            panel[0] = com.mathworks.page.datamgr.linkedplots.LinkPlotPanel.addLinkPlotPanel("figure 1", proxies, failing, args.length == 0);
            panel[0].getParent().setPreferredSize(new java.awt.Dimension(0, panel[0].getPreferredSize().height));
            figure.getFrame().getContentPane().add(panel[0].getParent(), java.awt.BorderLayout.NORTH);
            figure.getFrame().validate();
            panel[0].open();
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> printShowing(panel[0], "LinkPlotPanel:"));
        SwingUtilities.invokeAndWait(() -> printShowing(panel[0], "LegendEntry:"));
        if (args.length > 0) {
            final String[] names = new String[args.length];
            final com.mathworks.page.datamgr.linkedplots.DataSourceDialog.SourceDialogTableEntry[][] sources =
                    com.mathworks.page.datamgr.linkedplots.DataSourceDialog.createSourceDialogTableEntryArray(args.length, 3);
            for (int i = 0; i < args.length; i++) {
                names[i] = proxies[i].getName();
                sources[i][1].setCurrentValue(names[i]);
            }
            SwingUtilities.invokeAndWait(() -> {
                final com.mathworks.page.datamgr.linkedplots.DataSourceDialog dialog = new com.mathworks.page.datamgr.linkedplots.DataSourceDialog(
                        "figure 1", figure, "Specify Data Source Properties", "Data sources of the figure's graphics:", proxies, names, sources);
                for (final Object[] row : dialog.getTableData()) {
                    System.out.println("data source row: " + Arrays.toString(row));
                }
                ((javax.swing.AbstractButton) findText(dialog, "Apply")).doClick();
            });
            Thread.sleep(500);
        }
        SwingUtilities.invokeAndWait(() -> figure.getFrame().dispose());
        System.exit(0);
    }

    private static void printShowing(final Component component, final String prefix) {
        if (component.getName() != null && component.getName().startsWith(prefix) && component.isShowing()
                && !((javax.swing.JComponent) component).getVisibleRect().isEmpty()) {
            System.out.println("showing " + component.getName()
                    + (component instanceof javax.swing.JLabel ? ": " + ((javax.swing.JLabel) component).getText() : ""));
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                printShowing(child, prefix);
            }
        }
    }

    private static Component findText(final Component component, final String text) {
        if (component instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) component).getText())) {
            return component;
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                final Component found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * brushing: the figure's toolbar gets the brush mode button after the button with the
     * given tooltip (none such: the button leaves the toolbar); the brush color chooser's red
     * swatch sets the brush color on the figure; the disambiguation dialog over the figure offers
     * the named series and its second row is chosen.
     */
    private static void brushing(final String[] args) throws Exception {
        final com.mathworks.hg.peer.FigurePeer figure = showFigure("Figure 1");
        final com.mathworks.hg.peer.ToolbarPeer toolbar = new com.mathworks.hg.peer.ToolbarPeer();
        final com.mathworks.page.datamgr.brushing.ModeButton[] mode = new com.mathworks.page.datamgr.brushing.ModeButton[1];
        SwingUtilities.invokeAndWait(() -> {
            for (final String tip : new String[]{"Zoom In", "Pan", "Data Cursor"}) {
                final javax.swing.JButton button = new javax.swing.JButton(tip.substring(0, 1));
                button.setToolTipText(tip);
                toolbar.getComponentPeer().add(button);
            }
            mode[0] = new com.mathworks.page.datamgr.brushing.ModeButton();
            mode[0].setToolTipText("Brush/Select Data");
            toolbar.getComponentPeer().add(mode[0]);
            figure.getFrame().getContentPane().add(toolbar.getComponentPeer(), java.awt.BorderLayout.NORTH);
            com.mathworks.page.datamgr.brushing.ModeButton.moveButton(toolbar, mode[0], args[0]);
            mode[0].setState(true);
            figure.getFrame().validate();
        });
        SwingUtilities.invokeAndWait(() -> {
            final StringBuilder tips = new StringBuilder("toolbar:");
            for (final Component component : toolbar.getComponentPeer().getComponents()) {
                if (component instanceof javax.swing.AbstractButton) {
                    tips.append(" [").append(((javax.swing.AbstractButton) component).getToolTipText()).append(']');
                }
            }
            System.out.println(tips + "; brush mode on: " + mode[0].isButtonSelected() + ", color " + mode[0].getSelectedColor());
            final com.mathworks.page.datamgr.brushing.FigureColorChooser chooser = new com.mathworks.page.datamgr.brushing.FigureColorChooser("figure 1");
            final javax.swing.JPopupMenu popup = new javax.swing.JPopupMenu();
            popup.add(chooser);
            ((javax.swing.AbstractButton) findNamed(chooser, "color:255,0,0")).doClick();
        });
        Thread.sleep(300);
        final String[] names = Arrays.copyOfRange(args, 1, args.length);
        if (names.length > 0) {
            final Object[][] data = new Object[names.length][2];
            for (int i = 0; i < names.length; i++) {
                data[i][1] = names[i];
            }
            com.mathworks.page.datamgr.brushing.DisambiguationDialog.setModalForTesting(false);
            SwingUtilities.invokeAndWait(() -> {
                final com.mathworks.page.datamgr.brushing.DisambiguationDialog dialog = new com.mathworks.page.datamgr.brushing.DisambiguationDialog(
                        figure, data, seriesProxies(names), new String[]{" ", "Graphics"});
                dialog.setVisible(true);
                System.out.println("dialog: " + dialog.getTitle());
                dialog.getSelectionModel().setSelectionInterval(names.length - 1, names.length - 1);
                dialog.getOKButton().doClick();
                System.out.println("chosen: " + names[dialog.getSelectionIndex()] + " (row " + dialog.getSelectionIndex() + "), dialog showing: "
                        + dialog.isShowing());
            });
        }
        SwingUtilities.invokeAndWait(() -> figure.getFrame().dispose());
        System.exit(0);
    }

    /**
     * remote-executor: runs a shell command on the hosts as the cluster access and the desktop's
     * screens do. RemoteExecutor gives the parameters of the protocol for UNIX hosts, filled here
     * with an identity file credential and the SSH port; a FutureMonitor starts the command on
     * every host and tells its callback of each start, failure and end, which are printed.
     */
    private static void remoteExecutor(final String hosts, final int port, final File identityFile, final String command)
            throws Exception {
        final ParameterSet parameterSet = RemoteExecutor.getParameterSet(PathUtils.PlatformType.UNIX,
                Collections.<Class<? extends Command>>singleton(SimpleShellCommand.class));
        final ParameterMap credentialMap = new ParameterMap();
        credentialMap.put(IdentityFileCredentialDescription.IDENTITY_FILE, identityFile);
        final ParameterMap parameters = new ParameterMap();
        parameters.put(parameterSet.getCredentialParameter(), IdentityFileCredentialDescription.INSTANCE.create(credentialMap));
        parameters.put(SshParameter.PORT, port);
        final Map<String, SimpleShellFuture> outputs = new ConcurrentHashMap<>();
        final CountDownLatch ended = new CountDownLatch(1);
        new FutureMonitor(new SimpleShellCommand(command), new LinkedHashSet<>(Arrays.asList(hosts.split(","))), parameters,
                PathUtils.PlatformType.UNIX, new FutureMonitor.FutureMonitorCallback() {
            @Override
            public void commandStarted(final String host, final com.mathworks.toolbox.distcomp.remote.Future future) {
                try {
                    outputs.put(host, new SimpleShellFuture((ShellFuture) future));
                } catch (final RemoteStreamException e) {
                    System.out.println(host + ": " + e.getMessage());
                }
            }

            @Override
            public void commandsStarted(final Map<String, com.mathworks.toolbox.distcomp.remote.Future> hostsToFutures) {
                System.out.println("started on " + new TreeSet<>(hostsToFutures.keySet()));
            }

            @Override
            public void exceptionCaught(final String host, final RemoteExecutionException exception) {
                System.out.println(host + ": " + exception.getMessage());
            }

            @Override
            public void commandEnded(final String host, final com.mathworks.toolbox.distcomp.remote.Future future) {
                final SimpleShellFuture output = outputs.get(host);
                try {
                    output.awaitEnd();
                    System.out.println(host + ": exit status " + output.getExitStatus() + ", output: " + output.getOutputString().trim()
                            + (output.getErrorString().isEmpty() ? "" : ", error: " + output.getErrorString().trim()));
                } catch (final Exception e) {
                    System.out.println(host + ": " + e.getMessage());
                }
            }

            @Override
            public void commandsEnded(final Map<String, com.mathworks.toolbox.distcomp.remote.Future> hostsToFutures, final Map<String, RemoteExecutionException> hostsToExceptions) {
                System.out.println("ended on " + new TreeSet<>(hostsToFutures.keySet()) + ", failed on " + new TreeSet<>(hostsToExceptions.keySet()));
                ended.countDown();
            }
        });
        ended.await();
    }







    /** The doc folder as the help browser configures it, in English. */
    private static HelpBrowserDocConfig helpDocConfig(final String docFolder) {
        return new HelpBrowserDocConfig(new File(docFolder), () -> Locale.ENGLISH);
    }

    /**
     * doc-search: the help browser opens the search results page of the text; its page listener
     * searches and runs scripts in the page with the results, facets and highlights, or the error,
     * as JSON. Prints each script.
     */
    private static void docSearch(final File docFolder, final String text) throws Exception {
        final CountDownLatch done = new CountDownLatch(2);
        final HtmlComponent page = new HtmlComponentWrapper<HtmlPanel>(new HtmlPanel()) {
            @Override
            public void executeScript(final String script) {
                System.out.println(script);
                if (script.matches("(?s)(populateStrings|populateFacets|displayMessage|displayError)\\(.*")) {
                    done.countDown();
                }
            }
        };
        final HelpBrowserDocConfig config = helpDocConfig(docFolder.getPath());
        new DocSearchPageChangedListener(page, config).pageChanged(new PageChangedEvent(config.getDocRoot().buildSearchPageUrl(text)));
        done.await(30, TimeUnit.SECONDS);
        System.exit(0);
    }

    /**
     * reference: the reference data of a name as JSON; with a reference map, of each entity
     * that the map gives for the API path.
     */
    private static void reference(final String[] args) throws Exception {
        final HelpBrowserDocConfig config = helpDocConfig(args[0]);
        final List<ReferenceEntityRequest> requests = new ArrayList<>();
        if (args.length > 2) {
            final ReferenceEntityNode map = new ReferenceEntityNode();
            new ReferenceMapParser(new File(args[2]), config.getDocumentationSet(), config.getDocumentationSet().getAllProducts().get(0)).parse(map);
            final List<ReferenceEntityMappingResult> entities = map.getReferenceEntities(args[1]);
            System.out.println(args[1] + " maps to " + entities.size() + " entities");
            for (final ReferenceEntityMappingResult mapped : entities) {
                System.out.println("  " + mapped.getReferenceEntity().getFullIndexString());
                requests.add(new ReferenceEntityRequest(mapped.getReferenceEntity().getName(), mapped.getDocSetItem(),
                                                        mapped.getReferenceEntity().getType()));
            }
        } else {
            requests.add(new ReferenceEntityRequest(args[1]));
        }
        final ReferenceDataRetriever retriever = new ReferenceDataRetriever(
                new SearchEngineReferenceStrategy(config.getSearchConfig(), config.getDocumentationSet()));
        for (final ReferenceEntityRequest request : requests) {
            final List<ReferenceData> found = retriever.getReferenceData(request);
            System.out.println(found.size() + " found");
            for (final ReferenceData data : found) {
                System.out.println(new ReferenceDataJsonEntity(data).getJsonString());
            }
        }
        retriever.close();
    }

    /**
     * doc-checks: the checks of a doc set and its search index, each with its messages; with
     * a page path, the index report of that page.
     */
    private static void docChecks(final String[] args) throws Exception {
        final HelpBrowserDocConfig config = helpDocConfig(args[0]);
        final DocumentationSet docSet = config.getDocumentationSet();
        final IndexLocation index = new FileSystemIndexLocation(config.getSearchConfig().getIndexDirectories().stream()
                .findFirst().orElse(new File(args[0], "helpsearch")));
        for (final ValidationCheck check : Arrays.asList(new BaseCodeMappingCheck(docSet), new ValidSearchIndexCheck(docSet, index),
                new IndexedProductsCheck(docSet, index), new UnknownProductsCheck(docSet, index))) {
            final ValidationResponse response = check.validate();
            System.out.println(check.getName() + ": " + response.getSeverity());
            response.getMessages().forEach((status, messages) -> messages.forEach(m -> System.out.println("  " + status + " " + m)));
            response.getTroubleshootingSteps().forEach(step -> System.out.println("  step: " + step));
        }
        if (args.length > 1) {
            final DocProduct product = docSet.getAllProducts().get(0);
            System.out.println(new SingleDocumentReportBuilder(new File(args[0]), docSet, null, new DocCenterDomAdapter(false))
                    .buildReport(product, args[1]).toHtml());
        }
    }

    /**
     * parent-watchdog: the watchdog that a cluster service starts in its own process (no
     * argument constructor) ends this process when the parent process is gone; otherwise the case
     * ends after the given seconds.
     */
    private static void parentWatchdog(final int seconds) throws Exception {
        final com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation process = new com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation();
        new com.mathworks.toolbox.distcomp.control.ParentWatchdog();
        System.out.println("process " + process.getPID() + " watched by its parent " + process.getParentPID());
        Thread.sleep(seconds * 1000L);
        System.out.println("parent " + process.getParentPID() + " still alive after " + seconds + " s");
    }

    /**
     * windows-service: a shell command through the sender that the Windows-to-Windows remote
     * protocol set uses (PeerOrLocalShellSender): on this host it runs locally; on another it
     * installs and starts the remote execution service there with sc.exe and sends the command
     * over peer messaging. Prints the command's output and exit status, or why it failed.
     */
    private static void windowsService(final String host, final String matlabRoot, final List<String> command) throws Exception {
        final com.mathworks.toolbox.distcomp.remote.ParameterMap parameters = new com.mathworks.toolbox.distcomp.remote.ParameterMap();
        parameters.put(com.mathworks.toolbox.distcomp.remote.util.PathUtils.MatlabRootParameter.MATLAB_ROOT, matlabRoot);
        try {
            final com.mathworks.toolbox.distcomp.remote.ShellFuture future =
                new com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.PeerOrLocalShellSender()
                    .sendAndRun(new com.mathworks.toolbox.distcomp.remote.SimpleShellCommand(command), host, parameters);
            future.getInputStream().transferTo(System.out);
            future.getErrorStream().transferTo(System.out);
            System.out.println("exit status " + future.getExitStatus());
        } catch (final com.mathworks.toolbox.distcomp.remote.DispatchException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                System.out.println((t == e ? "" : "caused by ") + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
            System.exit(1);
        }
    }

    // Parallel desktop screens

    /**
     * parallel-menu: the desktop's Parallel menu as MLDesktopParallelMenu.populate builds it,
     * printed item by item; then each item named (as "menu/item") is chosen. A profiles file is
     * first imported, as the Cluster Profile Manager imports one, so that its profiles are listed.
     */
    private static void parallelMenu(final String[] args) throws Exception {
        int first = 0;
        if (args.length > 0 && args[0].endsWith(".settings")) {
            ProfileDesktopMenuProvider.getProfileManager().importAllProfiles(args[0]);
            first = 1;
        }
        final javax.swing.JMenu menu = new javax.swing.JMenu("Parallel");
        SwingUtilities.invokeAndWait(() -> MLDesktopParallelMenu.populate(menu));
        printMenu(menu, "");
        for (final String path : Arrays.copyOfRange(args, first, args.length)) {
            SwingUtilities.invokeAndWait(() -> {
                final javax.swing.JMenuItem item = findMenuItem(menu, path);
                System.out.println(item == null ? "no menu item " + path : "choose " + path);
                if (item != null) {
                    item.doClick(0);
                }
            });
            Thread.sleep(1500);
        }
        System.out.println("default profile: " + ProfileDesktopMenuProvider.getProfileManager().getDefaultProfileName());
        System.exit(0);
    }

    private static void printMenu(final javax.swing.JMenuItem menu, final String indent) {
        System.out.println(indent + menu.getText());
        if (menu instanceof javax.swing.JMenu) {
            for (final Component item : ((javax.swing.JMenu) menu).getMenuComponents()) {
                if (item instanceof javax.swing.JMenuItem) {
                    printMenu((javax.swing.JMenuItem) item, indent + "  ");
                }
            }
        }
    }

    private static javax.swing.JMenuItem findMenuItem(final javax.swing.JMenu menu, final String path) {
        final String[] names = path.split("/", 2);
        for (final Component item : menu.getMenuComponents()) {
            if (item instanceof javax.swing.JMenuItem && names[0].equals(((javax.swing.JMenuItem) item).getText())) {
                return names.length == 1 ? (javax.swing.JMenuItem) item
                        : item instanceof javax.swing.JMenu ? findMenuItem((javax.swing.JMenu) item, names[1]) : null;
            }
        }
        return null;
    }

    /**
     * profile-manager: the Cluster Profile Manager as the desktop shows it; the profiles of a
     * file are imported (Import, the file given typed into the file chooser and Open pressed), the
     * profiles are printed, the shown profile is edited (Edit, then Done, nothing typed) and its
     * properties are printed, the profile is validated (Validate) and exported (Export, the file
     * given typed into the file chooser and Save pressed). Errors the manager reports are printed
     * as its dialog shows them.
     */
    private static void profileManager(final String importFile, final String exportFile) throws Exception {
        closeDialogsWhenShown();
        ProfileDesktopMenuProvider.showProfileManagerUI();
        Thread.sleep(2000);
        final ProfileManagerUI ui = ProfileDesktopMenuProvider.getProfileManagerUI();
        final ProfileManager manager = ui.getProfileManager();
        if (importFile != null) {
            chooseFile(ui, "Import", importFile);
        }
        SwingUtilities.invokeAndWait(() -> {
            System.out.println("window \"" + ui.getTitle() + "\" showing: " + ui.isShowing());
            for (final Profile profile : manager.getProfiles()) {
                System.out.println("profile " + profile.getName() + " (" + profile.getSchedulerType() + ")"
                        + (profile.getName().equals(manager.getDefaultProfileName()) ? " default" : ""));
            }
            final Profile shown = ui.getNavigationPanelSelection().getSelection();
            System.out.println("shown: " + (shown == null ? "none" : shown.getName()));
            if (shown != null) {
                System.out.println("Edit, then Done");
                ((javax.swing.AbstractButton) findButton(ui, "Edit")).doClick(0);
            }
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            final Component done = find(new Component[]{ui}, "EditPanel.DoneButton");
            if (done != null && done.isShowing()) {
                ((javax.swing.AbstractButton) done).doClick(0);
            }
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            printProperties(ui.getProfileView());
            if (ui.getNavigationPanelSelection().getSelection() != null) {
                System.out.println("Validate");
                ((javax.swing.AbstractButton) findButton(ui, "Validate")).doClick(0);
            }
        });
        Thread.sleep(1000);
        if (exportFile != null) {
            chooseFile(ui, "Export", exportFile);
            System.out.println("exported to " + exportFile + ":");
            for (final String line : Files.readAllLines(Paths.get(exportFile), StandardCharsets.ISO_8859_1)) {
                if (!line.startsWith("#")) {
                    System.out.println("  " + line);
                }
            }
        }
        System.exit(0);
    }

    /**
     * Presses the window's button, whose file chooser opens: the path is typed into the chooser and
     * its approve button (Open, Save) pressed, as printed.
     */
    private static void chooseFile(final Window owner, final String button, final String path) throws Exception {
        SwingUtilities.invokeLater(() -> ((javax.swing.AbstractButton) findButton(owner, button)).doClick(0));
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> {
            for (final Window window : Window.getWindows()) {
                final Component chooser = window.isShowing() ? findType(window, javax.swing.JFileChooser.class) : null;
                if (chooser != null) {
                    final javax.swing.JFileChooser fileChooser = (javax.swing.JFileChooser) chooser;
                    final String approve = fileChooser.getUI().getApproveButtonText(fileChooser);
                    System.out.println("dialog \"" + ((JDialog) window).getTitle() + "\": "
                            + (fileChooser.getSelectedFile() == null ? "" : fileChooser.getSelectedFile().getName() + ", ")
                            + path + " typed, " + approve + " pressed");
                    ((JTextField) findType(chooser, JTextField.class)).setText(new File(path).getAbsolutePath());
                    ((javax.swing.AbstractButton) findButton(chooser, approve)).doClick(0);
                }
            }
        });
        Thread.sleep(1500);
    }

    /** Prints each property line of a profile view: the property's name and what shows its value. */
    private static void printProperties(final Component component) {
        if (component instanceof javax.swing.JLabel && component.getName() != null && component.getName().endsWith(".NameLabel")) {
            final Container line = component.getParent();
            final int index = Arrays.asList(line.getComponents()).indexOf(component);
            final Component value = line.getComponent(index + 1);
            System.out.println("  " + ((javax.swing.JLabel) component).getText() + ": "
                    + (value instanceof javax.swing.JLabel ? ((javax.swing.JLabel) value).getText() : value.getClass().getSimpleName()));
        } else if (component instanceof Container && component.isVisible()) {
            for (final Component child : ((Container) component).getComponents()) {
                printProperties(child);
            }
        }
    }

    /**
     * job-monitor: the Job Monitor as the desktop adds it (JobMonitorDesktopClient.showUI),
     * which updates at once from the engine; a profile given is the one the monitor shows, as
     * when a batch job was run on its cluster.
     */
    private static void jobMonitor(final String profile) throws Exception {
        SwingUtilities.invokeAndWait(JobMonitorDesktopClient::showUI);
        if (profile != null) {
            SwingUtilities.invokeAndWait(() -> JobMonitorDesktopClient.getInstance().updateJobMonitor(profile));
        }
        Thread.sleep(2500);
        SwingUtilities.invokeAndWait(() -> {
            final JobMonitorUI monitor = JobMonitorDesktopClient.getInstance().getJobMonitorUI();
            System.out.println("job monitor showing: " + monitor.isShowing());
            System.out.println("profile: " + ((javax.swing.JComboBox<?>) find(new Component[]{monitor}, "JobMonitor.ProfileComboBox")).getSelectedItem());
            final javax.swing.JTable table = monitor.getTablePanel().getTable();
            final StringBuilder columns = new StringBuilder("columns:");
            for (int i = 0; i < table.getColumnCount(); i++) {
                columns.append(' ').append(table.getColumnName(i));
            }
            System.out.println(columns + "; jobs: " + table.getRowCount());
            System.out.println("update: " + ((javax.swing.JLabel) find(new Component[]{monitor}, "UpdatePanel.LastUpdateLabel")).getText());
        });
        System.exit(0);
    }

    /**
     * discover-clusters: the Discover Clusters wizard as the Parallel menu opens it; the places
     * to look are ticked as the user ticks them, then Next is pressed if it can be.
     */
    private static void discoverClusters(final String where) throws Exception {
        final DiscoverClusterWizard[] wizard = new DiscoverClusterWizard[1];
        SwingUtilities.invokeAndWait(() -> wizard[0] = DiscoverClusterWizard.launchWizard(MLDesktop.getInstance().getMainFrame()));
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> {
            final Component[] dialog = {wizard[0].getDialog()};
            final javax.swing.JCheckBox network = (javax.swing.JCheckBox) find(dialog, "DiscoverOnNetworkCheckBox");
            final javax.swing.JCheckBox cloud = (javax.swing.JCheckBox) find(dialog, "DiscoverOnCloudCheckBox");
            if (network.isSelected() != (where.equals("network") || where.equals("both"))) {
                network.doClick(0);
            }
            if (cloud.isSelected() != (where.equals("cloud") || where.equals("both"))) {
                cloud.doClick(0);
            }
            System.out.println("page \"" + wizard[0].getDialog().getCurrentPage().getTitle() + "\": network " + network.isSelected() + ", cloud " + cloud.isSelected());
            final javax.swing.AbstractButton next = (javax.swing.AbstractButton) wizard[0].getDialog().getButtonPanel().getButtonByName("NEXT");
            System.out.println("Next enabled: " + next.isEnabled());
            next.doClick(0);
        });
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> {
            System.out.println("page \"" + wizard[0].getDialog().getCurrentPage().getTitle() + "\"");
            final javax.swing.JLabel status = (javax.swing.JLabel) find(new Component[]{wizard[0].getDialog()}, "SetDefaultProfilePage.StatusLabel");
            if (status != null && status.isShowing()) {
                System.out.println("status: " + status.getText());
                System.out.println("Finish enabled: " + wizard[0].getDialog().getButtonPanel().getButtonByName("FINISH").isEnabled());
            }
        });
        System.exit(0);
    }

    /**
     * run-as-batch: the file browser's action from RunBatchJobActionProvider on a code file:
     * whether the provider applies (it needs the toolbox's licence); where it does not, the file
     * browser does not offer the action and the job ends there. Where it applies: where the action
     * sits in the context menu, whether it is shown and enabled for the file, and what choosing it does.
     */
    private static void runAsBatch(final File file) throws Exception {
        final RunBatchJobActionProvider provider = new RunBatchJobActionProvider();
        final com.mathworks.matlab.api.explorer.FileSystemEntry entry = new com.mathworks.matlab.api.explorer.FileSystemEntry(file);
        Thread.sleep(500);
        final boolean applicable = provider.isApplicable(entry);
        System.out.println("applicable: " + applicable);
        if (!applicable) {
            System.out.println("the file browser does not offer the action for " + file.getName());
            System.exit(0);
        }
        final com.mathworks.matlab.api.explorer.ActionRegistry registry = new com.mathworks.matlab.api.explorer.ActionRegistry();
        provider.configureActions(registry);
        final com.mathworks.matlab.api.explorer.ActionInput input = new com.mathworks.matlab.api.explorer.ActionInput(Collections.singletonList(entry));
        System.out.println("context menu: " + registry.getMenuOrder());
        final com.mathworks.matlab.api.explorer.ActionConfiguration action = registry.getAction("runAsBatchJob");
        System.out.println("shown: " + action.isVisibleOnContextMenu(input) + ", enabled: " + action.isEnabled(input));
        System.out.println("chosen: " + action.run(input));
        Thread.sleep(1000);
        System.out.println("command history: " + com.mathworks.mde.cmdhist.CmdHistory.getInstance().getCommands());
        System.exit(0);
    }

    /** connectivity-checker: the cloud connection test as the Parallel menu starts it. */
    private static void connectivityChecker() throws Exception {
        ConnectivityCheckerUI.show();
        Thread.sleep(1000);
    }

    /**
     * ssh-credentials: the dialog of ParameterPanel.showDialog for the SSH protocol's
     * parameters; the user name and password are typed and OK pressed; the parameters it returns
     * are printed and checked as the SSH protocol checks them.
     */
    private static void sshCredentials(final String user, final String password) throws Exception {
        final Thread user_ = new Thread(() -> {
            try {
                Thread.sleep(1500);
                SwingUtilities.invokeAndWait(() -> {
                    final Component[] windows = Window.getWindows();
                    ((JTextField) find(windows, "PasswordCredentialUI.UsernameTextField")).setText(user);
                    ((JTextField) find(windows, "PasswordCredentialUI.PasswordTextField")).setText(password);
                    final Component dialog = find(windows, "ParameterPanel.Dialog");
                    System.out.println("dialog \"" + ((JDialog) dialog).getTitle() + "\": " + ((javax.swing.JComboBox<?>) find(windows,
                            "ParameterPanel.CredentialParameterCombobox")).getItemCount() + " kinds of credentials");
                    ((javax.swing.AbstractButton) findButton(dialog, "OK")).doClick(0);
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        });
        user_.start();
        final com.mathworks.toolbox.distcomp.remote.ParameterMap[] parameters = new com.mathworks.toolbox.distcomp.remote.ParameterMap[1];
        SwingUtilities.invokeAndWait(() -> parameters[0] = ParameterPanel.showDialog("SSH Credentials",
                com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter.SSH_PARAMETER_SET));
        final com.mathworks.toolbox.distcomp.remote.Credential credential = parameters[0].get(com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter.SSH_CREDENTIAL);
        System.out.println("credential: " + credential.getCredentialDescription().getClass().getSimpleName() + ", user name "
                + credential.getParameterMap().get(com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription.USERNAME));
        try {
            parameters[0].checkParameters(com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter.SSH_PARAMETER_SET);
            System.out.println("valid SSH parameters");
        } catch (final Exception e) {
            System.out.println("refused: " + e.getMessage());
        }
        System.exit(0);
    }

    private static Component findButton(final Component component, final String text) {
        if (component instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) component).getText())) {
            return component;
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                final Component found = findButton(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * entitlement: the licence choice of EntitlementSelectionDialog over the licences given
     * (as the cloud service lists them); the row given is chosen and OK pressed, else the dialog
     * is closed; the licence it returns is printed.
     */
    private static void entitlement(final String[] args) throws Exception {
        final List<com.mathworks.webservices.mls.model.Entitlement> entitlements = new ArrayList<>();
        int row = -1;
        for (final String arg : args) {
            final String[] numberLabel = arg.split(":", 2);
            if (numberLabel.length == 2) {
                entitlements.add(new com.mathworks.webservices.mls.model.Entitlement(numberLabel[0], numberLabel[1]));
            } else {
                row = Integer.parseInt(arg);
            }
        }
        final EntitlementSelectionDialog dialog = new EntitlementSelectionDialog(entitlements.toArray(new com.mathworks.webservices.mls.model.Entitlement[0]));
        final int chosen = row;
        new Thread(() -> {
            try {
                Thread.sleep(1500);
                SwingUtilities.invokeAndWait(() -> {
                    final javax.swing.JTable table = (javax.swing.JTable) find(new Component[]{dialog}, "LicenseSelection");
                    System.out.println("dialog \"" + dialog.getTitle() + "\": " + table.getRowCount() + " licenses");
                    if (chosen >= 0 && chosen < table.getRowCount()) {
                        table.setRowSelectionInterval(chosen, chosen);
                    }
                    final javax.swing.AbstractButton ok = (javax.swing.AbstractButton) find(new Component[]{dialog}, "OKButton");
                    System.out.println("OK enabled: " + ok.isEnabled());
                    if (ok.isEnabled()) {
                        ok.doClick(0);
                    } else {
                        dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }).start();
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
        final com.mathworks.webservices.mls.model.Entitlement license = dialog.getEntitlement();
        System.out.println("license: " + (license == null ? "none" : license.getLicenseNumber() + " (" + license.getLabel() + ")"));
        System.exit(0);
    }

    /**
     * pool-indicator: the parallel pool's indicator added to a status bar
     * (MatlabPoolIndicator.addStatus); then a pool of labs starts (as the pool job starts one),
     * runs a command and shuts down; with a failure message, the client's events are those of a
     * pool that fails to start instead (about to start, starting, failed to start). The icon and
     * tooltip after each step are printed.
     */
    private static void poolIndicator(final int labs, final String failure) throws Exception {
        final javax.swing.JPanel statusBar = new javax.swing.JPanel();
        SwingUtilities.invokeAndWait(() -> {
            MatlabPoolIndicator.addStatus(statusBar);
            final JFrame frame = new JFrame("Status bar");
            frame.add(statusBar);
            frame.pack();
            frame.setVisible(true);
        });
        final ParallelStatusIndicator indicator = (ParallelStatusIndicator) statusBar.getComponent(0);
        printIndicator(indicator);
        if (failure != null) {
            final SessionInfo aboutToStart = SessionFactory.notifySessionAboutToStart(SessionInfo.NULL_SESSION_INFO, "local", "local");
            printIndicator(indicator);
            final SessionInfo starting = SessionFactory.notifySessionStarting(aboutToStart, "local", "local", 30, true, true);
            printIndicator(indicator);
            SessionFactory.notifySessionFailedToStart(starting, failure);
            printIndicator(indicator);
            System.exit(0);
        }
        final SessionService session = startPool(labs, "0", "plain", Files.createTempDirectory("pool").toFile());
        printIndicator(indicator);
        evalOnLabs(session, "x = labindex");
        printIndicator(indicator);
        shutDown(session);
        printIndicator(indicator);
        System.exit(0);
    }

    private static void printIndicator(final ParallelStatusIndicator indicator) throws Exception {
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> System.out.println(indicator.getSessionInfo().getState() + ": "
                + indicator.getParallelIcon() + ", \"" + indicator.getToolTipText() + "\""));
    }

    /**
     * restart-pool: RestartPoolConfirmationDialog.isOkToChangeDefaultProfile as the default
     * profile changes from the old to the new while the pool is closed or starting; its dialog,
     * when it shows one, is printed and confirmed. Then MessageDialogs shows a message with a
     * link, which is clicked where the dialog shows it.
     */
    private static void restartPool(final String oldProfile, final String newProfile, final String state) throws Exception {
        final com.mathworks.toolbox.distcomp.pmode.SessionInfo info = state.equals("starting")
                ? com.mathworks.toolbox.distcomp.pmode.SessionFactory.notifySessionStarting(
                        com.mathworks.toolbox.distcomp.pmode.SessionInfo.NULL_SESSION_INFO, "local", oldProfile, 30, true, true)
                : com.mathworks.toolbox.distcomp.pmode.SessionInfo.NULL_SESSION_INFO;
        new Thread(() -> {
            try {
                Thread.sleep(1500);
                SwingUtilities.invokeAndWait(() -> {
                    for (final Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing() && !"Cluster".equals(((JDialog) window).getTitle())) {
                            System.out.println("dialog \"" + ((JDialog) window).getTitle() + "\":");
                            printLabels(window);
                            final Component ok = findButton(window, "OK");
                            if (ok != null) {
                                ((javax.swing.AbstractButton) ok).doClick(0);
                            }
                        }
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }).start();
        final boolean[] ok = new boolean[1];
        SwingUtilities.invokeAndWait(() -> ok[0] = RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(
                MLDesktop.getInstance().getMainFrame(), info, oldProfile, newProfile));
        System.out.println("ok to change the default: " + ok[0]);
        MessageDialogs.showMessageDialogWithLinks(null, "Cluster", "The cluster is not reachable: see <a href=\"https://localhost/help\">the help</a>.", 300);
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> {
            for (final Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    final javax.swing.JEditorPane link = (javax.swing.JEditorPane) findType(window, javax.swing.JEditorPane.class);
                    final javax.swing.text.html.HTMLDocument.Iterator anchor = ((javax.swing.text.html.HTMLDocument) link.getDocument())
                            .getIterator(javax.swing.text.html.HTML.Tag.A);
                    System.out.println("dialog \"" + ((JDialog) window).getTitle() + "\" with a link to "
                            + anchor.getAttributes().getAttribute(javax.swing.text.html.HTML.Attribute.HREF) + ", clicked");
                    try {
                        final java.awt.Rectangle at = link.modelToView2D(anchor.getStartOffset() + 1).getBounds();
                        link.dispatchEvent(new java.awt.event.MouseEvent(link, java.awt.event.MouseEvent.MOUSE_CLICKED,
                                System.currentTimeMillis(), 0, at.x, at.y + at.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                    } catch (final javax.swing.text.BadLocationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        Thread.sleep(1000);
        System.exit(0);
    }

    private static void printLabels(final Component component) {
        if (component instanceof javax.swing.JLabel && ((javax.swing.JLabel) component).getText() != null
                && !((javax.swing.JLabel) component).getText().isEmpty()) {
            System.out.println("  " + ((javax.swing.JLabel) component).getText());
        } else if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                printLabels(child);
            }
        }
    }

    /**
     * parallel-command-window: a pool of labs as the pool job starts it, and the Parallel
     * Command Window on them as pmode opens it (ParallelUI.show); the commands are typed at its
     * prompt one after the other; each output window (its labs and what they wrote) and the
     * history are printed. Then the first window is made to show labs chosen with IntSetChooser
     * (its selector's "Some Labs...", the labs typed, as "1,3").
     */
    private static void parallelCommandWindow(final int labs, final String chosenLabs, final String[] commands) throws Exception {
        final SessionService session = startPool(labs, "0", "plain", Files.createTempDirectory("pool").toFile());
        final ParallelCommandWindow[] window = new ParallelCommandWindow[1];
        SwingUtilities.invokeAndWait(() -> window[0] = ParallelUI.show(session.getLabs()));
        for (final String command : commands) {
            SwingUtilities.invokeAndWait(() -> {
                final JTextField line = (JTextField) find(new Component[]{window[0]}, "CommandLine");
                line.setText(command);
                line.postActionEvent();
            });
            awaitIdle(window[0]);
        }
        printOutputWindows(window[0]);
        final javax.swing.JTable history = (javax.swing.JTable) findType(window[0], javax.swing.JTable.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < history.getRowCount(); row++) {
                final int count = (Integer) history.getModel().getValueAt(row, 0);
                System.out.println("history: " + history.getModel().getValueAt(row, 1) + " " + history.getModel().getValueAt(row, 2)
                        + (Math.abs(count) > 1 ? " (" + Math.abs(count) + " times)" : "") + (count < 0 ? " (failed)" : ""));
            }
        });
        // The labs of the first window, chosen from its selector.
        SwingUtilities.invokeAndWait(() -> {
            final javax.swing.JLabel selector = (javax.swing.JLabel) findShowing(window[0], "OutputSelector");
            selector.dispatchEvent(new java.awt.event.MouseEvent(selector, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 1, 1, 1, false));
        });
        Thread.sleep(500);
        SwingUtilities.invokeLater(() -> ((javax.swing.AbstractButton) findButton(
                javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent(), "Some Labs...")).doClick(0));
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> {
            for (final Window chooser : Window.getWindows()) {
                if (chooser instanceof JDialog && chooser.isShowing()) {
                    final JTextField members = (JTextField) find(new Component[]{chooser}, "MemberTextField");
                    System.out.println("dialog \"" + ((JDialog) chooser).getTitle() + "\": labs " + members.getText() + ", typed " + chosenLabs);
                    members.setText(chosenLabs);
                    members.postActionEvent();
                    ((javax.swing.AbstractButton) findButton(chooser, "OK")).doClick(0);
                }
            }
        });
        Thread.sleep(500);
        printOutputWindows(window[0]);
        shutDown(session);
        System.exit(0);
    }

    private static void awaitIdle(final ParallelCommandWindow window) throws Exception {
        final boolean[] busy = {true};
        for (int i = 0; i < 600 && busy[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> busy[0] = window.isBusy());
        }
    }

    private static Component findShowing(final Component component, final String name) {
        if (name.equals(component.getName()) && component.isShowing()) {
            return component;
        }
        if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                final Component found = findShowing(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints each output window: the labs it shows and its text. */
    private static void printOutputWindows(final Component component) throws Exception {
        SwingUtilities.invokeAndWait(() -> printOutputWindow(component));
    }

    private static void printOutputWindow(final Component component) {
        if ("OutputWindow".equals(component.getName())) {
            final javax.swing.JLabel selector = (javax.swing.JLabel) findShowing(component, "OutputSelector");
            final javax.swing.JTextPane text = (javax.swing.JTextPane) find(new Component[]{component}, "OutputTextPane");
            System.out.println("output window of " + selector.getText() + ":");
            for (final String line : text.getText().split("\n")) {
                System.out.println("  " + line);
            }
        } else if (component instanceof Container) {
            for (final Component child : ((Container) component).getComponents()) {
                printOutputWindow(child);
            }
        }
    }
    /**
     * service-status: what the desktop's cluster administration asks the cluster daemon of a
     * host (on the remote command port of its base port): whether the daemon answers
     * (RunCommandSender.getStatusResults), then each job manager request (start, stop, ...) as
     * JobManagerServiceRequest makes it, with the administrator's password when one is given, and
     * last the host's status as StatusRequest gets it.
     */
    private static void serviceStatus(final String[] args) throws Exception {
        final String hostname = args[0];
        final int basePort = Integer.parseInt(args[1]);
        final com.mathworks.toolbox.distcomp.control.servicerequest.Host host = new com.mathworks.toolbox.distcomp.control.servicerequest.Host(hostname);
        // The desktop registers the control protocol when its cluster administration starts.
        com.mathworks.toolbox.distcomp.control.ControlSender.registerProtocol();
        final com.mathworks.toolbox.distcomp.control.StatusResults results =
            com.mathworks.toolbox.distcomp.control.RunCommandSender.getStatusResults(hostname, basePort);
        System.out.println("daemon: " + (results == null ? "no answer" : results.getOutputForDisplay()));
        final int remoteCommandPort = com.mathworks.toolbox.distcomp.control.PortConfig.getRemoteCommandPort(args[1]);
        // The administrator's password that the user gave the administration; without it, it asks.
        final boolean password = args.length > 3 && args[2].equals("-password");
        for (int i = password ? 4 : 2; i + 1 < args.length; i += 2) {
            final String name = args[i];
            final com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest request;
            switch (args[i + 1]) {
                case "start": request = com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest.createStartRequest(name, host, basePort); break;
                case "resume": request = com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest.createResumeRequest(name, host, basePort); break;
                case "stop": request = com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest.createStopRequest(name, host, basePort); break;
                case "destroy": request = com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest.createDestroyRequest(name, host, basePort); break;
                case "hard_restart": request = com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest.createHardRestartRequest(name, host, basePort); break;
                case "soft_restart": request = com.mathworks.toolbox.distcomp.control.servicerequest.JobManagerServiceRequest.createSoftRestartRequest(name, host, basePort); break;
                default: throw new IllegalArgumentException("No job manager request " + args[i + 1]);
            }
            request.addParameterValue(com.mathworks.toolbox.distcomp.control.MDCSParameter.REMOTE_COMMAND_PORT, remoteCommandPort);
            request.setAdminPassword(password ? args[3].toCharArray() : null);
            final com.mathworks.toolbox.distcomp.control.servicerequest.ServiceRequestResponse response = request.call();
            System.out.println(request.getAction() + " " + args[i] + ": " + (response.wasSuccessful() ? "done" : "failed"));
            for (Throwable t = response.getThrowable(); t != null; t = t.getCause()) {
                System.out.println("  " + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
        }
        final com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequest status =
            new com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequest(host);
        status.addParameterValue(com.mathworks.toolbox.distcomp.control.MDCSParameter.REMOTE_COMMAND_PORT, remoteCommandPort);
        final com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse response = status.call();
        System.out.println("status of " + hostname + (response.wasSuccessful() ? "" : " (not reached)") + ", nodes " + response.getNodes() + ":");
        for (final com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo info : response.getServiceInfos()) {
            System.out.println("  " + info);
        }
        System.exit(0);
    }

    /**
     * property-editor: the property editor docked in the desktop follows the current figure;
     * plot edit mode selects an axes with the given x limits there, and the editor shows the axes'
     * panel. A maximum typed into the X limits is applied to the axes, or refused: the editor's
     * error dialog shows and the field is reset.
     */
    private static void propertyEditor(final String[] args) throws Exception {
        closeDialogsWhenShown();
        final com.mathworks.widgets.desk.Desktop desktop = new com.mathworks.widgets.desk.Desktop();
        final com.mathworks.page.plottool.PropertyEditor editor = (com.mathworks.page.plottool.PropertyEditor)
                com.mathworks.page.plottool.PropertyEditor.addAsDesktopClient(desktop, "Figures");
        final Object axes = Class.forName("matlab_graphics_axis_AxesBeanAdapter").getConstructor().newInstance();
        axes.getClass().getMethod("setXLim", com.mathworks.hg.types.HGPoint.class).invoke(axes,
                new com.mathworks.hg.types.HGPoint(Double.parseDouble(args[0]), Double.parseDouble(args[1])));
        final com.mathworks.page.plottool.SelectionManager selection = new com.mathworks.page.plottool.SelectionManager();
        editor.setSelectionManager(selection);
        selection.setSelectedObjects(new java.util.Vector<>(Arrays.asList(axes)), null);
        desktop.showClient("Property Editor");
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> {
            System.out.println("title: " + editor.getTitle());
            for (final String name : new String[]{"Axes.Color", "Axes.Box", "Axes.XLimMin", "Axes.XLimMax", "Axes.XLimMode", "Axes.XScale", "Axes.FontName", "Axes.FontSize"}) {
                final Component c = findNamed(editor, name);
                System.out.println(name + ": " + (c instanceof com.mathworks.page.plottool.propertyeditor.controls.PropertyControl
                        ? ((com.mathworks.page.plottool.propertyeditor.controls.PropertyControl) c).getDisplayedValue() : ((JTextField) c).getText()));
            }
        });
        if (args.length > 2) {
            SwingUtilities.invokeAndWait(() -> {
                final JTextField max = (JTextField) findNamed(editor, "Axes.XLimMax");
                max.setText(args[2]);
                max.postActionEvent();
            });
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(() -> System.out.println("Axes.XLimMax: " + ((JTextField) findNamed(editor, "Axes.XLimMax")).getText()));
            System.out.println("XLim: " + axes.getClass().getMethod("getXLim").invoke(axes));
        }
        SwingUtilities.invokeAndWait(() -> desktop.removeClient("Property Editor"));
        System.exit(0);
    }

    /**
     * install-agent: the installer loads the install agent's module by name, with its own
     * bindings (the input properties naming the bundle, the source folder and its native library
     * folder, the archive extractor), and runs the workflows step by step until one stops it; the
     * licence check (the installer is built only with a validated installation key) refuses. With
     * post-install, the commands that the install configuration adds after an installation are
     * listed and run, begun behind that check, and the installed files are listed.
     */
    private static void installAgent(final String[] args) throws Exception {
        final java.util.Properties properties = new java.util.Properties();
        properties.setProperty(com.mathworks.wizard.PropertyKey.INSTALL_BUNDLE.get(), args[0]);
        final File source = new File(args[1]).getAbsoluteFile();
        final com.mathworks.instutil.PlatformImpl platform = new com.mathworks.instutil.PlatformImpl();
        final com.mathworks.wizard.ResourceRetriever images = image -> new javax.swing.ImageIcon(
                new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        final java.lang.reflect.Constructor<?> module = Class.forName("com.mathworks.installagent.InstallAgentInstallerModule")
                .getDeclaredConstructor(com.mathworks.wizard.ResourceRetriever.class);
        module.setAccessible(true);
        final com.google.inject.Injector injector = com.google.inject.Guice.createInjector(
                (com.google.inject.Module) module.newInstance(images), new com.google.inject.AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(java.util.Properties.class).toInstance(properties);
                        bind(File.class).toInstance(new File(platform.getNativeLibraryPath(source.getPath())));
                        bind(com.mathworks.wizard.SourcePathProvider.class).toInstance(source::getPath);
                        bind(com.mathworks.install.archive.ArchiveInputStreamExtractor.class)
                                .annotatedWith(com.google.inject.name.Names.named("NoDecodeStream"))
                                .toInstance(new com.mathworks.install.archive.ArchiveInputStreamExtractor());
                    }
                });
        final com.mathworks.wizard.ui.panels.PanelStepBuilder panels = new com.mathworks.wizard.ui.panels.PanelStepBuilder();
        wizard:
        for (com.mathworks.wizard.Workflow workflow = injector.getInstance(com.mathworks.wizard.Workflow.class); workflow != null;
             workflow = workflow.getNextWorkflow()) {
            for (final com.mathworks.wizard.Step step : workflow.getSteps(panels)) {
                if (!step.run()) {
                    System.out.println("installation stopped at: " + step);
                    break wizard;
                }
            }
        }
        if (args.length > 2 && args[2].equals("post-install")) {
            final java.util.Properties platformProperties = new java.util.Properties();
            platformProperties.setProperty("root", source.getPath());
            for (final com.mathworks.install.command.Command command : injector.getInstance(com.mathworks.installagent.InstallAgentInstallConfiguration.class)
                    .getAdditionalPostInstallCommands(platform.getArchString(), new com.mathworks.install.Product[0],
                            new com.mathworks.install.command.CommandFactory(), new com.mathworks.install.service.ServiceFactory(),
                            new com.mathworks.instutil.IO(), platformProperties)) {
                System.out.println("post-install: " + command);
                command.execute();
            }
            final java.nio.file.Path location = injector.getInstance(com.mathworks.installagent.UserAppInstallationProperties.class)
                    .getUserAppInstallLocationModel().get().toPath();
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(location)) {
                files.filter(java.nio.file.Files::isRegularFile).sorted().forEach(f -> System.out.println("installed: " + location.relativize(f)));
            }
        }
    }

    // Parallel pool engine

    /**
     * pool: starts a pool of lab processes (host.PoolWorker) that connect to this client over
     * loopback, evaluates each command on every lab and prints each lab's output and status.
     */
    private static void pool(final String[] args) throws Exception {
        final SessionService session = startPool(Integer.parseInt(args[0]), args[1], args[2],
                                                 Files.createTempDirectory("pool").toFile());
        for (final String command : Arrays.copyOfRange(args, 3, args.length)) {
            evalOnLabs(session, command);
        }
        shutDown(session);
    }

    /**
     * What the client does to start a pool: listens for the labs on this machine (plain or
     * encrypted connections), starts the lab processes with the connect info, and makes the
     * client session over their connections.
     */
    private static SessionService startPool(final int labs, final String ports, final String security,
                                            final File attachedFiles) throws Exception {
        // The pool's folder (connect info, the labs' attached files) goes when the job ends.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> org.apache.commons.io.FileUtils.deleteQuietly(attachedFiles)));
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
        POOL_WORKERS.clear();
        for (int lab = 1; lab <= labs; lab++) {
            POOL_WORKERS.add(startMarked("lab " + lab + "> ", Arrays.asList(PoolWorker.class.getName(), connectInfo.getPath(),
                Integer.toString(lab), Integer.toString(labs), attachedFiles.getPath())));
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
        for (int lab = 1; lab <= labs; lab++) {
            while (!new File(attachedFiles, "lab" + lab).isDirectory()) {
                Thread.sleep(10);
            }
        }
        return session;
    }

    /**
     * Starts a Java program on this class path in a process of its own; its console lines are
     * printed here with the mark in front.
     */
    private static Process startMarked(final String mark, final List<String> mainAndArgs) throws Exception {
        final List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path")));
        command.addAll(mainAndArgs);
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final Thread console = new Thread(() -> {
            try (java.io.BufferedReader lines = new java.io.BufferedReader(
                    new java.io.InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    System.out.println(mark + line);
                }
            } catch (final java.io.IOException e) {
                System.out.println(mark + e);
            }
        });
        console.setDaemon(true);
        console.start();
        CONSOLES.add(console);
        return process;
    }

    /** The threads that print the consoles of the processes started here. */
    private static final List<Thread> CONSOLES = new ArrayList<>();

    /** Shuts the pool down and waits until its labs have gone and their consoles have ended. */
    private static void shutDown(final SessionService session) throws Exception {
        System.out.println("shut down: " + session.shutdown().get());
        for (final Process worker : POOL_WORKERS) {
            worker.waitFor(30, TimeUnit.SECONDS);
        }
        for (final Thread console : CONSOLES) {
            console.join(1000);
        }
        CONSOLES.clear();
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
     * parfeval: a function evaluation on one lab of the pool and one on every lab, through the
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
            shutDown(session);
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

    /** The outputs that the lab's engine gave back, as the host reads them off the result. */
    private static Object[] outputs(final SingleRemoteEvaluationObserver observer) throws Exception {
        final Object result = observer.getResult();
        final java.lang.reflect.Method get = result.getClass().getMethod("getResult");
        get.setAccessible(true);
        return (Object[]) get.invoke(result);
    }

    /** The host's serialized form of a value: its text. */
    private static ByteBufferHandle buffer(final String text) {
        return ByteBufferHandle.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * spmd-composite: an spmd block on every lab, then a composite: one value stored on each
     * lab under the key its engine returns; the given lab's value is read back, its key cleared
     * and read again.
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
            final Map<Integer, Long> keys = new HashMap<>();
            for (int lab = 1; lab <= labs; lab++) {
                final String value = args[2 + (lab - 1) % (args.length - 2)];
                final SingleRemoteEvaluationObserver stored = composite.sendCompositeValue(
                    ProcessInstance.getLabInstance(lab), new ByteBufferHandle[]{buffer(value)});
                final boolean done = stored.await(60, TimeUnit.SECONDS);
                keys.put(lab, (Long) outputs(stored)[0]);
                System.out.println("lab " + lab + " stored " + value + ": " + done + ", key " + keys.get(lab));
            }
            final ProcessInstance reader = ProcessInstance.getLabInstance(Integer.parseInt(args[1]));
            final Long key = keys.get(reader.getLabIndex());
            final SingleRemoteEvaluationObserver read = composite.retrieveCompositeValue(reader, key);
            System.out.println("lab " + reader.getLabIndex() + " read back: " + read.await(60, TimeUnit.SECONDS) + ", "
                               + StandardCharsets.UTF_8.decode(((ByteBufferHandle[]) outputs(read)[0])[0].get()));
            composite.notifyRemoteClear(reader, key);
            final SingleRemoteEvaluationObserver cleared = composite.retrieveCompositeValue(reader, key);
            System.out.println("lab " + reader.getLabIndex() + " read back after clearing key " + key + ": "
                               + cleared.await(60, TimeUnit.SECONDS) + ", " + cleared.getResult());
        } catch (final NoSuchDestinationException e) {
            System.out.println("refused: " + e.getMessage());
        } finally {
            shutDown(session);
        }
    }

    /**
     * attached-files: sends the files and zipped folders to every lab, then sends the files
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
                    final File zip = File.createTempFile("attached", ".zip", root);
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
            shutDown(session);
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
     * path-and-clear: the client's path changes and clears, made as the language makes them,
     * reach every lab of the pool (each lab's engine shows the call it got).
     */
    private static void pathAndClear(final String[] args) throws Exception {
        final SessionService session = startPool(Integer.parseInt(args[0]), "0", "plain",
                                                 Files.createTempDirectory("pool").toFile());
        try {
            // The language's calls, as the path-notify job makes them; the pool passes them on.
            pathNotify(Arrays.copyOfRange(args, 1, args.length));
            // The labs take the messages in order, so this command runs after the changes.
            evalOnLabs(session, "path");
        } finally {
            shutDown(session);
        }
    }

    /**
     * transfer: a client and two labs in this process, joined over loopback. The text goes to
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
            shutDown(session);
        }
    }

    /**
     * peer-messaging: this process listens for a peer; a second process connects and sends each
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
        final List<String> command = new ArrayList<>(Arrays.asList(Launcher.class.getName(), "peer-messaging", "send",
            connectInfo.getPath(), protocol));
        command.addAll(Arrays.asList(args).subList(protocolGiven ? 2 : 0, args.length));
        System.out.println("the other process exited with " + startMarked("peer> ", command).waitFor());
        connectInfo.delete();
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

            // A second call here exports the new object and keeps only that one for unexport.
            // Under the Jini Exporter contract, an exporter exports a single object, and a second
            // call to export throws IllegalStateException.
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
     * shutdown: a pool that shuts down once idle for the given seconds, or that ends with an
     * error when one of its labs dies.
     */
    private static void shutdown(final String[] args) throws Exception {
        final SessionService session = startPool(Integer.parseInt(args[0]), "0", "plain",
                                                 Files.createTempDirectory("pool").toFile());
        final CountDownLatch ended = new CountDownLatch(1);
        session.addSessionListener(PoolWorker.endListener("client", ended));
        if (args[1].equals("idle")) {
            session.setShutdownIdleTimeout(Long.parseLong(args[2]));
            System.out.println("idle timeout: " + session.getClientSessionInfo().getIdleShutdownTimeout() + " s");
        } else if (args[1].equals("error")) {
            POOL_WORKERS.get(0).destroy();
        } else {
            throw new IndexOutOfBoundsException(args[1]);
        }
        System.out.println("ended: " + ended.await(120, TimeUnit.SECONDS));
        for (final Process worker : POOL_WORKERS) {
            worker.waitFor(30, TimeUnit.SECONDS);
        }
    }

    /**
     * object-ids: the ids of stored jobs and tasks (by storage and entity location) and of a
     * scheduler (by name); the same entity always gets the same id.
     */
    private static void objectIds(final String[] args) {
        final SchedulerProxy scheduler = SchedulerProxy.createInstance(args[1], args[0]);
        final String[] locations = Arrays.copyOfRange(args, 2, args.length);
        final int[] ids = new int[locations.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        for (final EntityFileProxy proxy : EntityFileProxy.createInstance(args[0], locations, ids)) {
            System.out.println(proxy.getName() + " (" + proxy.getEntityID() + "): " + proxy.getID()
                               + ", same as a new proxy of it: " + proxy.equals(EntityFileProxy.createInstance(args[0], proxy.getEntityLocation(), 0)));
        }
        System.out.println("scheduler " + scheduler.getSchedulerName() + ": " + scheduler.getID());
    }

    /**
     * event-listener: exports a listener for job and task events on this machine; a second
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
        final List<String> command = new ArrayList<>(Arrays.asList(Launcher.class.getName(), "event-listener", "send", proxyFile.getPath()));
        command.addAll(Arrays.asList(args));
        System.out.println("the other process exited with " + startMarked("sender> ", command).waitFor());
        proxyFile.delete();
        System.out.println("delivered: " + delivered.await(10, TimeUnit.SECONDS));
        final RemoteEventListener proxy = (RemoteEventListener) listener.getProxy();
        listener.unexport();
        try {
            proxy.notify(new RemoteEvent("job 1", 0, 0, null));
        } catch (final RemoteException e) {
            System.out.println("after unexport: " + e);
        }
    }

    /**
     * comet: a browser's Comet client subscribes to one channel and publishes the JSON on
     * another; the connector's /matlab/** Comet service hands a /matlab message on to the message
     * service, whose subscribers' answers come back on their /matlab channel (the echo service
     * answers /matlab/echo/... on /matlab/echo).
     */
    private static void comet(final String[] args) throws Exception {
        final int port = ConnectorHost.start(Integer.parseInt(args[0]));
        try {
            final List<String> received = ConnectorHost.comet(port, args[1], args[2], args[3], 2000);
            for (final String message : received) {
                System.out.println("on " + message);
            }
            if (received.isEmpty()) {
                System.out.println("nothing on " + args[1]);
            }
        } finally {
            ConnectorHost.stop();
        }
    }

    /**
     * eval-servlet: each path is fetched from the connector's MATLAB servlet, which hands the
     * request to MATLAB (the engine stand-in shows the call) or, forwarding, to the native bridge.
     */
    private static void evalServlet(final String[] args) throws Exception {
        WebServerConfig.setFevalRequestForwarding(Boolean.parseBoolean(args[1]));
        final String base = "http://localhost:" + ConnectorHost.start(Integer.parseInt(args[0]));
        try {
            for (final String path : Arrays.copyOfRange(args, 2, args.length)) {
                System.out.println("GET " + path + ": " + ConnectorHost.get(base + path));
            }
        } finally {
            ConnectorHost.stop();
        }
    }

    /**
     * activity-scripts: the job manager's activity notifier running the cluster's busy and idle
     * scripts (their output is printed). The job manager's count of queued and running jobs is
     * a counter here: "queue" adds a job, "finish" ends one, each followed by the notifier's
     * periodic check; "modify" is a job modification, "check" the periodic check alone.
     */
    private static void activityScripts(final String[] args) throws Exception {
        final AtomicInteger jobs = new AtomicInteger();
        final MJSActivityNotifier notifier = new MJSActivityNotifier(() -> jobs.get() > 0,
                new ScriptNotificationSender(new File(args[0]), new File(args[1]), System.out), Long.parseLong(args[2]));
        final PendingJobModificationListener listener = new PendingJobModificationListener(notifier);
        for (final String event : Arrays.copyOfRange(args, 3, args.length)) {
            System.out.println(event + ":");
            switch (event) {
            case "queue":
                jobs.incrementAndGet();
                notifier.run();
                break;
            case "finish":
                jobs.decrementAndGet();
                notifier.run();
                break;
            case "modify":
                listener.update();
                break;
            case "sleep":
                Thread.sleep(Long.parseLong(args[2]) + 1);
                break;
            default:
                notifier.run();
            }
        }
    }

    /**
     * cloud-console: the cloud console client's calls, one command after another, against the
     * cloud center service stand-in; "last" stands for the cluster that the last "create" made.
     */
    private static void cloudConsole(final String[] args) throws Exception {
        final MJSCloudConsoleClient client = new MJSCloudConsoleClientImpl();
        final String token = args[0];
        String last = null;
        try {
            for (int i = 1; i < args.length; i++) {
                final String command = args[i];
                final String id = command.equals("discover") || command.equals("defaults") || command.equals("create")
                        ? null : args[++i].equals("last") ? last : args[i];
                switch (command) {
                case "discover":
                    for (final CloudConsoleClusterInfo info : client.discoverMyClusters(token)) {
                        System.out.println("cluster " + info.getClusterName() + " " + info.getClusterID() + " " + info.getClusterState()
                                + " workers " + info.getNumberOfWorkers());
                    }
                    break;
                case "defaults":
                    System.out.println("defaults: " + client.getHostedDefaults(token));
                    break;
                case "create":
                    final CloudConsoleClusterInfo created = client.provisionHostedCluster(token, args[++i], "queue", "entitlement",
                            Integer.parseInt(args[++i]));
                    last = created.getClusterID();
                    System.out.println("created " + created.getClusterName() + " " + last + " " + created.getClusterState());
                    break;
                case "details":
                    final CloudConsoleClusterDetails details = ((MJSCloudConsoleClientImpl) client).getClusterDetails(id, token);
                    System.out.println("details: " + details);
                    break;
                case "start":
                    client.startCluster(id, token, "entitlement");
                    System.out.println("started " + id);
                    break;
                case "stop":
                    client.stopCluster(id, token);
                    System.out.println("stopped " + id);
                    break;
                default:
                    client.deleteCluster(id, token);
                    System.out.println("deleted " + id);
                }
            }
        } catch (final WebServiceException e) {
            System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * cloud-mjs: the cloud job manager client against the service stand-in on loopback: login,
     * the queue, a job of each type given with three tasks, the second job promoted, the jobs'
     * and tasks' metadata, a job removed, logout.
     */
    private static void cloudMjs(final String[] args) throws Exception {
        final CloudMJSService service = new CloudMJSService();
        try {
            final CloudMJSClient client = new CloudMJSClientImpl(service.getEndpoint(), "MDPCT");
            final CloudLoginRequest login = new CloudLoginRequest();
            login.setLoginToken(args[0]);
            System.out.println("session " + client.login(login).getSessionId());
            final CloudQueueEnsureRequest queue = new CloudQueueEnsureRequest();
            queue.setQueueUuid(args[1]);
            System.out.println("queue " + client.getQueueAccess().ensure(queue).getQueueUuid());
            final List<String> jobs = new ArrayList<>();
            for (final String type : Arrays.copyOfRange(args, 2, args.length)) {
                final CloudJob job = new CloudJob();
                job.setType(type);
                job.setState("pending");
                final CloudJobCreateRequest create = new CloudJobCreateRequest();
                create.setCloudJob(job);
                final String jobUuid = client.getJobAccess().create(create).getCreatedUuids().get(0);
                jobs.add(jobUuid);
                final CloudTask[] tasks = new CloudTask[3];
                for (int t = 0; t < tasks.length; t++) {
                    tasks[t] = new CloudTask();
                    tasks[t].setJobUuid(jobUuid);
                    tasks[t].setState("pending");
                }
                final CloudTaskCreateRequest createTasks = new CloudTaskCreateRequest();
                createTasks.setCloudTasks(tasks);
                createTasks.setProgressReporter(report -> {
                    System.out.println("  tasks created " + report.getUnitsCompleted() + "/" + report.getTotalUnits());
                    return ProgressReporter.ProgressResponse.CONTINUE;
                });
                client.getTaskAccess().create(createTasks);
            }
            if (jobs.size() > 1) {
                final CloudQueuePromoteRequest promote = new CloudQueuePromoteRequest();
                promote.setJobUuid(jobs.get(1));
                System.out.println("queue after promoting " + jobs.get(1) + ": " + client.getQueueAccess().promoteJob(promote).getQueuedJobUuids());
            }
            for (final CloudJobMetadata job : client.getJobAccess().metadataRead(new CloudJobMetadataReadRequest()).getCloudJobMetadata()) {
                final CloudTaskMetadata criteria = new CloudTaskMetadata();
                criteria.setJobUuid(job.getUuid());
                final CloudTaskMetadataReadRequest read = new CloudTaskMetadataReadRequest();
                read.setCloudTaskMetadata(new CloudTaskMetadata[] {criteria});
                System.out.println("job " + job.getUuid() + " " + job.getType() + " " + job.getState() + " queue position " + job.getQueuenum()
                        + ", tasks " + client.getTaskAccess().metadataRead(read).getCloudTaskMetadata().size());
            }
            if (!jobs.isEmpty()) {
                final CloudJobMetadata criteria = new CloudJobMetadata();
                criteria.setUuid(jobs.get(0));
                final CloudJobRemoveRequest remove = new CloudJobRemoveRequest();
                remove.setCloudJobMetadata(new CloudJobMetadata[] {criteria});
                System.out.println("removed " + client.getJobAccess().remove(remove).getRemovedUuids());
            }
            client.logout(new CloudLogoutRequest());
            System.out.println("logged out");
        } catch (final RuntimeException e) {
            System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            service.stop();
        }
    }

    /**
     * job-storage: the job manager's database storage as the job manager opens it, with its
     * work unit cache and the job manager's initializer (here it prints what it readies): a job of
     * each type given with two tasks, queued; the last job promoted; a task finished; the queue,
     * the counts and the work units read back; the first job removed; a job that is not queued
     * promoted.
     */
    private static void jobStorage(final String[] args) throws Exception {
        final DatabaseStorage[] opened = new DatabaseStorage[1];
        final WorkUnitInitializer initializer = new WorkUnitInitializer() {
            @Override
            public void initializeJob(final JobImpl job) {
                System.out.println("  initialized " + job);
                job.setDataStorage(opened[0]);
            }

            @Override
            public void initializeTask(final TaskImpl task) {
                System.out.println("  initialized " + task);
                task.setDataStorage(opened[0]);
            }
        };
        try {
            final DatabaseStorage storage = new DatabaseStorageWithWorkUnitInitializer(new DatabaseStorageWithWorkUnitCache(
                    new DatabaseStorageImpl(new DatabaseConnectionPoolImpl(args[0], args[1], args[2].toCharArray())), 10), initializer);
            opened[0] = storage;
            final List<Uuid> jobs = new ArrayList<>();
            for (final String type : Arrays.copyOfRange(args, 3, args.length)) {
                final JobImpl job = new JobImpl(UuidFactory.generate(), type, type + " job");
                storage.putJob(job);
                for (int t = 1; t <= 2; t++) {
                    storage.putTask(new TaskImpl(UuidFactory.generate(), job.getID(), "task " + t));
                }
                final byte[] data = ("data of the " + type + " job").getBytes(StandardCharsets.UTF_8);
                final Uuid item = UuidFactory.generate();
                storage.putJobData(item, job.getID(), new java.io.ByteArrayInputStream(data), data.length);
                job.setJobScopeData(new WorkUnitImpl.DataItem(item, data.length));
                job.setState(WorkUnitImpl.STATE_QUEUED);
                storage.updateWorkUnit(job);
                storage.addToQueue(job.getID());
                jobs.add(job.getID());
            }
            storage.promoteJob(jobs.get(jobs.size() - 1));
            final WorkUnitImpl task = storage.readWorkUnit(storage.readTasksByJobID(jobs.get(0))[0]);
            task.setState(WorkUnitImpl.STATE_FINISHED);
            System.out.println("updated " + storage.updateWorkUnit(task) + " work unit");
            for (final Uuid job : storage.readJobsByState(WorkUnitImpl.STATE_QUEUED)) {
                System.out.println("queued " + storage.readWorkUnit(job) + ", unfinished tasks "
                        + storage.countTasksByJobIDAndBeforeState(job, WorkUnitImpl.STATE_FINISHED));
            }
            System.out.println("cached work units: " + storage.getCacheSize());
            final ByteBufferItem data = (ByteBufferItem) new GDSClientJobAccess(storage).getJobScopeData(new Uuid[] {jobs.get(0)})[0];
            data.rewind();
            System.out.println("the client reads: " + new String(data.getData(data.getNumBytes()), StandardCharsets.UTF_8));
            storage.removeJob(jobs.get(0));
            System.out.println("jobs left: " + Arrays.toString(storage.readJobsAndTypes()));
            storage.removeFromQueue(jobs.get(jobs.size() - 1));
            try {
                storage.promoteJob(jobs.get(jobs.size() - 1));
            } catch (final WorkUnitStateException e) {
                System.out.println(e.getMessage());
            }
            for (final Uuid job : jobs.subList(1, jobs.size())) {
                storage.removeJob(job);
            }
            storage.close();
        } catch (final StorageException e) {
            System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * worker-config: a worker service's configuration as the service reads it from its Jini
     * configuration file (the first time) or from the snapshot in its persistence directory, the
     * lifecycle of the worker and one task as the worker reports it, and the workers given
     * (name@host; the job manager's remote workers) in the order a job takes them.
     */
    private static void workerConfig(final String[] args) throws Exception {
        final PersistentWorkerConfiguration config = new PersistentWorkerConfiguration(
                ConfigurationProvider.getInstance(new String[] {args[0]}), "com.mathworks.toolbox.distcomp.worker");
        System.out.println("persistence directory " + config.getPersistenceDirectory() + ", worker directory " + config.getWorkerDir());
        System.out.println("arguments " + Arrays.toString(config.getMatlabArguments()) + ", on demand " + config.getUseMatlabOnDemand()
                + ", idle kill after " + config.getIdleKillTimeoutInSeconds() + " s");
        try {
            System.out.println("executable for " + args[1] + ": " + config.getMatlabExecutable(args[1]));
        } catch (final IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        final Logger log = Logger.getLogger("com.mathworks.toolbox.distcomp.worker.sessiontracking");
        final Handler handler = new Handler() {
            @Override
            public void publish(final LogRecord record) {
                System.out.println(record.getMessage().replace("\n\t", "; "));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        handler.setLevel(java.util.logging.Level.FINE);
        log.addHandler(handler);
        final LifecycleTracker tracker = new LifecycleTracker(new LoggingLifecycleReporter(), 1, 1);
        final WorkerTrackable worker = new WorkerTrackable(java.util.UUID.randomUUID());
        final TaskTrackable task = new TaskTrackable(java.util.UUID.randomUUID());
        tracker.workerStarted(worker);
        tracker.taskStarted(task);
        tracker.taskStopped(task);
        tracker.workerStopped(worker);
        log.removeHandler(handler);
        final Worker[] workers = new Worker[args.length - 3];
        for (int i = 0; i < workers.length; i++) {
            final String[] nameHost = args[i + 3].split("@", 2);
            workers[i] = new Worker() {
                @Override
                public String getName() {
                    return nameHost[0];
                }

                @Override
                public String getHostName() {
                    return nameHost[1];
                }
            };
        }
        WorkerSortStrategy.valueOf(args[2]).sort(workers);
        final List<String> order = new ArrayList<>();
        for (final Worker each : workers) {
            order.add(each.getName() + "@" + each.getHostName());
        }
        System.out.println(args[2] + ": " + order);
    }

    /**
     * job-manager-admin: the cluster's lookup service runs at the lookup URL's port on
     * loopback, holding the job managers given (the host's part). Then, as the client does, each
     * of them is found twice through the cached job manager proxies, the second time from the
     * cache when the first passed its tests; and, as a job manager's start does, the admin user
     * registrar finds the job manager named first and adds its administrator (password given
     * beforehand): signed with a key that the start did not publish, then with the published one.
     */
    private static void jobManagerAdmin(final String[] args) throws Exception {
        final String lookupURL = args[0];
        final String administered = args[1];
        final LookupService lookup = LookupService.start("localhost", new net.jini.core.discovery.LookupLocator(lookupURL).getPort());
        for (final String name : Arrays.copyOfRange(args, 2, args.length)) {
            lookup.register(new JobManagerStandIn(name, lookupURL, !name.endsWith("!")));
        }
        for (final String name : Arrays.copyOfRange(args, 2, args.length)) {
            for (int time = 0; time < 2; time++) {
                for (final TestedJobManager manager : CachedJobManagerProxy.create(lookupURL, name, ServiceAccessor.factoryFor(lookupURL))) {
                    System.out.println(manager + ": ok " + manager.isOk() + " (version " + manager.isVersionOk() + ", one way "
                            + manager.isOneWayCommunicationOk() + ", two way " + manager.isTwoWayCommunicationOk() + ")");
                }
            }
        }
        final com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl published =
            new com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl();
        com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl.writePublicKeyToProperties(published.getPublicKey());
        for (final com.mathworks.toolbox.distcomp.auth.SignatureModule.Signer signer
                 : new com.mathworks.toolbox.distcomp.auth.SignatureModule.Signer[] {
                     new com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl().getSigner(), published.getSigner()}) {
            final com.mathworks.toolbox.distcomp.jobmanager.AdminUserRegistrar registrar =
                new com.mathworks.toolbox.distcomp.jobmanager.AdminUserRegistrar(lookupURL, administered, signer);
            registrar.setAdminPassword("admin-password".toCharArray());
            try {
                registrar.findJobManagerAndAddAdmin();
                System.out.println("registrar: administrator of " + administered + " added");
            } catch (final com.mathworks.toolbox.distcomp.jobmanager.AdminUserRegistrar.RegistrationException e) {
                System.out.println("registrar: " + e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage());
            }
        }
        lookup.close();
        System.exit(0);
    }

    /**
     * cluster-access: a job's files through the cluster access to this machine over SSH, as a
     * generic cluster's client does: connect; send the job's files (state files end in
     * ".state") to the remote folder, which starts mirroring them back; run the command there;
     * mirror for the last time, which brings back what the command changed; remove the job's
     * remote files. The client waits for each chore to end and prints its problems.
     */
    private static void clusterAccess(final String[] args) throws Exception {
        final ParameterMap credentialMap = new ParameterMap();
        credentialMap.put(IdentityFileCredentialDescription.IDENTITY_FILE, new File(args[1]));
        final ParameterMap parameters = new ParameterMap();
        parameters.put(SshParameter.SSH_CREDENTIAL, IdentityFileCredentialDescription.INSTANCE.create(credentialMap));
        parameters.put(SshParameter.PORT, Integer.parseInt(args[0]));
        final File local = new File(args[2]);
        final Set<String> dataFiles = new TreeSet<>();
        final Set<String> stateFiles = new TreeSet<>();
        for (final String name : local.list()) {
            (name.endsWith(".state") ? stateFiles : dataFiles).add(name);
        }
        final MirrorFilesInfo info = new MirrorFilesInfo(1, local, args[3], true, dataFiles, stateFiles,
                Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), true, true);
        final ClusterAccess access = ClusterAccess.INSTANCE;
        int status = 0;
        try {
            access.connect("localhost", parameters);
            report("send " + dataFiles + " " + stateFiles, access.sendAndMirrorJobFiles("localhost", parameters, info));
            System.out.println("mirrored: " + access.isJobBeingMirrored("localhost", parameters, 1));
            report("command", access.executeCommand("localhost", parameters, "cd " + args[3] + " && " + args[4]));
            report("last mirror", access.doLastMirrorForJob("localhost", parameters, info));
            for (final String name : new TreeSet<>(Arrays.asList(local.list()))) {
                System.out.println("  local " + name + ": " + new String(Files.readAllBytes(new File(local, name).toPath()), StandardCharsets.UTF_8).trim());
            }
            System.out.println("mirrored: " + access.isJobBeingMirrored("localhost", parameters, 1));
            report("remove", access.removeFilesForJob("localhost", parameters, info));
        } catch (final Exception e) {
            System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
            status = 1;
        } finally {
            access.disconnect("localhost", parameters);
        }
        // the session would stay up for its idle time: the lease source's shutdown hook closes it now
        System.exit(status);
    }

    /** Waits up to a minute for the chore to end, as the client polls it, and prints how it ended. */
    private static void report(final String step, final RemoteMachineChore chore) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 60000;
        while (!chore.hasEnded() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        System.out.println(step + ": " + (chore.hasEnded() ? "ended" : "still running")
                + (chore.getProblems().isEmpty() ? "" : ", problems " + chore.getProblems()));
    }

    /**
     * datastore: a client's data store, exported on loopback, as the job manager reaches it
     * through a serialized copy of its proxy: each text is streamed into the store as a data item
     * and taken out by the store's owner; the owner puts each text in the store and the job
     * manager streams it out; then a stream of this process is written to and read from through
     * its remote proxies. A text that does not fit in what is left of the store is refused.
     */
    private static void dataStore(final String[] args) throws Exception {
        final ExporterFactory exporters = new ExporterFactory("127.0.0.1", 0, false);
        final DataStoreImpl store = new DataStoreImpl(Long.parseLong(args[0]), exporters.createExporter(), 4);
        System.out.println("data store on port " + store.getExportPort());
        final DataStoreProxy remoteProxy = new java.rmi.MarshalledObject<>(store.getProxy()).get();
        try {
            for (final String text : Arrays.copyOfRange(args, 1, args.length)) {
                final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                final DataStoreItem item = new DataStoreItem(bytes.length, remoteProxy);
                try (java.io.OutputStream out = item.getOutputStream()) {
                    out.write(bytes);
                }
                final ByteBufferItem taken = store.getByteBufferItem(item);
                System.out.println("streamed in, " + item.getNumBytes() + " bytes: " + new String(taken.getData(taken.getNumBytes()), StandardCharsets.UTF_8));
                store.remove(new DataStoreItem[] {item});
                final DataStoreItem put = store.putByteBufferItem(new ByteBufferItem(java.nio.ByteBuffer.wrap(bytes)));
                final DataStoreItem remoteCopy = new java.rmi.MarshalledObject<>(put).get();
                try (java.io.InputStream in = remoteCopy.getInputStream()) {
                    System.out.println("streamed out: " + new String(in.readNBytes(remoteCopy.getNumBytes()), StandardCharsets.UTF_8));
                }
            }
        } catch (final java.io.IOException | com.mathworks.toolbox.distcomp.mjs.datastore.CallerDataStoreExceededException e) {
            System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final RemoteOutputStreamImpl output = new RemoteOutputStreamImpl(received, exporters.createExporter());
        ((java.io.OutputStream) new java.rmi.MarshalledObject<>(output.getProxy()).get()).write(
                "written through the remote output stream".getBytes(StandardCharsets.UTF_8));
        output.close();
        System.out.println(received.toString(StandardCharsets.UTF_8));
        final ReadableRemoteStreamImpl readable = new ReadableRemoteStreamImpl(
                new java.io.ByteArrayInputStream("read through the remote input stream".getBytes(StandardCharsets.UTF_8)), exporters.createExporter());
        try (RemoteInputStream in = new RemoteInputStream(readable.export())) {
            System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        store.unexport();
    }

    /**
     * peer-rmi: two processes of a pool in one peer session over loopback (a passive acceptor
     * and a connector): the accepting side registers a greeter in its object registry, whose
     * dispatcher runs in its session; the connecting side calls the greeter through a proxy whose
     * RemoteMethodInvocationHandler sends each call over the session's output group. An empty text
     * makes the greeter throw; a call to an object that is no longer registered is refused.
     */
    private static void peerRmi(final String[] args) throws Exception {
        final java.util.UUID group = java.util.UUID.randomUUID();
        final com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance serving =
            new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance(com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId.TEST, group, java.util.UUID.randomUUID());
        final com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo acceptInfo =
            com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo.createServerSocketAcceptInfo(
                com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup.class, group, 0, 0, 0, 1, 1,
                new com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription(), 5000, 1000, 5,
                com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo.NO_DEADLINE);
        final com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry registry = new com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry();
        final com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry.ID id = registry.register(new GreeterImpl());
        final com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor acceptor =
            new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor("localhost", serving, acceptInfo);
        final List<com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession> sessions = Collections.synchronizedList(new ArrayList<>());
        acceptor.startAccepting(connection -> sessions.add(new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession(acceptInfo, serving,
            new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler(),
            Collections.<com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher<? extends com.mathworks.toolbox.distcomp.pmode.shared.Message>>singleton(registry.getDispatcher()),
            Collections.singletonList(connection))));
        final com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo connectInfo =
            (com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo) acceptor.getInfoToConnect();
        final com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance calling =
            new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance(com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId.TEST, group, java.util.UUID.randomUUID());
        final com.mathworks.toolbox.distcomp.pmode.shared.Connection connection =
            new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector().activelyConnectTo(connectInfo, calling);
        while (sessions.isEmpty()) {
            Thread.sleep(10);
        }
        final com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession session = new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession(
            connectInfo, calling, new com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler(),
            Collections.<com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher<? extends com.mathworks.toolbox.distcomp.pmode.shared.Message>>emptySet(),
            Collections.singletonList(connection));
        final long deadline = System.currentTimeMillis() + 10000;
        while (!session.getOutputGroup().getConnectedInstances().contains(connection.getRemoteInstance())
               && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        final com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupFactory outputGroups = remote -> session.getOutputGroup();
        final Greeter greeter = (Greeter) java.lang.reflect.Proxy.newProxyInstance(Greeter.class.getClassLoader(), new Class<?>[] {Greeter.class},
            new com.mathworks.toolbox.distcomp.mjs.peerrmi.RemoteMethodInvocationHandler(id, connection.getRemoteInstance(), outputGroups, 10000));
        for (final String text : args) {
            try {
                System.out.println(greeter.greet(text));
            } catch (final RuntimeException | java.rmi.RemoteException e) {
                System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        registry.unregister(id);
        try {
            greeter.greet("again");
        } catch (final java.rmi.RemoteException e) {
            System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        session.normalShutdown();
        acceptor.close();
        for (final com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession served : sessions) {
            served.normalShutdown();
        }
    }

    /**
     * security-levels: the job manager's security modules for levels 0 to 3, as the job
     * manager makes them, and what each does: the storage and transfer crypto modules encrypt and
     * decrypt, the hasher hashes, the trust module is asked whether a worker (with its own trust
     * module of the level) is trusted, and the authorisation module lets a user in with a wrong
     * password or not. The cluster's shared secret key store is made in the work folder first; it
     * gives the client's certificate store its certificate and SSL its keys. With "insecure" the
     * level 3 trust module gets a plain exporter and is refused.
     */
    private static void securityLevels(final String[] args) throws Exception {
        final File folder = new File(args[0]);
        folder.mkdirs();
        final char[] password = "secret".toCharArray();
        final KeyStore keyStore = new KeyStoreFactory().createKeyStore("SHARED_SECRET", password, "CN=cluster", 30);
        final File keyStoreFile = new File(folder, "shared-secret");
        try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
            keyStore.store(out, password);
        }
        System.setProperty("com.mathworks.toolbox.distcomp.mjs.security.keystorePath", keyStoreFile.getPath());
        System.setProperty("com.mathworks.toolbox.distcomp.mjs.security.keystorePassword", new String(password));
        final Certificate certificate = com.mathworks.toolbox.distcomp.mjs.security.SharedSecret.getInstance().getSharedSecretCertificate();
        final com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore clientStore =
            com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore.getInstance();
        final String alias = clientStore.putCertificate(new com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder().encode(certificate));
        System.out.println("client certificate store: " + Arrays.toString(clientStore.entryList()) + ", "
                + ((java.security.cert.X509Certificate) certificate).getSubjectX500Principal() + ", same certificate: "
                + clientStore.getEncodedCertificateEntry(alias).equals(new com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder().encode(certificate)));
        final boolean insecure = args.length > 1 && args[1].equals("insecure");
        for (int level = 0; level <= 3; level++) {
            final com.mathworks.toolbox.distcomp.auth.CryptoModule storage = com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider
                .createStorageCryptoModule(level, true, true, new File(folder, "storage.key").getPath());
            final com.mathworks.toolbox.distcomp.auth.CryptoModule transfer = com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider
                .createTransferCryptoModule(level, new File(folder, "transfer.keys").getPath());
            final com.mathworks.toolbox.distcomp.auth.CryptoModule.Hasher hasher =
                com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider.createHasher(level);
            final byte[] plain = "credentials".getBytes(StandardCharsets.UTF_8);
            final byte[] stored = storage.encrypt(plain);
            final byte[] sent = transfer.encrypt(plain);
            System.out.println("level " + level + ": storage " + storage.getClass().getSimpleName() + " (encrypted: "
                    + !Arrays.equals(plain, stored) + ", decrypts: " + Arrays.equals(plain, storage.decrypt(stored)) + "), transfer "
                    + transfer.getClass().getSimpleName() + " (encrypted: " + !Arrays.equals(plain, sent) + ", decrypts: "
                    + Arrays.equals(plain, transfer.decrypt(sent)) + "), hasher " + hasher.getClass().getSimpleName() + " ("
                    + hasher.hash(password, new byte[8]).length + " bytes)");
            try {
                final com.mathworks.toolbox.distcomp.service.ExporterFactory exporters =
                    new com.mathworks.toolbox.distcomp.service.ExporterFactory("localhost", 0, level == 3 && !insecure);
                final com.mathworks.toolbox.distcomp.auth.TrustModule trust =
                    com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider.createTrustModule(level, transfer, exporters);
                final com.mathworks.toolbox.distcomp.auth.TrustModule workerTrust =
                    com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider.createTrustModule(level, transfer, exporters);
                System.out.println("  trust " + trust.getClass().getSimpleName() + ": worker1 trusted: "
                        + trust.isTrusted(new com.mathworks.toolbox.distcomp.auth.Trustee() {
                            @Override
                            public Object provideEvidence(final Object cryptoCredentials) {
                                return workerTrust.getRemoteTrustModule().provideEvidence(cryptoCredentials);
                            }

                            @Override
                            public byte[] createSalt() {
                                return new byte[8];
                            }

                            @Override
                            public String getName() {
                                return "worker1";
                            }
                        }));
            } catch (final com.mathworks.toolbox.distcomp.auth.modules.ModuleCreationException e) {
                System.out.println("  trust refused: " + e.getMessage());
            }
            final com.mathworks.toolbox.distcomp.auth.AuthorisationModule authorisation =
                com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider.createAuthorisationModule(
                    new com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig(level, false));
            final com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity alice =
                new com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity("alice");
            authorisation.addUser(new com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken(alice,
                new com.mathworks.toolbox.distcomp.auth.Erasable<char[]>("right".toCharArray())));
            try {
                authorisation.authorise(new com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken(alice,
                    new com.mathworks.toolbox.distcomp.auth.Erasable<char[]>("wrong".toCharArray())));
                System.out.println("  authorisation " + authorisation.getClass().getSimpleName() + ": alice with a wrong password let in");
            } catch (final com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException e) {
                System.out.println("  authorisation " + authorisation.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    /** peer-rmi: the remote interface of the object that the pool's other process calls. */
    public interface Greeter extends java.rmi.Remote {
        String greet(String name) throws java.rmi.RemoteException;
    }

    /** peer-rmi: the object called; it refuses an empty name. */
    public static final class GreeterImpl implements Greeter {
        @Override
        public String greet(final String name) {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("no name to greet");
            }
            return "hello " + name + " from the other process";
        }
    }
}

/*
 * Builds the in-process connector runtime by filling one DesktopServicesFacadeImpl with
 * worker-side implementations and registering service providers in the global service registry. It
 * then installs the message service builder and JSON converters, initializes the peer model and
 * the facade, and may add an execution listener. initialize must run before any of these services
 * are used. registerWorkerComponents runs first, so the facade already holds its implementations
 * when WorkerInitializer and SecurityMessageServiceProvider receive it. destroy clears only the
 * process-wide builders; registry entries stay registered.
 */
package com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.fileservices.cwd.CWDConnectorImpl;
import com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.security.SecurityServiceProvider;
import com.mathworks.matlabserver.connectorcommon.util.FacadeInitializer;
import com.mathworks.matlabserver.internalservices.compute.ComputeService;
import com.mathworks.matlabserver.internalservices.eval.EvalService;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.router.RouterService;
import com.mathworks.matlabserver.internalservices.security.SecurityMessageService;
import com.mathworks.matlabserver.internalservices.security.SecurityService;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.internalservices.session.SessionService;
import com.mathworks.matlabserver.internalservices.usagedata.UdcService;
import com.mathworks.matlabserver.internalservices.usagedata.UdcServiceNullImpl;
import com.mathworks.matlabserver.jsonconverter.impl.file.FileConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.FileInfoConverter;
import com.mathworks.matlabserver.webappcommon.session.service.SessionServiceAdapter;
import com.mathworks.matlabserver.worker.desktopservices.Interrupt;
import com.mathworks.matlabserver.workercommon.worker.init.WorkerInitializer;
import com.mathworks.matlabserver.workercommon.desktopservices.CosgImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.ExitImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.FigureImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.FormatCodeImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.InterruptImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.MessageServiceOpaqueHandlerImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.PathManagerImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.SessionImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.TabCompletionImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.UserManagerImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.VariableEditorImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkspaceImpl;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.json.MessageServiceJSONImpl;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.synchronizer.utils.PeerModelInitialize;

import java.util.logging.Logger;

/**
 * Sets up the design time infrastructure of connector common.
 * ServiceProviders need to be registered to the ServiceRegistry for the system to operate.
 */

public class ConnectorCommonInitializer {
    
    /**
     * Used only to log, at fine level, the start of each registration phase.
     */
    private static final Logger logger = Logger.getLogger(ConnectorCommonInitializer.class.getName());
    
    /**
     * The same instance is handed to WorkerInitializer, SecurityMessageServiceProvider and
     * FacadeInitializer, so all of them see the implementations set in registerWorkerComponents.
     */
    private final DesktopServicesFacadeImpl facade;
    /**
     * Constructor for getting the framework initialized.
     */
    public ConnectorCommonInitializer() {
        // The new facade holds no implementations until initialize runs registerWorkerComponents.
        facade = new DesktopServicesFacadeImpl();
    }
    // Uses the given facade instead of creating a new one.
    public ConnectorCommonInitializer(DesktopServicesFacadeImpl facade) {
        // initialize still calls every setter on this facade, so any implementations it already
        // held are overwritten with newly created ones.
        this.facade = facade;
    }
    
    /**
     * Get the reference to the facade object that the desktop service implementations are set on.
     * @return the facade
     */
    public DesktopServicesFacadeImpl getFacade() {
        return facade;
    }

    /**
     * Initializes the service registry and registers the available services or service providers.
     */
    public void initialize() {
        // Order matters: the facade must be populated before registerServerComponents passes it to
        // WorkerInitializer and the security message provider.
        registerWorkerComponents();
        registerServerComponents();
        
        // set up the MessageService used in process
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        // Must follow setMessageServiceBuilder, because registerMessageConverters asks the factory
        // for the message service that this builder produces.
        registerMessageConverters();
        
        // Peer model and facade initialization run only after every service and converter is in
        // place.
        PeerModelInitialize.initialize();
        FacadeInitializer.initialize(facade);
        addMLExecutionListener();
    }
    
    /**
     * Resets the static builders set by initialize to null; services registered in the registry
     * and any installed execution listener are not removed here.
     */
    public void destroy() {
        PeerModelManagers.setPeerModelBuilder(null);
        PeerModelManagers.setSynchronizer(null);
        MessageServiceFactory.setMessageServiceBuilder(null);
    }
    
    /**
     * Registers session, eval, compute, security, router, security message and usage data
     * providers, in that order, in the shared registry.
     */
    private void registerServerComponents() {
        logger.fine("registerServerComponents");

        // One WorkerInitializer is registered with WorkerRegistry and also passed to the compute
        // provider, so both refer to the same worker setup.
        WorkerInitializer workerInitializer = new WorkerInitializer(facade);
        com.mathworks.matlabserver.workercommon.worker.WorkerRegistry.register(workerInitializer);

        final RegistryService registry = ServiceRegistryFactory.getServiceRegistry();
        // Register session service
        registry.registerService(SessionService.class, new SessionServiceAdapter(
                        new com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.session.SessionProvider()));
        
        // Sets up an eval service provider
        final com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.compute.ComputeServiceProvider computeService;
        // Any exception from the provider constructor becomes an IllegalArgumentException carrying
        // the cause, and initialize stops; the session service is already registered by then, but
        // nothing after it is.
        try{
            computeService = new com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.compute.ComputeServiceProvider(workerInitializer);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Unable to initialize the compute service", e);
        }

        // A single provider object answers both EvalService and ComputeService lookups.
        registry.registerService(EvalService.class, computeService);

        // The same provider also serves as the compute service.
        registry.registerService(ComputeService.class, computeService);
        
        // Create a security service provider that handles permissions.
        SecurityServiceProvider securityService = new SecurityServiceProvider();
        // The router provider below is built with this same instance rather than its own copy.
        registry.registerService(SecurityService.class, securityService);

        registry.registerService(RouterService.class,
            new com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.router.RouterServiceProvider(securityService));

        registry.registerService(SecurityMessageService.class, new com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.security.SecurityMessageServiceProvider(facade));

        // Register a no-op usage data service.
        registry.registerService(UdcService.class, new UdcServiceNullImpl());
    }

    /**
     * One WorkerConfig is shared by every implementation created here. UserManagerImpl is shared
     * by CWDConnectorImpl and the facade. InterruptImpl is both registered under Interrupt and set
     * on the facade, so the two lookups return one object.
     */
    private void registerWorkerComponents() {
        logger.fine("registerWorkerComponents");

        // add worker components
        WorkerConfig config = new WorkerConfig();
        UserManagerImpl userManagerImpl = new UserManagerImpl(config);
        InterruptImpl interruptImpl = new InterruptImpl();
        final RegistryService registry = ServiceRegistryFactory.getServiceRegistry();
        registry.registerService(Interrupt.class, interruptImpl);

        facade.setWorkspaceImpl(new WorkspaceImpl(config));
        facade.setVariableEditorImpl(new VariableEditorImpl(config));
        facade.setCwdImpl(new CWDConnectorImpl(config, userManagerImpl));
        facade.setExitImpl(new ExitImpl());
        facade.setFigureImpl(new FigureImpl(config));
        facade.setTabCompletionImpl(new TabCompletionImpl());
        facade.setFormatCodeImpl(new FormatCodeImpl());
        facade.setSessionImpl(new SessionImpl(config));
        facade.setInterruptImpl(interruptImpl);
        facade.setUserManager(userManagerImpl);
        facade.setPathManager(new PathManagerImpl(config));
        facade.setMessageServiceOpaqueHandler(new MessageServiceOpaqueHandlerImpl());
        facade.setFeatureImpl(new com.mathworks.matlabserver.connectorcommon.feature.FeatureImpl(config));
        facade.setCosgImpl(new CosgImpl());
    }
    
    /**
     * Converters are added only when the factory returns a MessageServiceJSONImpl; for any other
     * implementation this does nothing and reports no error.
     */
    private static void registerMessageConverters() {
        MessageService messageService = MessageServiceFactory.getMessageService();
        if(messageService instanceof MessageServiceJSONImpl) {
            MessageServiceJSONImpl messageServiceJSONImpl = (MessageServiceJSONImpl) messageService;
       
            messageServiceJSONImpl.registerConverter(FileDO.class, new FileConverter());
            messageServiceJSONImpl.registerConverter(FileInfoDO.class, new FileInfoConverter());
        }
    }
    
    /**
     * Does nothing unless WebServerConfig enables the execution listener.
     */
    private void addMLExecutionListener() {
        // Add the MATLAB execution listener to the worker if the configuration asks for it.
        if (WebServerConfig.getAddMLExecutionListener()) {
            com.mathworks.matlabserver.workercommon.worker.execution.ExecutionListenerInstaller.install();
        }
    }
}

package com.mathworks.matlabserver.internalconnector.servlet;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.fileservices.decorator.RehashDecorator;
import com.mathworks.matlabserver.connectorcommon.fileservices.impl.FileServiceConnectorDirect;
import com.mathworks.matlabserver.connectorcommon.fileservices.impl.FilenameConverterConnectorDirect;
import com.mathworks.matlabserver.connectorcommon.fileservices.versioning.MockVersionServiceConnectorImpl;
import com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.ConnectorCommonInitializer;
import com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.desktopservices.MockPathManagerImpl;
import com.mathworks.matlabserver.connectorcommon.servlet.NullContextListener;
import com.mathworks.matlabserver.fileservices.decorator.Base64Decorator;
import com.mathworks.matlabserver.fileservices.decorator.FileServiceUniquenessDecorator;
import com.mathworks.matlabserver.fileservices.impl.FileMessageServiceImpl;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalconnector.worker.EvalConnectorImpl;
import com.mathworks.matlabserver.internalservices.file.FileMessageService;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.FileServiceDecorator;
import com.mathworks.matlabserver.internalservices.file.VersionService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.AsyncEval;
import com.mathworks.matlabserver.worker.desktopservices.BreakpointSyncManager;
import com.mathworks.matlabserver.worker.desktopservices.CodeAnalyzer;
import com.mathworks.matlabserver.worker.desktopservices.DesktopServicesFacade;
import com.mathworks.matlabserver.worker.desktopservices.Eval;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.worker.service.breakpoint.fallback.DefaultBreakpointSyncManager;
import com.mathworks.matlabserver.worker.service.eval.impl13b.StreamingAsyncEval;
import com.mathworks.matlabserver.worker.service.variableeditor.impl13b.VariableEditorImpl13b;
import com.mathworks.matlabserver.worker.services.codeanalyzer.impl13a.CodeAnalyzerImpl;
import com.mathworks.matlabserver.worker.services.syntaxhighlighting.impl11b.SyntaxHighlightingImpl;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistry;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.matlabserver.workercommon.client.services.ClientBrowserServiceImpl;
import com.mathworks.matlabserver.workercommon.client.services.ClientCommandWindowServiceImpl;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorServiceImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.DesktopServicesFacadeImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;

/**
 *
 * Specializes the base ContextListener to initialize the desktop services.
 * This listener will find a set of potentially MATLAB version-dependent
 * implementations of the desktop services and plug them into the ServiceRegistry.
 *
 */
public class ContextListenerImpl extends NullContextListener {

    private static final Logger logger = Logger.getLogger(ContextListenerImpl.class.getName());
    /**
     * This is static, so one initializer, and the facade it holds, is shared by every context this
     * class serves. contextInitialized sets it up and contextDestroyed tears down the same
     * instance.
     */
    private static final ConnectorCommonInitializer connectorInitializer = new ConnectorCommonInitializer(new DesktopServicesFacadeImpl());

    @Override
    public void contextInitialized(ServletContextEvent event) {
        logger.info("contextInitializer");

        //initialize the connectorCommon code:
        connectorInitializer.initialize();

        FilenameConverterConnectorDirect filenameConverter = new FilenameConverterConnectorDirect();
        // This mount point becomes the user home directory in configureFacade.
        final String workerMountPoint = filenameConverter.getWorkerMountPoint();

        // This must run after initialize(), because it refines the facade held by the initializer.
        // It must also run before the uniqueness decorator below, which reads the path manager set
        // here, and before the client registrations, which read its user manager.
        DesktopServicesFacadeImpl facade = configureFacade(connectorInitializer, workerMountPoint);
        RegistryService serviceRegistry = ServiceRegistryFactory.getServiceRegistry();

        // initialize the streaming eval service
        if( WebServerConfig.getEnableStreamingEval() ) {
            // AsyncEval is registered only when streaming eval is enabled; otherwise this listener
            // leaves it unregistered.
            logger.info("Streaming Eval is enabled");
            MessageService messageService = MessageServiceFactory.getMessageService();
            StreamingAsyncEval asyncEval =  new StreamingAsyncEval(messageService);
            serviceRegistry.registerService(AsyncEval.class, asyncEval);
        }

        //setup the client services:
        FileServiceConnectorDirect fileServiceConnector = new FileServiceConnectorDirect(filenameConverter);

        FileServiceDecorator rehasher = new RehashDecorator();
        rehasher.setDecoratedFileService(fileServiceConnector);

        //bind client services:
        ClientEditorServiceImpl clientEditorService = new ClientEditorServiceImpl(facade.getUserManager(), rehasher);

        // The editor service built above uses a rehash decorator over the direct connector, not
        // the full decorated chain that is registered as FileService.
        logger.info("Initializing the client services.");
        ClientServiceRegistry clientServiceRegistry = ClientServiceRegistryFactory.getClientServiceRegistry();
        clientServiceRegistry.registerService("UserManager", facade.getUserManager());
        clientServiceRegistry.registerService("ClientBrowserService", new ClientBrowserServiceImpl());
        clientServiceRegistry.registerService("ClientEditorService", clientEditorService);
        clientServiceRegistry.registerService("ClientCommandWindowService", new ClientCommandWindowServiceImpl());

        // The decorator chain, outermost first, is rehash, Base64, uniqueness, then the direct
        // connector. Only the outer RehashDecorator is registered as FileService.
        FileServiceUniquenessDecorator uniquenessDecorator = new FileServiceUniquenessDecorator(facade.getPathManager(), fileServiceConnector);

        //Turn on base 64 decorator
        Base64Decorator decorated = new Base64Decorator();
        decorated.setDecoratedFileService(uniquenessDecorator);

        RehashDecorator rehashed = new RehashDecorator();
        rehashed.setDecoratedFileService(decorated);

        serviceRegistry.registerService(DesktopServicesFacade.class, facade);
        serviceRegistry.registerService(FileService.class, rehashed);
        serviceRegistry.registerService(FileMessageService.class, new FileMessageServiceImpl());
        // The version service gets the uniqueness decorator directly, so its calls bypass the
        // Base64 and rehash layers.
        serviceRegistry.registerService(VersionService.class, new MockVersionServiceConnectorImpl(filenameConverter, uniquenessDecorator));
        // This is resolved from the running MATLAB version; see createBreakpointSyncManager.
        serviceRegistry.registerService(BreakpointSyncManager.class, createBreakpointSyncManager());

        //Register the filenameConverter.
        serviceRegistry.registerService(FilenameConverter.class, filenameConverter);
        //Register the userManager so we can access it from elsewhere
        serviceRegistry.registerService(UserManager.class, facade.getUserManager());
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // Destroys the shared static initializer that contextInitialized set up.
        connectorInitializer.destroy();
    }

    /**
     * Make a few refinements to the facade.
     */
    private DesktopServicesFacadeImpl configureFacade(ConnectorCommonInitializer connectorInitializer, String matlabMountPoint) {
        // The facade held by the initializer is refined in place and returned; no new facade is
        // created.
        DesktopServicesFacadeImpl facade = connectorInitializer.getFacade();
        facade.setEvalImpl(getEvalImpl());
        facade.setSyntaxHighlightingService(new SyntaxHighlightingImpl());
        facade.getUserManager().setUserHomeDir(matlabMountPoint);

        //now turn on user-token usage:
        facade.getUserManager().setUserToken(new UserTokenDO("admin"));
        facade.getUserManager().getUserToken().setSessionCorrelationId("");

        facade.setCodeAnalyzerImpl(getCodeAnalyzerImpl() );

        facade.setVariableEditorImpl(new VariableEditorImpl13b(new WorkerConfig()));

        //Supply a fake path manager to allow for uniqueness decorator usage:
        facade.setPathManager(new MockPathManagerImpl());

        return facade;
    }


    /**
     * creates breakpoint sync manager implementation
     *
     * @return an instance of a breakpoint sync manager
     */
    private BreakpointSyncManager createBreakpointSyncManager() {
        // The breakpoint sync manager is looked up by reflection; if no
        // version-specific implementation can be loaded, a default one is used.

        Map<String, String> implementations = new HashMap<String, String>();

        // There is only a 14b entry. On releases older than 14b the downward search finds nothing,
        // and the default manager is used.
        implementations.put(
            "14b",
            "com.mathworks.matlabserver.worker.service.breakpoint.impl14b.MatlabBreakpointMessageServiceImpl");

        // Null covers every failure, whether no class was found, the version string did not parse,
        // or reflection failed; createInstance only logs these.
        BreakpointSyncManager breakpointSyncManager = (BreakpointSyncManager) createInstance(implementations);
        if (breakpointSyncManager == null) {
            breakpointSyncManager = new DefaultBreakpointSyncManager();
        }

        logger.info("BreakpointSyncManager: " +
                    breakpointSyncManager.getClass().getName());

        return breakpointSyncManager;
    }

    /**
     * @return an instance of a class that implements the Eval interface, based on the version of MATLAB we are running.
     */
    private Eval getEvalImpl() {
        Map<String, String> implementations = new HashMap<String, String>();
        /*
         * Class lookups go from the running MATLAB version downwards:
         *
         * 1. first check for the 13b class.  If found use it.
         * 2. second, check for the 13a class.  If found, use it.
         * 3. if no class is found, instantiate default version.
         */

        implementations.put("13b",
                "com.mathworks.matlabserver.worker.service.eval.impl13b.MvmEval13bImpl");
        // Insertion order does not matter, because findImplClass probes versions rather than map
        // order. On 13b and later the 13b class wins; on 13a only the 13a class is found.
        implementations.put("13a",
                "com.mathworks.matlabserver.worker.service.eval.impl13a.MvmEvalListenerImpl");

        // The flag variant is needed because the 13b class is built through its boolean
        // constructor.
        Eval evalImpl = (Eval) createInstanceWithFlag(implementations);
        if (evalImpl == null) {
            evalImpl = new EvalConnectorImpl();
        }
        logger.info("Eval Impl Created: " + evalImpl.getClass().getName());

        return evalImpl;
    }

    private CodeAnalyzer getCodeAnalyzerImpl(){
        /*
         * pick the CodeAnalyzer implementation depending on the version of MATLAB we are talking to,
         * using the same algorithm as in getEvalImpl() above:
         */
        Map<String, String> implementations = new HashMap<String, String>();

        // The fallback below is this same impl13a CodeAnalyzerImpl. On releases before 13a the
        // lookup fails, and the class is then constructed directly.
        implementations.put("13a",
                "com.mathworks.matlabserver.worker.services.codeanalyzer.impl13a.CodeAnalyzerImpl");

        CodeAnalyzer codeAnalyzerImpl = (CodeAnalyzer) createInstance(implementations);
        if (codeAnalyzerImpl == null) {
            codeAnalyzerImpl = new CodeAnalyzerImpl();
        }
        logger.info("CodeAnalyzer Impl Created: " + codeAnalyzerImpl.getClass().getName());

        return codeAnalyzerImpl;
    }

    /**
     * Returns null rather than throwing. Any failure in findImplClass or construction, including
     * the NullPointerException from a null class, is logged and swallowed.
     */
    private Object createInstance(Map<String, String> implementations) {
        Object instance = null;
        try {
            // Create the class that matches the running version of MATLAB.
            Class implClass = findImplClass(implementations);
            instance = implClass.newInstance();
        } catch (Exception e) {
            logger.warning("Cannot instantiate class:" + e.getMessage());
        }

        return instance;
    }

    /**
     * Create instance (using the constructor with 1 boolean arg {false} if implClass is MvmEval13bImpl)
     *
     * @param implementations - A map of implementation class names to use for different MATLAB versions.
     * @return - An instance of a class whose name is in the map depending on the version of MATLAB we're running.
     */
    private Object createInstanceWithFlag(Map<String, String> implementations) {
        Object instance = null;
        try {
            // Create the class that matches the running version of MATLAB.
            Class implClass = findImplClass(implementations);
            // Only the class named by the 13b entry is matched here. Any other class found must
            // have a public no-arg constructor.
            if (implClass.getName().equals(implementations.get("13b"))) {
                // The only current implementation of Eval we pass flag. Everything else will be normally instantiated
                Constructor constructor = implClass.getConstructor(boolean.class);
                instance = constructor.newInstance(false);
            } else {
                // Regular instantiation
                instance = implClass.newInstance();
            }

        } catch (Exception e) {
            logger.warning("Cannot instantiate class:" + e.getMessage());
        }

        return instance;
    }

    /**
     * @param implementations - A map of implementation class names to use for different MATLAB versions.
     * @return - The appropriate implementation class for the version of MATLAB we're running.
     */
    private Class findImplClass(Map<String, String> implementations) throws ClassNotFoundException {
        // If a matching key names a class that cannot be loaded, ClassNotFoundException is thrown
        // at once and older keys are not tried.
        final String matlabVersion = NativeMatlab.GetMatlabVersion();
        final int openParen = matlabVersion.indexOf('(');
        final int closeParen = matlabVersion.indexOf(')');

        // This takes the characters from four past '(' up to the one before ')'. For a version
        // ending in "(R2014b)" that gives 14, with "b" as the minor revision. A missing
        // parenthesis or non-digits throw, and the callers' catch blocks handle it.
        int majorRevision = Integer.parseInt(matlabVersion.substring(openParen+4,closeParen-1));
        String minorRevision = matlabVersion.substring(closeParen -1,closeParen);
        // The search runs downward, alternating b and a. From 14b it tries 14b, 14a, 13b, 13a and
        // so on down to 11a; release 10 and below are never tried. When the minor revision is b,
        // ++i cancels the loop's --i so the a release of the same number comes next. With no match
        // the method returns null.
        for( int i = majorRevision; i > 10; --i ) {
            final String fallback = String.valueOf(i) + minorRevision;
            if( implementations.containsKey(fallback) ) {
                return Class.forName(implementations.get(fallback));
            }

            if( minorRevision.equals("b") ){
                minorRevision = "a";
                ++i;
            }
            else {
                minorRevision = "b";
            }
        }
        
        // if we get here we couldn't find an impl to use.
        return null;
    }
}

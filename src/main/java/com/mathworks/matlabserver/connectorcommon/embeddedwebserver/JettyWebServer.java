package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlabserver.connectorcommon.ssl.SslSupport;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging.LoggerOutputStream;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging.RequestLogFactory;
import com.mathworks.matlabserver.connectorcommon.filter.RequestFilter;
import com.mathworks.matlabserver.connectorcommon.servlet.SessionContextHandler;
import com.mathworks.matlabserver.connectorcommon.util.CometdSessionUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.NCSARequestLog;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSocketConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.util.MultiException;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.TagLibConfiguration;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * WebServer class which starts up the Jetty webserver.
 */
@SuppressWarnings("CallToThreadStartDuringObjectConstruction")
public final class JettyWebServer {
    static final Logger logger = Logger.getLogger(JettyWebServer.class.getName());

    /**
     * Jetty embedded server
     */
    static Server server;
    static final Object serverLock = new Object();

    /**
     * Created anew by each refresh() that finds the server not running, and shut down by stop().
     * Start and stop tasks run on its single thread.
     */
    private static ExecutorService executor = null;

    // When set, the server is no longer started
    static AtomicBoolean shutdownRequested = new AtomicBoolean(false);
    /**
     * The shutdownRequested check and server.start() happen under this lock as one step.
     */
    static final Object startLock = new Object();

    static
    {
        // The quit listener is registered once, when the class loads, before any start.
        registerQuitListener();
    }

    /**
     * Stop the embedded Jetty server
     */
    public static boolean stop() throws InterruptedException, ExecutionException, TimeoutException
    {
        // Returns true at once when there is no server or it is already stopping or stopped.
        if(!isStoppedOrStopping())
        {
            Future<Boolean> ret = executor.submit(new StopServerTask());
            // Waits up to 30 s for the stop task. A slower stop throws TimeoutException to the
            // caller.
            boolean result = ret.get(30, TimeUnit.SECONDS);
            executor.shutdown();
            // Allows 60 s for an orderly shutdown. If that runs out, it interrupts the task and
            // allows another 60 s before logging.
            if (!executor.awaitTermination(60, TimeUnit.SECONDS))
            {
                executor.shutdownNow();
                if (!executor.awaitTermination(60, TimeUnit.SECONDS))
                {
                    logger.severe("JettyWebServer's executor service did not terminate");
                }
            }
            return result;
        }
        return true;
    }

    /**
     * Starts the embedded Jetty server. If the server is already running, nothing is done.
     */
    public static boolean refresh(boolean waitForTask) throws InterruptedException, ExecutionException, TimeoutException
    {
        // Without waitForTask this returns true right after submitting, so the result does not
        // show whether the start succeeded.
        if(!isRunning())
        {
            executor = Executors.newSingleThreadExecutor(new ServerThreadFactory());

            // Submit task
            Future<Boolean> ret = executor.submit(new StartServerTask());
            // Wait for start task to be complete
            if(waitForTask)
            {
                // Waits at most 120 s for the start task.
                return ret.get(120, TimeUnit.SECONDS);
            }
        }
        return true;
    }

    public static boolean refresh() throws InterruptedException, ExecutionException, TimeoutException
    {
        return refresh(false);
    }

    public static boolean isRunning()
    {
        boolean result = false;
        if(server != null)
        {
            result = server.isStarted();
        }
        return result;
    }

    /**
     * Returns true if the internal server use by JettyWebServer is already stopped.
     * @return true if server is stopped. False otherwise
     */
    static boolean isStoppedOrStopping() {
        boolean result = true;
        if(server != null)
        {
            // A server that was never created counts as stopped.
            result = server.isStopping() || server.isStopped();
        }
        return result;
    }

    /**
     * Configure and start the embedded webserver.  If the server is already running, no action is taken
     */
    static boolean startServer() throws Exception
    {
        boolean serverUp = false;
        synchronized(serverLock)
        {
            if (isRunning())
            {
                serverUp = true;
                return serverUp;
            }
            
            // Store reference to original err stream
            PrintStream errStream = System.err;
            try
            {
                if (WebServerConfig.getRedirectSystemErrorStream())
                {
                    // Redirect errors to Log file
                    System.setErr(new PrintStream(new LoggerOutputStream(Log.getLogger(JettyWebServer.class))));
                }
                int httpPort =  WebServerConfig.getHTTPPort();
                // Each port is searched in an inclusive window above its base. For example, base
                // 8000 with 10 retries tries 8000 through 8010.
                int maxHttpPort = httpPort + WebServerConfig.getMaxPortRetries();

                int httpsPort = WebServerConfig.getHTTPSPort();
                int maxHttpsPort = httpsPort + WebServerConfig.getMaxPortRetries();

                while (true)
                {
                    // findFreePort returns maxPort + 1 when no port in the window is free, which
                    // is what the check below detects.
                    httpPort = findFreePort(httpPort, maxHttpPort, 0);
                    if (httpPort > maxHttpPort)
                    {
                        // Server start attempt failed
                        return serverUp;
                    }

                    if (WebServerConfig.getEnableSecureConnector())
                    {
                        // The HTTP port is excluded so HTTP and HTTPS never get the same port.
                        httpsPort = findFreePort(httpsPort, maxHttpsPort, httpPort);
                        if (httpsPort > maxHttpsPort)
                        {
                            // Server start attempt failed
                            return serverUp;
                        }
                    }

                    // 1. Update port and reload config
                    // 2. if a port exception is thrown increment port and repeat from 1.
                    if (server != null) {
                        // Stop and clear a server left over from a previous failed attempt
                        server.stop();
                        clearHandlers(server);
                    }

                    // Set the http port
                    WebServerConfig.setPort(httpPort);

                    // Set the https port
                    WebServerConfig.setHTTPSPort(httpsPort);

                    // Create the Server with current configuration.
                    server = createServer();

                    try
                    {
                        synchronized (startLock)
                        {
                            // After a shutdown request this returns false without starting. The
                            // loop does not retry.
                            if (!shutdownRequested.get())
                            {
                                server.start();
                                serverUp = true;
                                SslSupport.notifyServerStarted();
                                return serverUp;
                            }
                            return serverUp;
                        }
                    }
                    catch (BindException e)
                    {
                        // The probe released the port before start, so it can be taken in between.
                        // Both ports move up by one and are probed again from there.
                        httpPort = httpPort + 1;
                        httpsPort = httpsPort + 1;
                    } catch (MultiException me)
                    {
                        // A MultiException may bundle a BindException if another server occupies the port.
                        // The bundled exceptions are retrieved using MultiException.size() and MultiException.getThrowable(i)
                        for (int i = 0; i < me.size(); i++)
                        {
                            // Only a bundled BindException leads to another attempt. Otherwise the
                            // MultiException is rethrown when the last element is reached.
                            if (me.getThrowable(i) instanceof BindException)
                            {
                                httpPort = httpPort + 1;
                                httpsPort = httpsPort + 1;
                                // Found the bind exception
                                break;
                            }
                            else
                            {
                                // If we haven't found a bind exception yet and we are on the last item, we don't want to suppress the MultiException
                                if (i == me.size() - 1) {
                                    throw me;
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // Restore error stream
                System.setErr(errStream);
            }
        }
    }

    private static int findFreePort(int port, int maxPort, int exportPort)
    {
        int porttotest = port;
        // The bound is inclusive. When the window is exhausted, the result is maxPort + 1.
        while(porttotest <= maxPort)
        {
            // exportPort is the port already chosen for the other connector. The HTTP search
            // passes 0.
            if(porttotest != exportPort && isPortFree(porttotest))
            {
                return porttotest;
            }
            ++porttotest;
        }

        return porttotest;
    }

    /**
     * Create a Jetty server using current configuration
     * @return a configured jetty server
     */
    private static Server createServer()
    {
        Server server = new Server();

        // setup http and https connectors
        SelectChannelConnector httpConnector = new SelectChannelConnector();
        httpConnector.setHost(WebServerConfig.getHost());
        httpConnector.setPort(WebServerConfig.getHTTPPort());
        httpConnector.setRequestHeaderSize(WebServerConfig.getHeaderBufferSize());
        httpConnector.setResponseHeaderSize(WebServerConfig.getHeaderBufferSize());
        // With address reuse on, Windows lets a second socket bind a port that is in use. The
        // BindException that drives the retry loop would then not occur.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            httpConnector.setReuseAddress(false);
        }
        if(WebServerConfig.getEnableSecureConnector())
        {
            SslContextFactory sslContextFactory = SslSupport.createSslContextFactory();
        
            SslSocketConnector httpsConnector = new SslSocketConnector(sslContextFactory);
            httpsConnector.setHost(WebServerConfig.getHost());
            httpsConnector.setPort(WebServerConfig.getHTTPSPort());
            httpsConnector.setRequestHeaderSize(WebServerConfig.getHeaderBufferSize());
            httpsConnector.setResponseHeaderSize(WebServerConfig.getHeaderBufferSize());
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                httpsConnector.setReuseAddress(false);

            }
            server.setConnectors(new org.eclipse.jetty.server.Connector[]{httpConnector, httpsConnector});
        }
        else
        {
            server.setConnectors(new org.eclipse.jetty.server.Connector[]{httpConnector});
        }
        server.setHandler(createHandlerCollection());
        return server;
    }

    private static boolean isPortFree(int port)
    {
        boolean isFree = false;
        ServerSocket socket = null;
        try
        {
            // A port counts as free if a socket can bind it on all interfaces. The socket is
            // closed right away.
            socket = new ServerSocket(port);
            isFree = true;
        }
        catch (IOException e)
        {

        }
        finally
        {
            // Close socket
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    // No user action
                }
            }
        }
        return isFree;
    }

    /**
     * Creates and returns a ContextHandlerCollection containing all configured context handlers.
     *
     * @return a ContextHandlerCollection containing all context handlers
     */
    private static ContextHandlerCollection createHandlerCollection()
    {
        ArrayList<Handler> arrList = new ArrayList<Handler>();

        // Configure the dynamic content handlers
        for(String key : WebServerConfig.getDynamicContentsMappings().keySet())
        {
            // Dynamic content contexts get RequestFilter and DefaultServlet. The other contexts
            // get a plain resource handler.
            arrList.add(createContextHandler(key, WebServerConfig.getDynamicContentsMappings().get(key), true));
        }

        if(!WebServerConfig.getSuppressDocRoot())
        {
            // Configure the static content handler
            if(WebServerConfig.getDocRoot() != null)
            {
                arrList.add(createContextHandler("/", WebServerConfig.getDocRoot(), false));
            }
        }

        for(String key : WebServerConfig.getWebAppMappings().keySet())
        {
            arrList.add(createContextHandler(key, WebServerConfig.getWebAppMappings().get(key), false));
        }

        WebAppDescriptor connectorWebAppDesc = null;

        for(WebAppDescriptor desc : WebServerConfig.getWebAppDescList())
        {
            // The connector webapp is not mounted under its own name. It becomes the default
            // context at "/" below. If several descriptors match, the last one wins.
            if(desc.getName().equals("connector") || desc.getName().equals("internal-connector"))
            {
                connectorWebAppDesc = desc;
            }
            else
            {
                arrList.add(createContextHandler("/" + desc.getName(), desc.getWebAppPath(), false));
            }
        }

        // These next four statements set the default context handler for the connector webapp
        ContextHandler contextHandler = new ContextHandler();
        contextHandler.setContextPath("/");
        contextHandler.setHandler(createWebAppContext(connectorWebAppDesc));
        arrList.add(contextHandler);

        // Configure Jetty server logging
        RequestLogFactory requestLogFactory = new RequestLogFactory();
        NCSARequestLog ncsaRequestLog = requestLogFactory.createRequestLog();
        // A request log handler is added only when the factory returns a log.
        if (ncsaRequestLog != null)
        {
            RequestLogHandler requestLogHandler = new RequestLogHandler();
            requestLogHandler.setRequestLog(ncsaRequestLog);
            arrList.add(requestLogHandler);
        }

        Handler[] list = arrList.toArray(new Handler[arrList.size()]);

        ContextHandlerCollection handlerCollection = new ContextHandlerCollection();
        handlerCollection.setHandlers(list);
        return handlerCollection;
    }

    private static ContextHandler createContextHandler(String context, String path,
                                                boolean addServletAndFilterToHandler) {
        File contentRoot = new File(path);
        Resource resource = null;
        try {
            resource = Resource.newResource(contentRoot.getPath());
        } catch(Exception e)
        {
            throw new IllegalArgumentException("Failed to get resource: " + contentRoot.getPath());
        }
        if(resource != null)
        {
            SessionContextHandler contextHandler = new SessionContextHandler(1);

            contextHandler.setContextPath(context);

            if(addServletAndFilterToHandler)
            {
                // Content is served by DefaultServlet from this base. RequestFilter applies to
                // every dispatcher type.
                contextHandler.setBaseResource(resource);
                contextHandler.addFilter(RequestFilter.class.getName(), "/*", EnumSet.allOf(DispatcherType.class));
                contextHandler.addServlet(DefaultServlet.class, "/");
            }
            else
            {
                ResourceHandler handler = new StaticResourceHandler();
                handler.setBaseResource(resource);
                contextHandler.setHandler(handler);
            }
            return contextHandler;
        }
        else
            throw new IllegalArgumentException("Invalid path: " + path);
    }

    /**
     * Configures a WebAppContext for the specified webapp name and path
     * @param webAppDesc - context handler
     * @return WebAppContext
     */
    private static WebAppContext createWebAppContext(WebAppDescriptor webAppDesc)
    {
        WebAppContext context = new WebAppContext();
        configureWebAppContext(context, webAppDesc);
        setWebAppClassLoader(context);

        // Apply any configurations required before starting context
        applyConfigurations(context);
        return context;
    }

    private static void configureWebAppContext(WebAppContext context, WebAppDescriptor webAppDesc)
    {
        context.setContextPath("/");

        // Set webapp path
        File webAppFile = new File(webAppDesc.getWebAppPath());
        // Falls back to the same path with ".war" appended. For example, "webapps/connector"
        // becomes "webapps/connector.war".
        if(!webAppFile.exists())
        {
            webAppFile = new File(webAppDesc.getWebAppPath() + ".war");

            if(!webAppFile.exists())
            {
                throw new IllegalArgumentException("Invalid webapp file specified: " + webAppDesc.getWebAppPath());
            }
        }
        context.setWar(webAppFile.getAbsolutePath());
    }

    /**
     * Sets a webapp classloader based on the classloader of this class
     * @param context - web app context
     */
    private static void setWebAppClassLoader(WebAppContext context)
    {
        try
        {
            Class baseClass = JettyWebServer.class;
            if(baseClass != null)
            {
                //Set classloader
                ClassLoader classLoader = baseClass.getClassLoader();

		//Parent classloader takes priority over the webapp classloader
		context.setParentLoaderPriority(true);
                context.setClassLoader(new WebAppClassLoader(classLoader, context));
            }
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Uncaught exception", e);
        }
    }

     public static void applyConfigurations(WebAppContext context)
    {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and remove
        // would throw.
        ArrayList<String> classNames = new ArrayList(Arrays.asList(context.getConfigurationClasses()));
        //Remove the TagLibConfiguration, if both JSPs and
        //facelets are used they generated conflicting *.filter
        //entries
        classNames.remove(TagLibConfiguration.class.getName());
        String[] classes = new String[classNames.size()];
        classNames.toArray(classes);
        context.setConfigurationClasses(classes);

        //This setting indicates to the DefaultServlet whether we want
        //to use Java NIO buffers for dealing with static files
        String value = Boolean.toString(WebServerConfig.getUseFileMappedBuffer());
        context.setInitParameter("org.eclipse.jetty.servlet.Default.useFileMappedBuffer", value);
    }

    /**
     * Removes any handlers set on the server passed
     * @param server - jetty server
     */
    private static void clearHandlers(Server server)
    {
        // The cast holds for servers built by createServer, which always sets a
        // ContextHandlerCollection.
        HandlerCollection handlerCollection = (HandlerCollection)server.getHandler();
        Handler[] handlers = handlerCollection.getChildHandlers();
        for(Handler handler : handlers)
            handlerCollection.removeHandler(handler);
        server.setHandler(null);
    }

    /**
     * Register listener in MATLAB 
     */
    private static void registerQuitListener() {
        Matlab.registerQuitListener(new ServerQuitListener());
    }

    public static void disconnectCometdPairingKeySessions()
    {
        if (isRunning())
        {
            CometdSessionUtil.disconnectPairingKeySessions(server);
        }
        else
        {
            logger.warning("Server not running. Skip disconnect operations.");
        }
    }
}

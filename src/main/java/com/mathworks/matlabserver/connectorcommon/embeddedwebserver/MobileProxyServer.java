package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import com.mathworks.jmi.Matlab;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlets.ProxyServlet;

/**
 * Proxy server which forwards requests to the local Jetty webserver.
 */
@SuppressWarnings("CallToThreadStartDuringObjectConstruction")
public final class MobileProxyServer {
    static final Logger logger = Logger.getLogger(MobileProxyServer.class.getName());
    /**
     * Jetty embedded proxy server
     */
    static Server proxyServer;
    static final Object serverLock = new Object();
    private static ExecutorService executor = null;

    /**
     * ROOT serves as both the proxy prefix and the target prefix, so a request path is forwarded
     * unchanged to the same path on the target port.
     */
    private static String ROOT = "/";

    static
    {
        registerQuitListener();
    }

    /**
     * Stop the embedded Jetty server
     */
    public static boolean stop() throws InterruptedException, ExecutionException, TimeoutException
    {
        // Stopping a proxy that is not running returns true at once, so repeated stop calls are
        // harmless.
        if(isRunning())
        {
            Future<Boolean> ret = executor.submit(new StopProxyTask());
            // If the stop task runs longer than 30 seconds, a TimeoutException reaches the caller.
            boolean result = ret.get(30, TimeUnit.SECONDS);
            executor.shutdown();
            // Shutdown is graceful first and forced second, with 60 seconds allowed for each step.
            if (!executor.awaitTermination(60, TimeUnit.SECONDS))
            {
                executor.shutdownNow();
                if (!executor.awaitTermination(60, TimeUnit.SECONDS))
                {
                    logger.severe("Mobile proxy server's executor service did not terminate");
                }
            }
            return result;
        }
        return true;
    }

    /**
     * Starts the proxy server. If the server is already running, it must be listening on the given port,
     * otherwise an exception is thrown.
     */
    @SneakyThrows
    public static boolean refresh(int listenPort, int targetPort)
    {
        if(!isRunning())
        {
            // Each start gets a new executor, because stop shuts down the previous one and a
            // shut-down executor rejects new tasks.
            executor = Executors.newSingleThreadExecutor(new ProxyThreadFactory());
            // Submit task and wait for task to be complete
            return executor.submit(new StartProxyTask(listenPort, targetPort)).get(120, TimeUnit.SECONDS);
        }
        else
        {
            // createProxyServer installs exactly one connector, so index 0 is the listen port. For
            // example, if the proxy is running on 8081, refresh(8082, t) throws, and @SneakyThrows
            // lets that checked Exception escape undeclared.
            int port = proxyServer.getConnectors()[0].getPort();
            if(port != listenPort)
            {
                throw new Exception("Server has been started on a different port:" + port);
            }
            return true;
        }
    }

    public static boolean isRunning()
    {
        boolean result = false;
        if(proxyServer != null)
        {
            result = proxyServer.isRunning();
        }
        return result;
    }

    /**
     * Stop a running proxy server and start a new one. If the listen port is not free,
     * the mobile port falls back to the HTTP port.
     */
    static boolean restartProxy(int listenPort, int targetPort)
    {
        // Holding serverLock keeps the stop, clear and replace steps on proxyServer from
        // interleaving with another restart.
        synchronized(serverLock)
        {
            if(proxyServer != null)
            {
                try
                {
                    proxyServer.stop();
                    clearHandlers(proxyServer);
                }
                catch(Exception e)
                {
                    // If stopping fails, the method returns without building a new server, and
                    // proxyServer still refers to the old one.
                    logger.log(Level.SEVERE, "Failed to stop running server", e);
                    return false;
                }
            }
            try
            {
                //Need to check if port already open
                if(isPortFree(listenPort))
                {
                    //Create the Server with current configuration.
                    proxyServer = createProxyServer(listenPort, targetPort);

                    proxyServer.start();
                }
                else
                {
                    // No proxy is started on a busy port. Instead, the configured mobile port is
                    // set to the HTTP port, and the call still returns true.
                    WebServerConfig.setMobilePort(WebServerConfig.getHTTPPort());
                }
                return true;
            }
            catch(Exception e)
            {
                logger.log(Level.SEVERE, "Failed to start server", e);
                return false;
            }
        }
    }

    /**
     * Returns true only when a ServerSocket can bind the port on all interfaces. The socket is
     * closed immediately.
     */
    private static boolean isPortFree(int port)
    {
        boolean isFree = false;
        ServerSocket socket = null;
        try
        {
            socket = new ServerSocket(port);
            isFree =  true;
        }
        catch(IOException e)
        {
        }
        finally
        {
            if(socket != null)
            {
                try
            {
                socket.close();
                }
                catch(IOException e)
            {
            }
            }
        }
        return isFree;
    }

    /**
     * Create a Jetty proxy server forwarding to the target port on localhost
     * @return a configured jetty server
     */
    private static Server createProxyServer(int listenPort, int targetPort)
    {
        Server server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost(WebServerConfig.getHost());
        connector.setPort(listenPort);

        // On Windows, address reuse lets a socket bind to a port that is already in use, so it is
        // turned off to make binding a busy port fail.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            connector.setReuseAddress(false);
        }
        server.setConnectors(new org.eclipse.jetty.server.Connector[]{connector});

        ContextHandlerCollection contextCollection = new ContextHandlerCollection();

        ServletContextHandler chRoot = new ServletContextHandler();

        ProxyServlet.Transparent proxyServlet =
                new ProxyServlet.Transparent(ROOT, "http", "localhost", targetPort, ROOT);

        ServletHolder servletHolder = new ServletHolder(proxyServlet);

        chRoot.addServlet(servletHolder, "/*");

        contextCollection.addHandler(chRoot);

        server.setHandler(contextCollection);

        return server;
    }

    /**
     * Removes any handlers set on the server passed
     * @param server - jetty server
     */
    private static void clearHandlers(Server server)
    {
        // The cast relies on the handler set by createProxyServer, which is a
        // ContextHandlerCollection and so a subclass of HandlerCollection.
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
        Matlab.registerQuitListener(new ProxyQuitListener());
    }
}

/*
 * Builds and holds a Jersey REST client configured from a RestClientConfig: connect and read
 * timeouts, JSON and string entity providers, TLS settings and, when a proxy host is set, an HTTP
 * proxy. The constructor first creates a connection factory and then the client, whose handler
 * opens every connection through that factory. TLS setup is split into overridable steps: trust
 * managers, then SSL context, then hostname verifier. A filter adds a User-Agent header to each
 * outgoing request.
 */
package com.mathworks.matlabserver.rest.client.jersey;

import com.mathworks.matlabserver.common.rest.RestClientConfig;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.client.urlconnection.HttpURLConnectionFactory;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;
import com.sun.jersey.core.impl.provider.entity.StringProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

/**
 * Base class for any Jersey or Jackson based REST clients.
 * 
 * This class picks up the proxy settings from the RestClientConfig and uses them when making HTTP connections.
 * 
 */
public class BaseJerseyRestClient
{
   private static final Logger log = Logger.getLogger(BaseJerseyRestClient.class.getName());
   private final Client client;
   private final RestClientConfig clientConfig;
   /**
    * Must exist before createClient runs, because the client handler is built around it.
    */
   private final HttpURLConnectionFactory httpURLConnectionFactory;

   /**
    * @param clientConfig The rest client config.
    */
   protected BaseJerseyRestClient(final RestClientConfig clientConfig)
   {
      // Order matters: createClient reads httpURLConnectionFactory, so the factory must be set
      // first. Both methods are overridable and run here, before any subclass constructor body, so
      // an override cannot rely on subclass fields being set yet.
      this.clientConfig = clientConfig;
      this.httpURLConnectionFactory = createHttpUrlConnectionFactory();
      this.client = createClient();
   }

   /**
    * Initialize the HttpURLConnectionFactory. If a proxy host has been specified then we
    * will use a HttpURLConnectionFactory that uses the host/port.
    *
    * @return the HTTP URL connection factory
    */
   protected HttpURLConnectionFactory createHttpUrlConnectionFactory()
   {
      HttpURLConnectionFactory httpURLConnectionFactory;
      // A null or empty host selects direct connections, and the port is then ignored.
      if (StringUtils.isNotEmpty(clientConfig.getHttpProxyHost()))
      {
         // InetSocketAddress rejects a port outside 0 to 65535 with IllegalArgumentException,
         // which escapes the constructor.
         final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(clientConfig.getHttpProxyHost(), clientConfig.getHttpProxyPort()));
         httpURLConnectionFactory = new HttpURLConnectionFactory()
         {
            @Override
            public HttpURLConnection getHttpURLConnection(final URL url) throws IOException
            {
               return (HttpURLConnection) url.openConnection(proxy);
            }
         };
      }
      else
      {
         httpURLConnectionFactory = new HttpURLConnectionFactory()
         {
            @Override
            public HttpURLConnection getHttpURLConnection(final URL url) throws IOException
            {
               // Without a proxy argument, openConnection follows the JVM's default proxy
               // selection.
               return (HttpURLConnection) url.openConnection();
            }
         };
      }
      return httpURLConnectionFactory;
   }

   /**
    * Create the client for making REST calls
    *
    * @return the client
    */
   protected Client createClient()
   {
      ClientConfig jerseyClientConfig = new DefaultClientConfig();
      // Every request made by this client shares these timeouts.
      jerseyClientConfig.getProperties().put("com.sun.jersey.client.property.connectTimeout", this.clientConfig.getConnectTimeoutMillis());
      jerseyClientConfig.getProperties().put("com.sun.jersey.client.property.readTimeout", this.clientConfig.getReadTimeoutMillis());
      jerseyClientConfig.getClasses().add(JacksonJsonProvider.class);
      jerseyClientConfig.getClasses().add(StringProvider.class);
      jerseyClientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);

      // Each step may return null after logging a failure; a null trust manager array makes
      // SSLContext.init fall back to default trust managers.
      final TrustManager[] tm = createTrustManagers();
      final SSLContext sslContext = createSSLContext(tm);
      HostnameVerifier hostNameVerifier = createHostNameVerifier();

      try
      {
         // A failure here is logged and swallowed, so the client is still created, only without
         // these HTTPS properties.
         jerseyClientConfig.getProperties().put("com.sun.jersey.client.impl.urlconnection.httpsProperties", new HTTPSProperties(hostNameVerifier, sslContext));
      }
      catch (Exception e)
      {
         log.log(Level.SEVERE, "Error setting HTTPS properties for REST client", e);
      }

      // The proxy setting reaches each request through this handler, which opens connections with
      // the chosen factory.
      final Client client = new Client(new URLConnectionClientHandler(httpURLConnectionFactory), jerseyClientConfig);
      client.addFilter(new ClientFilter()
      {
         @Override
         public ClientResponse handle(final ClientRequest clientRequest)
         {
            // The header is rebuilt on every request. With prefix P and local address A it reads
            // P/A, and if the local host cannot be resolved it reads P/unknown host.
            final StringBuilder sb = new StringBuilder();
            sb.append(clientConfig.getUserAgentPrefix() + "/");
            try
            {
               sb.append(Inet4Address.getLocalHost().getHostAddress());
            }
            catch (UnknownHostException e)
            {
               sb.append("unknown host");
            }
            clientRequest.getHeaders().add("User-Agent", sb.toString());
            return getNext().handle(clientRequest);
         }
      });
      return client;
   }

   /**
    * Returns the platform's default hostname verifier.
    *
    * @return the hostname verifier
    */
   protected HostnameVerifier createHostNameVerifier()
   {
      // This returns the JVM-wide default, so a verifier set with
      // HttpsURLConnection.setDefaultHostnameVerifier before the client is built is used here.
      HostnameVerifier hostNameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
      return hostNameVerifier;
   }

   /**
    * @return REST client.
    */
   protected Client getClient()
   {
      return this.client;
   }

   /**
    * Create an SSL context.
    *
    * @param trustManagers trust managers
    * @return the SSL context
    */
   protected SSLContext createSSLContext(final TrustManager[] trustManagers)
   {
      SSLContext sslContext = null;
      try
      {
         // Null key managers mean no client certificate is offered. On failure the error is logged
         // and the method returns null, or an uninitialized context if only init failed.
         sslContext = SSLContext.getInstance("TLS");
         sslContext.init(null, trustManagers, new SecureRandom());
      }
      catch (GeneralSecurityException ex)
      {
         log.log(Level.SEVERE, "Error initializing SSL context for REST client", ex);
      }
      return sslContext;
   }

   /**
    * Create a trust manager.
    *
    * @return the array with trust managers
    */
   protected TrustManager[] createTrustManagers()
   {
      // Use the platform's default trust managers backed by the default trust store
      TrustManager[] certs = null;
      try
      {
         final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         // A null KeyStore makes the factory load the JVM's default trust store.
         tmf.init((KeyStore) null);
         certs = tmf.getTrustManagers();
      }
      catch (GeneralSecurityException ex)
      {
         log.log(Level.SEVERE, "Error initializing trust managers for REST client", ex);
      }
      return certs;
   }
}

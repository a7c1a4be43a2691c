/*
 * Extends the blocking REST client with a second, non-blocking Jersey client built from the same
 * RestClientConfig. The superclass constructor builds the blocking client first. This class then
 * builds the non-blocking one with the same timeouts, providers and TLS steps, plus a fixed thread
 * pool that carries out its requests. Callers pick a client through getClient or getAsyncClient.
 */
package com.mathworks.matlabserver.rest.client.jersey;

import com.mathworks.matlabserver.common.rest.RestClientConfig;
import com.mathworks.matlabserver.common.util.concurrent.ExecutorServiceUtil;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.client.non.blocking.NonBlockingClient;
import com.sun.jersey.client.non.blocking.NonBlockingClientHandler;
import com.sun.jersey.client.non.blocking.config.DefaultNonBlockingClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.core.impl.provider.entity.StringProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

public class NonBlockingBaseJerseyClient extends BaseJerseyRestClient
{
   private final static Logger logger = Logger.getLogger(NonBlockingBaseJerseyClient.class.getName());

   /**
    * Non-blocking client that uses fixed thread-pool executor.
    */
   private final Client asyncClient;

   public NonBlockingBaseJerseyClient(final RestClientConfig clientConfig)
   {
      // The blocking client is fully built by super before the non-blocking one; the two share
      // only the config object.
      super(clientConfig);
      asyncClient = setupAsyncClient(clientConfig);
   }

   /**
    * @return the non-blocking client
    */
   public Client getAsyncClient()
   {
      return asyncClient;
   }

   /**
    * @return the blocking client
    */
   @Override
   public Client getClient()
   {
      // Logs at info level on each call, then returns the blocking client the superclass built.
      logger.info("Getting BaseJerseyRestClient");
      return super.getClient();
   }

   /**
    * Configure the non-blocking client
    * 
    * @param clientConfig the rest client config
    * @return asyncClient
    */
   private Client setupAsyncClient(final RestClientConfig clientConfig)
   {
      // This is a separate config, not the blocking client's. A setting added in createClient must
      // be repeated here to apply to both clients.
      ClientConfig jerseyClientConfig = new DefaultNonBlockingClientConfig();
      jerseyClientConfig.getProperties().put("com.sun.jersey.client.property.connectTimeout", clientConfig.getConnectTimeoutMillis());
      jerseyClientConfig.getProperties().put("com.sun.jersey.client.property.readTimeout", clientConfig.getReadTimeoutMillis());
      jerseyClientConfig.getClasses().add(JacksonJsonProvider.class);
      jerseyClientConfig.getClasses().add(StringProvider.class);
      jerseyClientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);

      logger.info("Generating jersey client thread-pool labelled:" + clientConfig.getThreadPoolLabel());
      // The executor comes from ExecutorServiceUtil under the configured label, the same label
      // logged above.
      jerseyClientConfig.getProperties().put("com.sun.jersey.impl.client.non.blocking.executorService",
            ExecutorServiceUtil.getFixedPoolExecutorService(clientConfig.getThreadPoolLabel()));

      // A subclass override of any of these three methods affects both clients, since both setups
      // call them.
      final TrustManager[] tm = createTrustManagers();
      final SSLContext sslContext = createSSLContext(tm);
      HostnameVerifier hostNameVerifier = createHostNameVerifier();

      try
      {
         jerseyClientConfig.getProperties().put("com.sun.jersey.client.impl.urlconnection.httpsProperties", new HTTPSProperties(hostNameVerifier, sslContext));
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE, "Error setting HTTPS properties for Non-blocking REST client", e);
      }

      // The handler reads this config, including the executor and HTTPS properties, so every
      // property must be in place before this line.
      final NonBlockingClientHandler clientHandler = new NonBlockingClientHandler(jerseyClientConfig);
      return new NonBlockingClient(clientHandler, jerseyClientConfig);
   }

}

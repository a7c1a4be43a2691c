/*
 * Builds a MatlabServerConfigBean for a worker from properties read through a ConfigService, which
 * is created from the default properties file together with an override file supplied by the
 * caller. Each key is read as a string and converted to the type of the matching bean setter.
 * Numeric keys are parsed directly and throw on a missing or malformed value. Boolean keys read a
 * missing value as false. Optional keys are guarded by null or empty checks, so the bean keeps
 * whatever it already holds when they are absent. loadProperties is the entry point and turns any
 * failure in loadPropertiesHelper into a logged null result.
 */
package com.mathworks.matlabserver.worker_config_management;

import com.mathworks.matlabserver.common.rest.RestClientConfig;
import com.mathworks.matlabserver.config_management.config.ConfigService;
import com.mathworks.matlabserver.config_management.config.ConfigServiceFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Has only static members: the property key constants and the loading and conversion methods.
 */
public final class MatlabServerConfigLoadWorkerProperties
{
   /**
    * Used only by loadProperties, to report a failed load at SEVERE level.
    */
   private static final  Logger               sLogger                          =
      Logger.getLogger(MatlabServerConfigBean.class.getName());
   /**
    * Default file name passed as the first argument to ConfigServiceFactory.createFromFile,
    * alongside the caller's override file.
    */
   private static final String                DEFAULT_PROPERTIES_FILE          =
      "worker-default.properties";
   /**
    * Each constant from here on is a key looked up in the ConfigService. The string value, not the
    * constant's name, must match the key written in the properties files.
    */
   private static final String                RMISERVERNAME       = "rmiServerName";
   private static final String                MDCS_JOBMANAGERNAME = "mdcsJobManagerName";
   private static final String                MDCS_JOBMANAGERHOST = "mdcsJobManagerHost";
   private static final String                FILESERVICE         = "fileService";
   private static final String                SERVER_MOUNTPOINT   = "serverMountPoint";
   private static final String                WORKER_MOUNTPOINT   = "matlabWorkerMountPoint";
   private static final String                ENABLE_FILESERVICE_LOGGING        =
      "enableFileServiceLogging";
   private static final String                UNIQUE_FILENAMES                  =
      "uniqueFilenames";
   private static final String                MOUNT_PERMISSIONS                 =
      "mountPermissions";
   private static final String                DISABLE_FIELSYSTEMCACHE_FORSHAREDFOLDERS =
      "disableFileSystemCacheForSharedFolders";

   private static final String RMI_LOCAL_ENABLE_WORKER_RMI_SERVER     =
      "rmiLocalEnableWorkerRMIServer";
   private static final String RMI_LOCAL_ENABLE_FILESYSTEM_RMI_SERVER =
      "rmiLocalEnableFilesystemRMIServer";
   private static final String RMI_MCG_PORT                     =
      "rmiMatlabClientGatewayPort";
   private static final String RMI_LOCAL_REGISTRY_PORT          =
      "rmiLocalRegistryPort";
   private static final String RMI_LOCAL_WORKER_PORT            =
      "rmiLocalWorkerPort";
   private static final String RMI_LOCAL_WORKER_NAME            =
      "rmiLocalWorkerName";
   private static final String RMI_LOCAL_FILESYSTEM_PORT        =
      "rmiLocalFileSystemPort";
   private static final String RMI_LOCAL_FILESYSTEM_NAME        =
      "rmiLocalFileSystemName";
   private static final String RMILocalFileSystemCacheManagerPort = "rmiLocalFileSystemCacheManagerPort";
   private static final String RMILocalFileSystemCacheManagerName = "rmiLocalFileSystemCacheManagerName";
   private static final String CACHE_MANAGER_INITIAL_DELAY_MS 		= "cacheManagerInitialDelayMS";
   private static final String CACHE_MANGER_CYCLE_TIME_MS 			= "cacheManagerCycleTimeMS";
   private static final String GDS_MOUNT_TIMEOUT_S 					= "gdsMountTimeoutS";
   private static final String ENABLE_AUTOSUGGEST                   ="enableAutoSuggest";
   private static final String ENABLE_MCG 							="enableMatlabClientGateway";
   private static final String MCG_TIMEOUT 							="matlabClientGatewayTimeout";
   private static final String ENABLE_MCG_RESTART 					="enableMatlabClientGatewayRestart";

   private static final String MATLAB_VERSION 						="matlabVersion";

   private static final String ENABLE_CLIENTGATEWAY_WEBSERVER       = "enableClientGatewayWebServer";
   private static final String WEB_SERVER_CONFIGFILE                = "webServerConfigFile";
   private static final String WORKER_GATEWAY_WEB_SERVER_PORT       = "workerGatewayWebServerPort";
   private static final String WORKER_GATEWAY_WEB_SERVER_PUBLIC_PORT = "workerGatewayWebServerPublicPort";
   private static final String ENABLE_ASYNC_PUSH_MGG                = "enableAsyncPushForMGG";
   private static final String ENABLE_STREAMING_EVAL                 = "enableStreamingEval";
   private static final String COMPLETION_MESSAGE_THREAD_POOL_SIZE   = "completionMessageThreadPoolSize";
   private static final String WORKER_FILE_SYSTEM_MODE               = "workerFileSystemMode";
   private static final String GDS_MOUNT_COMMAND                     = "gdsMountCommand";
   private static final String GDS_USE_ASYNC_FILE_VERSIONING         = "useGdsAsyncVersioning";
   private static final String GDS_ENDPOINT                          = "gdsEndpoint";

   private static final String MATLAB_ROOT_DIRECTORY                 = "matlabRootDirectory";
   private static final String ENABLE_CONSOLE_LOGGING                = "enableConsoleLogging";
   private static final String LOG_FILE_NAME                	     = "logFileName";
   private static final String LOG_FILE_FORMAT                	     = "logFileFormat";

   private static final String MRM_API_ENDPOINT = "mrmApiEndpoint";
   private static final String MRM_CLIENT_CONNECT_TIMEOUT_MILLIS = "mrmClientConnectTimeoutMillis";
   private static final String MRM_CLIENT_READ_TIMEOUT_MILLIS = "mrmClientReadTimeoutMillis";
   private static final String MRM_CLIENT_HTTP_PROXY_HOST = "mrmClientHttpProxyHost";
   private static final String MRM_CLIENT_HTTP_PROXY_PORT = "mrmClientHttpProxyPort";

   private static final String MAX_LOAD_SESSION_RETRY_COUNT = "maxLoadSessionRetryCount";
   private static final String MAX_DELAY_BETWEEN_LOAD_SESSION_RETRIES_SECONDS = "maxDelayBetweenLoadSessionRetriesSeconds";

   private static final String FAST_SESSION_SAVE_ENABLED = "enableFastSaveSession";
   private static final String CHECKPOINT_FILE_DIRECTORY = "checkpointFileDirectory";

	private static final String WORKER_HEARTBEAT_INTERVAL_SEC = "workerHeartbeatIntervalSec";
	private static final String MVM_EVAL_REQUEST_TIMEOUT = "mvmEvalRequestTimeout";
	private static final String HOST_IP_ADDRESS = "hostIpAddress";
	private static final String HTTP_MATLAB_CLIENT_GATEWAY_PUBLIC_PORT = "httpMatlabClientGatewayPublicPort";
	private static final String GDS_LARGE_FILE_SUPPORT_DISABLED = "gdsLargeFileSupportDisabled";
	private static final String GDS_POLL_FOR_CHANGES_INTERVAL_SEC = "gdsFSAPollForChangesIntervalInSeconds";
	private static final String APS_CLIENT_SERVICE_NAME = "apsClientServiceName";
	private static final String APS_CLIENT_SERVICE_URL = "apsClientServiceUrl";
	private static final String APS_CLIENT_AUTHNZ_URL = "apsClientAuthnzUrl";
	private static final String APS_CLIENT_WEB_SOCKER_CONNECTION_MAX_RETRY = "apsClientConnectionMaxRetry";
	private static final String APS_CLIENT_WEB_SOCKER_CONNECTION_RETRY_INTERVALS =
			"apsClientConnectionRetryIntervalsSeconds";

	// Files System Change Notifier properties
	private static final String ENABLE_FS_EXTERNAL_CHANGE_NOTIFIER = "enableFilesystemExternalChangeNotifier";
	private static final String FS_EXTERNAL_CHANGE_NOTIFIER_CHANNEL = "filesystemExternalChangeNotificationChannel";
	private static final String EXTERNAL_CHANGE_IGNORED_PATHS = "filesystemExternalChangeNotificationIgnoredPaths";
	private static final String EXTERNAL_CHANGE_LISTENER_TOPICS = "filesystemExternalChangeListenerTopics";
	private static final String EXTERNAL_CHANGE_LOOPBACK_PRECISION = "filesystemExternalChangeLoopbackPrecisionMillis";

	private static final String ENABLE_CACHE_INVALIDATE_STALE_ENTRIES_ONLY = "enableInvalidateCacheStaleEntriesOnly";

   /**
    * Callers must check for null. Any exception from loading or parsing, such as a missing numeric
    * key, is printed, logged and swallowed, and null is returned instead of a partly filled bean.
    */
   static MatlabServerConfigBean loadProperties( String overrideFile )
   {
      try
      {
         return loadPropertiesHelper( overrideFile );
      }
      catch ( Exception e )
      {
         e.printStackTrace();
         sLogger.severe(e.toString());
         return null;
      }
   }

   /**
    * Reads every key in a fixed sequence and stops at the first exception, which reaches the
    * caller. The partly filled bean is then discarded.
    */
   static MatlabServerConfigBean loadPropertiesHelper( String overrideFile ) throws
      Exception
   {
      MatlabServerConfigBean bean = MatlabServerConfigBean.newInstance();

      // All later lookups go through this one service, so a key's value depends on both files
      // handed to it here.
      ConfigService configServ =
         ConfigServiceFactory.createFromFile( DEFAULT_PROPERTIES_FILE,
                                              overrideFile );

      bean.setRMIName( configServ.getValue( RMISERVERNAME ) );
      bean.setDCEJobManagerHost( configServ.getValue( MDCS_JOBMANAGERHOST ) );
      bean.setDCEJobManagerName( configServ.getValue( MDCS_JOBMANAGERNAME ) );
      bean.setFileServiceClass( configServ.getValue( FILESERVICE ) );
      bean.setWorkerMountPoint( configServ.getValue( WORKER_MOUNTPOINT ) );
      bean.setServerMountPoint( configServ.getValue( SERVER_MOUNTPOINT ) );
      // Read here but applied only further down, and only when the key is present. That way an
      // absent key does not overwrite the bean's existing setting with false.
      String fileServiceLogging = configServ.getValue( ENABLE_FILESERVICE_LOGGING );
      // toBoolean yields true only for "true" in any letter case. A missing key or any other text,
      // such as "yes", becomes false.
      bean.setUniqueFilenames( toBoolean( configServ.getValue( UNIQUE_FILENAMES ) ) );
      bean.setMountPermissions( toBoolean( configServ.getValue( MOUNT_PERMISSIONS ) ) );
      bean.setDisableFileSystemCacheForSharedFolders(
         toBoolean( configServ.getValue( DISABLE_FIELSYSTEMCACHE_FORSHAREDFOLDERS ) ) );
      bean.setRMILocalEnableWorkerRMIServer( toBoolean( configServ.getValue( RMI_LOCAL_ENABLE_WORKER_RMI_SERVER )
         ) );
      bean.setRMILocalEnableFilesystemRMIServer( toBoolean( configServ.getValue( RMI_LOCAL_ENABLE_FILESYSTEM_RMI_SERVER
         ) ) );
      // toInt fails on a missing key because Integer.parseInt(null) throws NumberFormatException.
      // So every port read this way is effectively required: without it, loadProperties returns
      // null.
      bean.setRMILocalRegistryPort( toInt( configServ.getValue( RMI_LOCAL_REGISTRY_PORT ) ) );
      bean.setRMILocalWorkerPort( toInt( configServ.getValue( RMI_LOCAL_WORKER_PORT ) ) );
      bean.setRMILocalWorkerName( configServ.getValue( RMI_LOCAL_WORKER_NAME ) );
      bean.setRMILocalFileSystemPort( toInt( configServ.getValue( RMI_LOCAL_FILESYSTEM_PORT ) ) );
      bean.setRMILocalFileSystemName( configServ.getValue( RMI_LOCAL_FILESYSTEM_NAME ) );
      bean.setRMILocalFileSystemCacheManagerPort(toInt(configServ.getValue(RMILocalFileSystemCacheManagerPort)));
      bean.setRMILocalFileSystemCacheManagerName(configServ.getValue(RMILocalFileSystemCacheManagerName));
      // Both cache timings go through Long.parseLong, so they accept values above
      // Integer.MAX_VALUE but fail in the same way when missing.
      bean.setCacheManagerInitialDelayMS(toLong(configServ.getValue(CACHE_MANAGER_INITIAL_DELAY_MS)));
      bean.setCacheManagerCycleTimeMS(toLong(configServ.getValue(CACHE_MANGER_CYCLE_TIME_MS)));
      bean.setInvalidateStaleCacheEntriesOnly(
          toBoolean(configServ.getValue(ENABLE_CACHE_INVALIDATE_STALE_ENTRIES_ONLY)));
      bean.setGdsMountTimeoutS(toInt(configServ.getValue(GDS_MOUNT_TIMEOUT_S)));

      bean.setIsMatlabClientGateway(toBoolean(configServ.getValue(ENABLE_MCG)));
      bean.setMatlabClientGatewayTimeout(toInt(configServ.getValue(MCG_TIMEOUT)));
      bean.setRMIMatlabClientGatewayPort(toInt(configServ.getValue(RMI_MCG_PORT)));
      bean.setIsMatlabClientGatewayRestartEnabled(toBoolean(configServ.getValue(ENABLE_MCG_RESTART)));
      bean.setMatlabVersion(configServ.getValue(MATLAB_VERSION));

      bean.setMaxLoadSessionRetryCount(toInt(configServ.getValue(MAX_LOAD_SESSION_RETRY_COUNT)));
      bean.setEnableFastSessionSave(toBoolean(configServ.getValue(FAST_SESSION_SAVE_ENABLED)));
      bean.setMaxDelayBetweenLoadSessionRetriesSeconds(
         toInt(configServ.getValue(MAX_DELAY_BETWEEN_LOAD_SESSION_RETRIES_SECONDS)));

      bean.setCheckpointFileDirectory(configServ.getValue(CHECKPOINT_FILE_DIRECTORY));

      // Unlike the plain boolean keys above, this one is applied only when present. An absent key
      // therefore leaves the bean's current value rather than forcing false.
      String enableWebServer = configServ.getValue(ENABLE_CLIENTGATEWAY_WEBSERVER);
      if (enableWebServer != null)
      {
         bean.setEnableClientGatewayWebServer(toBoolean(enableWebServer));
      }
      bean.setWebServerConfigFile(configServ.getValue(WEB_SERVER_CONFIGFILE));
      bean.setWorkerGatewayWebServerPort(toInt(configServ.getValue(WORKER_GATEWAY_WEB_SERVER_PORT)));
      bean.setWorkerGatewayWebServerPublicPort(toInt(configServ.getValue(WORKER_GATEWAY_WEB_SERVER_PUBLIC_PORT)));
      // Records the override file name itself, not a value from it, so later code can see which
      // file was layered on the defaults.
      bean.setWorkerOverridingConfigFile(overrideFile);
      bean.setEnableAutoSuggest(toBoolean(configServ.getValue(ENABLE_AUTOSUGGEST)));
      bean.setEnableAsyncPushForMGG(toBoolean(configServ.getValue(ENABLE_ASYNC_PUSH_MGG)));
      bean.setStreamingEvalEnabled(toBoolean(configServ.getValue(ENABLE_STREAMING_EVAL)));
      // Calls Integer.parseInt directly, which behaves the same as toInt, so this key is also
      // required.
      bean.setCompletionMessageThreadPoolSize(
          Integer.parseInt(configServ.getValue(COMPLETION_MESSAGE_THREAD_POOL_SIZE)));
      bean.setWorkerFileSystemMode(configServ.getValue(WORKER_FILE_SYSTEM_MODE));
      bean.setUseGdsAsyncVersioning(toBoolean(configServ.getValue(GDS_USE_ASYNC_FILE_VERSIONING)));
      bean.setGdsMountCommand(configServ.getValue(GDS_MOUNT_COMMAND));
      bean.setGdsEndpoint(configServ.getValue(GDS_ENDPOINT));
      bean.setMatlabRootDirectory(configServ.getValue(MATLAB_ROOT_DIRECTORY));

      // Applies the value captured earlier, only when the key existed.
      if ( fileServiceLogging != null )
      {
          bean.setFileServiceLogging( toBoolean(fileServiceLogging) );
      }

      // Present-only update: a missing key keeps the bean's existing console logging flag.
      String enableConsoleLogging = configServ.getValue(ENABLE_CONSOLE_LOGGING);
      if (enableConsoleLogging != null)
      {
          bean.setIsEnableConsoleLogging( toBoolean( enableConsoleLogging) );
      }

      // Set only when the key exists. An empty string is still passed through, unlike the endpoint
      // check below.
      String logFileName = configServ.getValue(LOG_FILE_NAME);
      if (logFileName != null)
      {   
          bean.setLogFileName( logFileName );
      }   

      String logFileFormat = configServ.getValue(LOG_FILE_FORMAT);
      if (logFileFormat != null)
      {
          bean.setLogFileFormat( logFileFormat );
      }

      // StringUtils.isEmpty treats both null and "" as absent, so a blank endpoint line in a file
      // does not replace the bean's endpoint.
      String mrmApiEndpoint = configServ.getValue(MRM_API_ENDPOINT);
      if (!StringUtils.isEmpty(mrmApiEndpoint)) {
         bean.setMrmApiEndpoint(mrmApiEndpoint);
      }

      // Each missing client setting gets a neutral fallback: 0 for both timeouts and the proxy
      // port, and "" for the proxy host. Each key is looked up twice, once for the null test and
      // once for the value. A present but non-numeric value such as "5s" still throws, while
      // "5000" becomes 5000.
      RestClientConfig mrmRestClientConfig = new RestClientConfig(
          configServ.getValue(MRM_CLIENT_CONNECT_TIMEOUT_MILLIS) != null ? Integer.parseInt(configServ.getValue(MRM_CLIENT_CONNECT_TIMEOUT_MILLIS)): 0,
          configServ.getValue(MRM_CLIENT_READ_TIMEOUT_MILLIS) != null ? Integer.parseInt(configServ.getValue(MRM_CLIENT_READ_TIMEOUT_MILLIS)): 0,
          configServ.getValue(MRM_CLIENT_HTTP_PROXY_HOST) != null ? configServ.getValue(MRM_CLIENT_HTTP_PROXY_HOST) : "",
          configServ.getValue(MRM_CLIENT_HTTP_PROXY_PORT) != null ? Integer.parseInt(configServ.getValue(MRM_CLIENT_HTTP_PROXY_PORT)): 0);
      bean.setMrmRestClientConfig(mrmRestClientConfig);

      // These three numeric keys have no null guard, so a missing heartbeat interval or eval
      // timeout fails the whole load.
      bean.setWorkerHeartbeatIntervalSec(Integer.parseInt(configServ.getValue(WORKER_HEARTBEAT_INTERVAL_SEC)));
      bean.setMvmEvalRequestTimeout(Long.parseLong(configServ.getValue(MVM_EVAL_REQUEST_TIMEOUT)));
      bean.setHostIpAddress(configServ.getValue(HOST_IP_ADDRESS));

	   // Boolean.parseBoolean here matches toBoolean: missing or non-"true" text yields false.
	   bean.setLargeFileSupportDisabled(Boolean.parseBoolean(configServ.getValue(GDS_LARGE_FILE_SUPPORT_DISABLED)));

	   // Both keys are required: a missing or non-integer value throws and ends the load.
	   bean.setGdsPollForChangeIntervalInSeconds(Integer.parseInt(configServ.getValue(GDS_POLL_FOR_CHANGES_INTERVAL_SEC)));
	   bean.setHttpMatlabClientGatewayPublicPort(Integer.parseInt(configServ.getValue(HTTP_MATLAB_CLIENT_GATEWAY_PUBLIC_PORT)));

	   bean.setEnableFilesystemExternalChangeNotifier(Boolean.parseBoolean(configServ.getValue(ENABLE_FS_EXTERNAL_CHANGE_NOTIFIER)));
	   // Splits on commas with no trimming. For example, "a, b" gives ["a", " b"], "a,b," gives
	   // ["a", "b"] because String.split drops trailing empty strings, and "" gives a one-element
	   // list holding "". A missing key throws NullPointerException. Arrays.asList returns a
	   // fixed-size list, so the bean cannot add to or remove from it.
	   bean.setExternalChangeListenerIgnoredPaths(Arrays.asList(configServ.getValue(EXTERNAL_CHANGE_IGNORED_PATHS).split(",")));
	   // Same comma splitting and required-key rule as the ignored paths above.
	   bean.setExternalChangeListenerTopics(Arrays.asList(configServ.getValue(EXTERNAL_CHANGE_LISTENER_TOPICS).split(",")));
	   bean.setFilesystemExternalChangeNotificationChannel(configServ.getValue(FS_EXTERNAL_CHANGE_NOTIFIER_CHANNEL));
	   // Parsed as a long, and it must be present.
	   bean.setExternalChangeLoopbackPrecision(
	       Long.parseLong(configServ.getValue(EXTERNAL_CHANGE_LOOPBACK_PRECISION)));
	   // Builds the agent service settings as an anonymous HashMap subclass whose initializer
	   // block fills in five fixed keys. This compiles only because configServ is never reassigned
	   // and so is effectively final. Missing keys are stored as null values, which HashMap
	   // allows, so consumers must expect nulls rather than absent entries.
	   Map<String, String> agentServicesConfigMap = new HashMap<String, String>(){{
		   put("service.name", configServ.getValue(APS_CLIENT_SERVICE_NAME));
		   put("service.url", configServ.getValue(APS_CLIENT_SERVICE_URL));
           put("authnz.url", configServ.getValue(APS_CLIENT_AUTHNZ_URL));
           put("connection.maxretry", configServ.getValue(APS_CLIENT_WEB_SOCKER_CONNECTION_MAX_RETRY));
           put("connection.retryintervals", configServ.getValue(APS_CLIENT_WEB_SOCKER_CONNECTION_RETRY_INTERVALS));
	   }};
   	   // Passes the map as built, with every one of the five keys present even when its value is
   	   // null.
   	   bean.setAgentServicesConfig(agentServicesConfigMap);

      return bean;
   }

   /**
    * Throws NumberFormatException for null, empty or non-decimal input, for example "8080x". The
    * exception propagates up to loadProperties.
    */
   private static int toInt( String str )
   {
      return Integer.parseInt(str);
   }

   /**
    * Same contract as toInt, but for the long range.
    */
   private static long toLong( String str ) { return Long.parseLong( str ); }

   /**
    * Never throws. Any input other than "true" in any letter case, including null, maps to false.
    */
   private static boolean toBoolean( String str )
   {
      return Boolean.parseBoolean(str);
   }

}

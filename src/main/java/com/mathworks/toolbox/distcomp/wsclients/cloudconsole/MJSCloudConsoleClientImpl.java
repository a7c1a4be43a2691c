/*
 * Turns cluster operations into CloudCenter web-service calls and turns the responses back into
 * CloudConsoleClusterInfo or CloudConsoleClusterDetails objects. Each public method builds a
 * request object and wraps the client call in a Callable. It then passes both to
 * makeCallToCloudCenter, which stamps the shared client string and locale onto the request before
 * WebServiceInvoker runs the call. Endpoint, locale and client string are computed once for the
 * class, and hosted-cluster defaults are cached per token in a static map that all instances
 * share. Each instance holds only its CloudCenter client and the release it sends with
 * hosted-cluster requests.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.mlwebservices.ws_client_core.MathWorksWebServiceClientConfigurator;
import com.mathworks.toolbox.distcomp.wsclients.Log;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceInvoker;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.webservices.client.core.MathWorksServiceRequest;
import com.mathworks.webservices.clients.cloudcenter.CloudCenter;
import com.mathworks.webservices.clients.cloudcenter.CloudCenterClient;
import com.mathworks.webservices.clients.cloudcenter.CloudCenterMessage;
import com.mathworks.webservices.clients.cloudcenter.ClusterDetailsRequest;
import com.mathworks.webservices.clients.cloudcenter.ClusterDetailsResponse;
import com.mathworks.webservices.clients.cloudcenter.ClusterInfo;
import com.mathworks.webservices.clients.cloudcenter.ClusterInfoResponse;
import com.mathworks.webservices.clients.cloudcenter.DeleteClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.DeleteClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.DiscoverClustersRequest;
import com.mathworks.webservices.clients.cloudcenter.DiscoverClustersResponse;
import com.mathworks.webservices.clients.cloudcenter.GetHostedClusterConfigRequest;
import com.mathworks.webservices.clients.cloudcenter.GetHostedClusterConfigResponse;
import com.mathworks.webservices.clients.cloudcenter.GetHostedClusterInfoRequest;
import com.mathworks.webservices.clients.cloudcenter.ProvisionHostedClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.RegisterWithClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.RegisterWithClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.StartClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.StartClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.StopClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.StopClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.TerminationPolicy;
import com.mathworks.webservices.clients.cloudcenter.UpdateClusterRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Implementation of the MJSCloudConsoleClient interface backed by the CloudCenter web service.
 */
public class MJSCloudConsoleClientImpl implements MJSCloudConsoleClient {


    /**
     * Client that every Callable in this class calls through, so all requests from one instance go
     * to the same configured service.
     */
    private final CloudCenter fCloudCenterClient;

    /**
     * Default JVM locale in Locale.toString form, such as "en_US"; it is stamped onto every
     * request and repeated in several log lines.
     */
    private static final String LOCALE;
    private static final String SERVICE_ENDPOINT;
    private static final String PCT_CLIENT_PREFIX = "MDPCT";
    /**
     * "MDPCT-" followed by the installed release string, built once in the static block; this is
     * the client string that setMathWorksServiceInfo puts on every request.
     */
    private static final String PCT_CLIENT_STRING;
    
  
    /**
     * Release sent with the hosted info, hosted config and provision requests. When the
     * one-argument or two-argument constructor is given a value, it can differ from the release
     * inside PCT_CLIENT_STRING, which always uses the installed release.
     */
    private final String fRelease;

    /**
     * A zero-length array has no elements to change, so this one instance is returned by every
     * discoverMyClusters call that gets a null response.
     */
    private static final CloudConsoleClusterInfo[] EMPTY_INFO;
    /**
     * Hosted-cluster defaults keyed by service token. Entries are added on the first lookup for a
     * token and this class never removes them, so later calls with that token make no web-service
     * call.
     */
    private static Map<String, HostedClusterDefaults> sCachedDefaultsMap;

    /*
     * Initialize static fields
     */
    static {
        // Runs once when the class loads, so a later change to the default locale is not picked
        // up.
        LOCALE = Locale.getDefault().toString();
        SERVICE_ENDPOINT = WSEndPoints.getCloudConsoleEndPoint();
        PCT_CLIENT_STRING = PCT_CLIENT_PREFIX + '-' + InstutilResourceKeys.RELEASE.getString(new Object[0]);
        EMPTY_INFO = new CloudConsoleClusterInfo[0];
        sCachedDefaultsMap = new HashMap<String, HostedClusterDefaults>();
    }

    /**
     * Constructs a new instance for the current release using the default service endpoint.
     */
    public MJSCloudConsoleClientImpl() {
        // Uses the installed release, which makes fRelease match the release inside
        // PCT_CLIENT_STRING.
        this(InstutilResourceKeys.RELEASE.getString(new Object[0]));
    }

    /**
     * Constructs a new instance using the default service endpoint.
     *
     * @param release PCT release
     */
    public MJSCloudConsoleClientImpl(String release) {

        // The configurator and the client are both built from the same endpoint; the configurator
        // then applies its default settings to the client before the client is stored.
        final MathWorksWebServiceClientConfigurator configurator =
                new DefaultMathWorksWebServiceClientConfigurator(SERVICE_ENDPOINT);
        final CloudCenterClient cloudCenterClient = new CloudCenterClient(SERVICE_ENDPOINT);
        
        configurator.configureClient(cloudCenterClient);
        
        fCloudCenterClient = cloudCenterClient;
        fRelease = release;
    }

    /**
     * Constructs a new instance based on the specified client.
     *
     * @param release PCT release
     * @param cloudCenterClient the CloudCenter client to use
     */
    public MJSCloudConsoleClientImpl(String release, CloudCenter cloudCenterClient) {

        // The given client is stored as-is and does not pass through the default configurator, so
        // the caller must supply one that is already configured.
        fCloudCenterClient = cloudCenterClient;
        fRelease = release;
    }

    /**
     * Discover clusters owned by user identified by <code>token</code>.
     *
     * @param token Mathworks Service Token.
     * @throws WebServiceException If failures occur in the web service.
     */
    @Override
    public CloudConsoleClusterInfo[] discoverMyClusters(final String token) throws WebServiceException {

        // Only the token is set here; client string and locale are added later inside
        // makeCallToCloudCenter.
        final DiscoverClustersRequest discoverClustersRequest = new DiscoverClustersRequest();
        discoverClustersRequest.setToken(token);
        
        logDiscoverClustersRequest(discoverClustersRequest);

        // Any failure surfaces from this call as a WebServiceException, so the success log below
        // is reached only when the call returns.
        final DiscoverClustersResponse response = makeCallToCloudCenter(discoverClustersRequest,
                new Callable<DiscoverClustersResponse>() {
                        @Override
                    public DiscoverClustersResponse call() throws Exception {
                        return fCloudCenterClient.discoverMyCloudClusters(discoverClustersRequest);
                    }
                });
        Log.LOGGER.log(DistcompLevel.FOUR, "discoverClusters request succeeded.");

        // A null response yields the shared empty array rather than null, so callers can iterate
        // without a null check.
        if (null != response) {
            // The array is sized from the cluster list, so three ClusterInfo entries give a
            // three-element array filled in list order.
            final CloudConsoleClusterInfo[] cloudConsoleClusterInfoList = new CloudConsoleClusterInfo[response.getClusterList().size()];
            int index = 0;
            for (final ClusterInfo clusterInfo : response.getClusterList()) {
                // Every element receives the same response-wide service message list, not a
                // per-cluster list.
                cloudConsoleClusterInfoList[index++] =
                    convertToCloudConsoleClusterInfo(clusterInfo, response.getServiceMessageList());
            }
            return cloudConsoleClusterInfoList;
        } else {
            return EMPTY_INFO;
        }
    }

    @Override
    public CloudConsoleClusterDetails getClusterDetails(final String clusterID, final String token) throws WebServiceException {
        // Unlike discoverMyClusters, this path does not check the response for null before reading
        // its fields.
        final ClusterDetailsRequest clusterDetailsRequest = new ClusterDetailsRequest();
        clusterDetailsRequest.setClusterId(clusterID);
        clusterDetailsRequest.setToken(token);
        
        logClusterDetailsRequest(clusterDetailsRequest);
        
        final ClusterDetailsResponse response =
            makeCallToCloudCenter(clusterDetailsRequest, new Callable<ClusterDetailsResponse>() {
            @Override
            public ClusterDetailsResponse call() throws Exception {
                return fCloudCenterClient.getClusterDetails(clusterDetailsRequest);
            }
        });
        // Missing numeric and boolean fields are replaced by fixed values: a null duration becomes
        // -1, a null worker count becomes 0, a null GPU flag becomes false, and a null termination
        // policy becomes an empty string.
        final CloudConsoleClusterDetails clusterDetails = new CloudConsoleClusterDetails(
                response.getName(),
                response.getHeadNodeDNSName(),
                response.getPeerLookupUri(),
                response.getState(),
                response.getRelease(),
                getTerminationPolicyName(response.getTerminationPolicy()),
                unboxLongWithNull(response.getDurationInSeconds(), -1L),
                unboxIntegerWithNull(response.getWorkerCount(), 0),
                response.getExpiresOn(),
                unboxBooleanWithNull(response.isUseGPU(), false),
                response.getServiceMessageList());
        
        Log.LOGGER.log(DistcompLevel.FOUR, "clusterDetails request succeeded received following info: " + clusterDetails);
        return clusterDetails;
    }

    @Override
    public CloudConsoleClusterInfo registerWithCluster(final String token, final CloudConsoleClusterInfo originalCcci) throws WebServiceException {
        final RegisterWithClusterRequest clusterRequest = new RegisterWithClusterRequest();
        // Cluster ID, app certificate and CloudCenter host all come from the caller's existing
        // info object, so that object must already hold them.
        clusterRequest.setClusterId(originalCcci.getClusterID());
        clusterRequest.setToken(token);
        clusterRequest.setAppCert(originalCcci.getAppCertificate());
        clusterRequest.setCloudCenterHost(originalCcci.getCloudCenterHost());
        
        logRegisterWithClusterRequest(clusterRequest);
        
        final RegisterWithClusterResponse response = makeCallToCloudCenter(clusterRequest,
                new Callable<RegisterWithClusterResponse>() {
                    @Override
                    public RegisterWithClusterResponse call() throws Exception {
                        return fCloudCenterClient.registerWithCluster(clusterRequest);
                    }
                });

        // The result copies every field of the original info. Only the service message list comes
        // from the response, so the server's cluster data is not refreshed here.
        return new CloudConsoleClusterInfo(
                originalCcci.getClusterID(),
                originalCcci.getSSLCertificate(),
                originalCcci.getAppCertificate(),
                originalCcci.getClusterName(),
                originalCcci.getCloudCenterHost(),
                originalCcci.getHostingProvider(),
                originalCcci.getClusterHeadNodeDNSName(),
                originalCcci.getPeerLookupUri(),
                originalCcci.getClusterState(),
                originalCcci.getMatlabReleaseVersion().getMatlabVersion(),
                originalCcci.getTerminationPolicy(),
                originalCcci.getTerminationDuration(),
                originalCcci.getNumberOfWorkers(),
                originalCcci.getExpiresOn(),
                originalCcci.hasGPU(),
                response.getServiceMessageList());
    }

    @Override
    public CloudConsoleClusterInfo getHostedDetails(String token, String clusterName, String entitlementId) throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Getting details of MathWorks hosted cloud. clusterName = " + clusterName + ", entitlement = " + entitlementId);
        // The request also carries this instance's release, so the same name and entitlement can
        // resolve to different clusters for different releases.
        final GetHostedClusterInfoRequest getClusterInfoRequest =
            new GetHostedClusterInfoRequest()
                .withToken(token)
                .withName(clusterName)
                .withEntitlementId(entitlementId)
                .withRelease(fRelease);

        final ClusterInfoResponse response = makeCallToCloudCenter(getClusterInfoRequest,
                new Callable<ClusterInfoResponse>() {
                    @Override
                    public ClusterInfoResponse call() throws Exception {
                        return fCloudCenterClient.getHostedClusterInfo(getClusterInfoRequest);
                    }
                });
        final ClusterInfo clusterInfo = response.getInfo();

        // A missing info object, or one with no name, is treated as "no such cluster", and the
        // method returns null instead of throwing.
        if (clusterInfo != null && clusterInfo.getName() != null) {
            final CloudConsoleClusterInfo cloudConsoleClusterInfo =
                    convertToCloudConsoleClusterInfo(clusterInfo, response.getServiceMessageList());
            Log.LOGGER.log(Level.FINER, "MathWorks hosted cloud info: " + cloudConsoleClusterInfo);
            return cloudConsoleClusterInfo;
        } else {
            // Cluster not found
            return null;
        }
    }

    @Override
    public HostedClusterDefaults getHostedDefaults(String token) throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Getting defaults of MathWorks hosted cloud.");
        
        // The cache is checked before any request is built. A cached token skips the network call
        // and ignores this instance's release.
        if (sCachedDefaultsMap.containsKey(token)) {
            Log.LOGGER.log(Level.FINE, "Defaults cached for this user, returning cached values.");
            return sCachedDefaultsMap.get(token);
        } else {

            final GetHostedClusterConfigRequest getConfigRequest =
                new GetHostedClusterConfigRequest()
                    .withToken(token)
                    .withRelease(fRelease);
    
            final GetHostedClusterConfigResponse response = makeCallToCloudCenter(getConfigRequest,
                    new Callable<GetHostedClusterConfigResponse>() {
                        @Override
                        public GetHostedClusterConfigResponse call() throws Exception {
                            return fCloudCenterClient.getHostedClusterConfig(getConfigRequest);
                        }
                    });
            
            // Worker counts, the default worker count, the resizable flag and the termination
            // policy are taken straight from the response; the resizable flag is unboxed with
            // booleanValue.
            final HostedClusterDefaults defaults =
                new HostedClusterDefaults(response.getValidWorkerCounts(), response.getWorkerCount(), response.getRunningClusterResizeable().booleanValue(), response.getTerminationPolicy());
            
            // The result is stored before it is returned, so the next call with this token is
            // served from the cache.
            sCachedDefaultsMap.put(token, defaults);
            return defaults;
        }
    }

    @Override
    public CloudConsoleClusterInfo provisionHostedCluster(String token, String clusterName,
        String queueName, String entitlementId, int numWorkers) throws WebServiceException {
            Log.LOGGER.log(Level.FINER, "Making provisionHostedCluster call: queueName: " + queueName + ", entitlementId: " + entitlementId
                + ", release: " + fRelease + ", clusterName: " + clusterName + ", totalNumWorkers: " + numWorkers);

         // numWorkers is sent as the total worker count for the new cluster, along with the queue
         // name and this instance's release.
         final ProvisionHostedClusterRequest provisionRequest =
                new ProvisionHostedClusterRequest()
                        .withToken(token)
                        .withRelease(fRelease)
                        .withEntitlementId(entitlementId)
                        .withName(clusterName)
                        .withQname(queueName)
                        .withTotalNumWorkers(numWorkers);

        final ClusterInfoResponse response = makeCallToCloudCenter(provisionRequest,
                new Callable<ClusterInfoResponse>() {
                    @Override
                    public ClusterInfoResponse call() throws Exception {
                        return fCloudCenterClient.provisionHostedCluster(provisionRequest);
                    }
                });

        // The response info is converted without a null check, so this path assumes the service
        // returns cluster info on success.
        final CloudConsoleClusterInfo cloudConsoleClusterInfo =
                convertToCloudConsoleClusterInfo(response.getInfo(), response.getServiceMessageList());
        Log.LOGGER.log(Level.FINER, "MathWorks hosted cloud info: " + cloudConsoleClusterInfo);
        return cloudConsoleClusterInfo;
    }

    // Converts a WS response ClusterInfo object into one based on the MJSCloudConsoleClient interface.
    private static CloudConsoleClusterInfo convertToCloudConsoleClusterInfo(ClusterInfo responseClusterInfo, List<CloudCenterMessage> serviceMessageList) {
        return new CloudConsoleClusterInfo(
                responseClusterInfo.getId(),
                responseClusterInfo.getSslCertificate(),
                responseClusterInfo.getCloudCenterCert(),
                responseClusterInfo.getName(),
                responseClusterInfo.getCloudCenterHost(),
                responseClusterInfo.getHostingProvider(),
                responseClusterInfo.getHeadNodeDNSName(),
                responseClusterInfo.getPeerLookupUri(),
                responseClusterInfo.getState(),
                responseClusterInfo.getRelease(),
                getTerminationPolicyName(responseClusterInfo.getTerminationPolicy()),
                unboxLongWithNull(responseClusterInfo.getDurationInSeconds(), -1L),
                unboxIntegerWithNull(responseClusterInfo.getWorkerCount(), 0),
                responseClusterInfo.getExpiresOn(),
                unboxBooleanWithNull(responseClusterInfo.isUseGPU(), false),
                serviceMessageList);
    }

    /**
     * Applied by makeCallToCloudCenter to every request, so all calls report the same client
     * string and locale.
     */
    private static <T extends MathWorksServiceRequest> void setMathWorksServiceInfo(T request) {
        request.setClientString(PCT_CLIENT_STRING);
        request.setLocale(LOCALE);
    }

    @Override
    @Deprecated
    public CloudConsoleClusterInfo defineMWHostedCluster(
            final String token,
            final boolean useGPU,
            final int workerCount,
            final TerminationPolicy terminationPolicy,
            final long durationInSeconds) throws WebServiceException {
        
        // Always throws, whatever arguments are passed.
        throw new UnsupportedOperationException("defineMWHostedCluster is no longer supported.");
    }

    @Override
    @Deprecated
    public CloudConsoleClusterInfo updateMWHostedCluster(
            final String clusterID,
            final String token,
            final boolean useGPU,
            int numberOfWorkers,
            final TerminationPolicy terminationPolicy,
            final long terminationDuration) throws WebServiceException {

        // Forwards to the five-argument update; the useGPU argument is dropped and never reaches
        // the request.
        return updateMWHostedCluster(clusterID, token, numberOfWorkers, terminationPolicy, terminationDuration);
    }

    @Override
    public CloudConsoleClusterInfo updateMWHostedCluster(
            final String clusterID,
            final String token,
            int numberOfWorkers,
            final TerminationPolicy terminationPolicy,
            final long terminationDuration) throws WebServiceException {
        // The log shows the release, client string and locale but not the token.
        Log.LOGGER.log(Level.FINE, "Updating MWHosted cluster: Release='" + fRelease + "; Identifier=" + clusterID 
            + "; NumWorkers=" + numberOfWorkers 
            + "; client string:" + PCT_CLIENT_STRING + "; TerminationPolicy:" + terminationPolicy + "; Duration:" 
            + terminationDuration + "; locale:" + LOCALE);

        final UpdateClusterRequest updateClusterRequest = new UpdateClusterRequest();
        updateClusterRequest.setClusterId(clusterID);
        updateClusterRequest.setToken(token);
        // terminationPolicy must be non-null, because the next check calls equals on it.
        updateClusterRequest.setTerminationPolicy(terminationPolicy);
        updateClusterRequest.setTotalNumWorkers(numberOfWorkers);
        // The duration is sent only for FIXED_DURATION; for any other policy the request carries
        // no duration, so terminationDuration is ignored.
        if (terminationPolicy.equals(TerminationPolicy.FIXED_DURATION)) {
            updateClusterRequest.setDurationInSeconds(terminationDuration);
        }

        final ClusterInfoResponse response = makeCallToCloudCenter(
            updateClusterRequest,
            new Callable<ClusterInfoResponse>() {
                @Override
                public ClusterInfoResponse call() throws Exception {
                    return fCloudCenterClient.updateCluster(updateClusterRequest);
                }
            });
        
        final CloudConsoleClusterInfo info =
            convertToCloudConsoleClusterInfo(response.getInfo(), response.getServiceMessageList());
        Log.LOGGER.log(Level.FINER, "Update cluster request succeeded, return the following cluster info: " + info);
        return info;
    }

    @Override
    public CloudConsoleClusterInfo updateMWHostedCluster(final String clusterID,final String token,
            int numberOfWorkers) throws WebServiceException {
        // Sets only the worker count; no termination policy or duration is set, so only the size
        // change is requested.
        final UpdateClusterRequest updateClusterRequest = new UpdateClusterRequest();
        updateClusterRequest.setClusterId(clusterID);
        updateClusterRequest.setToken(token);
        updateClusterRequest.setTotalNumWorkers(numberOfWorkers);

        final ClusterInfoResponse response = makeCallToCloudCenter(
            updateClusterRequest,
            new Callable<ClusterInfoResponse>() {
                @Override
                public ClusterInfoResponse call() throws Exception {
                    return fCloudCenterClient.updateCluster(updateClusterRequest);
                }
            });
        
        final CloudConsoleClusterInfo info =
            convertToCloudConsoleClusterInfo(response.getInfo(), response.getServiceMessageList());
        return info;
    }

    /**
     * Example: a null Long with default -1 returns -1, and a Long holding 3600 returns 3600.
     */
    private static long unboxLongWithNull(final Long longObj, final long defaultValue) {
        return null == longObj ? defaultValue : longObj;
    }
    
    private static int unboxIntegerWithNull(final Integer integerObj, final int defaultValue) {
        return null == integerObj ? defaultValue : integerObj;
    }
    
    private static boolean unboxBooleanWithNull(final Boolean booleanObj, final boolean defaultValue) {
        return null == booleanObj ? defaultValue : booleanObj;
    }
    
    /**
     * A null policy becomes "", otherwise the enum constant name, such as "FIXED_DURATION".
     */
    private static String getTerminationPolicyName(final TerminationPolicy terminationPolicy) {
        return null == terminationPolicy ? "" : terminationPolicy.name();
    }


    @Override
    public void startCluster(final String clusterId, final String token, final String entitlementId)
                throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Starting cluster: " + clusterId + " with entitlement: " + entitlementId +"; Client string: " + PCT_CLIENT_STRING + "; Locale: " + LOCALE);

        // Token and cluster ID are passed to the constructor; the entitlement is set separately
        // and may be null.
        final StartClusterRequest startClusterRequest = new StartClusterRequest(token, clusterId);
        startClusterRequest.setEntitlementId(entitlementId);

        // The response is discarded; only whether the call throws matters here.
        makeCallToCloudCenter(startClusterRequest, new Callable<StartClusterResponse>() {
            @Override
            public StartClusterResponse call() throws Exception {
                return fCloudCenterClient.startCluster(startClusterRequest);
            }
        });
        
        Log.LOGGER.log(Level.FINER, "Start cluster request succeeded.");
    }

    @Override
    public void stopCluster(final String clusterId, final String token) throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Stopping cluster: " + clusterId + "; Client string: " + PCT_CLIENT_STRING + "; Locale: " + LOCALE);

        // Stopping sends no entitlement, only the token and cluster ID.
        final StopClusterRequest stopClusterRequest = new StopClusterRequest(token, clusterId);

        makeCallToCloudCenter(stopClusterRequest, new Callable<StopClusterResponse>() {
            @Override
            public StopClusterResponse call() throws Exception {
                return fCloudCenterClient.stopCluster(stopClusterRequest);
            }
        });
        
        Log.LOGGER.log(Level.FINER, "Stop cluster request succeeded.");        
    }

    @Override
    public CloudConsoleClusterInfo shutdownOnEvent(final String clusterID, final String token, final TerminationPolicy terminationPolicy)throws WebServiceException {
        // This check runs only when Java assertions are enabled; otherwise any policy, including
        // FIXED_DURATION, reaches updateClusterShutdown.
        assert terminationPolicy.equals(TerminationPolicy.MATLAB_SESSION_END) 
               || terminationPolicy.equals(TerminationPolicy.NEVER) 
               || terminationPolicy.equals(TerminationPolicy.ON_QUEUE_IDLE); 
        
        Log.LOGGER.log(Level.FINE, "Updating cluster: "+ clusterID +"; TerminationPolicy: " + terminationPolicy + "; Client string: " + PCT_CLIENT_STRING + "; Locale: " + LOCALE);
        // Passing -1 has no effect for the expected policies, because updateClusterShutdown sends
        // a duration only for FIXED_DURATION.
        return updateClusterShutdown(clusterID, token, terminationPolicy, -1);
    }

    @Override
    public CloudConsoleClusterInfo shutdownAfter(final String clusterID, final String token, final long duration) throws WebServiceException {
        // Always FIXED_DURATION, so the given duration is always sent with the request.
        TerminationPolicy terminationPolicy = TerminationPolicy.FIXED_DURATION;
        
        Log.LOGGER.log(Level.FINE, "Updating cluster: "+ clusterID +"; TerminationPolicy: " + terminationPolicy + "; TerminationDuration: "+ duration + "; Client string: " + PCT_CLIENT_STRING + "; Locale: " + LOCALE);
        return updateClusterShutdown(clusterID, token, terminationPolicy, duration);
    }

    /**
     * Used by both shutdownOnEvent and shutdownAfter. It changes only the termination settings,
     * not the worker count.
     */
    private CloudConsoleClusterInfo updateClusterShutdown(final String clusterId, final String token, 
            final TerminationPolicy terminationPolicy, final long terminationDuration)
                                                throws WebServiceException {
        final UpdateClusterRequest updateClusterRequest = new UpdateClusterRequest();
        updateClusterRequest.setClusterId(clusterId);
        updateClusterRequest.setToken(token);
        updateClusterRequest.setTerminationPolicy(terminationPolicy);
        // Compares by identity, which works for enum constants; with any other policy no duration
        // is set.
        if (terminationPolicy == TerminationPolicy.FIXED_DURATION) {
            updateClusterRequest.setDurationInSeconds(terminationDuration);
        }

        final ClusterInfoResponse response = makeCallToCloudCenter(updateClusterRequest,
                new Callable<ClusterInfoResponse>() {
                    @Override
                    public ClusterInfoResponse call() throws Exception {
                        return fCloudCenterClient.updateCluster(updateClusterRequest);
                    }
                });

        CloudConsoleClusterInfo info = convertToCloudConsoleClusterInfo(response.getInfo(), response.getServiceMessageList());
        Log.LOGGER.log(Level.FINER, "Update cluster request succeeded, with the following cluster info: " + info);        
        return info;
    }

    @Override
    public void deleteCluster(final String clusterID, final String token) throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Deleting cluster: " + clusterID + "; Client string: " + PCT_CLIENT_STRING + "; Locale: "+ LOCALE);
        // The response is not used; reaching the log line below means the call did not throw.
        final DeleteClusterRequest deleteClusterRequest = new DeleteClusterRequest(token, clusterID);
        makeCallToCloudCenter(deleteClusterRequest, new Callable<DeleteClusterResponse>() {
            @Override
            public DeleteClusterResponse call() throws Exception {
                return fCloudCenterClient.deleteCluster(deleteClusterRequest);
            }
        });

        Log.LOGGER.log(Level.FINER, "Delete cluster request succeeded.");
    }

    /**
     * The request is stamped before the Callable runs. The Callable captures the same request
     * object, so the client string and locale are always set when the service sees it.
     */
    private static <T> T makeCallToCloudCenter(MathWorksServiceRequest request, Callable<T> callable) throws WebServiceException {
        setMathWorksServiceInfo(request);
        // A new invoker is created for each call; the invoker is what turns a failed call into the
        // WebServiceException declared here.
        return new WebServiceInvoker<T>().invokeAndHandleException(callable);
    }

    // Keeps the service token out of the log output.
    private static String maskToken(final String token) {
        // Logs show only whether a token was present: null gives "null", and any other value gives
        // "<hidden>".
        return null == token ? "null" : "<hidden>";
    }

    /**
     * Builds a single multi-line message and logs it at DistcompLevel.FOUR, the same level as the
     * discover and register request logs.
     */
    private static void logClusterDetailsRequest(final ClusterDetailsRequest request) {
        final StringBuilder message = new StringBuilder();
        message.append("Making a clusterDetails call to the CloudConsoleClient with: \n");
        message.append("clusterID = ").append(request.getClusterId()).append(", ");
        message.append("token = ").append(maskToken(request.getToken())).append(", ");
        message.append("locale = ").append(request.getLocale()).append(", ");
        // Client string and locale are read from the request as it stands when this log is
        // written, which is before makeCallToCloudCenter stamps them.
        message.append("clientString = ").append(request.getClientString()).append(".");

        Log.LOGGER.log(DistcompLevel.FOUR, message.toString());
    }

    private static void logDiscoverClustersRequest(final DiscoverClustersRequest request) {
        final StringBuilder message = new StringBuilder();
        message.append("Making a discoverClusters call to the CloudConsoleClient with: \n");
        // The discover request carries only a token, so only the token, locale and client string
        // are logged.
        message.append("token = ").append(maskToken(request.getToken())).append(", ");
        message.append("locale = ").append(request.getLocale()).append(", ");
        message.append("clientString = ").append(request.getClientString()).append(".");

        Log.LOGGER.log(DistcompLevel.FOUR, message.toString());
    }

    /**
     * Logs the app certificate and host in full; only the token is masked.
     */
    private static void logRegisterWithClusterRequest(final RegisterWithClusterRequest request) {
        final StringBuilder message = new StringBuilder();
        message.append("Making a registerWithCluster call to the CloudConsoleClient with: \n");
        message.append("clusterID = ").append(request.getClusterId()).append(", ");
        message.append("token = ").append(maskToken(request.getToken())).append(", ");
        message.append("appCert = ").append(request.getAppCert()).append(", ");
        message.append("cloudCenterHost = ").append(request.getCloudCenterHost()).append(".");

        Log.LOGGER.log(DistcompLevel.FOUR, message.toString());
    }
}

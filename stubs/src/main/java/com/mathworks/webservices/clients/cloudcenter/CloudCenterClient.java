/*
 * Stand-in for the host's cloud center web service client and the service behind it (neither can
 * be had here): the service is kept in this process. Each non-empty token is an account with its
 * own clusters; a request without a token is refused as unauthorised (401). A hosted cluster is
 * made stopped, a start makes it ready with its head node on this machine, a stop stops it. No
 * machines are started.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloudCenterClient implements CloudCenter {
    private static final Map<String, Map<String, ClusterInfo>> ACCOUNTS = new LinkedHashMap<>();
    private static final List<Integer> WORKER_COUNTS = Arrays.asList(4, 8, 16, 32);

    private final String endpoint;

    public CloudCenterClient(String endpoint) {
        this.endpoint = endpoint;
    }

    private static synchronized Map<String, ClusterInfo> account(String token) {
        if (token == null || token.isEmpty()) {
            throw new MathWorksServiceException("No authentication token", 401, "AUTHENTICATION_FAILED");
        }
        return ACCOUNTS.computeIfAbsent(token, t -> new LinkedHashMap<>());
    }

    private static ClusterInfo cluster(String token, String clusterId) {
        final ClusterInfo info = account(token).get(clusterId);
        if (info == null) {
            throw new ClusterNotFoundException(clusterId);
        }
        return info;
    }

    private static <T extends CloudCenterResponse> T answer(T response) {
        response.setServiceMessageList(Collections.emptyList());
        return response;
    }

    private static ClusterInfoResponse infoResponse(ClusterInfo info) {
        final ClusterInfoResponse response = answer(new ClusterInfoResponse());
        response.setInfo(info);
        return response;
    }

    @Override
    public synchronized DiscoverClustersResponse discoverMyCloudClusters(DiscoverClustersRequest request) {
        final DiscoverClustersResponse response = answer(new DiscoverClustersResponse());
        response.setClusterList(new ArrayList<>(account(request.getToken()).values()));
        return response;
    }

    @Override
    public synchronized ClusterDetailsResponse getClusterDetails(ClusterDetailsRequest request) {
        final ClusterInfo info = cluster(request.getToken(), request.getClusterId());
        final ClusterDetailsResponse response = answer(new ClusterDetailsResponse());
        response.setInfo(info);
        return response;
    }

    @Override
    public synchronized RegisterWithClusterResponse registerWithCluster(RegisterWithClusterRequest request) {
        cluster(request.getToken(), request.getClusterId());
        return answer(new RegisterWithClusterResponse());
    }

    @Override
    public synchronized ClusterInfoResponse getHostedClusterInfo(GetHostedClusterInfoRequest request) {
        for (ClusterInfo info : account(request.getToken()).values()) {
            if (info.getName().equals(request.getName())) {
                return infoResponse(info);
            }
        }
        return infoResponse(null);
    }

    @Override
    public synchronized GetHostedClusterConfigResponse getHostedClusterConfig(GetHostedClusterConfigRequest request) {
        account(request.getToken());
        final GetHostedClusterConfigResponse response = answer(new GetHostedClusterConfigResponse());
        response.setValidWorkerCounts(WORKER_COUNTS);
        response.setWorkerCount(WORKER_COUNTS.get(0));
        response.setRunningClusterResizeable(Boolean.TRUE);
        response.setTerminationPolicy(TerminationPolicy.ON_QUEUE_IDLE);
        return response;
    }

    @Override
    public synchronized ClusterInfoResponse provisionHostedCluster(ProvisionHostedClusterRequest request) {
        final Map<String, ClusterInfo> clusters = account(request.getToken());
        if (!WORKER_COUNTS.contains(request.getTotalNumWorkers())) {
            throw new MathWorksServiceException("Number of workers must be one of " + WORKER_COUNTS, 400, "INVALID_WORKER_COUNT");
        }
        final ClusterInfo info = new ClusterInfo();
        info.setId(UUID.randomUUID().toString());
        info.setName(request.getName());
        info.setRelease(request.getRelease());
        info.setCloudCenterHost(endpoint);
        info.setHostingProvider(HostingProvider.MATHWORKS);
        info.setState("STOPPED");
        info.setWorkerCount(request.getTotalNumWorkers());
        info.setTerminationPolicy(TerminationPolicy.ON_QUEUE_IDLE);
        info.setUseGPU(Boolean.FALSE);
        clusters.put(info.getId(), info);
        return infoResponse(info);
    }

    @Override
    public synchronized ClusterInfoResponse updateCluster(UpdateClusterRequest request) {
        final ClusterInfo info = cluster(request.getToken(), request.getClusterId());
        if (request.getTotalNumWorkers() != null) {
            info.setWorkerCount(request.getTotalNumWorkers());
        }
        if (request.getTerminationPolicy() != null) {
            info.setTerminationPolicy(request.getTerminationPolicy());
            info.setDurationInSeconds(request.getDurationInSeconds());
        }
        return infoResponse(info);
    }

    @Override
    public synchronized StartClusterResponse startCluster(StartClusterRequest request) {
        final ClusterInfo info = cluster(request.getToken(), request.getClusterId());
        info.setState("READY");
        info.setHeadNodeDNSName("localhost");
        info.setPeerLookupUri("jini://localhost");
        return answer(new StartClusterResponse());
    }

    @Override
    public synchronized StopClusterResponse stopCluster(StopClusterRequest request) {
        final ClusterInfo info = cluster(request.getToken(), request.getClusterId());
        info.setState("STOPPED");
        info.setHeadNodeDNSName(null);
        info.setPeerLookupUri(null);
        return answer(new StopClusterResponse());
    }

    @Override
    public synchronized DeleteClusterResponse deleteCluster(DeleteClusterRequest request) {
        cluster(request.getToken(), request.getClusterId());
        account(request.getToken()).remove(request.getClusterId());
        return answer(new DeleteClusterResponse());
    }
}

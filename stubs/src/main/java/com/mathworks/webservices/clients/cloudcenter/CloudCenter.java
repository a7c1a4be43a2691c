/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the calls the
 * cloud console makes.
 */
package com.mathworks.webservices.clients.cloudcenter;

public interface CloudCenter {
    DiscoverClustersResponse discoverMyCloudClusters(DiscoverClustersRequest request);

    ClusterDetailsResponse getClusterDetails(ClusterDetailsRequest request);

    RegisterWithClusterResponse registerWithCluster(RegisterWithClusterRequest request);

    ClusterInfoResponse getHostedClusterInfo(GetHostedClusterInfoRequest request);

    GetHostedClusterConfigResponse getHostedClusterConfig(GetHostedClusterConfigRequest request);

    ClusterInfoResponse provisionHostedCluster(ProvisionHostedClusterRequest request);

    ClusterInfoResponse updateCluster(UpdateClusterRequest request);

    StartClusterResponse startCluster(StartClusterRequest request);

    StopClusterResponse stopCluster(StopClusterRequest request);

    DeleteClusterResponse deleteCluster(DeleteClusterRequest request);
}

package com.mathworks.matlabserver.internalservices.router;

import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;

import java.util.List;

/**
 * Routing functionality used to support leaf session creation
 */
public interface RouterService {
    /**
     * Handle router request to login
     *
     * @param routerLoginRequestMessageDO The router login request
     * @param clientType   The client type and version
     *
     * @return RouterLoginResponseMessageDO   The router login response
     */
    RouterLoginResponseMessageDO handleRouterRequest(final RouterLoginRequestMessageDO routerLoginRequestMessageDO, final ClientTypeRequestMessageDO clientType);

    /**
     * Is the service a router?
     * @return whether it is a router
     */
    boolean isRouter();

    /**
     * Is the service a leaf?
     * @return whether it is a leaf
     */
    boolean isLeaf();

    /**
     * If the service is a router, what is its external end point to return in response to a leaf request?
     * @return The element identifying the end point that can be used by a client external to this router
     */
    String getExternalRouterEndPoint();

    /**
     * Get the leaf end points for a given user ID.
     */
    List<EndPointDO> getLeafEndPointsForUserID(final String userID);
}

/*
 * Implements the router service for a node that routes nowhere. It reports itself as a leaf and
 * not a router, has no external router end point and no leaf end points for any user, and passes
 * router login requests to the security service it was given.
 */
package com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.router;

import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.router.EndPointDO;
import com.mathworks.matlabserver.internalservices.router.RouterLoginRequestMessageDO;
import com.mathworks.matlabserver.internalservices.router.RouterLoginResponseMessageDO;
import com.mathworks.matlabserver.internalservices.router.RouterService;
import com.mathworks.matlabserver.internalservices.security.SecurityService;

import java.util.Collections;
import java.util.List;

/**
 * The connector is a leaf: it routes no logins to other servers. A router login request is the
 * security service's to answer.
 */
public class RouterServiceProvider implements RouterService {

    private final SecurityService securityService;

    public RouterServiceProvider(SecurityService securityService) {
        this.securityService = securityService;
    }

    @Override
    public RouterLoginResponseMessageDO handleRouterRequest(RouterLoginRequestMessageDO routerLoginRequestMessageDO, ClientTypeRequestMessageDO clientType) {
        // The answer is whatever the given security service returns; with SecurityServiceProvider,
        // every router login comes back refused.
        return securityService.handleRouterLogin(routerLoginRequestMessageDO, clientType);
    }

    @Override
    public boolean isRouter() {
        return false;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public String getExternalRouterEndPoint() {
        // null, not an empty string, stands for having no external router end point, so callers
        // must check for it.
        return null;
    }

    @Override
    public List<EndPointDO> getLeafEndPointsForUserID(String userID) {
        return Collections.emptyList();
    }
}

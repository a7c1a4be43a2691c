/*
 * Refuses every sign-in path. Router, leaf and mobile logins, credential checks and account
 * updates either throw an MLSException or return a response carrying the INVALID_LOGIN_CREDENTIALS
 * fault, both with the NO_SIGN_IN text. Queries about the current context answer as if nobody were
 * signed in, and service registry requests are processed against ServiceRegistryNullImpl.
 */
package com.mathworks.matlabserver.connectorcommon.mlsedu.serviceproviders.security;

import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.internalservices.faults.FaultCodes;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;
import com.mathworks.matlabserver.internalservices.router.RouterLoginRequestMessageDO;
import com.mathworks.matlabserver.internalservices.router.RouterLoginResponseMessageDO;
import com.mathworks.matlabserver.internalservices.security.LoginRequestMessageDO;
import com.mathworks.matlabserver.internalservices.security.LoginResponseMessageDO;
import com.mathworks.matlabserver.internalservices.security.SecurityService;
import com.mathworks.matlabserver.internalservices.security.SessionDescriptorDO;
import com.mathworks.matlabserver.internalservices.security.UserInfoDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.internalservices.wra.UpdateAccountRequestMessageDO;
import com.mathworks.matlabserver.internalservices.wra.UpdateAccountResponseMessageDO;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistryUtils;
import com.mathworks.matlabserver.serviceregistry.impl.ServiceRegistryNullImpl;

/**
 * The connector's security service. The connector serves the user who runs this MATLAB, on this
 * machine, and has no sign-in of its own: every login and account change is refused, no context
 * holds a signed-in user, and there are no other services' end points to hand out.
 */
public class SecurityServiceProvider implements SecurityService {

    /**
     * The shared text of every refusal, used both in thrown exceptions and in the faults set on
     * responses.
     */
    static final String NO_SIGN_IN = "The connector has no sign-in: it serves the user of this MATLAB";

    @Override
    public RouterLoginResponseMessageDO handleRouterLogin(RouterLoginRequestMessageDO loginRequest, ClientTypeRequestMessageDO clientType) {
        // Returns a refused response rather than throwing: the message-based calls report failure
        // through the fault on the response, keyed by the request's uuid.
        return refused(new RouterLoginResponseMessageDO(), loginRequest.getUuid());
    }

    @Override
    public LoginResponseMessageDO handleLeafLogin(LoginRequestMessageDO loginRequest, ClientTypeRequestMessageDO clientType) {
        return refused(new LoginResponseMessageDO(), loginRequest.getUuid());
    }

    @Override
    public UpdateAccountResponseMessageDO updateAccount(UpdateAccountRequestMessageDO updateAccountRequestMessage, ClientTypeRequestMessageDO clientType) {
        return refused(new UpdateAccountResponseMessageDO(), updateAccountRequestMessage.getUuid());
    }

    @Override
    public ServiceRegistryResponseMessageDO handleServiceRegistryRequest(ServiceRegistryRequestMessageDO serviceRegistryRequestMessageDO) {
        // The common processing in ServiceRegistryUtils runs against ServiceRegistryNullImpl, so
        // the response is built in the usual way but from that null registry.
        return ServiceRegistryUtils.processServiceRegistryRequest(serviceRegistryRequestMessageDO, new ServiceRegistryNullImpl());
    }

    @Override
    public UserInfoDO login(String login, String password) {
        // The direct login calls throw rather than return null, so a caller cannot mistake the
        // refusal for a user without information.
        throw new MLSException(FaultCodes.INVALID_LOGIN_CREDENTIALS, NO_SIGN_IN);
    }

    @Override
    public UserInfoDO loginMobileClient(String login, String mfaToken, boolean useMobile) {
        throw new MLSException(FaultCodes.INVALID_LOGIN_CREDENTIALS, NO_SIGN_IN);
    }

    @Override
    public UserInfoDO login(String login, String password, boolean concurrentLogin) {
        throw new MLSException(FaultCodes.INVALID_LOGIN_CREDENTIALS, NO_SIGN_IN);
    }

    @Override
    public boolean isAuthenticated(String context, String token) {
        // No pair of context and token is ever accepted, whatever the arguments.
        return false;
    }

    /**
     * There is nothing to do here, since no context ever holds a signed-in user.
     */
    @Override
    public void logoutFromCurrentContext() {
    }

    @Override
    public UserInfoDO getUserInfoFromCurrentContext() {
        // null stands for having no signed-in user, so callers must handle it.
        return null;
    }

    @Override
    public UserInfoDO getUserInfoFromCredentials(String login, String password, ClientTypeRequestMessageDO clientType) {
        throw new MLSException(FaultCodes.INVALID_LOGIN_CREDENTIALS, NO_SIGN_IN);
    }

    @Override
    public EntitledProductsDO getUserEntitlementsFromCurrentContext() {
        // null, because there is no signed-in user whose entitlements could be read.
        return null;
    }

    @Override
    public SessionDescriptorDO[] getAllActiveSessions() {
        // An empty array rather than null, so callers can iterate over it without a check.
        return new SessionDescriptorDO[0];
    }

    /** The response to the request of the uuid, with the fault that tells the connector has no sign-in. */
    static <T extends AbstractResponseMessageDO> T refused(T response, String uuid) {
        // Sets the uuid and the fault on the given response and returns that same object, so a
        // caller can build and return it in one expression. For example, refused(new
        // LoginResponseMessageDO(), request.getUuid()) gives a login response for that request
        // that carries the refusal fault.
        response.setUuid(uuid);
        response.setFault(new MessageFaultDO(FaultCodes.INVALID_LOGIN_CREDENTIALS, NO_SIGN_IN));
        return response;
    }
}

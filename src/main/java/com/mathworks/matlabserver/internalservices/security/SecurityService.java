package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.internalservices.router.RouterLoginRequestMessageDO;
import com.mathworks.matlabserver.internalservices.router.RouterLoginResponseMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.internalservices.wra.UpdateAccountRequestMessageDO;
import com.mathworks.matlabserver.internalservices.wra.UpdateAccountResponseMessageDO;

/**
 * Basic security service methods for MATLAB.
 *
 */
public interface SecurityService {

    /**
     * Login for router scenario
     *
     * @param loginRequest password validation, active license.
     * @param clientType    e.g., web desktop
     * @return message indicating success or failure and user information
     */
    RouterLoginResponseMessageDO handleRouterLogin( RouterLoginRequestMessageDO loginRequest, ClientTypeRequestMessageDO clientType );

    /**
     * Login for deployed or router stand alone
     *
     * @param loginRequest password validation
     * @param clientType   e.g., web desktop
     * @return message indicating success
     */
    LoginResponseMessageDO handleLeafLogin( LoginRequestMessageDO loginRequest, ClientTypeRequestMessageDO clientType );

    /**
     * Update the account information for the given web session.
     *
     * @param updateAccountRequestMessage The message specifying the user details to update.
     * @param clientType                  The client type details.
     * @return The response message containing the updated account details.
     */
    UpdateAccountResponseMessageDO updateAccount( UpdateAccountRequestMessageDO updateAccountRequestMessage,
                                                  ClientTypeRequestMessageDO clientType );

    /**
     * Service registry request to router
     *
     * @param serviceRegistryRequestMessageDO The service registry request
     * @return ServiceRegistryResponseMessageDO   The service registry response
     */
    ServiceRegistryResponseMessageDO handleServiceRegistryRequest( final ServiceRegistryRequestMessageDO serviceRegistryRequestMessageDO );

    /**
     * Log in and authenticate user.
     *
     * @param login    user login credentials.
     * @param password user password credentials.
     * @return user information instance
     */
    UserInfoDO login( String login, String password );

    /**
     * Log in from mobile client and authenticate user.
     *
     * @param login user login credentials.
     * @param mfaToken user multiAuth token.
     * @param useMobile true if from a mobile client
     * @return user information instance
     */
    UserInfoDO loginMobileClient(String login, String mfaToken, boolean useMobile);

    /**
     * Log in and authenticate user.
     *
     * @param login           user login credentials.
     * @param password        user password credentials.
     * @param concurrentLogin whether this is a concurrent login.
     * @return user information instance
     */
    UserInfoDO login( String login, String password, boolean concurrentLogin );

    /**
     * Obtains whether a user is considered logged-in to the application server.
     *
     * @param context Context-specific information that is used to interpret the login state.
     * @param token optional authentication token
     * @return true if currently logged in, else false.
     */
    boolean isAuthenticated( String context, String token );

    /**
     * Logout.
     */
    void logoutFromCurrentContext();

    /**
     * Obtain UserInfoDO from current authentication context.
     */
    UserInfoDO getUserInfoFromCurrentContext();

    /**
     * Validate user credentials, returning the associated UserInfoDO for the
     * appropriate context if successful.
     *
     * @param login      user login credentials.
     * @param password   user password credentials.
     * @param clientType The client type making the current request.
     */
    UserInfoDO getUserInfoFromCredentials( String login,
                                           String password,
                                           ClientTypeRequestMessageDO clientType );

    /**
     * Obtain the current user entitlements.
     *
     * @return The current user entitlements.
     */
    EntitledProductsDO getUserEntitlementsFromCurrentContext();

    /**
     * Obtain all active sessions.
     *
     * @return an array of session descriptors
     */
    SessionDescriptorDO[] getAllActiveSessions();
}

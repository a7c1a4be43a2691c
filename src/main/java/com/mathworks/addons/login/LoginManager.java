/*
 * Entry point for add-ons login, logout, and login-state checks. logIn runs the blocking workflow
 * through AddonsLoginValidation and publishes the outcome on the given message channel. With the
 * "jxbrowser" view preference, it also hands a successful token to the shared browser client, and
 * logOut mirrors this by clearing it. isLoggedIn reads the stored token and checks it with the
 * login web service through a client built with the current proxy settings.
 * getUserLoginCredentials returns the stored user name and token without that check.
 */
package com.mathworks.addons.login;

import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.MatlabToAddonsViewClientMessage;
import com.mathworks.addons.MatlabToAddonsViewClientMessageType;
import com.mathworks.addons.util.settings.ViewClientPref;
import com.mathworks.internal.loginws.client.v2.ClientConfiguration;
import com.mathworks.internal.loginws.client.v2.LoginServiceAxis2ClientImpl;
import com.mathworks.internal.loginws.client.v2.LoginServiceClient;
import com.mathworks.messageservice.MessageService;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.util.Log;
import com.mathworks.widgets.login.LogOut;
import com.mathworks.widgets.login.LoginPersistenceStrategy;
import com.mathworks.widgets.login.LoginProxyConfigurationToProxySettingsAdapter;
import com.mathworks.widgets.login.ProxyConfigurationToProxySettingsAdapter;
import com.mathworks.widgets.login.ProxySettings;

import java.util.Locale;

import org.apache.axis2.AxisFault;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoginManager {

    public static String EMPTY_LOGIN_TOKEN = "";

    /**
     * Synchronized so only one login workflow runs per instance at a time; the calling thread
     * blocks until the user finishes or cancels the login.
     */
    public synchronized @NotNull AddonsLoginResponse logIn(MessageService messageService, String channel) {

        AddonsLoginValidation addonsLoginValidation = new AddonsLoginValidation();
        addonsLoginValidation.startWorkflow();
        AddonsLoginResponse addonsLoginResponse = addonsLoginValidation.getAddonsLoginResponseObject();
        // LOGGED_IN or LOGGED_OUT is chosen from isLoggedIn, so a succeeded workflow that yields
        // an empty token still publishes LOGGED_OUT.
        MatlabToAddonsViewClientMessageType messageType = getMessageType(addonsLoginResponse);

        messageService.publish(channel, new MatlabToAddonsViewClientMessage<AddonsLoginResponse>(messageType, addonsLoginResponse));

        if (ViewClientPref.get().equalsIgnoreCase("jxbrowser")) {
            //handle login for browser case...
            if (addonsLoginResponse.isLoggedIn()) {
                AddonsLauncher.sAddonsBrowserClient.setUserLoginToken(addonsLoginResponse.getToken());
            }
        }
        return addonsLoginResponse;
    }

    MatlabToAddonsViewClientMessageType getMessageType (AddonsLoginResponse addonsLoginResponse) {
        return addonsLoginResponse.isLoggedIn() ? MatlabToAddonsViewClientMessageType.LOGGED_IN : MatlabToAddonsViewClientMessageType.LOGGED_OUT;
    }

    public void logOut(MessageService messageService, String channel) {
        new LogOut().logOutMWA();
        // The logout message carries an empty string as its payload.
        messageService.publish(channel, new MatlabToAddonsViewClientMessage<>(MatlabToAddonsViewClientMessageType.LOGGED_OUT, ""));
        if (ViewClientPref.get().equalsIgnoreCase("jxbrowser")) {
            AddonsLauncher.sAddonsBrowserClient.clearUserLoginToken();
        }
    }

    public boolean isLoggedIn() {

        try {
            LoginPersistenceStrategy loginPersistenceStrategy = getLoginPersistenceStrategy();
            // Building the service client can throw AxisFault; the catch below logs it and reports
            // not logged in.
            LoginServiceClient loginServiceClient = getDefaultLoginService(WSEndPoints.getLoginWSEndPoint(), CLIENT_STRING_MLAO);
            String token = loginPersistenceStrategy.readLoginToken();
            // A null or empty stored token short-circuits to false with no service call; otherwise
            // ValidateToken decides, and it returns false on any exception.
            return !(token == null || token.isEmpty()) && new ValidateToken(loginServiceClient, token).isValid();
        } catch (AxisFault axisFault) {
            Log.logException(axisFault);
            return false;
        }
    }

    public static final String CLIENT_STRING_MLAO = "MLAO";

    private static @NotNull LoginServiceClient getDefaultLoginService(@NotNull final String endpoint,
                                                                      @NotNull final String clientString) throws AxisFault {

        final ProxyConfigurationToProxySettingsAdapter adapter = new LoginProxyConfigurationToProxySettingsAdapter();
        final ProxySettings proxySettings = adapter.adaptProxyConfiguration();
        final ClientConfiguration clientConfig = getClientConfiguration(endpoint, proxySettings);
        final LoginServiceAxis2ClientImpl client = new LoginServiceAxis2ClientImpl(endpoint, clientConfig);
        client.setClientString(clientString);
        client.setLocale(Locale.getDefault().toString());
        return client;
    }


    private static @NotNull ClientConfiguration getClientConfiguration(@NotNull final String endpoint, @Nullable final ProxySettings proxySettings) {
        final ClientConfiguration config = new ClientConfiguration();
        config.setEndpoint(endpoint);

        // Proxy host and port are set only when the settings are non-null and valid; user and
        // password are added only when the authentication settings are valid as well.
        if (proxySettings != null && proxySettings.hasValidProxySettings()) {
            config.setProxyHost(proxySettings.getHost());
            config.setProxyPort(proxySettings.getPort());

            if (proxySettings.hasValidAuthenticationSettings()) {
                config.setProxyUser(proxySettings.getUsername());
                config.setProxyPassword(proxySettings.getPassword());
            }
        }

        return config;
    }


    private static LoginPersistenceStrategy getLoginPersistenceStrategy() {
        AddonsLoginValidation addonsLoginValidation = new AddonsLoginValidation();
        // A fresh AddonsLoginValidation is built only to reach its strategy's persistence
        // strategy; its workflow is not started here.
        BlockingValidationStrategy blockingValidationStrategy = addonsLoginValidation.getValidationStrategy();
        return blockingValidationStrategy.getLoginPersistenceStrategy();
    }

    public AddonsLoginResponse getUserLoginCredentials() {
        LoginPersistenceStrategy loginPersistenceStrategy = getLoginPersistenceStrategy();
        String userName = loginPersistenceStrategy.readMwaUserName();
        String token = loginPersistenceStrategy.readLoginToken();
        // isLoggedIn on this result reflects only whether a non-empty stored token exists, because
        // the token is not checked with the service as it is in LoginManager.isLoggedIn.
        return new DefaultAddonsLoginResponse(userName, token);
    }
}

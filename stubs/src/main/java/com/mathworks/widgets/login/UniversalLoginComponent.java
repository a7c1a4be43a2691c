/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the sign-in dialog. There is no sign-in
 * service here, so nobody gets signed in: the listener hears at once that the sign-in ended
 * without a login.
 */
package com.mathworks.widgets.login;

public class UniversalLoginComponent {
    public enum LoginDisplayType {
        NEW_LOGIN_UI
    }

    public void invokeLogin(AuthenticationListener listener, LoginPersistenceStrategy persistenceStrategy,
                            String hardwareConnectedToken, String callingProcess, LoginDisplayType displayType) {
        listener.authenticationFinished(null);
    }
}

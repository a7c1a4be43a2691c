/*
 * Stand-in for the host's sign-in service client (not rebuilt here): what a sign-in workflow asks of its caller.
 */
package com.mathworks.widgets.login;

public interface ValidationStrategy {
    void doAuthentication(AuthenticationListener listener);

    void workFlowComplete(WorkFlowReturn workFlowReturn);

    LoginPersistenceStrategy getLoginPersistenceStrategy();
}

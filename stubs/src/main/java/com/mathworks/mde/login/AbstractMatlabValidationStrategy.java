/*
 * Stand-in for the desktop's sign-in strategy (not rebuilt here): signs in through the sign-in
 * dialog, shown for the strategy's validation consumer, under the caller's client string.
 */
package com.mathworks.mde.login;

import com.mathworks.widgets.login.AbstractDialogValidationStrategy;
import com.mathworks.widgets.login.AuthenticationListener;
import com.mathworks.widgets.login.UniversalLoginComponent;
import com.mathworks.widgets.login.ValidationConsumer;

import java.awt.Component;

public abstract class AbstractMatlabValidationStrategy extends AbstractDialogValidationStrategy {

    public abstract boolean forceNewAuthentication();

    public abstract String getClientString();

    public abstract String getValidationCriteria();

    public ValidationConsumer getValidationConsumer() {
        return new ValidationConsumer() {
            @Override
            public boolean hasDisplay() {
                return true;
            }

            @Override
            public Component getInvoker() {
                return null;
            }
        };
    }

    @Override
    public void doAuthentication(AuthenticationListener listener) {
        getUniversalLoginHandler().invokeLogin(listener, getLoginPersistenceStrategy(), null, getClientString(),
                UniversalLoginComponent.LoginDisplayType.NEW_LOGIN_UI);
    }
}

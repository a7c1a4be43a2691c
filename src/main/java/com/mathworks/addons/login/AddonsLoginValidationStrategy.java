/*
 * Configures the add-ons login workflow and lets a caller block until it finishes. The workflow
 * calls doAuthentication to open the login UI, and later calls workFlowComplete with its result.
 * awaitComplete waits on a semaphore that starts with zero permits, so a caller blocks until that
 * completion. The remaining overrides fix the settings: no forced re-authentication, the
 * ninety-day validation criteria, the MLAO client string, proxy settings adapted from the login
 * proxy configuration, and a browser validation consumer.
 */
package com.mathworks.addons.login;

import com.mathworks.widgets.login.AbstractDialogValidationStrategy;
import com.mathworks.widgets.login.AuthenticationListener;
import com.mathworks.widgets.login.DefaultPersistenceStrategy;
import com.mathworks.widgets.login.LoginPersistenceStrategy;
import com.mathworks.widgets.login.LoginProxyConfigurationToProxySettingsAdapter;
import com.mathworks.widgets.login.ProxyConfigurationToProxySettingsAdapter;
import com.mathworks.widgets.login.ProxySettings;
import com.mathworks.widgets.login.UniversalLoginComponent;
import com.mathworks.widgets.login.ValidationConsumer;
import com.mathworks.widgets.login.ValidationConsumerFactory;
import com.mathworks.widgets.login.ValidationCriteria;
import com.mathworks.widgets.login.WorkFlowReturn;

import java.util.concurrent.Semaphore;

final class AddonsLoginValidationStrategy
    extends AbstractDialogValidationStrategy
    implements BlockingValidationStrategy {

    private WorkFlowReturn workFlowReturn;
    /**
     * With zero initial permits, the first awaitComplete blocks; each workFlowComplete releases
     * one permit, which lets one waiting call through.
     */
    private Semaphore semaphore = new Semaphore(0);

    @Override
    public void awaitComplete() throws InterruptedException {
        semaphore.acquire();
    }

    @Override
    public WorkFlowReturn getWorkFlowReturn() {
        return workFlowReturn;
    }

    public void doAuthentication(AuthenticationListener listener) {
      LoginPersistenceStrategy loginPersistenceStrategy = new DefaultPersistenceStrategy(true);
      String hwConnectedtoken = null;
      String callingProcess = null;
      // The login is shown with the new login UI display type, with no hardware-connected token
      // and no calling process.
      UniversalLoginComponent.LoginDisplayType dispType = UniversalLoginComponent.LoginDisplayType.NEW_LOGIN_UI;
      getUniversalLoginHandler().invokeLogin(
          listener,
          loginPersistenceStrategy,
          hwConnectedtoken,
          callingProcess,
          dispType);
    }

    public boolean forceNewAuthentication() {
        return false;
    }

    public void workFlowComplete(WorkFlowReturn workFlowReturn) {
        // The result is stored before the release, and a semaphore release happens-before the
        // matching acquire, so the woken thread reads this value.
        this.workFlowReturn = workFlowReturn;
        semaphore.release();
    }

    public String getValidationCriteria() {
        return ValidationCriteria.NINETY_DAY.getLabel();
    }

    public String getClientString() {
        return LoginManager.CLIENT_STRING_MLAO;
    }

    public ProxySettings getProxySettings() {
        ProxyConfigurationToProxySettingsAdapter adapter = new LoginProxyConfigurationToProxySettingsAdapter();
        return adapter.adaptProxyConfiguration();
    }

    public ValidationConsumer getValidationConsumer() {
        ValidationConsumerFactory factory = new AddonsLoginValidationConsumerFactory();
        return factory.createValidationConsumer();
    }
}

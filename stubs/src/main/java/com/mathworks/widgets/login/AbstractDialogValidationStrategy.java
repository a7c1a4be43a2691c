/*
 * Stand-in for the host's sign-in service client (not rebuilt here): a strategy that signs in through the sign-in dialog.
 */
package com.mathworks.widgets.login;

public abstract class AbstractDialogValidationStrategy implements ValidationStrategy {
    private final LoginPersistenceStrategy persistenceStrategy = new DefaultPersistenceStrategy(true);

    protected UniversalLoginComponent getUniversalLoginHandler() {
        return new UniversalLoginComponent();
    }

    @Override
    public LoginPersistenceStrategy getLoginPersistenceStrategy() {
        return persistenceStrategy;
    }
}

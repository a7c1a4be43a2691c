/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the stored sign-in. Nobody signs in here, so
 * nothing is stored.
 */
package com.mathworks.widgets.login;

public class DefaultPersistenceStrategy implements LoginPersistenceStrategy {
    public DefaultPersistenceStrategy(boolean remember) {
    }

    @Override
    public String readLoginToken() {
        return null;
    }

    @Override
    public String readMwaUserName() {
        return null;
    }
}

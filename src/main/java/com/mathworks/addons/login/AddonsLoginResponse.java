/*
 * Outcome of an add-ons login: email address, token, message type, and login state.
 */
package com.mathworks.addons.login;

public interface AddonsLoginResponse {

    String getEmailAddress();

    String getType();

    String getToken();

    boolean isLoggedIn();
}

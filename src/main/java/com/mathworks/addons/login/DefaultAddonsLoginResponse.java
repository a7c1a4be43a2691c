/*
 * Response for a completed login, holding the user name as the email address plus the token. The
 * type is always the LOGGED_IN name, yet isLoggedIn is true only for a non-null, non-empty token.
 */
package com.mathworks.addons.login;

import com.mathworks.addons.MatlabToAddonsViewClientMessageType;

final class DefaultAddonsLoginResponse implements AddonsLoginResponse {

    private final String emailAddress;
    private final String token;
    private final String type;

    DefaultAddonsLoginResponse(String emailAddress, String token) {
        this.type = MatlabToAddonsViewClientMessageType.LOGGED_IN.toString();
        this.emailAddress = emailAddress;
        this.token = token;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getToken() {
        return token;
    }

    public String getType(){
        return type;
    };

    public boolean isLoggedIn() {
        // A null token and an empty token both count as logged out.
        return getToken() != null && !getToken().isEmpty();
    }
}

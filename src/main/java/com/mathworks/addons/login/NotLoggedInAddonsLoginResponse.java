/*
 * Response for a login that did not succeed: isLoggedIn is false and every other accessor throws
 * UnsupportedOperationException, so callers must check isLoggedIn first.
 */
package com.mathworks.addons.login;

final class NotLoggedInAddonsLoginResponse implements AddonsLoginResponse {

    public String getEmailAddress() {
        throw getNotLoggedInException();
    }

    public String getToken() {
        throw getNotLoggedInException();
    }

    public String getType() {
        throw getNotLoggedInException();
    }

    public boolean isLoggedIn(){
        return false;
    };

    /**
     * A new exception is built on every call, so each throw carries its own stack trace.
     */
    private static UnsupportedOperationException getNotLoggedInException() {
        return new UnsupportedOperationException("The user is not logged in. Call isLoggedIn() before calling this method.");
    }
}

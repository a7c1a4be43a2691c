/*
 * Carries the session id a login returns and the number of minutes the client may use it before
 * logging in again. Both values arrive through XML binding.
 */
package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A new session: its id and the minutes after which the client logs in again.
 */
@XmlRootElement
public class LoginResponse {
    private String sessionId;
    /**
     * Stays 0 when the answer omits it, which reads as no time before relogin.
     */
    private int minutesBeforeRelogin;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getMinutesBeforeRelogin() {
        return minutesBeforeRelogin;
    }

    public void setMinutesBeforeRelogin(int minutesBeforeRelogin) {
        this.minutesBeforeRelogin = minutesBeforeRelogin;
    }
}

/*
 * Pairs a session id with a renewal deadline fixed at construction; nothing changes afterwards, so
 * each login needs a new instance.
 */
package com.mathworks.webservices.mjs.core;

/**
 * A session of the service: its id and the time after which the client logs in again.
 */
public class SessionContext {

    private final String sessionId;
    private final long reloginTimeMillis;

    public SessionContext(int minutesBeforeRelogin, String sessionId) {
        this.sessionId = sessionId;
        // The 60000L literal makes the product a long, so large minute counts can't overflow int;
        // e.g. 30 minutes gives now plus 1800000 ms, and zero makes relogin due at once.
        this.reloginTimeMillis = System.currentTimeMillis() + minutesBeforeRelogin * 60000L;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * @return true once the session is old enough that the client should log in again
     */
    public boolean isReloginDue() {
        return System.currentTimeMillis() >= reloginTimeMillis;
    }
}

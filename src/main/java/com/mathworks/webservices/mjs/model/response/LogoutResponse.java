/*
 * Echoes the id of the session a logout closed, filled by XML binding.
 */
package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The end of a session.
 */
@XmlRootElement
public class LogoutResponse {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

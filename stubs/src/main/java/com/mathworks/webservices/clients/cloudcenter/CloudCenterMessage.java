/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): a message of the service for the user.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class CloudCenterMessage {
    private String text;

    public CloudCenterMessage() {
    }

    public CloudCenterMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

package com.mathworks.addons;

/**
 * Encapsulates the message being communicated between MATLAB (server) and view client.
 *
 * @param <T> type of message that is communicated to view clients.
 */
public final class MatlabToAddonsViewClientMessage<T> {

    private String type;
    private T body;

    /**
     * Creates a generic message based on the type of task and payload.
     *
     * @param type of task defining what it is that MATLAB is communicating to the view client.
     * @param body to send in the message.
     */
    public MatlabToAddonsViewClientMessage(MatlabToAddonsViewClientMessageType type, T body) {
        // Stores the constant's string form, e.g. INSTALLED_ADD_ONS becomes "installedAddOns"; a
        // null type throws NullPointerException here.
        this.type = type.toString();
        this.body = body;
    }
}

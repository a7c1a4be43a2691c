package com.mathworks.addons.action;

/**
 * Interface for actions triggered from the View Clients.
 */
public interface Action {
    /**
     * Performs the action associated with this interface.
     */
    void perform() throws Exception;
}

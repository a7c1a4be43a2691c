/*
 * Stand-in for the host engine's event for the engine asking for input at a prompt.
 */
package com.mathworks.mvm.eventmgr.prompt;

public class IqmInputRequestEvent {

    private InputRequester fPrompt;

    public InputRequester getPrompt() {
        return fPrompt;
    }
}

package com.mathworks.toolbox.distcomp.pmode;

/**
 * The client of a session as a lab sees it.
 */
public interface Client {
    /**
     * Evaluates the command on the client, its output going to the client's command window.
     */
    void evalConsoleOutput(String command);
}

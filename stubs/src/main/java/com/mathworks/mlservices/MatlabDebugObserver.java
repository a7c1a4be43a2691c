/*
 * Stand-in for the host's observer of the engine's debugger: debug mode, stops, continues and
 * moves up and down the stack.
 */
package com.mathworks.mlservices;

public interface MatlabDebugObserver {
    void doDebugMode(boolean inDebugMode);

    void doDBStop(String fileName, int line);

    void doDBCont();

    void doDbupDbdownChange(String fileName, int line);
}

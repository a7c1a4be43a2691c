/*
 * Stand-in for the host's debugger observer that ignores what it does not override.
 */
package com.mathworks.mlservices;

public class MatlabDebugAdapter implements MatlabDebugObserver {
    @Override
    public void doDebugMode(boolean inDebugMode) {
    }

    @Override
    public void doDBStop(String fileName, int line) {
    }

    @Override
    public void doDBCont() {
    }

    @Override
    public void doDbupDbdownChange(String fileName, int line) {
    }
}

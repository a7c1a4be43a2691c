/*
 * The contract through which several labs' command window output is gathered and later handed back
 * as lines, either only whole lines or all of it.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * Collects the command window output of several labs while they run, to be printed lab by lab.
 */
public interface DrainableOutput {
    void addOutput(ProcessInstance lab, String[] output);

    /**
     * Takes the complete lines collected so far; a line still being written stays.
     */
    String[] drainOutput();

    /**
     * Takes everything collected so far.
     */
    String[] drainAllOutput();
}

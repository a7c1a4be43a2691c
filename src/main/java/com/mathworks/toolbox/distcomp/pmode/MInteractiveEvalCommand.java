/*
 * Command-string evaluation message that LabsImpl sends to all labs for interactive runs.
 */
package com.mathworks.toolbox.distcomp.pmode;

public class MInteractiveEvalCommand extends MEvalCommand {

    private static final long serialVersionUID = -527394450162721778L;

    public MInteractiveEvalCommand(final String command) {
        super(command);
    }
}

/*
 * Field-free interrupt message that LabsImpl sends to all connected labs.
 */
package com.mathworks.toolbox.distcomp.pmode;

public class MInteractiveInterrupt extends MExecutorCommand {

    private static final long serialVersionUID = 1125443762479738369L;
}

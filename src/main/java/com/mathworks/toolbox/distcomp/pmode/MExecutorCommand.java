/*
 * Abstract MCommand subtype adding only a serialization id; MExecutorImpl dispatches its
 * subclasses by type.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

/**
 * Base class for MExecutor commands.
 */
public abstract class MExecutorCommand extends MCommand {
    private static final long serialVersionUID = 8259746910599654143L;
}

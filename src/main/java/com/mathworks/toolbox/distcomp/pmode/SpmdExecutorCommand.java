/*
 * Abstract MCommand subclass that adds no behaviour beyond a fixed serialVersionUID.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;

public abstract class SpmdExecutorCommand extends MCommand {
    private static final long serialVersionUID = -656772347670310313L;
}

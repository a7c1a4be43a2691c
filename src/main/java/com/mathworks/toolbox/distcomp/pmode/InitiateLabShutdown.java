/*
 * A shutdown message that adds nothing to AbstractShutdownMessage beyond its own type.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.AbstractShutdownMessage;

class InitiateLabShutdown extends AbstractShutdownMessage {
    private static final long serialVersionUID = -3304692147853418158L;
}

package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * Reports that a process of the session has started.
 */
interface StartupSucceeded extends Message {
}

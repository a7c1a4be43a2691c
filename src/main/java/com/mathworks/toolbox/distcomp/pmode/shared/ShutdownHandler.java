/*
 * Operations for ending a session normally or forcibly with a message, checking whether shutdown
 * began, and marking startup complete.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

public interface ShutdownHandler {
    boolean normalShutdown();    
    void forceShutdown(HasI18nMatlabIdentifiedMessage errorMsg);
    boolean hasShutdownBegun();
    void sessionStartupComplete();
}

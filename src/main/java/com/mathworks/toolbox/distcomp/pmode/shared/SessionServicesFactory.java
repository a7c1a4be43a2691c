/*
 * Builds the per-session services: an error handler from a role mapping, a keep-alive bound to an
 * output group, and a parfor controller factory.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.ParforController;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;

public interface SessionServicesFactory {
    SessionErrorHandler buildErrorHandler(SessionRoleMapping roleMapping);
    KeepAlive buildKeepAlive(OutputGroup outputGroup);
    ParforController.Factory getParforControllerFactory();
}

/*
 * Typed accessors for the browser, editor and command window client services plus the user
 * manager, so callers need not look them up by id and cast.
 */
package com.mathworks.matlabserver.workercommon.client;

import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.workercommon.client.services.ClientBrowserService;
import com.mathworks.matlabserver.workercommon.client.services.ClientCommandWindowService;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

public interface ClientServiceRegistryFacade {
    ClientBrowserService getBrowserService();
    UserManager getUserManager();
    ClientEditorService getEditorService();
    ClientCommandWindowService getCommandWindowService();
}

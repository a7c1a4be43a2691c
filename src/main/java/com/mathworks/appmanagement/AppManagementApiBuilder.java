/*
 * Wires the shared factories and the desktop API into AppManagementApiImpl instances. The
 * desktop-view API is built once, lazily, under the class lock and then reused, while each
 * silent-view request gets a fresh API with its own packaging API and executor. All of them share
 * one tool set factory and one worker factory.
 */
package com.mathworks.appmanagement;

import com.mathworks.util.ThreadUtils;

/**
 * Builds the app management API. The desktop's API asks the user through dialogs; an API built
 * with a silent view asks nobody and records what happened in that view. All APIs share one Apps
 * gallery.
 */
public final class AppManagementApiBuilder {
    private static final UserAppToolSetFactory USER_APP_TOOL_SET_FACTORY = new UserAppToolSetFactory();
    private static final MatlabWorkerFactory MATLAB_WORKER_FACTORY = new MatlabWorkerFactory();
    /**
     * Static fields are initialized in textual order, so the two factories must stay declared
     * above this line or DESKTOP_API receives nulls.
     */
    private static final DesktopApi DESKTOP_API = new DesktopApiImpl(MATLAB_WORKER_FACTORY, USER_APP_TOOL_SET_FACTORY);

    private static AppManagementApi appManagementApi;

    private AppManagementApiBuilder() {
    }

    public static synchronized AppManagementApi getAppManagementApi() {
        if (appManagementApi == null) {
            appManagementApi = build(new AppManagementViewMatlab());
        }
        return appManagementApi;
    }

    public static AppManagementApi getAppManagementApi(AppManagementViewSilent silentView) {
        return build(silentView);
    }

    static DesktopApi getDesktopApi() {
        return DESKTOP_API;
    }

    private static AppManagementApi build(AppManagementView view) {
        return new AppManagementApiImpl(new PackagingApiImpl(MATLAB_WORKER_FACTORY), DESKTOP_API, view,
                USER_APP_TOOL_SET_FACTORY, USER_APP_TOOL_SET_FACTORY.getToolSet(),
                ThreadUtils.newSingleDaemonThreadExecutor("App management"));
    }
}

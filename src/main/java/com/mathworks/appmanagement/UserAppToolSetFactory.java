/*
 * Maintains the toolstrip tool set behind the user's Apps gallery, adding and removing one tool
 * and one action per app. Every change goes through onEdt, which runs it on the Swing event thread
 * and blocks the caller until it finishes. Tools and actions share the app's GUID as their key, so
 * add and remove must use the same GUID for both.
 */
package com.mathworks.appmanagement;

import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Keeps the user's Apps gallery: one tool per installed app, named by the app's GUID, whose action
 * runs the app. The gallery is changed on the Swing event thread.
 */
class UserAppToolSetFactory {
    static final String TOOL_SET_NAME = "user_apps";

    /**
     * Where the user's Apps gallery sits in the toolstrip: the apps section of the apps tab.
     */
    private static final TSToolPath APP_GALLERY_PATH = new TSToolPath("apps", "apps");

    private final TSToolSet toolSet = new TSToolSet(new TSToolSetContents(TOOL_SET_NAME));

    static TSToolPath getAppGalleryPathConfiguration() {
        return APP_GALLERY_PATH;
    }

    TSToolSet getToolSet() {
        return toolSet;
    }

    /**
     * All apps are added inside one event-thread task, so other event-thread work never sees the
     * gallery half filled.
     */
    void addApps(final AppManagementApi api, final InstalledAppMetadata[] apps) throws InvocationTargetException, InterruptedException {
        onEdt(new Runnable() {
            @Override
            public void run() {
                for (InstalledAppMetadata app : apps) {
                    add(api, app);
                }
            }
        });
    }

    void addApp(final AppManagementApi api, final AppMetadata app) throws InvocationTargetException, InterruptedException {
        onEdt(new Runnable() {
            @Override
            public void run() {
                add(api, app);
            }
        });
    }

    void removeApp(final AppMetadata app) throws InvocationTargetException, InterruptedException {
        onEdt(new Runnable() {
            @Override
            public void run() {
                remove(app.getGuid());
            }
        });
    }

    void clearMyAppsGallery() throws InvocationTargetException, InterruptedException {
        onEdt(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy of the tool list, so the removals inside the loop never
                // touch the collection being walked.
                for (TSToolSetContents.Tool tool : new ArrayList<TSToolSetContents.Tool>(toolSet.getContents().getTools())) {
                    remove(tool.getName());
                }
            }
        });
    }

    private void add(final AppManagementApi api, final AppMetadata app) {
        final String guid = app.getGuid();
        toolSet.getContents().addTool(new TSToolSetContents.ToolParameters(guid)
                .setLabel(app.getName()).setDescription(app.getSummary()).setIcon(app.getIcon()));
        // The action runs the app through the API by its GUID; any failure is logged and not
        // thrown out of the Swing event handler.
        toolSet.addAction(guid, new AbstractAction(app.getName(), app.getIcon()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    api.run(guid);
                } catch (Exception ex) {
                    Log.logException(ex);
                }
            }
        });
    }

    private void remove(String guid) {
        toolSet.removeAction(guid);
        toolSet.getContents().removeTool(guid);
    }

    /**
     * Runs the task directly when already on the event thread, since invokeAndWait throws an Error
     * there. Otherwise it waits for the task to finish, and an exception thrown by the task comes
     * back as InvocationTargetException.
     */
    private static void onEdt(Runnable task) throws InvocationTargetException, InterruptedException {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeAndWait(task);
        }
    }
}

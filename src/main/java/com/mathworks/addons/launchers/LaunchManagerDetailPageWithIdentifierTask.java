/*
 * Opens the add-ons manager on the detail page for one identifier, choosing a route from the view
 * client preference. With "cef" it asks MATLAB asynchronously to launch the manager for that
 * identifier. Otherwise it uses the launcher fallback when getHtmlComponentFactoryReturnsChromium
 * is false, or a ManagerDetailPageLauncher that reuses an open manager window or creates a new
 * one.
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.util.settings.ViewClientPref;

public class LaunchManagerDetailPageWithIdentifierTask implements Runnable {

    protected final String identifier;

    public LaunchManagerDetailPageWithIdentifierTask(final String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void run() {
        if (ViewClientPref.get().equals("cef")) {
            // The identifier is placed between single quotes of a MATLAB char literal, so any
            // quotes inside it are escaped first.
            AddonsLauncherUtil.executeMatlabCommandAsync("matlab.internal.addons.AddonsClientManager.getInstance().launchAddonsManagerFor('" + toMatlabCharLiteralContent(identifier) + "')");
        } else {
            if (!AddonsLauncherUtil.getHtmlComponentFactoryReturnsChromium()) {
                // No Chromium-based HTML component available
                AddonsLauncher.launchAddonsManagerFallback();

            } else {

                final ManagerDetailPageLauncher launcher = new ManagerDetailPageLauncher(identifier);
                if (launcher.isClientOpen()) {
                    launcher.showDetailPage(AddonsLauncher.sAddonsManagerClient.getCommunicator());
                } else {
                    launcher.launch();
                }
            }
        }
    }

    private static String toMatlabCharLiteralContent(final String value) {
        // MATLAB escapes a quote inside a char literal by doubling it, so a'b becomes a''b; a null
        // identifier is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}

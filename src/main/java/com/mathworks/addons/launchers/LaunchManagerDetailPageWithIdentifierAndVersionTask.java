/*
 * Runnable that opens the Add-Ons manager at one add-on's detail page for a given version. It
 * tries three routes in order: a MATLAB command for the CEF client when the view preference is
 * cef, then the Chromium-based ManagerDetailPageLauncher (which reuses an open manager client
 * through its communicator or else launches a new one), and finally the HTML fallback manager
 * opened through AddonsLauncher.
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.util.settings.ViewClientPref;

/**
 * Task to launch the Add-Ons manager detail page
 * Requires variables identifier and version
 */
public class LaunchManagerDetailPageWithIdentifierAndVersionTask implements Runnable {

    protected final String identifier;
    protected final String version;

    public LaunchManagerDetailPageWithIdentifierAndVersionTask(final String identifier,
                                                               final String version) {

        this.identifier = identifier;
        this.version = version;
    }

    public void run() {
        if (ViewClientPref.get().equals("cef")) {
            // The identifier and the version become two single-quoted MATLAB arguments with their
            // quotes doubled; for identifier abc and version 1.0 the command ends
            // launchAddonsManagerFor('abc', '1.0').
            AddonsLauncherUtil.executeMatlabCommandAsync("matlab.internal.addons.AddonsClientManager.getInstance().launchAddonsManagerFor('"
                    + escapeQuotes(identifier) + "', '" + escapeQuotes(version) + "')");
        } else if (AddonsLauncherUtil.getHtmlComponentFactoryReturnsChromium()) {
            ManagerDetailPageLauncher managerDetailPageLauncher = new ManagerDetailPageLauncher(identifier, version);
            if (managerDetailPageLauncher.isClientOpen()) {
                managerDetailPageLauncher.showDetailPage(AddonsLauncher.sAddonsManagerClient.getCommunicator());
            } else {
                managerDetailPageLauncher.launch();
            }
        } else {
            AddonsLauncher.launchAddonsManagerFallback();
        }
    }

    /**
     * Doubles single quotes so that each value stays one MATLAB char literal; null becomes the
     * text null.
     */
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}

/*
 * Static helpers for starting the Add-Ons browser or manager in one of several ways: probing
 * whether a Chromium HTML component can be built, opening a URL in the system browser, sending
 * MATLAB commands that open CEF-based windows, or handing off to the desktop-client launchers. The
 * CEF paths build a command string and pass it to the MvmContext, while the JxBrowser paths create
 * a launcher object and call launch().
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.addons.action.OpenSystemBrowserAction;
import com.mathworks.mlwidgets.html.HtmlComponentCreationException;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Class containing various utility functions used in order to launch Get Add-Ons in a CEF or Jx browser,
 * manage Add-Ons in CEF or JxBrowser or open a website in System Browser
 */
public final class AddonsLauncherUtil {

    /**
     * Builds a Chromium component without fallback only as a probe and disposes it at once; a
     * creation failure means Chromium is unavailable. Each call pays the cost of creating a
     * component.
     */
    public static boolean getHtmlComponentFactoryReturnsChromium() {
        try {
            HtmlComponentFactory.buildHtmlComponentWithoutFallback(new HtmlComponentFactory.HtmlComponentType[]{HtmlComponentFactory.HtmlComponentType.CHROMIUM}).dispose();
        } catch (HtmlComponentCreationException e) {
            return false;
        }

        return true;
    }

    public static void openInSystemBrowser(String url) {
        URI uri;
        try {
            // A malformed URL is logged and nothing is opened.
            uri = new URI(url);
            OpenSystemBrowserAction.openUriInSystemBrowser(uri);
        } catch (final URISyntaxException e) {
            Log.logException(e);
        }
    }

    /**
     * Any exception from getting the context or evaluating the command is logged and swallowed, so
     * callers get no sign of failure.
     */
    public static void executeMatlabCommandAsync(String command) {
        try {
            MvmContext context = MvmContext.get();
            context.eval(command);
        } catch (Exception e) {
            Log.logException(e);
        }
    }

    /**
     * The client type goes into the command through its string form, without quote escaping.
     */
    public static void launchAddOnExplorerInCefForClientType(AddonsClientType addonsClientType) {
        executeMatlabCommandAsync("matlab.internal.addons.AddonsClientManager.getInstance().launchAddonsBrowser('"
                + addonsClientType + "')");
    }

    public static void launchAddOnExplorerInJxBrowser(AddonsClientType addonsClientType) {
        GetAddonsLauncher addOnsLauncher = new GetAddonsLauncher(addonsClientType);
        addOnsLauncher.launch();
    }

    public static void launchAddOnManagerInCef() {
        executeMatlabCommandAsync("matlab.internal.addons.AddonsClientManager.getInstance().launchAddonsManager()");
    }

    public static void launchAddOnManagerInJxBrowser() {
        ManageAddonsLauncher manageAddonsLauncher = new ManageAddonsLauncher();
        manageAddonsLauncher.launch();
    }
}

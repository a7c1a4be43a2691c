/*
 * Defines the four add-ons views: the general gallery, hardware support packages, apps, and the
 * manager. Each constant answers the same questions: which URL to load, which title and client
 * name to show, which installed-add-ons observer and view component to build, how to launch, and
 * which URL generator to use. The gallery constants share most answers and differ mainly in URL
 * suffix and fallback page. ADDONS_MANAGER differs in every part.
 */
package com.mathworks.addons;

import com.mathworks.addons.launchers.AddonsLauncherUtil;
import com.mathworks.addons.url.AddonsUrlGenerator;
import com.mathworks.addons.url.BrowserUrlGenerator;
import com.mathworks.addons.url.ManagerUrlGenerator;
import com.mathworks.addons.util.settings.EnabledSetting;
import com.mathworks.addons.util.settings.GalleryUrlPref;
import com.mathworks.addons.util.settings.ViewClientPref;
import com.mathworks.addons.viewcomponents.AddonsViewComponent;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.Log;

import java.util.ResourceBundle;

/**
 * Callers pick behavior by choosing a constant, not by branching on a type. Each abstract method
 * below is implemented once per constant.
 */
public enum AddonsClientType {
    GET_ADDONS {
        public String getUrl() {
            // The browser view uses the gallery base URL from the preference unchanged. The
            // hardware and apps constants append a path to the same base.
            return GalleryUrlPref.get();
        }

        public String getTitle() {
            return BUNDLE.getString(ADDONS_BROWSER_TITLE_KEY);
        }

        public String getName() {
            return ViewClientName.ADDONS_BROWSER.toString();
        }

        // All three gallery constants return the gallery observer, while ADDONS_MANAGER returns
        // the manager observer.
        public InstalledAddonsObserver getInstalledAddonsObserver(final AddonsCommunicator communicator) {
            return new InstalledAddonsObserverForGallery(communicator);
        }

        public AddonsViewComponent createViewComponent(final AddonsCommunicator communicator) {
            return new AddonsViewComponent(GET_ADDONS, communicator);
        }

        // The host is chosen in order. A view-client preference of exactly "cef" wins first.
        // Otherwise the HTML component factory check decides. Only when both fail is the file
        // exchange page opened in the system browser.
        public void launch() {
            if (ViewClientPref.get().equals("cef")) {
                AddonsLauncherUtil.launchAddOnExplorerInCefForClientType(GET_ADDONS);
            } else if (AddonsLauncherUtil.getHtmlComponentFactoryReturnsChromium()) {
                AddonsLauncherUtil.launchAddOnExplorerInJxBrowser(GET_ADDONS);
            } else {
                AddonsLauncherUtil.openInSystemBrowser(FILE_EXCHANGE_URL);
            }
        }

        public AddonsUrlGenerator getUrlBuilder(final String urlToAppend) {
            return new BrowserUrlGenerator(urlToAppend);
        }
    },
    GET_HARDWARE_SUPPORT_PACKAGE {
        public String getUrl() {
            // Example: with the preference set to base B, the result is B followed by
            // "/hardware-support".
            return GalleryUrlPref.get() + URL_OFFSET_HARDWARE_SUPPORT;
        }

        public String getTitle() {
            return BUNDLE.getString(ADDONS_BROWSER_TITLE_KEY);
        }

        public String getName() {
            return ViewClientName.ADDONS_BROWSER.toString();
        }

        public InstalledAddonsObserver getInstalledAddonsObserver(final AddonsCommunicator communicator) {
            return new InstalledAddonsObserverForGallery(communicator);
        }

        public AddonsViewComponent createViewComponent(final AddonsCommunicator communicator) {
            return new AddonsViewComponent(GET_HARDWARE_SUPPORT_PACKAGE, communicator);
        }

        public void launch() {
            if (ViewClientPref.get().equals("cef")) {
                AddonsLauncherUtil.launchAddOnExplorerInCefForClientType(GET_HARDWARE_SUPPORT_PACKAGE);
            } else if (AddonsLauncherUtil.getHtmlComponentFactoryReturnsChromium()) {
                AddonsLauncherUtil.launchAddOnExplorerInJxBrowser(GET_HARDWARE_SUPPORT_PACKAGE);
            } else {
                AddonsLauncherUtil.openInSystemBrowser(FILE_EXCHANGE_URL);
            }
        }

        public AddonsUrlGenerator getUrlBuilder(final String urlToAppend) {
            return new BrowserUrlGenerator(urlToAppend);
        }
    },
    GET_APPS {
        public String getUrl() {
            return GalleryUrlPref.get() + URL_OFFSET_APPS;
        }

        public String getTitle() {
            return BUNDLE.getString(ADDONS_BROWSER_TITLE_KEY);
        }

        public String getName() {
            return ViewClientName.ADDONS_BROWSER.toString();
        }

        public InstalledAddonsObserver getInstalledAddonsObserver(final AddonsCommunicator communicator) {
            return new InstalledAddonsObserverForGallery(communicator);
        }

        public AddonsViewComponent createViewComponent(final AddonsCommunicator communicator) {
            return new AddonsViewComponent(GET_APPS, communicator);
        }

        public void launch() {
            if (ViewClientPref.get().equals("cef")) {
                AddonsLauncherUtil.launchAddOnExplorerInCefForClientType(GET_APPS);
            } else if (AddonsLauncherUtil.getHtmlComponentFactoryReturnsChromium()) {
                AddonsLauncherUtil.launchAddOnExplorerInJxBrowser(GET_APPS);
            } else {
                // Unlike the other two gallery constants, the fallback here opens the apps page
                // rather than the file exchange page.
                AddonsLauncherUtil.openInSystemBrowser(APPS_URL);
            }
        }

        public AddonsUrlGenerator getUrlBuilder(final String urlToAppend) {
            return new BrowserUrlGenerator(urlToAppend);
        }
    },
    ADDONS_MANAGER {
        public String getUrl() {
            // This is a relative path returned as is; unlike the gallery constants, it does not
            // use the gallery preference.
            return ADDONS_MANAGER_URL;
        }

        public String getTitle() {
            // The title follows the add-ons enabled setting: true gives the add-ons manager title,
            // and false gives the toolbox manager title.
            try {
                if (EnabledSetting.getAddonsEnabledSettingValue()) {
                    return BUNDLE.getString(ADDONS_MANAGER_TITLE_KEY);
                } else {
                    return BUNDLE.getString(TOOLBOX_MANAGER_TITLE_KEY);
                }
            } catch (SettingNotFoundException | SettingTypeException e) {
                Log.logException(e);
                return BUNDLE.getString(ADDONS_MANAGER_TITLE_KEY);
            }
        }

        public String getName() {
            return ViewClientName.ADDONS_MANAGER.toString();
        }

        public InstalledAddonsObserver getInstalledAddonsObserver(final AddonsCommunicator communicator) {
            return new InstalledAddonsObserverForManager(communicator);
        }

        public AddonsViewComponent createViewComponent(AddonsCommunicator communicator) {
            return new AddonsViewComponent(ADDONS_MANAGER, communicator);
        }

        public void launch() {
            if (ViewClientPref.get().equals("cef")) {
                AddonsLauncherUtil.launchAddOnManagerInCef();
            } else if (AddonsLauncherUtil.getHtmlComponentFactoryReturnsChromium()) {
                AddonsLauncherUtil.launchAddOnManagerInJxBrowser();
            } else {
                // With neither renderer path available, the manager shows the fallback window
                // instead of a page in the system browser.
                AddonsLauncher.launchAddonsManagerFallback();
            }
        }

        public AddonsUrlGenerator getUrlBuilder(final String urlToAppend) {
            // Only the manager builds URLs with ManagerUrlGenerator; the three gallery constants
            // use BrowserUrlGenerator.
            return new ManagerUrlGenerator(urlToAppend);
        }
    };

    /**
     * The bundle is loaded once during enum class initialization. If it is missing, initialization
     * fails, and no constant can be used.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.addons.resources.RES_Addons");

    /**
     * These suffixes carry a leading slash, so a gallery base URL that already ends in a slash
     * would produce a double slash.
     */
    private static final String URL_OFFSET_HARDWARE_SUPPORT = "/hardware-support";
    private static final String URL_OFFSET_APPS = "/apps";

    private static final String ADDONS_MANAGER_URL = "toolbox/matlab/addons/AddonsManager.html";

    /**
     * These are keys into BUNDLE. All three gallery constants share the browser title key.
     */
    private static final String ADDONS_BROWSER_TITLE_KEY = "AddonsBrowser.ClientTitle";
    private static final String ADDONS_MANAGER_TITLE_KEY = "AddonsManager.ClientTitle";
    private static final String TOOLBOX_MANAGER_TITLE_KEY = "ToolboxManager.ClientTitle";

    /**
     * These pages are opened in the system browser only on the final fallback branch of a gallery
     * launch.
     */
    private static final String FILE_EXCHANGE_URL = "http://www.vendor.example/matlabcentral/fileexchange";
    private static final String APPS_URL = "http://www.vendor.example/discovery/matlab-apps.html";

    public abstract String getUrl();

    public abstract String getTitle();

    public abstract String getName();

    public abstract InstalledAddonsObserver getInstalledAddonsObserver(final AddonsCommunicator communicator);

    public abstract AddonsViewComponent createViewComponent(final AddonsCommunicator communicator);

    public abstract void launch();

    /**
     * Each constant receives the string to append and wraps it in the generator kind that matches
     * its view.
     */
    public abstract AddonsUrlGenerator getUrlBuilder(final String urlToAppend);

}

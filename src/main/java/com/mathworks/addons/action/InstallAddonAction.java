/*
 * Installs an add-on described by an event data map, running a login step first when the event
 * asks for one. perform checks the loginRequired flag and gets a token: in jxbrowser mode it comes
 * from the shared browser client, and otherwise the login workflow runs and the empty token is
 * passed on. install then reads the type, identifier and entitlement from the map and runs the
 * type's AddonManager install on a new daemon thread. A malformed URL during install shows an
 * error dialog on the Swing event thread, and any other exception is logged.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.AddonManagerFactory;
import com.mathworks.addons.AddonsLauncher;
import com.mathworks.addons.login.LoginManager;
import com.mathworks.addons.util.MatlabDesktopUtils;
import com.mathworks.addons.util.settings.ViewClientPref;
import com.mathworks.messageservice.MessageService;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.awt.Component;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

final class InstallAddonAction implements Action {
    private final MessageService messageService;
    private final String channelName;
    private final Map<String, Object> eventData;

    InstallAddonAction(MessageService messageService, String channelName, Map<String, Object> eventData) {
        this.messageService = messageService;
        this.channelName = channelName;
        // Copies the event map, so later changes by the caller don't reach this action.
        this.eventData = new HashMap<>(eventData);
    }

    public void perform() {
        String loginToken = LoginManager.EMPTY_LOGIN_TOKEN;
        if (this.isLoginRequired()) {
            if (ViewClientPref.get().equalsIgnoreCase("jxbrowser")) {
                // In jxbrowser mode the login workflow runs only when the browser client is not
                // yet logged in. Returning here abandons the install if the user is still logged
                // out afterwards.
                if (!AddonsLauncher.sAddonsBrowserClient.isLoggedIn() && this.performLoginWorkflowAndReturnLoginStatus()) {
                    return;
                }

                // The token is read after any login, so a login that just happened is reflected.
                loginToken = AddonsLauncher.sAddonsBrowserClient.getUserLoginToken();
            } else if (this.performLoginWorkflowAndReturnLoginStatus()) {
                return;
            }
        }

        this.install(loginToken);
    }

    // Returns true when the user is still not logged in after the login workflow.
    private boolean performLoginWorkflowAndReturnLoginStatus() {
        return !(new LoginManager()).logIn(this.messageService, this.channelName).isLoggedIn();
    }

    private boolean isLoginRequired() {
        // Only a Boolean TRUE counts: a missing key, a null value or the string "true" all mean no
        // login.
        return Boolean.TRUE.equals(this.eventData.get(InstallAddonFields.LOGIN_REQUIRED.toString()));
    }

    private void install(String authToken) {
        final String type = (String)this.eventData.get(InstallAddonFields.ADD_ON_TYPE.toString());
        final AddonManager m = AddonManagerFactory.getImplementorFor(type);
        final String[] identifiers = this.getIdentifiers(type);
        final String entitlementID = this.getEntitlementId(type);
        final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.addons.resources.RES_Addons");

        Runnable installRunnable = new Runnable() {
            public void run() {
                try {
                    m.install(identifiers, authToken, entitlementID);
                } catch (MalformedURLException e) {
                    // The parent frame is fetched on the worker thread, but the dialog is built
                    // and shown on the event dispatch thread.
                    final Frame parent = MatlabDesktopUtils.getAddonsBrowserParentFrame();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ErrorDialog errorDialog = new ErrorDialog(BUNDLE.getString("AddonsBrowser.InstallationErrorDialogTitle"), BUNDLE.getString("AddonsBrowser.InstallationErrorDialogMessage"), (Component) parent);
                            errorDialog.setName("InstallationErrorDialog");
                            errorDialog.show();
                        }
                    });
                } catch (Exception e) {
                    Log.logException(e);
                }

            }
        };
        // Each install gets its own new daemon executor named after the type, so perform returns
        // at once and the thread won't keep the JVM alive.
        ThreadUtils.newSingleDaemonThreadExecutor("Install " + type).submit(installRunnable);
    }

    private String[] getIdentifiers(String type) {
        String identifier;
        // The types product and support_package, matched case-insensitively, are identified by
        // basecode, and every other type by its url. A missing key yields a one-element array
        // holding null.
        if (!type.equalsIgnoreCase("product") && !type.equalsIgnoreCase("support_package")) {
            identifier = (String)this.eventData.get("url");
        } else {
            identifier = (String)this.eventData.get("basecode");
        }

        return new String[]{identifier};
    }

    @Nullable
    private String getEntitlementId(String type) {
        // An entitlement ID is passed only for a product whose trial flag is exactly Boolean
        // FALSE. Trials, a missing trial flag and all other types get null.
        return type.equalsIgnoreCase("product") && Boolean.FALSE.equals(this.eventData.get(InstallAddonFields.TRIAL.toString())) ? (String)this.eventData.get(InstallAddonFields.ENTITLEMENT_ID.toString()) : null;
    }
}

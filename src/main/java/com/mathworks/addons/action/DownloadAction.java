/*
 * Downloads an add-on requested by the view client. perform() reads the event data to decide
 * whether login is needed and, when it is, gets a token through LoginManager. download() then
 * picks the AddonManager for the add-on's type and queues the download on a shared executor, so
 * perform returns before the download finishes.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.AddonManagerFactory;
import com.mathworks.addons.login.AddonsLoginResponse;
import com.mathworks.addons.login.LoginManager;
import com.mathworks.messageservice.MessageService;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Downloads the add-on requested from the view client (Add-On Browser).
 *
 */
final class DownloadAction implements Action {
    /**
     * Static, so every DownloadAction instance submits to this same executor.
     */
    private static final ExecutorService DOWNLOAD_THREAD = ThreadUtils.newSingleDaemonThreadExecutor("Download add-on");
    private final Map<String, Object> eventData;
    private final MessageService messageService;
    private final String channelName;
    private String userLoginToken;

    DownloadAction(final MessageService messageService, final String channelName,
                   final Map<String, Object> eventData) {
        this.messageService = messageService;
        this.channelName = channelName;
        this.eventData = new HashMap<String, Object>(eventData);
    }

    @Override
    public void perform() {
        boolean loginRequired = isLoginRequired();
        LoginManager loginManager;
        // Reset on each perform so a token from an earlier call is not reused when login is not
        // required.
        userLoginToken = "";
        if (loginRequired) {
            loginManager = new LoginManager();
            AddonsLoginResponse loginResponse = loginManager.logIn(messageService, channelName);
            userLoginToken = loginResponse.getToken();
            // If login fails, no download is queued and nothing is reported to the caller.
            if (loginResponse.isLoggedIn()) {
                download();
            }
        } else {
            download();
        }
    }


    private boolean isLoginRequired() {
        // Only a Boolean true counts; a missing key, null or the string "true" all mean no login.
        return Boolean.TRUE.equals(this.eventData.get(DownloadAddonFields.LOGIN_REQUIRED.toString()));
    }

    void download() {

        String addOnType = (String) this.eventData.get(DownloadAddonFields.ADD_ON_TYPE.toString());
        final AddonManager addonManager = AddonManagerFactory.getImplementorFor(addOnType);
        String addonIdentifier;
        // The type is compared to "product" ignoring case; products are identified by the
        // "basecode" entry, and every other type by the url field.
        if (addOnType.equalsIgnoreCase("product")) {
            final String id = (String) this.eventData.get("basecode");
            addonIdentifier = id;
        } else {
            final String id = (String) this.eventData.get(DownloadAddonFields.URL.toString());
            addonIdentifier = id;
        }
        final String[] addonIdentifiers = {addonIdentifier};

        DOWNLOAD_THREAD.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are logged inside the task, so perform never sees a download error.
                    addonManager.download(addonIdentifiers, userLoginToken);
                } catch (Exception e) {
                    Log.logException(e);
                }
            }
        });
    }
}

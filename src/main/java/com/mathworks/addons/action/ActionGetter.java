/*
 * Maps each action name to a factory for its Action. Each constant's getAction builds a new Action
 * from the message service, the reply channel and the request's parameter map, and nothing runs
 * until the caller invokes perform() on the result. A constant passes on only what its action
 * uses: actions that reply to the view client take the service and channel, actions that work on a
 * given add-on, file or page take the parameter map, and a few take nothing.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonsClientType;
import com.mathworks.messageservice.MessageService;

import java.util.Map;

/**
 * Encapsulates the actions triggered by the user on the add-on view interfaces. This is used to identify and
 * perform all actions associated with the view.
 */
public enum ActionGetter {

    /**
     * Replies on the given channel with the installed add-ons in the gallery's payload form;
     * parameterMap is ignored.
     */
    getInstalledAddOnsForAddOnsGallery() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new GetInstalledAddonsActionForGallery(messageService, channelName);
        }
    },

    getAvailableFeatures() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new GetAvailableFeaturesAction(messageService, channelName);
        }
    },

    /**
     * Same data as the gallery variant, but each add-on is turned into the Add-On Manager's
     * payload form.
     */
    getInstalledAddOnsForAddOnsManager() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new GetInstalledAddonsActionForManager(messageService, channelName);
        }
    },

    logIn() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new LogInAction(messageService, channelName);
        }
    },

    logOut() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new LogOutAction(messageService, channelName);
        }
    },

    /**
     * Unlike most constants, install and download pass all three arguments. DownloadAction copies
     * the map into its own HashMap, so later changes the caller makes to parameterMap do not reach
     * it.
     */
    installAddOn() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new InstallAddonAction(messageService, channelName, parameterMap);
        }
    },

    downloadAddOn() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new DownloadAction(messageService, channelName, parameterMap);
        }
    },

    /**
     * openFolder and uninstallAddOn use only the parameter map; the service and channel are
     * dropped, so these actions cannot reply on the channel.
     */
    openFolder() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new OpenFolderAction(parameterMap);
        }
    },

    uninstallAddOn() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new UninstallAddonAction(parameterMap);
        }
    },

    /**
     * Always opens the browser with the fixed client type GET_ADDONS, whatever the request's
     * parameters.
     */
    openGetAddons() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new OpenAddonsBrowserAction(AddonsClientType.GET_ADDONS);
        }
    },

    openAddOnManager() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new OpenAddonManagerAction(parameterMap);
        }
    },

    /**
     * Never returns an action; it throws UnsupportedOperationException from getAction itself, not
     * from perform(). The message embeds the constant, whose toString is its name, giving "The
     * openExamplesGallery action is not yet supported."
     */
    openExamplesGallery() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            throw new UnsupportedOperationException("The " + openExamplesGallery + " action is not yet supported.");
        }
    },

    openSystemBrowser() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new OpenSystemBrowserAction(parameterMap);
        }
    },

    openGalleryDetailPage() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new LaunchAddonsBrowserForAddonAction(parameterMap);
        }
    },

    openFile() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new OpenFileAction(parameterMap);
        }
    },

    openDocumentationPage() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new LaunchDocumentationAction(parameterMap);
        }
    },

    /**
     * Uses none of its arguments.
     */
    launchImportTool() {
        @Override
        public Action getAction(MessageService messageService, String channelName, Map<String, Object> parameterMap) {
            return new LaunchImportToolActionFromAddOnManager();
        }
    };

    /**
     * Each call returns a new, not yet performed Action; every constant supplies its own body.
     */
    public abstract Action getAction(MessageService messageService, String channelName,
                                     Map<String, Object> parameterMap);
}

package com.mathworks.addons.action;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.AddonManagerFactory;
import com.mathworks.addons.InstalledAddon;
import com.mathworks.addons.InstalledAddonIdentifier;
import com.mathworks.addons.MatlabToAddonsViewClientMessage;
import com.mathworks.addons.MatlabToAddonsViewClientMessageType;
import com.mathworks.messageservice.MessageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Obtains the list of installed add-ons in MATLAB from all add-on managers.
 */
public abstract class GetInstalledAddonsAction implements Action {
    private MessageService messageService;
    private String channelName;

    /**
     * Package-private, so only the subclasses in this package can create it.
     */
    GetInstalledAddonsAction(final MessageService messageService, final String channelName) {
        this.messageService = messageService;
        this.channelName = channelName;
    }

    @Override
    public void perform() {
        InstalledAddon[] installedAddons = new InstalledAddon[0];

        final Collection<AddonManager> addonManagers = AddonManagerFactory.getImplementors();
        Collection<InstalledAddon> installedAddonsCollection = getInstalledAddons(addonManagers);

        // Both branches publish, so the client always gets a reply; no add-ons gives a zero-length
        // array.
        if (installedAddonsCollection.isEmpty()) {
            publishInstalledAddons(installedAddons);
        } else {
            // Sized to the collection, so the array holds exactly the collected add-ons.
            installedAddons = installedAddonsCollection.toArray(new InstalledAddon[installedAddonsCollection.size()]);
            publishInstalledAddons(installedAddons);
        }
    }

    /**
     * Publishes add-on metadata to the MATLAB client with the fields desired by each client.
     *
     * @param installedAddons from 'AddonManager.getInstalled()' of all the installers in @AddonImplementors.
     */
    abstract void publishInstalledAddons(InstalledAddon[] installedAddons);

    /**
     *  Publishes message to a unique channel so that only desired clients can access it.
     * <p>
     *  @{MatlabToAddonsViewClient<MatlabToAddonsViewClientMessageType.INSTALLED_ADD_ONS>}
     * can subscribe to this message. More documentation on message data type and it's contents
     *  can be found at @{MatlabToAddonsViewClientMessageType#INSTALLED_ADD_ONS}
     * </p>
     * @param messageData to be published.
     */
    <T> void publish(T messageData) {
        // Always sent as INSTALLED_ADD_ONS, whichever subclass publishes.
        MatlabToAddonsViewClientMessage<T> messageObject =
            new MatlabToAddonsViewClientMessage<T>(MatlabToAddonsViewClientMessageType.INSTALLED_ADD_ONS, messageData);
        messageService.publish(this.channelName, messageObject);
    }

    /**
     * Retrieves the installed add-ons in the current MATLAB session from all the installers included in @AddonImplementors.
     *
     * @return installedAddonsCollection containing the installed add-ons in the current MATLAB session.
     */
    public static Collection<InstalledAddon> getInstalledAddons(Collection<AddonManager> addonManagers) {

        final Collection<InstalledAddon> installedAddonsCollection = new ArrayList<InstalledAddon>();

        for (AddonManager addonManager: addonManagers) {
            // Each manager must return a non-null array, or Arrays.asList throws
            // NullPointerException.
            Collection<InstalledAddon> installedAddons = Arrays.asList(addonManager.getInstalled());
            installedAddonsCollection.addAll(installedAddons);
        }

        return installedAddonsCollection;
    }

    /**
     * Retrieves the installed unique identifiers of installed add-ons in the current MATLAB session
     * @return installedAddonsIds containing the unique identifiers of installed add-ons in the current MATLAB session.
     */
    public static Set<InstalledAddonIdentifier> getIdentifiersForInstalledAddons() {
        final Collection<AddonManager> addonManagers = AddonManagerFactory.getImplementors();
        Set<InstalledAddonIdentifier> installedAddonsIds
                = new HashSet<InstalledAddonIdentifier>();
        for (AddonManager addonManager: addonManagers) {
            Set<InstalledAddonIdentifier> installedAddonIdsPerInstaller
                = addonManager.getInstalledAddonIdentifiers();
            // Identifiers that are equal across managers merge into one entry of the set.
            installedAddonsIds.addAll(installedAddonIdsPerInstaller);
        }
        return installedAddonsIds;
    }
}

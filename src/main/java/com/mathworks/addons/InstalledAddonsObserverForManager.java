/*
 * Observer for the Add-Ons Manager. Each update maps every installed add-on to manager-format
 * metadata and sends the whole list as one INSTALLED_ADD_ONS message over the client's
 * communicator.
 */
package com.mathworks.addons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is specifically responsible for Add-Ons Manager. Notifies him with the appropriate
 * data when data is updated. Note there is a slight arrangement because Manager is expecting
 * specific serialization format.
 */
final class InstalledAddonsObserverForManager implements InstalledAddonsObserver {
    private final AddonsCommunicator addonsCommunicator;

    InstalledAddonsObserverForManager(AddonsCommunicator addonsCommunicator) {
        this.addonsCommunicator = addonsCommunicator;
    }

    @Override
    public void update(Collection<InstalledAddon> installedAddons) {
        notifyAddonsManager(installedAddons);
    }

    private void notifyAddonsManager(Collection<InstalledAddon> installedAddons) {
        publishInstalledAddonsMessageToManager(getManagerInstalledAddOnMetadatas(installedAddons));
    }

    /**
     * This produces one entry per add-on, in the collection's iteration order; an empty collection
     * gives an empty array, which is still sent.
     */
    private ManagerInstalledAddOnMetadata[] getManagerInstalledAddOnMetadatas(Collection<InstalledAddon> installedAddons) {
        List<ManagerInstalledAddOnMetadata> metadatas = new ArrayList<ManagerInstalledAddOnMetadata>();
        for (InstalledAddon installedAddon : installedAddons) {
            metadatas.add(installedAddon.getInstalledAddOnsMetadataToBeSentToManager());
        }
        return convertListToArray(metadatas);
    }

    /**
     * The array is presized to the list size, so toArray fills it in list order.
     */
    private ManagerInstalledAddOnMetadata[] convertListToArray(List<ManagerInstalledAddOnMetadata> metadatas) {
        return metadatas.toArray(new ManagerInstalledAddOnMetadata[metadatas.size()]);
    }

    private void publishInstalledAddonsMessageToManager(ManagerInstalledAddOnMetadata[] managerInstalledAddOnMetadatas) {
        // The message type matches the gallery observer's; only the payload's element type
        // differs.
        MatlabToAddonsViewClientMessage<ManagerInstalledAddOnMetadata[]> message =
                new MatlabToAddonsViewClientMessage<ManagerInstalledAddOnMetadata[]>(
                        MatlabToAddonsViewClientMessageType.INSTALLED_ADD_ONS,
                        managerInstalledAddOnMetadatas
                );
        addonsCommunicator.publish(message);
    }
}

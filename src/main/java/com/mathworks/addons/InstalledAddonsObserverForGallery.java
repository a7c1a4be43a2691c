/*
 * Observer for the Add-Ons Browser. Each update maps every installed add-on to its gallery
 * metadata and sends the whole list as one INSTALLED_ADD_ONS message over the client's
 * communicator.
 */
package com.mathworks.addons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is specifically responsible for Add-Ons Browser's. Notifies him with the appropriate
 * data when data is updated. Note there is a slight arrangement because Gallery is expecting
 * specific serialization format.
 */
final class InstalledAddonsObserverForGallery implements InstalledAddonsObserver {

    private final AddonsCommunicator addonsCommunicator;

    InstalledAddonsObserverForGallery(AddonsCommunicator addonsCommunicator) {
        this.addonsCommunicator = addonsCommunicator;
    }

    @Override
    public void update(Collection<InstalledAddon> installedAddons) {
        notifyAddonsGallery(installedAddons);
    }

    private void notifyAddonsGallery(Collection<InstalledAddon> installedAddons) {
        publishInstalledAddonsMessageToGallery(getGalleryInstalledAddOnMetadatas(installedAddons));
    }

    /**
     * This produces one entry per add-on, in the collection's iteration order; an empty collection
     * yields an empty array, which is still published.
     */
    private GalleryInstalledAddOnMetadata[] getGalleryInstalledAddOnMetadatas(Collection<InstalledAddon> installedAddons) {
        List<GalleryInstalledAddOnMetadata> metadatas = new ArrayList<GalleryInstalledAddOnMetadata>();
        for (InstalledAddon installedAddon : installedAddons) {
            metadatas.add(installedAddon.getInstalledAddOnsMetadataToBeSentToGallery());
        }
        return convertListToArray(metadatas);
    }

    private GalleryInstalledAddOnMetadata[] convertListToArray(List<GalleryInstalledAddOnMetadata> metadatas) {
        // The array is presized so that toArray fills it directly, keeping the list order.
        return metadatas.toArray(new GalleryInstalledAddOnMetadata[metadatas.size()]);
    }

    private void publishInstalledAddonsMessageToGallery(GalleryInstalledAddOnMetadata[] galleryInstalledAddOnMetadatas) {
        // The payload is the whole array, so each message replaces the gallery's entire installed
        // list instead of sending just the changes.
        MatlabToAddonsViewClientMessage<GalleryInstalledAddOnMetadata[]> message =
                new MatlabToAddonsViewClientMessage<GalleryInstalledAddOnMetadata[]>(
                        MatlabToAddonsViewClientMessageType.INSTALLED_ADD_ONS,
                        galleryInstalledAddOnMetadatas
                );
        addonsCommunicator.publish(message);
    }
}

package com.mathworks.addons.action;

import com.mathworks.addons.InstalledAddon;
import com.mathworks.messageservice.MessageService;

import java.util.ArrayList;
import java.util.List;

/**
 * Obtains the list of installed add-ons in MATLAB.
 * This class has a method to process the @InstalledAddon information from {InstalledAddon#getInstalledAddOnsMetadataToBeSentToGallery()}
 * which transform the @InstalledAddon object to required payload for displaying data inside the Add-On Browser window.
 */
public final class GetInstalledAddonsActionForGallery extends GetInstalledAddonsAction {
    GetInstalledAddonsActionForGallery(final MessageService messageService, final String channelName) {
        super(messageService, channelName);
    }

    @Override
    void publishInstalledAddons(InstalledAddon[] installedAddons) {
        // One gallery metadata entry is made per add-on, in input order; an empty input publishes
        // an empty array.
        List<Object> installedAddonsForImpl = new ArrayList<Object>();

        for (InstalledAddon installedAddon : installedAddons) {
            installedAddonsForImpl.add(installedAddon.getInstalledAddOnsMetadataToBeSentToGallery());
        }

        // Create response to send back to MATLAB client.
        publish(installedAddonsForImpl.toArray());
    }
}

/*
 * Wraps another ResourceRetriever and changes one answer. For the main image it returns the first
 * icon read from the bundle, when the bundle has any; every other image request, and the main
 * image of a bundle without icons, goes to the wrapped retriever.
 */
package com.mathworks.installagent;

import com.mathworks.wizard.ImageResourceRetriever;
import com.mathworks.wizard.ResourceRetriever;

import javax.swing.ImageIcon;

/**
 * The installer's resources with the application's own: its first window icon is the main image
 * where the bundle has one.
 */
final class InstallAgentResourceRetrieverImpl implements ResourceRetriever {
    private final ResourceRetriever resourceRetriever;
    private final UserAppInstallationProperties userAppInstallationProperties;

    InstallAgentResourceRetrieverImpl(ResourceRetriever resourceRetriever,
                                      UserAppInstallationProperties userAppInstallationProperties) {
        this.resourceRetriever = resourceRetriever;
        this.userAppInstallationProperties = userAppInstallationProperties;
    }

    public ImageIcon getImage(ImageResourceRetriever image) {
        if (image == ImageResourceRetriever.MAIN_IMAGE && !userAppInstallationProperties.getUserIcons().isEmpty()) {
            // Index 0 is the first icon named in the manifest's "icons" list that could be
            // decoded.
            return new ImageIcon(userAppInstallationProperties.getUserIcons().get(0));
        }
        return resourceRetriever.getImage(image);
    }
}

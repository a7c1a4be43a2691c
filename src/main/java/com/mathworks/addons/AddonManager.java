package com.mathworks.addons;

import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Each implementation services one add-on type, named by getAddonTypeServiced. Failed transfers
 * surface as IOException, while install and uninstall report other failures through their boolean
 * result.
 */
public interface AddonManager {

    /**
     * Installs the Add-Ons identified by {@code identifiers} from the {@code sourceUrl}.
     *
     * @param identifiers the identifiers of the Add-Ons
     * @param sourceUrl   Add-On source URL
     * @return true if the Add-Ons were installed successfully
     */
    boolean install(String[] identifiers, String sourceUrl, @Nullable String checksum) throws IOException;

    /**
     * Downloads the Add-Ons identified by {@code identifiers} from the {@code sourceUrl}.
     *
     * @param identifiers the identifiers of the Add-Ons
     * @param sourceUrl   Add-On source URL
     */
    void download(String[] identifiers, String sourceUrl) throws IOException;

    /**
     * Uninstalls the Add-Ons identified by {@code identifiers}.
     *
     * @param identifiers the identifiers of the Add-Ons
     * @return true if the Add-Ons were uninstalled successfully
     */
    boolean uninstall(String[] identifiers);

    /**
     * @return the Add-Ons installed using this Add-On manager.
     */
    InstalledAddon[] getInstalled();


    /**
     * @return the Add-On type serviced by this Add-On manager.
     */
    String getAddonTypeServiced();

    /**
     * Open the Add-On folder in the OS file system viewer
     *
     */
    void openFolder(String addonFolder) throws Exception;

    /**
     * @return the identifiers of the installed Add-Ons
     */
    Set<InstalledAddonIdentifier> getInstalledAddonIdentifiers();

}

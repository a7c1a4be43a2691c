/*
 * Flattens an installed add-on into plain strings, a millisecond date and two flags for the
 * Add-Ons Manager to read. The constructor is the only place values are set, and the date goes
 * through AddonDateUtils only when one is given.
 */
package com.mathworks.addons;

import com.mathworks.addons.util.AddonDateUtils;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Installed add-on metadata in the JSON serialization format that the Add-Ons Manager reads. Field
 * names and types make up that format.
 */
public final class ManagerInstalledAddOnMetadata {
    private String addOnType;
    private String identifier;
    private String name;
    private String version;
    /**
     * Milliseconds; stays 0 when no installed date is given.
     */
    private long installedDate;
    private String installedFolder;
    private boolean canUninstall;
    private boolean canOpenFolder;

    public ManagerInstalledAddOnMetadata(@NotNull String addOnType, @NotNull String identifier, @NotNull String name,
                                         @NotNull String version, Date installedDate, String installedFolder,
                                         boolean canUninstall, boolean canOpenFolder) {
        this.addOnType = addOnType;
        this.identifier = identifier;
        this.name = name;
        this.version = version;
        this.installedFolder = installedFolder;
        this.canUninstall = canUninstall;
        this.canOpenFolder = canOpenFolder;
        // A null date skips the conversion and leaves the long field at 0, so a missing date and a
        // date of 0 milliseconds look alike to readers.
        if (installedDate != null) {
            this.installedDate = AddonDateUtils.convertDateToMilliseconds(installedDate);
        }
    }

    public String getAddOnType() {
        return addOnType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public boolean getCanUninstall() {
        return canUninstall;
    }

    public boolean getCanOpenFolder() {
        return canOpenFolder;
    }
}

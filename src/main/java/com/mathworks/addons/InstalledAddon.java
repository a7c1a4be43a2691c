/*
 * Holds one installed add-on's fixed details and turns them into the two metadata forms sent to
 * the gallery and to the manager view. The gallery form carries only type, identifier, version and
 * date, while the manager form adds the name, the folder and the two permission flags.
 */
package com.mathworks.addons;

import java.nio.file.Path;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * One installed add-on as an AddonManager reports it. The view clients each get it in their own
 * format; add-ons sort by name, ignoring case, then by identifier.
 */
public final class InstalledAddon implements Comparable<InstalledAddon> {
    private final String addOnType;
    private final String identifier;
    private final String name;
    private final String version;
    private final Date installedDate;
    private final Path installedFolder;
    private final boolean canUninstall;
    private final boolean canOpenFolder;

    public InstalledAddon(@NotNull String addOnType, @NotNull String identifier, @NotNull String name,
                          @NotNull String version, Date installedDate, Path installedFolder,
                          boolean canUninstall, boolean canOpenFolder) {
        this.addOnType = addOnType;
        this.identifier = identifier;
        this.name = name;
        this.version = version;
        this.installedDate = installedDate;
        this.installedFolder = installedFolder;
        this.canUninstall = canUninstall;
        this.canOpenFolder = canOpenFolder;
    }

    public GalleryInstalledAddOnMetadata getInstalledAddOnsMetadataToBeSentToGallery() {
        return new GalleryInstalledAddOnMetadata(addOnType, identifier, version, installedDate, 0, false);
    }

    public ManagerInstalledAddOnMetadata getInstalledAddOnsMetadataToBeSentToManager() {
        // A null folder is passed on as null instead of being turned into a path string.
        return new ManagerInstalledAddOnMetadata(addOnType, identifier, name, version, installedDate,
                installedFolder == null ? null : installedFolder.toString(), canUninstall, canOpenFolder);
    }

    @Override
    public int compareTo(@NotNull InstalledAddon other) {
        // Case is ignored only for the name; identifiers break ties case-sensitively, so "Tools"
        // with id "b" and "tools" with id "a" sort with the "a" one first.
        final int byName = name.compareToIgnoreCase(other.name);
        return byName != 0 ? byName : identifier.compareTo(other.identifier);
    }
}

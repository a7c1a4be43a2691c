/*
 * Immutable record of an installed add-on: its location, identifier, version and install date,
 * with every getter declared non-null.
 */
package com.mathworks.addons;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class InstalledAddonIdentifier {
    private Path installedLocation;
    private String identifier;
    private String version;
    private Long installedDate;

    public InstalledAddonIdentifier(@NotNull Path installedLocation, @NotNull String identifier,
                                    @NotNull String version, @NotNull Long installedDate) {
        this.installedLocation = installedLocation;
        this.identifier = identifier;
        this.version = version;
        this.installedDate = installedDate;
    }

    @NotNull
    public Path getInstalledLocation() {
        return installedLocation;
    }

    @NotNull
    public String getIdentifier() {
        return identifier;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    @NotNull
    public Long getInstalledDate() {
        return installedDate;
    }
}

/*
 * Value object holding one installed add-on in the field layout the gallery's JSON expects, with
 * the install date stored as milliseconds.
 */
package com.mathworks.addons;

import com.mathworks.addons.util.AddonDateUtils;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Installed add-on metadata in the JSON serialization format that the gallery is expecting.
 */
public final class GalleryInstalledAddOnMetadata {
    private String addOnType;
    private String identifier;
    private String version;
    /**
     * Stays 0 when no install date is given.
     */
    private long installedDate;
    private int trialDaysRemaining;
    private boolean trial;

    public GalleryInstalledAddOnMetadata(@NotNull String addOnType,
                                         @NotNull String identifier,
                                         @NotNull String version,
                                         Date installedDate,
                                         int trialDaysRemaining,
                                         @NotNull boolean trial) {
        this.addOnType = addOnType;
        this.identifier = identifier;
        this.version = version;
        this.trialDaysRemaining = trialDaysRemaining;
        this.trial = trial;
        // A null date is accepted here and leaves installedDate at its default of 0.
        if (installedDate != null) {
            this.installedDate = AddonDateUtils.convertDateToMilliseconds(installedDate);
        }
    }
}

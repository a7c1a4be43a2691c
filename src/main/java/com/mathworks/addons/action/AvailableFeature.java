package com.mathworks.addons.action;

import com.mathworks.addons.util.AddonDateUtils;

import java.util.Date;

/**
 * Values are fixed at construction; there are no setters.
 */
final class AvailableFeature {
    private String identifier;
    private long expirationDate;
    private String entitlementId;
    
    /**
     * Initializes AvailableFeature object with identifier, expiration date
     * and entitlementId of the corresponding feature.
     * @param identifier of the feature.
     * @param expirationDate of the feature.
     * @param entitlementId of the feature.
     */
    public AvailableFeature(String identifier,
                            Date expirationDate,
                            String entitlementId) {
        this.identifier = identifier;
        // The expiration date is kept as a long in milliseconds, as returned by
        // AddonDateUtils.convertDateToMilliseconds.
        this.expirationDate = AddonDateUtils.convertDateToMilliseconds(expirationDate);
        this.entitlementId = entitlementId;
    }
    
    /**
     * Gets entitlementId of corresponding feature.
     * @return entitlementId of the feature.
     */
    public String getEntitlementId() {
        return entitlementId;
    }
    
    /**
     * Get identifier of corresponding feature.
     * @return identifier of the feature.
     */
    public String getIdentifier() {
        return identifier;
    }
    
    /**
     * Get expirationDate of corresponding feature.
     * @return expirationDate of the feature.
     */
    public long getExpirationDate() {
        return expirationDate;
    }
}

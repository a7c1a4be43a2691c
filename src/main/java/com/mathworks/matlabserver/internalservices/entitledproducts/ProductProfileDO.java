package com.mathworks.matlabserver.internalservices.entitledproducts;

import java.io.Serializable;

/**
 * A profile for an individual product.
 */
public class ProductProfileDO implements Serializable {
    /**
     * equals and hashCode are not overridden, so two profiles compare by identity even when their
     * fields match.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The expiration date is kept as text and never parsed here. Its format is whatever the setter
     * receives, and every field stays null until set.
     */
    private String expirationDate;
    private String flexname;
    private String licenseOption;
    private String licenseUse;

    /**
     * Get a String representation of this product's license expiration date.
     */
    public String getExpirationDate(){
        return expirationDate;
    }

    /**
     * Set the expiration date for this profile
     */
    public void setExpirationDate(final String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Get the flexname.
     */
    public String getFlexname() {
        return flexname;
    }

    /**
     * Set the flexname.
     */
    public void setFlexname(final String flexname) {
        this.flexname = flexname;
    }

    /**
     * Get the license option String.
     */
    public String getLicenseOption() {
        return licenseOption;
    }

    /**
     * Set the license option String.
     */
    public void setLicenseOption(final String licenseOption) {
        this.licenseOption = licenseOption;
    }

    /**
     * Get the license use String.
     */
    public String getLicenseUse() {
        return licenseUse;
    }

    /**
     * Set the license use String.
     */
    public void setLicenseUse(final String licenseUse) {
        this.licenseUse = licenseUse;
    }
}

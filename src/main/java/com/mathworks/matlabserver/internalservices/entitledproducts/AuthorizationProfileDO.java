/*
 * A plain serializable bean for an authorization profile, holding a list of authorized components,
 * a terms-of-use status string and a license session ID. Each field is set independently and any
 * of them may be null. Equality, hashing and toString cover all three fields, so two profiles
 * match only when each field is equal or null in both.
 */
package com.mathworks.matlabserver.internalservices.entitledproducts;

import java.io.Serializable;
import java.util.List;

/**
 * An authorization profile: the authorized components, the terms of use status and the license session id
 */
public class AuthorizationProfileDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The components for which we are authorized
     */
    private List<AuthorizationComponentDO> components;
    private String termsOfUseStatus;
    private String licenseSessionId;

    /**
     * Returns the stored list reference, so editing the returned list changes this profile.
     */
    public List<AuthorizationComponentDO> getComponents() {
        return components;
    }

    /**
     * Keeps the caller's list by reference, with no copy and no null check.
     */
    public void setComponents(List<AuthorizationComponentDO> components) {
        this.components = components;
    }

    public String getTermsOfUseStatus() {
        return termsOfUseStatus;
    }

    public void setTermsOfUseStatus(String termsOfUseStatus) {
        this.termsOfUseStatus = termsOfUseStatus;
    }

    public String getLicenseSessionId() {
        return licenseSessionId;
    }

    public void setLicenseSessionId(String licenseSessionId) {
        this.licenseSessionId = licenseSessionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthorizationProfileDO)) return false;

        final AuthorizationProfileDO that = (AuthorizationProfileDO) o;

        // List.equals is order-sensitive, so the same components in a different order make two
        // profiles unequal.
        if (components != null ? !components.equals(that.components) : that.components != null) return false;
        if (licenseSessionId != null ? !licenseSessionId.equals(that.licenseSessionId) : that.licenseSessionId != null) return false;
        if (termsOfUseStatus != null ? !termsOfUseStatus.equals(that.termsOfUseStatus) : that.termsOfUseStatus != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31, and a null field counts as 0. For example,
        // with null components and a null status, and a session ID whose hash is h, the result is
        // 31*(31*0+0)+h, which is h.
        int result = components != null ? components.hashCode() : 0;
        result = 31 * result + (termsOfUseStatus != null ? termsOfUseStatus.hashCode() : 0);
        result = 31 * result + (licenseSessionId != null ? licenseSessionId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AuthorizationProfileDO{" +
                "components=" + components +
                ", termsOfUseStatus='" + termsOfUseStatus + '\'' +
                ", licenseSessionId='" + licenseSessionId + '\'' +
                '}';
    }
}

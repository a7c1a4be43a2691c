/*
 * Holds four optional string values and turns them into a map from environment variable names to
 * those values. Values are set through plain setters or through the chainable with methods, which
 * return the same object. A null field means its variable is left out of the map. The object is
 * mutable and has no synchronization.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.util.HashMap;
import java.util.Map;

public class MhlmEnvironment {
    /**
     * Keys for the map built by getAsEnvironmentMap, one per field.
     */
    private static final String MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE    = "MLM_WEB_LICENSE";
    private static final String MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE = "MLM_WEB_USER_CRED";
    private static final String MLM_WEB_ID_ENVIRONMENT_VARIABLE    = "MLM_WEB_ID";
    private static final String LICENSE_NUMBER_ENVIRONMENT_VARIABLE    = "MDCE_LICENSE_NUMBER";

    /**
     * All fields start null, so a new instance yields an empty map.
     */
    private String fMLMWebLicense = null;
    private String fMLMWebUserCred = null;
    private String fMLMWebId = null;
    private String fLicenseNumber = null;

    /**
     * Builds a new HashMap on every call, adding an entry only for fields that are not null; an
     * empty string is still added. Example: after only withLicenseNumber("7"), the map has one
     * entry, MDCE_LICENSE_NUMBER to "7".
     */
    public Map<String, String> getAsEnvironmentMap() {
        Map<String, String> envMap = new HashMap<String, String>();
        if (getMLMWebLicense() != null) {
            envMap.put(MLM_WEB_LICENSE_ENVIRONMENT_VARIABLE, getMLMWebLicense());
        }
        if (getMLMWebUserCred() != null) {
            envMap.put(MLM_WEB_USER_CRED_ENVIRONMENT_VARIABLE, getMLMWebUserCred());
        }
        if (getMLMWebId() != null) {
            envMap.put(MLM_WEB_ID_ENVIRONMENT_VARIABLE, getMLMWebId());
        }
        if (getLicenseNumber() != null) {
            envMap.put(LICENSE_NUMBER_ENVIRONMENT_VARIABLE, getLicenseNumber());
        }
        return envMap;
    }

    public String getMLMWebLicense() {
        return fMLMWebLicense;
    }

    public String getMLMWebUserCred() {
        return fMLMWebUserCred;
    }

    public String getMLMWebId() {
        return fMLMWebId;
    }

    public String getLicenseNumber() {
        return fLicenseNumber;
    }

    public void setMLMWebLicense(final String theMLMWebLicense) {
        fMLMWebLicense = theMLMWebLicense;
    }

    public void setMLMWebUserCred(final String theMLMWebUserCred) {
        fMLMWebUserCred = theMLMWebUserCred;
    }

    public void setMLMWebId(final String theMLMWebId) {
        fMLMWebId = theMLMWebId;
    }

    public void setLicenseNumber(final String theLicenseNumber) {
        fLicenseNumber = theLicenseNumber;
    }

    /**
     * Returns this so calls can be chained, as in new
     * MhlmEnvironment().withMLMWebId(x).withLicenseNumber(y).
     */
    public MhlmEnvironment withMLMWebLicense(final String theMLMWebLicense) {
        setMLMWebLicense(theMLMWebLicense);
        return this;
    }

    public MhlmEnvironment withMLMWebUserCred(final String theMLMWebUserCred) {
        setMLMWebUserCred(theMLMWebUserCred);
        return this;
    }

    public MhlmEnvironment withMLMWebId(final String theMLMWebId) {
        setMLMWebId(theMLMWebId);
        return this;
    }

    public MhlmEnvironment withLicenseNumber(final String theLicenseNumber) {
        setLicenseNumber(theLicenseNumber);
        return this;
    }
}

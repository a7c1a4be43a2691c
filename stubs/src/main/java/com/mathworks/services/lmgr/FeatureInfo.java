/*
 * Stand-in for the host's licence manager: one licensed feature.
 */
package com.mathworks.services.lmgr;

public interface FeatureInfo {
    String getFeatureName();

    String getExpirationDate();

    String getEntitlementId();
}

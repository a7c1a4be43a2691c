/*
 * Response message that lists which named features are enabled, each as a String key mapped to a
 * Boolean, plus a version string. The map starts empty and addValue fills it.
 */
package com.mathworks.matlabserver.internalservices.feature;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.HashMap;
import java.util.Map;

@ExposeClass
public class EnabledFeaturesResponseMessageDO extends AbstractResponseMessageDO{
    private String matlabVersion;
    private Map<String,Boolean> features = new HashMap<String,Boolean>();

    /**
     * Adding a feature name a second time replaces the earlier value.
     */
    public void addValue(String feature, Boolean isEnabled) {
        features.put(feature,isEnabled);
    }

    public boolean hasValue(String feature) {
        return features.containsKey(feature);
    }

    /**
     * Call hasValue first: a missing key, or one added with a null Boolean, yields null, and
     * unboxing that to boolean throws NullPointerException.
     */
    public boolean getValue(String feature) {
        return features.get(feature);
    }

    public String getMatlabVersion() {
        return matlabVersion;
    }

    public void setMatlabVersion(String matlabVersion) {
        this.matlabVersion = matlabVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnabledFeaturesResponseMessageDO that = (EnabledFeaturesResponseMessageDO) o;

        // equals and hashCode both use matlabVersion and the whole feature map, so two responses
        // are equal only when they have the same keys and values.
        if (matlabVersion != null ? !matlabVersion.equals(that.matlabVersion) : that.matlabVersion != null) return false;
        //noinspection RedundantIfStatement
        if (features != null ? !features.equals(that.features) : that.features != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = matlabVersion != null ? matlabVersion.hashCode() : 0;
        result = 31 * result + features.hashCode();
        return result;
    }
}

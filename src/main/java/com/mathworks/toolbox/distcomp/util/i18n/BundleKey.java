package com.mathworks.toolbox.distcomp.util.i18n;

/**
 * Names a message by its resource bundle and its key within that bundle.
 */
public interface BundleKey {
    /**
     * Returns the name of the bundle to be used for this key.
     */
    String getResourceBundleName();

    /**
     * Returns the path to this key within a bundle.
     */
    String getBundleKey();
}

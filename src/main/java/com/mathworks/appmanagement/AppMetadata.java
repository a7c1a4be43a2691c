/*
 * Read-only view of an app package's properties, from name and GUID to icon and required products.
 */
package com.mathworks.appmanagement;

import java.util.Map;

import javax.swing.ImageIcon;

/**
 * What an app package says about its app.
 */
public interface AppMetadata {
    String getName();

    String getGuid();

    String getVersion();

    String getEntryPoint();

    String getSummary();

    ImageIcon getIcon();

    /**
     * Products the app names as needed, each with a name, version and number.
     */
    ProductDependency[] getRequiredProducts();

    /**
     * The property map behind this metadata, keyed by AppProperty names.
     */
    Map<String, Object> getInfoMap();
}

/*
 * Loads the property editor's resource bundle once, when the class is first used, and hands out
 * that one instance. A missing bundle makes loading this class fail.
 */
package com.mathworks.page.plottool.propertyeditor;

import java.util.ResourceBundle;

/**
 * The texts of the property editor and its panels and controls, in RES_PropertyEditor.
 */
public final class PropertyEditorResources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.page.plottool.propertyeditor.resources.RES_PropertyEditor");

    private PropertyEditorResources() {
    }

    public static ResourceBundle getBundle() {
        return BUNDLE;
    }
}

/*
 * The contract through which a property editor hands a panel its selection and itself.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.page.plottool.PropertyEditor;

/**
 * A panel of the property editor for one kind of graphics object.
 */
public interface IPropertyPanel {
    /** The objects to show: one object, an array of them, or null for none. */
    void setObject(Object obj);

    /**
     * Gives the panel the editor that shows it, so the panel can read the editor's settings.
     */
    void setPropertyEditor(PropertyEditor editor);
}

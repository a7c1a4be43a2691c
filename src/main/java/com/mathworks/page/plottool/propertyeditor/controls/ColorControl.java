/*
 * Wraps a ColorPicker as a property control. The shown value is the picker's colour, and a change
 * of its value property ends the edit unless the change came from setValue.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mlwidgets.graphics.ColorPicker;

import java.awt.Color;

import javax.swing.event.CellEditorListener;

/**
 * A color picker for a color property; choosing a color stops the edit.
 */
public class ColorControl extends PropertyControl {
    protected final ColorPicker fColor;

    public ColorControl(String propertyName, CellEditorListener listener, int options, int iconType,
                        String caption, String namePrefix) {
        super(propertyName, listener);
        fColor = new ColorPicker(options, iconType, caption);
        fColor.addPropertyChangeListener("value", e -> {
            if (!fIgnoreEvents) {
                propertyEditStopped();
            }
        });
        setCustomEditor(fColor);
        setName(namePrefix + "." + propertyName);
    }

    public void setDisplayedValue(Object value) {
        // Anything that is not a Color, such as MIXED_VALUES or null, is shown as no colour.
        fColor.setValue(value instanceof Color ? (Color) value : null);
    }

    public Object getDisplayedValue() {
        return fColor.getValue();
    }
}

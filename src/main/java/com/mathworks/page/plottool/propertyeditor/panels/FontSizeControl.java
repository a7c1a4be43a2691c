/*
 * A font-size combo box with a fixed list whose editor also accepts typed sizes. Numbers going in
 * are turned to text, and text coming out is turned back into a Double wherever it parses.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.page.plottool.propertyeditor.controls.ComboControl;

import javax.swing.event.CellEditorListener;

/**
 * A combo box of font sizes in points; another size may be typed. Sizes are numbers: whole sizes
 * show without a fraction.
 */
class FontSizeControl extends ComboControl {
    /**
     * Kept as strings so they match the text setDisplayedValue makes from whole numbers, as "12"
     * from 12.0.
     */
    private static final String[] SIZES = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48"};

    FontSizeControl(String propertyName, CellEditorListener listener, String namePrefix) {
        super(propertyName, listener, namePrefix);
        setChoices(SIZES);
        // Editable so that a size not in the list can be typed.
        fCombo.setEditable(true);
    }

    public void setDisplayedValue(Object value) {
        if (value instanceof Number) {
            final double size = ((Number) value).doubleValue();
            // 12.0 equals its rint, so it shows as "12"; 10.5 does not, so it shows as "10.5".
            value = size == Math.rint(size) ? Long.toString((long) size) : Double.toString(size);
        }
        super.setDisplayedValue(value);
    }

    /** The size typed or chosen, or the text where it is no number (mixed values). */
    public Object getDisplayedValue() {
        final Object shown = super.getDisplayedValue();
        try {
            // " 14 " trims to "14" and returns 14.0; text that is not a number, including an empty
            // editor, falls to the catch and comes back as the string itself.
            return shown == null ? null : Double.valueOf(shown.toString().trim());
        } catch (NumberFormatException e) {
            return shown;
        }
    }
}

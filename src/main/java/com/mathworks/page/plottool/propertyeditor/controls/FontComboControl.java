/*
 * Fills a combo control with the installed font family names and makes it editable. A typed name
 * outside the list is still kept, because ComboControl adds unknown values when it shows them.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import java.awt.GraphicsEnvironment;

import javax.swing.event.CellEditorListener;

/**
 * A combo box of the font families of this machine for a font name property; a name may also be
 * typed.
 */
public class FontComboControl extends ComboControl {
    public FontComboControl(String propertyName, CellEditorListener listener, String namePrefix) {
        super(propertyName, listener, namePrefix);
        setChoices(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        fCombo.setEditable(true);
    }
}

/*
 * Adds the toolstrip theme and its UI delegate classes to Swing's UIManager defaults, once per
 * run. Later calls return at once.
 */
package com.mathworks.toolstrip.plaf;

import javax.swing.UIManager;

/**
 * Registers the toolstrip's UI delegates and theme with the UIManager under the UI class ids that
 * the toolstrip components ask for.
 */
public final class TSLookAndFeel {
    /**
     * Set only after every entry is in. Only the synchronized install reads or writes it.
     */
    private static boolean sInstalled;

    private TSLookAndFeel() {
    }

    public static synchronized void install() {
        if (sInstalled) {
            return;
        }
        UIManager.put(ToolstripTheme.UI_ID, new ToolstripTheme());
        put("RegularButtonUI", RegularButtonUI.class);
        put("ToggleButtonUI", ToggleButtonUI.class);
        put("DropDownButtonUI", DropDownButtonUI.class);
        put("SplitButtonUI", SplitButtonUI.class);
        put("CheckBoxUI", ToolstripCheckBoxUI.class);
        put("RadioButtonUI", ToolstripRadioButtonUI.class);
        put("ComboBoxUI", ToolstripComboBoxUI.class);
        put("GalleryButtonUI", GalleryButtonUI.class);
        put("ToolstripHeaderUI", ToolstripHeaderUI.class);
        put("ToolstripTabContentUI", ToolstripTabContentUI.class);
        sInstalled = true;
    }

    private static void put(String id, Class<?> uiClass) {
        // Maps the component's id, prefixed with "Toolstrip.", to the delegate's class name.
        UIManager.put("Toolstrip." + id, uiClass.getName());
        // Swing's UIDefaults looks for a Class stored under the class name before it loads one, so
        // this entry hands it the class directly.
        UIManager.put(uiClass.getName(), uiClass);
    }
}

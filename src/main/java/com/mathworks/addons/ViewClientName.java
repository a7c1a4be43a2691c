package com.mathworks.addons;

/**
 * Type of add-on clients: AddOn Browser or AddOn Manager. Includes string representation
 * of the name, e.g. AddOnsBrowser.
 */
public enum ViewClientName {
    /**
     * toString returns the given string, e.g. ADDONS_BROWSER gives "AddOnsBrowser".
     */
    ADDONS_BROWSER("AddOnsBrowser"),
    ADDONS_MANAGER("AddOnsManager");

    private final String string;

    ViewClientName(String string) {
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }
}

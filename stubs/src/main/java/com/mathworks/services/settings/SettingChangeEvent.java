/*
 * Stand-in for the host's settings service: a change in the settings tree: the node it happened
 * in and the name of the setting or child node.
 */
package com.mathworks.services.settings;

public class SettingChangeEvent {
    private final SettingPath parent;
    private final String childName;

    public SettingChangeEvent(SettingPath parent, String childName) {
        this.parent = parent;
        this.childName = childName;
    }

    public SettingPath getParent() {
        return parent;
    }

    public String getChildName() {
        return childName;
    }
}

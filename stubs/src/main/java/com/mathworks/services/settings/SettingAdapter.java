/*
 * Stand-in for the host's settings service: a listener to a setting (told when its value changes)
 * or to a node (told when a setting or node is added or removed below it); it hears nothing
 * unless a method is overridden.
 */
package com.mathworks.services.settings;

public abstract class SettingAdapter {
    public void settingChanged(SettingChangeEvent event) {
    }

    public void settingAdded(SettingChangeEvent event) {
    }

    public void settingRemoved(SettingChangeEvent event) {
    }
}

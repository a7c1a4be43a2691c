/*
 * Stand-in for the host's settings service: the level a value is stored at. Values set at USER
 * level hide the factory value shipped with the setting's definition.
 */
package com.mathworks.services.settings;

public enum SettingLevel {
    FACTORY, USER
}

/*
 * Stand-in for the host's settings service: one of its checked exceptions.
 */
package com.mathworks.services.settings;

public class SettingTypeException extends SettingException {
    public SettingTypeException(String message) {
        super(message);
    }
}

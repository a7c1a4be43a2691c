/*
 * Stand-in for the host's settings service: one of its checked exceptions.
 */
package com.mathworks.services.settings;

public class SettingAccessException extends SettingException {
    public SettingAccessException(String message) {
        super(message);
    }
}

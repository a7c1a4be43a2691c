/*
 * Stand-in for the host's settings service: one of its checked exceptions.
 */
package com.mathworks.services.settings;

public class SettingNotFoundException extends SettingException {
    public SettingNotFoundException(String message) {
        super(message);
    }
}

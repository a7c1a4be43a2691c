/*
 * Stand-in for the host's settings service: one of its checked exceptions.
 */
package com.mathworks.services.settings;

public class SettingValidationException extends SettingException {
    public SettingValidationException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the host's settings service: the base of its checked exceptions.
 */
package com.mathworks.services.settings;

public class SettingException extends Exception {
    public SettingException(String message) {
        super(message);
    }
}

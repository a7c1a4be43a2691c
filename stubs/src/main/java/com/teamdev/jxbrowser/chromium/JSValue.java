/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the value a script gives; without a script engine it is undefined.
 */
package com.teamdev.jxbrowser.chromium;

public class JSValue {
    public boolean isString() {
        return false;
    }

    public String getStringValue() {
        return null;
    }
}

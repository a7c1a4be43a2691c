/*
 * Opens the add-ons browser for the add-on named by the event's identifier value. The value is
 * read from a private copy of the event map taken at construction.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonsLauncher;

import java.util.HashMap;
import java.util.Map;

public final class LaunchAddonsBrowserForAddonAction implements Action {
    final Map<String, Object> eventData;

    public LaunchAddonsBrowserForAddonAction(Map<String, Object> eventData) {
        this.eventData = new HashMap(eventData);
    }

    public void perform() throws Exception {
        AddonsLauncher.launchAddonsBrowserFor((String)this.eventData.get("identifier"));
    }
}

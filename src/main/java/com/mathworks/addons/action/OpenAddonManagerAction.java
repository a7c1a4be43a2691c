/*
 * Opens the add-on manager on the add-on named by the event's identifier. It asks for a specific
 * version when the map has a version key.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonsLauncher;

import java.util.Map;

public class OpenAddonManagerAction implements Action {
    private static final String IDENTIFIER = "identifier";
    public static final String VERSION = "version";
    private final Map<String, Object> eventData;

    public OpenAddonManagerAction(Map<String, Object> eventData) {
        // The map is kept by reference, so the caller's later changes are seen by perform.
        this.eventData = eventData;
    }

    public void perform() {
        // Only the key's presence decides, so a version key mapped to null still takes the
        // two-argument call.
        if (!this.eventData.containsKey("version")) {
            AddonsLauncher.launchAddonsManagerFor((String)this.eventData.get("identifier"));
        } else {
            AddonsLauncher.launchAddonsManagerFor((String) this.eventData.get("identifier"), (String) this.eventData.get("version"));
        }

    }
}

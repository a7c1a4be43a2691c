/*
 * Opens the folder of an installed add-on. perform reads the type and identifier from a private
 * copy of the event map, gets the AddonManager for that type and asks it to open the folder for
 * that identifier.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.AddonManagerFactory;

import java.util.HashMap;
import java.util.Map;

public final class OpenFolderAction implements Action {
    private final Map<String, Object> eventData;

    OpenFolderAction(Map<String, Object> eventData) {
        this.eventData = new HashMap(eventData);
    }

    public void perform() throws Exception {
        String type = (String)this.eventData.get(OpenFolderFields.ADD_ON_TYPE.toString());
        String identifier = (String)this.eventData.get(OpenFolderFields.IDENTIFIER.toString());
        AddonManager m = AddonManagerFactory.getImplementorFor(type);
        m.openFolder(identifier);
    }
}

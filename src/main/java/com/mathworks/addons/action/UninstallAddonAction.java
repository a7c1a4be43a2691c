/*
 * Uninstalls one add-on in the background. perform reads the type and identifier from a copy of
 * the event map and picks the AddonManager for that type. It then submits the uninstall to a new
 * single daemon thread, so it returns before the uninstall finishes.
 */
package com.mathworks.addons.action;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.AddonManagerFactory;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

final class UninstallAddonAction implements Action {
    private final Map<String, Object> eventData;

    UninstallAddonAction(Map<String, Object> eventData) {
        this.eventData = new HashMap(eventData);
    }

    public void perform() throws Exception {
        String type = this.getAddonType();
        final AddonManager m = AddonManagerFactory.getImplementorFor(type);
        String identifier = this.getAddonIdentifier();
        final String[] identifiers = new String[]{identifier};
        Runnable uninstaller = new Runnable() {
            public void run() {
                try {
                    m.uninstall(identifiers);
                } catch (Exception e) {
                    // Failures during uninstall are only logged on the worker thread and never
                    // reach the caller of perform.
                    Log.logException(e);
                }

            }
        };
        ThreadUtils.newSingleDaemonThreadExecutor("Uninstall " + type).submit(uninstaller);
    }

    String getAddonType() {
        // The type key is shared with install events, so both read "addOnType".
        String addOnTypeField = InstallAddonFields.ADD_ON_TYPE.toString();
        return (String)this.eventData.get(addOnTypeField);
    }

    String getAddonIdentifier() {
        // The identifier comes from the plain "identifier" key, unlike install, which reads url or
        // basecode depending on type.
        return (String)this.eventData.get("identifier");
    }
}

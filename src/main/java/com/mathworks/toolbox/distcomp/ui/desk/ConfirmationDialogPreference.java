/*
 * Maps each confirmation dialog to a boolean entry in the Prefs store, keyed by the string given
 * to its constant, so that callers can read or store a choice per dialog.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.services.Prefs;

public enum ConfirmationDialogPreference
{
    RESTART_ON_CLUSTER_CHANGE               ("PCT_RestartPool_ClusterChange"),
    RESTART_ON_PREFERRED_SIZE_CHANGE        ("PCT_RestartPool_PrefSizeChange"),
    FORCEFULLY_SHUTDOWN_CLUSTER             ("PCT_ForcefullyShutdownCluster"),
    VALIDATE_CLOUD_STARTS_CLUSTER           ("PCT_ValidateCloudStartsCluster"),
    ;

    private final String fPreferenceKey;
    
    ConfirmationDialogPreference(final String preferenceKey)
    {
        this.fPreferenceKey = preferenceKey;
    }
    
    public String getPreferenceKey()
    {
        return fPreferenceKey;
    }
    
    public boolean get()
    {
        // A key that was never stored reads as true.
        return Prefs.getBooleanPref(fPreferenceKey, true);
    }

    public void set(final boolean b)
    {
        Prefs.setBooleanPref(fPreferenceKey, b);
    }
}

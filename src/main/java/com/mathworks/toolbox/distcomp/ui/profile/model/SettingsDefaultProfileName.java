/*
 * Keeps the default profile name in the settings tree at parallel.client.DefaultProfile and
 * reports changes to it as property change events. The constructor binds the setting and fails if
 * the node is missing, but a failure to attach the listener is only logged, after which no change
 * events are fired. Reads return null when the setting can't be read. A write is handed to
 * ProfileUtils.checkCanSetAsDefault as a Runnable, which decides whether the value gets stored.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileUtils;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

public class SettingsDefaultProfileName
    extends PropertyChangeSupportAdaptor 
    implements DefaultProfileName
{
    private Setting<String> fDefaultProfile;
    
    /**
     * Settings path parallel.client; the DefaultProfile key sits under it.
     */
    private static final SettingPath PARALLEL_CLIENT = new SettingPath(new String[]{"parallel", "client"});
    private static final String DEFAULT_PROFILE = "DefaultProfile";

    public SettingsDefaultProfileName() {
        try {
            fDefaultProfile = new Setting<String>(PARALLEL_CLIENT, DEFAULT_PROFILE);
        } catch (SettingNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to create default profile settings node.", e);
            // Rethrown so an instance never exists without its backing setting.
            throw new RuntimeException(e);
        }
        
        try {
            fDefaultProfile.addListener(new SettingAdapter() {
                public void settingChanged(SettingChangeEvent e) {
                    // The old value is always "" and the new value is whatever the setting holds
                    // now, which may be null if the read fails.
                    firePropertyChange("DefaultProfileNameChanged", "", getDefaultProfileName());
                }
            });
        } catch (SettingNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to add listener to the default profile settings node.", e);
        }
    }
    
    @Override
    public String getDefaultProfileName() {
        try {
            // Type or not-found errors are swallowed and fall through to the null return.
            return fDefaultProfile.get();  
        } catch (SettingTypeException e) {
            //no-op
        } catch (SettingNotFoundException e) {
            //no-op
        }
        
        return null;
    }

    @Override
    public void setDefaultProfileName(final String profile) {
        // The setting is written only inside the Runnable, so whether and when it happens is
        // decided by checkCanSetAsDefault.
        ProfileUtils.checkCanSetAsDefault(profile, new Runnable() {
            @Override
            public void run() {
                try {
                    // Each failure is logged and not rethrown, so the caller gets no signal that
                    // the write failed.
                    fDefaultProfile.set(profile);
                } catch (SettingNotFoundException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to set the default profile.", e);
                } catch (SettingTypeException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to set the default profile.", e);
                } catch (SettingAccessException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to set the default profile.", e);
                } catch (SettingValidationException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to set the default profile.", e);
                }
            }
        });
    }
}

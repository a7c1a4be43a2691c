/*
 * Lists profile names from the child nodes of parallel.profiles in the settings tree, and forwards
 * the adding or removal of such nodes as property change events. Each profile node carries an
 * Alias setting, and the alias, not the node name, is what getProfileNames returns. When a node
 * has no alias, the node's own name is stored as its alias, so reading the names can write to
 * settings.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SettingsProfileNamesProvider
    extends PropertyChangeSupportAdaptor
    implements ProfileNamesProvider
{
    public SettingsProfileNamesProvider() {
        try {
            // The listener is attached once, here. If the node is missing the failure is logged
            // and no add or remove events follow.
            PARALLEL_PROFILES.addListener(new SettingAdapter() {
                public void settingAdded(SettingChangeEvent e) {
                    // only report settings added directly under the profiles node
                    if(e.getParent().equals(PARALLEL_PROFILES)) {
                        // The event carries the child node's name rather than its alias, with null
                        // as the old value.
                        firePropertyChange("ProfileNameAdded",
                                           null,
                                           e.getChildName());
                    }
                }

                public void settingRemoved(SettingChangeEvent e) {
                    // only report settings removed directly under the profiles node
                    if(e.getParent().equals(PARALLEL_PROFILES)) {
                        firePropertyChange("ProfileNameRemoved",
                                           null,
                                           e.getChildName());
                    }
                }
            });
        } catch (SettingNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to add listener to the profiles settings node.", e);
        }
    }

    @Override
    public String[] getProfileNames() {
        List<String> results = new ArrayList<String>();
        
        try {

            // PARALLEL_PROFILES is declared at the end of the class, but as a static field it is
            // set before any constructor runs.
            List<SettingPath> profileList = PARALLEL_PROFILES.getChildPaths();
            SettingPath profileNode;
            String alias;
            
            for(Iterator<SettingPath> it = profileList.iterator() ; it.hasNext() ; ) {
                profileNode = it.next();
                
                // getChildNames lists the settings stored directly on this profile node, so this
                // tests whether Alias already exists.
                if(Arrays.asList(profileNode.getChildNames()).contains(PROFILE_ALIAS_KEY)) {
                    alias = new Setting<String>(profileNode, PROFILE_ALIAS_KEY).get();
                } else {
                    // If the alias is not present, use the name of the profile
                    // and store it as the alias.
                    alias = profileNode.get(profileNode.size()-1);
                    // Persists the fallback, so for node parallel.profiles.P the alias P is read
                    // from the setting on the next call.
                    profileNode.addSetting(PROFILE_ALIAS_KEY, alias);
                }
                
                results.add(alias);
            }
            
            // Names are returned in the order getChildPaths gives the profile nodes.
            return results.toArray(new String[results.size()]);
        } catch (IndexOutOfBoundsException e) {
            // no-op
        } catch (SettingException e) {
            // no-op
        }
        
        // Any settings or index error drops every alias already gathered, and the caller gets null
        // rather than a partial array.
        return null;
    }
    
    /**
     * Settings path for all profile nodes; each one's last path element is its profile name.
     */
    private static final SettingPath PARALLEL_PROFILES = new SettingPath(new String[]{"parallel", "profiles"});
    private static final String PROFILE_ALIAS_KEY = "Alias";
}

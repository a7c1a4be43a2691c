package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeObservable;

/**
 * The name of the default cluster profile. Its listeners hear "DefaultProfileNameChanged" with the
 * new name when it changes.
 */
public interface DefaultProfileName extends PropertyChangeObservable {
    /**
     * @return the name of the default profile, or null when it cannot be read
     */
    String getDefaultProfileName();

    /**
     * Makes a profile the default, once it is found that it can be.
     */
    void setDefaultProfileName(String profileName);
}

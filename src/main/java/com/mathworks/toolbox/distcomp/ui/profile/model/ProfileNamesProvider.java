package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeObservable;

/**
 * Gives the names of the cluster profiles, and tells its listeners when a profile name is added
 * ("ProfileNameAdded") or removed ("ProfileNameRemoved").
 */
public interface ProfileNamesProvider extends PropertyChangeObservable {
    /**
     * @return the profile names, or null when they cannot be read
     */
    String[] getProfileNames();
}

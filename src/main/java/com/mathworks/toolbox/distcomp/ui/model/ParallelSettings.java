/*
 * Wraps six settings from the settings service as typed getters and setters and turns any change
 * to one of them into a property change event named after that setting. The default profile sits
 * under the parallel/client node and the five pool settings under its pool child. The constructor
 * first builds every Setting from its path and only then registers listeners, so subscribers added
 * through the inherited addPropertyChangeListener hear about changes made anywhere to the stored
 * settings. Whole-number settings are kept as doubles, and the two converters map
 * Integer.MAX_VALUE and positive infinity onto each other so an unlimited value survives a read
 * and write round trip.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;

public final class ParallelSettings extends PropertyChangeSupportAdaptor {
    
    private final Setting<Double> fPreferredNumWorkers;
    private final Setting<Boolean> fAutoCreate;
    private final Setting<Double> fIdleTimeOut;
    private final Setting<String> fDefaultProfile;
    private final Setting<Boolean> fRestartOnClusterChange;
    private final Setting<Boolean> fRestartOnPreferredNumWorkersChange;
    /**
     * PropertyChangeSupport drops an event whose old and new values are both non-null and equal;
     * these two distinct objects are never equal, so every setting change reaches listeners.
     * Listeners must call the getter for the actual value.
     */
    private static final Object IGNORE_OLD_VALUE = new Object();
    private static final Object IGNORE_NEW_VALUE = new Object();

    private static final String PARALLEL_NODE = "parallel";
    private static final String CLIENT_NODE = "client";
    private static final String POOL_NODE = "pool";
    
    public static final String DEFAULT_PROFILE = "DefaultProfile";
    public static final String PREFERRED_NUM_WORKERS = "PreferredNumWorkers";
    public static final String AUTO_CREATE = "AutoCreate";
    public static final String IDLE_TIMEOUT = "IdleTimeout";
    public static final String RESTART_ON_CLUSTER_CHANGE = "RestartOnClusterChange";
    public static final String RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE = "RestartOnPreferredNumWorkersChange";

    public ParallelSettings() throws SettingNotFoundException {
        // The node names form the path parallel, client; the profile setting lives directly here.
        SettingPath parallelNodePath = new SettingPath(new String[]{PARALLEL_NODE, CLIENT_NODE});
        fDefaultProfile = new Setting<String>(parallelNodePath, DEFAULT_PROFILE);
            
        // Extends the client path with the pool node, giving parallel, client, pool for the
        // remaining five settings.
        SettingPath poolNodePath = new SettingPath(parallelNodePath, new String[]{POOL_NODE});
        fPreferredNumWorkers = new Setting<Double>(poolNodePath, PREFERRED_NUM_WORKERS);
        fAutoCreate = new Setting<Boolean>(poolNodePath, AUTO_CREATE);
        fIdleTimeOut = new Setting<Double>(poolNodePath, IDLE_TIMEOUT);
        fRestartOnClusterChange = new Setting<Boolean>(poolNodePath, RESTART_ON_CLUSTER_CHANGE);
        fRestartOnPreferredNumWorkersChange = new Setting<Boolean>(poolNodePath, RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE);
        
        // Must run after every field is assigned, since addListeners dereferences each Setting; a
        // SettingNotFoundException from registering a listener escapes the constructor.
        addListeners();
    }
    
    private void addListeners() throws SettingNotFoundException {
        fDefaultProfile.addListener(new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent evt) {
                // Fires under the public name constant, so a listener registered with
                // addPropertyChangeListener(DEFAULT_PROFILE, listener) receives only this
                // setting's changes.
                ParallelSettings.this.firePropertyChange(DEFAULT_PROFILE, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        fPreferredNumWorkers.addListener(new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent evt) {
                ParallelSettings.this.firePropertyChange(PREFERRED_NUM_WORKERS, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        fAutoCreate.addListener(new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent evt) {
                ParallelSettings.this.firePropertyChange(AUTO_CREATE, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        fIdleTimeOut.addListener(new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent evt) {
                ParallelSettings.this.firePropertyChange(IDLE_TIMEOUT, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        fRestartOnClusterChange.addListener(new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent evt) {
                ParallelSettings.this.firePropertyChange(RESTART_ON_CLUSTER_CHANGE, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
        fRestartOnPreferredNumWorkersChange.addListener(new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent evt) {
                ParallelSettings.this.firePropertyChange(RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE, IGNORE_OLD_VALUE, IGNORE_NEW_VALUE);
            }
        });
    }
    
    public String getDefaultProfile() throws SettingTypeException, SettingNotFoundException {
        return fDefaultProfile.get();
    }
    
    public void setDefaultProfile(String profileName) throws SettingTypeException, SettingNotFoundException, SettingAccessException, SettingValidationException {
        fDefaultProfile.set(profileName);
    }
    
    public int getPreferredNumWorkers() throws SettingTypeException, SettingNotFoundException {
        // A stored infinity comes back as Integer.MAX_VALUE; a fractional value such as 4.7 is
        // truncated to 4.
        return convertDoubleToInt(fPreferredNumWorkers.get());
    }
    
    public void setPreferredNumWorkers(int preferredNumWorkers) throws SettingValidationException, SettingAccessException, SettingNotFoundException, SettingTypeException {
        // Passing Integer.MAX_VALUE stores positive infinity rather than the number itself.
        fPreferredNumWorkers.set(convertIntToDouble(preferredNumWorkers));
    }
    
    public int getIdleTimeout() throws SettingTypeException, SettingNotFoundException {
        return convertDoubleToInt(fIdleTimeOut.get());
    }
    
    public int getFactoryIdleTimeout() throws SettingTypeException, SettingNotFoundException {
        // Reads the FACTORY level of the timeout setting rather than the value get() resolves, so
        // it ignores any value set at another level.
        return convertDoubleToInt(fIdleTimeOut.get(SettingLevel.FACTORY));
    }

    public void setIdleTimeout(int idleTimeOut) throws SettingTypeException, SettingNotFoundException, SettingAccessException, SettingValidationException {
        // Same conversion as the preferred worker count: Integer.MAX_VALUE is stored as infinity,
        // any other int as its exact double.
        fIdleTimeOut.set(convertIntToDouble(idleTimeOut));
    }

    public boolean isAutoCreate() throws SettingTypeException, SettingNotFoundException {
        return fAutoCreate.get();
    }

    public void setAutoCreate(boolean autoCreate) throws SettingTypeException, SettingNotFoundException, SettingAccessException, SettingValidationException {
        fAutoCreate.set(autoCreate);
    }

    public boolean isRestartOnClusterChange() throws SettingTypeException, SettingNotFoundException {
        return fRestartOnClusterChange.get();
    }

    public void setRestartOnClusterChange(boolean restartOnClusterChange) throws SettingTypeException, SettingNotFoundException, SettingAccessException, SettingValidationException {
        fRestartOnClusterChange.set(restartOnClusterChange);
    }

    public boolean isRestartOnPreferredNumWorkersChange() throws SettingTypeException, SettingNotFoundException {
        return fRestartOnPreferredNumWorkersChange.get();
    }

    public void setRestartOnPreferredNumWorkersChange(boolean restartOnPreferredNumWorkersChange) throws SettingTypeException, SettingNotFoundException, SettingAccessException, SettingValidationException {
        fRestartOnPreferredNumWorkersChange.set(restartOnPreferredNumWorkersChange);
    }

    /**
     * Values above Integer.MAX_VALUE, positive infinity included, clamp to Integer.MAX_VALUE;
     * others narrow through intValue, which truncates toward zero and clamps below
     * Integer.MIN_VALUE, so 30.9 gives 30 and -2.5 gives -2.
     */
    private int convertDoubleToInt(Double value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return value.intValue();
        }
    }
    
    /**
     * Inverse of convertDoubleToInt for the unlimited case: Integer.MAX_VALUE becomes positive
     * infinity, which convertDoubleToInt turns back into Integer.MAX_VALUE; every other int widens
     * exactly, e.g. 12 becomes 12.0.
     */
    private double convertIntToDouble(int value) {
        if (Integer.valueOf(value).equals(Integer.MAX_VALUE)) {
            return Double.POSITIVE_INFINITY;
        } else {
            return value;
        }
    }
}

/*
 * Holds the state that the discover wizard pages and the discovery process share, and announces
 * changes as property change events named by its string constants. Most setters store the new
 * value and then fire the matching event, and the pages listen and update their controls. The
 * DISCOVERY_STARTED, DISCOVERY_DONE and DISCOVERY_FAILED events store no state and only announce a
 * phase of discovery. The user-stopped flag fires no event and sits in an AtomicBoolean, so it can
 * be set and polled from different threads.
 */
package com.mathworks.toolbox.distcomp.ui.discover.model;

import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterData;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Model of the discover cluster wizard
 */
public final class DiscoverClusterWizardModel extends PropertyChangeSupportAdaptor {
    /**
     * The only field whose setter fires no event; callers have to poll hasUserCancelled.
     */
    private final AtomicBoolean fHasUserStoppedDiscovery;
    /**
     * A Vector, so each single add or get is synchronized; outside code only sees it through a
     * read-only view.
     */
    private final List<DiscoverClusterData> fDiscoveredClusterList;
    private String fCreatedProfileName;
    private boolean fCreatedProfileAsDefault;
    /**
     * Null until setSelectedCluster is called.
     */
    private DiscoverClusterData fSelectedCluster = null;
    private boolean fDiscoverCloud;
    private boolean fDiscoverNetwork;
    
    public static final String SELECTED_CLUSTER_CHANGED = "SelectedCluster";
    public static final String SET_AS_DEFAULT_PROPERTY_CHANGED = "SetAsDefault";
    public static final String PROFILE_NAME_CHANGED = "ProfileName";
    public static final String CLUSTER_LIST_CHANGED = "ClusterList";
    public static final String DISCOVER_CLOUD_CHANGED = "DiscoverCloud";
    public static final String DISCOVER_NETWORK_CHANGED = "DiscoverNetwork";
    
    // Events fired during the discovery process
    public static final String DISCOVERY_STARTED= "DiscoveryStarted";
    public static final String DISCOVERY_DONE = "DiscoveryDone";
    public static final String DISCOVERY_FAILED = "DiscoveryFailed";
    
    public DiscoverClusterWizardModel() {
        fDiscoveredClusterList = new Vector<DiscoverClusterData>();
        fCreatedProfileAsDefault = true;
        fCreatedProfileName = null;
        fDiscoverCloud = false;
        // Because network starts on, a new model lets the location page offer NEXT before the user
        // changes anything.
        fDiscoverNetwork = true;  // Network discovery is on by default
        
        fHasUserStoppedDiscovery = new AtomicBoolean(false);
    }
    
    public String getCreatedProfileName() {
        return fCreatedProfileName;
    }
    public void setCreatedProfileName(final String createdProfileName) {
        final String oldName = fCreatedProfileName;
        fCreatedProfileName = createdProfileName;
        firePropertyChange(PROFILE_NAME_CHANGED, oldName, fCreatedProfileName);
    }
    
    public boolean isCreatedProfileAsDefault() {
        return fCreatedProfileAsDefault;
    }
    public void setCreatedProfileAsDefault(final boolean setProfileAsDefault) {
        final boolean oldValue = fCreatedProfileAsDefault;
        fCreatedProfileAsDefault = setProfileAsDefault;
        firePropertyChange(SET_AS_DEFAULT_PROPERTY_CHANGED, oldValue, fCreatedProfileAsDefault);
    }
    
    public List<DiscoverClusterData> getDiscoveredClusters() {
        // The view is backed by the live Vector, so it also shows clusters added later; writing
        // through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(fDiscoveredClusterList);
    }
    
    public void addCluster(final DiscoverClusterData cluster) {
        fDiscoveredClusterList.add(cluster);
        // Each event carries only the newly added cluster as its new value, so three calls give
        // three events, each naming one cluster.
        firePropertyChange(CLUSTER_LIST_CHANGED, null, cluster);
    }
    
    public void discoveryStarted() {
        // Old and new values are always false and true, whatever happened before.
        firePropertyChange(DISCOVERY_STARTED, false, true);
    }
    public void discoveryDone() {
        firePropertyChange(DISCOVERY_DONE, false, true);
    }
    public void discoveryFailed(final Exception e) {
        // The failure reaches listeners as the event's new value.
        firePropertyChange(DISCOVERY_FAILED, null, e);
    }
    
    public boolean hasUserCancelled() {
        return fHasUserStoppedDiscovery.get();
    }
    
    public void setUserCancelled(final boolean hasUserStoppedDiscovery) {
        fHasUserStoppedDiscovery.set(hasUserStoppedDiscovery);
    }
    
    public DiscoverClusterData getSelectedCluster() {
        return fSelectedCluster;
    }
    
    public void setSelectedCluster(final DiscoverClusterData selectedCluster) {
        final DiscoverClusterData oldSelectedCluster = fSelectedCluster;
        fSelectedCluster = selectedCluster;
        firePropertyChange(SELECTED_CLUSTER_CHANGED, oldSelectedCluster, fSelectedCluster);
    }
    
    public boolean isDiscoverCloud() {
        return fDiscoverCloud;
    }
    
    public void setDiscoverCloud(final boolean discoverCloud) {
        fDiscoverCloud = discoverCloud;
        // The old value is passed as null rather than the previous flag, so listeners cannot read
        // the prior state from the event and re-read it from the model.
        firePropertyChange(DISCOVER_CLOUD_CHANGED, null, fDiscoverCloud);
    }
    
    public boolean isDiscoverNetwork() {
        return fDiscoverNetwork;
    }
    
    public void setDiscoverNetwork(final boolean discoverNetwork) {
        fDiscoverNetwork = discoverNetwork;
        firePropertyChange(DISCOVER_NETWORK_CHANGED, null, fDiscoverNetwork);
    }
}

/*
 * Mirrors the profile manager's profiles into a peer model tree so the JavaScript layer can read
 * and edit them. The constructor registers one listener with the profile manager and with the
 * default profile name notifier. initialize then builds a root node carrying the default profile
 * name, adds a PeeredProfile child for each profile and turns on sync. After that the listener
 * keeps the tree in step as profiles are added, removed or renamed or the default changes, using
 * fProfileMap to find each profile's peered form; destroy only unregisters the listener.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model.peer;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.toolbox.distcomp.ui.desk.ProfileDesktopMenuProvider;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The root level PeerModelManager object which owns the creation of other peered nodes.
 *
 */
public final class ProfilePeerModelManager implements Destroyable {
    
    private static final String PEER_NODE_MANAGER_NAMESPACE = "/parallel/profile";
    private static final String PEER_NODE_MANAGER_ROOT      = "root";
    private static final String DEFAULT                     = "default";
    
    private final PeerModelManager fPeerModelManager;
    private final ProfileManager fProfileManager;
    /**
     * Keyed by Profile because removal and rename events carry the Profile itself, so lookups
     * depend on Profile's equals and hashCode.
     */
    private final Map<Profile, PeeredProfile> fProfileMap;
    private final PropertyChangeListener fPropertyChangeListener;
    
    /**
     * Constructor.
     * 
     * @param profileManager the profile manager whose changes are listened to
     */
    public ProfilePeerModelManager(ProfileManager profileManager) {
        fPeerModelManager = PeerModelManagers.getInstance(PEER_NODE_MANAGER_NAMESPACE);
        
        fProfileManager = profileManager;
        fPropertyChangeListener = new ProfilePropertyChangeListener();
        // One listener serves both event sources; the switch tells them apart by event property
        // name.
        fProfileManager.addPropertyChangeListener(fPropertyChangeListener);
        
        ProfileDesktopMenuProvider.addDefaultProfileNameChangeListener(fPropertyChangeListener);
        
        fProfileMap = new HashMap<Profile, PeeredProfile>();
    }
    
    /**
     * Fills the model with the specified list of profiles.
     * 
     * @param defaultProfile the user's default profile
     * @param profiles the profiles to wrap and peer
     */
    public void initialize(Profile defaultProfile, Collection<ProfileInfo> profiles) {
        // Added profiles are later attached under getRoot, so initialize must run before any
        // ProfileAdded event.
        PeerNode root = fPeerModelManager.setRoot(PEER_NODE_MANAGER_ROOT);
        
        root.setProperty(DEFAULT, defaultProfile.getName());
        
        // Peer each profile under the root node.
        for (ProfileInfo profile : profiles) {
            fProfileMap.put(profile.getProfile(), new PeeredProfile(profile, root));
        }
        
        // Sync is switched on only once the root and every profile node exist.
        fPeerModelManager.setSyncEnabled(true);
    }
    
    /**
     * Listens to changes of the underlying profile model and maps them
     * appropriately into the JavaScript layer.
     */
    private final class ProfilePropertyChangeListener implements PropertyChangeListener {
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            switch (evt.getPropertyName()) {
                case "ProfileRemoved": {
                    // Profiles not in the map are ignored; disposing destroys the profile node and
                    // all its section and property children.
                    Profile profile = (Profile) evt.getNewValue();
                    PeeredProfile peeredProfile = fProfileMap.get(profile);
                    if (peeredProfile != null) {
                        peeredProfile.dispose();
                        fProfileMap.remove(profile);
                    }
                    break;
                }
                case "ProfileAdded": {
                    Profile profile = (Profile) evt.getNewValue();
                    // A fresh ProfileInfo is built from the manager so the new node gets the same
                    // sections and metadata as those made in initialize.
                    PeeredProfile peeredProfile = new PeeredProfile(new ProfileInfo(fProfileManager, profile), fPeerModelManager.getRoot());
                    fProfileMap.put(profile, peeredProfile);
                    break;
                }
                case "ProfileRenamed": {
                    Profile profile = (Profile) evt.getNewValue();
                    // The renamed profile must already be mapped; only the node's name property
                    // changes, the node itself keeps its place.
                    fProfileMap.get(profile).rename(profile.getName());
                    break;
                }
                case "DefaultProfileNameChanged":
                    assert (evt.getNewValue() instanceof String) : "Default profile name should be a String.";
                    // Default name changes can arrive before initialize creates the root, so they
                    // are skipped then; initialize writes the current default itself.
                    if (fPeerModelManager.hasRoot()) {
                        fPeerModelManager.getRoot().setProperty(DEFAULT, evt.getNewValue());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Stops listening to profile changes and default profile name changes.
     */
    @Override
    public void destroy() {
        // Undoes both registrations made in the constructor.
        ProfileDesktopMenuProvider.removeDefaultProfileNameChangeListener(fPropertyChangeListener);
        fProfileManager.removePropertyChangeListener(fPropertyChangeListener);
    }

}

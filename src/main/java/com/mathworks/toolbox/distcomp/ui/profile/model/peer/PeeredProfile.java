package com.mathworks.toolbox.distcomp.ui.profile.model.peer;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.PropertyInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A peered version of a profile. Constructed from a ProfileInfo object and contains a PeerNode
 * constructed from that profile. Allows the profile information to be read by the JavaScript code.
 *
 */
public class PeeredProfile {
    
    private final ProfileInfo fProfile;
    private final PeerNode fNode;
    private final List<PeeredProperty> fProperties;
    
    /**
     * Node property names
     */
    private static final String NAME = "name";
    private static final String TITLE = "title";
    private static final String INDEX = "index";
    private static final String COUNT = "count";
    private static final String COPYABLE = "copyable";
    private static final String EXPORTABLE = "exportable";
    private static final String IS_FACTORY = "isFactory";
    
    private static final String SCHEDULER = "scheduler";
    private static final String PROJECT = "project";
    
    /**
     * An enumeration of possible property owners.
     */
    enum PropertyOwnerEnum {
        NONE,
        PROFILE,
        SCHEDULER_COMPONENT,
        PROJECT_COMPONENT,
    }
    
    /**
     * Constructor.
     * 
     * @param profile the profile to peer
     * @param parent the parent node for the profile
     */
    public PeeredProfile(ProfileInfo profile, PeerNode parent) {
        fProfile = profile;
        // The child node is keyed by scheduler type, not by profile name. The name lives in the
        // NAME property, which is why rename only rewrites that property.
        fNode = parent.addChild(fProfile.getSchedulerType());
        fNode.setProperty(NAME, fProfile.getName());
        fNode.setProperty(COPYABLE, fProfile.getProfile().getIsCopyable());
        fNode.setProperty(EXPORTABLE, fProfile.getProfile().getIsExportable());
        fNode.setProperty(IS_FACTORY, fProfile.isFactoryProfile());
        fProperties = new ArrayList<PeeredProperty>();
        createPropertySections();
    }
    
    public void rename(String name) {
        fNode.setProperty(NAME, name);
    }
    
    /**
     * Constructs the peered profile properties.
     */
    private void createPropertySections() {
        Map<ProfileInfo.SectionInfo, List<Property>> sectionMap = fProfile.getSectionMap();
        // On the profile node COUNT is the number of sections; each section node gets its own
        // COUNT of properties.
        fNode.setProperty(COUNT, sectionMap.size());
        
        // Copy the scheduler and project component names as additional metadata.
        fNode.setProperty(SCHEDULER, fProfile.getProfile().getSchedulerComponent());
        // PROJECT is only set when a project component exists, so its absence on the node means
        // there is none.
        if (fProfile.getProfile().getProjectComponent() == null) {
            // Do nothing
        } else {
            fNode.setProperty(PROJECT, fProfile.getProfile().getProjectComponent());
        }
        
        // Add each section
        for (Map.Entry<ProfileInfo.SectionInfo, List<Property>> section : sectionMap.entrySet()) {
            
            ProfileInfo.SectionInfo sectionInfo = section.getKey();
            List<Property> properties = section.getValue();
            
            PeerNode sectionNode = fNode.addChild(sectionInfo.getName());
            sectionNode.setProperty(TITLE, sectionInfo.getTitle());
            sectionNode.setProperty(INDEX, sectionInfo.getIndex());
            sectionNode.setProperty(COUNT, properties.size());
            
            // Add the properties.
            for (Property property : properties) {
                // The owner is resolved once per property here and is baked into the property's
                // info node; it is not recomputed later.
                PeeredProperty peeredProperty = new PeeredProperty(property, sectionNode, getPropertyOwner(property));
                fProperties.add(peeredProperty);
            }
        }
    }
    
    /**
     * Is a specific property in a list derived from a specific section of the PropertyInfoProvider
     * class.
     * 
     * @param property the property to be check
     * @param list the list to be checked
     * @return true if the property is in the list
     */
    private boolean isPropertyInList(Property property, List<PropertyInfo> list) {
        // Properties are matched by name only, with a linear scan of the list.
        String name = property.getPropertyInfo().getName();
        
        for (PropertyInfo info : list) {
            if (info.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Determines the owner of a specific property.
     * 
     * @param property the property to determine the owner for
     * @return a value from {@link PropertyOwnerEnum}
     */
    private PropertyOwnerEnum getPropertyOwner(Property property) {
        // The order sets precedence: a name found in the profile list wins over the scheduler
        // list, which wins over the project list. A name in none of them gets NONE.
        if (isPropertyInList(property, PropertyInfoProvider.getInstance().getProfilePropertyInfoList())) {
            return PropertyOwnerEnum.PROFILE;
        }
        
        if (isPropertyInList(property, PropertyInfoProvider.getInstance().getSchedulerPropertyInfoList(fProfile.getSchedulerType()))) {
            return PropertyOwnerEnum.SCHEDULER_COMPONENT;
        }
        
        if (isPropertyInList(property, PropertyInfoProvider.getInstance().getProjectPropertyInfoList())) {
            return PropertyOwnerEnum.PROJECT_COMPONENT;
        }
        
        return PropertyOwnerEnum.NONE;
    }
    
    public List<PeeredProperty> getProperties() {
        // A read-only view; the list itself is filled only in the constructor.
        return Collections.unmodifiableList(fProperties);
    }
    
    /**
     * Destroys the peered profile and all child objects.
     */
    public void dispose() {
        fNode.destroy();
    }
}

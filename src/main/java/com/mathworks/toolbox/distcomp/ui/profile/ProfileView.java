/*
 * Shows one profile as a header (name and scheduler type) above a tabbed pane with a properties
 * tab and a validation tab, and keeps that display in step with the profile model. The properties
 * tab is an EditPanel that swaps between a read-only view and an edit view built over a map of
 * properties from ProfileInfo. Done commits the edit panels and passes that map to
 * ProfileInfo.update; a later UpdateValues or UpdateValuesErrored event then settles the edit.
 * Property-change events for the scheduler and project components, renames and update results are
 * moved onto the event dispatch thread to refresh the matching part of the view. destroy undoes
 * the listener registrations made by the constructor and createMainSection.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationEventData;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.widget.LightBoxGlassPane;
import com.mathworks.toolbox.distcomp.ui.widget.PropertiesPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Font;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * View associated with a single {@link Profile}. This view can look one
 * way when we are viewing a {@link Profile} and another way when we are
 * editing a {@link Profile}.
 */
public final class ProfileView extends StyleGuideEmptyPanel implements Destroyable,  PropertyChangeListener {
    // Back-end models
    private final ProfileInfo fProfileInfo;
    /**
     * Not final because destroy sets it to null after removing both validation listeners; nothing
     * here should use it after destroy.
     */
    private ValidationManager fValidationManager;

    // Owned widgets
    private ValidationPanel fValidationPanel;
    /**
     * Kept in a field so destroy can remove exactly the instance registered in createMainSection.
     */
    private ValidationListener fValidationListener;

    // Other widgets
    private JLabel fNameLabel;
    /**
     * Replaced, never changed in place: it is rebuilt when the scheduler or project component
     * changes or an edit succeeds, and each new instance is handed to the EditPanel.
     */
    private JComponent fReadOnlyView;
    private EditPanel fEditPanel;
    private MJLabel fSchedulerTypeLabel;
    private JTabbedPane fTabbedPane;

    /**
     * Tab indices match the order of the addTab calls in createMainSection; reordering the tabs
     * means updating both constants.
     */
    private static final int PROPERTIES_TAB_INDEX = 0;
    private static final int VALIDATION_TAB_INDEX = 1;

    /**
     * Compared with each edit-view property's name in createSectionInfoPropertiesPanelMap to pick
     * the properties that get an AttachedFilesView.
     */
    private final static String ATTACHED_FILES_PROPERTY = "AttachedFiles";

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * @param profile The profile which this view must keep
     * synchronized.
     */
    public ProfileView(Profile profile, ProfileManager profileManager, ValidationManager validationManager, ActionProvider profileActionProvider) {
        // Set up the model objects.
        fProfileInfo = new ProfileInfo(profileManager, profile);
        // fProfileInfo and fValidationManager must be set before the create methods below run,
        // because those methods read both.
        fValidationManager = validationManager;

        // Listen to model objects
        final Property schedulerTypeProperty = profile.findProperty("SchedulerComponent");
        // Registers on the SchedulerComponent and ProjectComponent properties; destroy removes
        // this listener by looking up the same two names, so they must stay in step.
        schedulerTypeProperty.addPropertyChangeListener(this);
        final Property projectProperty = profile.findProperty("ProjectComponent");
        projectProperty.addPropertyChangeListener(this);

        // Build view and start listening to model
        final AbstractStyleGuidePanel namePanel = createNameSection(profile.getName());
        final AbstractStyleGuidePanel mainPanel = createMainSection(profileActionProvider);
        // The name section goes first; the main section follows it on a new line with a gap of 8.
        addLine(namePanel);
        addLine(mainPanel, 8);

        // Named for testing purposes.
        fNameLabel.setName("NameLabel");
        fSchedulerTypeLabel.setName("SchedulerTypeLabel");
        fTabbedPane.setName("ProfileViewTabbedPane");
    }

    private AbstractStyleGuidePanel createMainSection(ActionProvider profileActionProvider) {
        final AbstractStyleGuidePanel profileMainSection = new StyleGuideEmptyPanel();

        // Top-level EditPanel.
        fReadOnlyView = createReadOnlyMode();
        // Must follow createReadOnlyMode, because the EditPanel is built with fReadOnlyView as its
        // starting content.
        createEditPanel();

        fValidationPanel = new ValidationPanel(fProfileInfo.getProfile(), fProfileInfo.getSchedulerType(),
                                               fValidationManager, profileActionProvider);
        // The validation panel is a listener itself; destroy removes it, then destroys the panel.
        fValidationManager.addValidationListener(fValidationPanel);

        fTabbedPane = new JTabbedPane();
        fTabbedPane.addTab(sRes.getString("ProfileView.PropertiesTab"), fEditPanel);
        fTabbedPane.addTab(sRes.getString("ProfileView.ValidationTab"), fValidationPanel);

        // Each handler moves onto the event dispatch thread and acts only when the event's profile
        // name equals this profile's current name, so events for other profiles are ignored.
        fValidationListener = new ValidationListener() {
            public void handleValidationStarted(final ValidationEventData event) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        final String profileName = event.getProfileName();
                        if (profileName.equals(fProfileInfo.getName())) {
                            fTabbedPane.setSelectedIndex(VALIDATION_TAB_INDEX);

                            Window w = SwingUtilities.windowForComponent(fValidationPanel);
                            // A new glass pane is made on every start, but it is only installed
                            // when the window is a JDialog or JFrame.
                            LightBoxGlassPane glassPane = new LightBoxGlassPane(fValidationPanel);

                            if (w instanceof JDialog || w instanceof JFrame) {
                                ((RootPaneContainer) w).setGlassPane(glassPane);
                            }

                            glassPane.setVisible(true);
                        }
                    }
                });
            }

            public void handleValidationFinished(final ValidationEventData event) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        final String profileName = event.getProfileName();
                        if (profileName.equals(fProfileInfo.getName())) {
                            Window w = SwingUtilities.windowForComponent(fValidationPanel);

                            // Hides whatever glass pane the window currently holds, which is the
                            // one installed by the start handler if nothing replaced it.
                            if (w instanceof JDialog || w instanceof JFrame) {
                                ((RootPaneContainer) w).getGlassPane().setVisible(false);
                            }
                        }
                    }
                });
            }

            // Stage updates need no action in this view.
            public void handleValidationStageUpdated(ValidationEventData event) { }
        };

        fValidationManager.addValidationListener(fValidationListener);

        profileMainSection.addLine(fTabbedPane, 8);

        return profileMainSection;
    }

    private void createEditPanel() {
        // Edit-mode state lives in two maps: both are null when not editing, set by Edit, and
        // cleared by Cancel or by a successful Done.
        fEditPanel = new EditPanel(fReadOnlyView) {
            /** This Map's destruction implies the destruction of edit mode. */
            private Map<Property, Property> iActualToValueBackedPropertiesMap;
            private Map<ProfileInfo.SectionInfo, PropertiesPanel> iSortedMapSectionInfoToPropertiesPanel;

            @Override
            public void handleEditButtonClicked() {
                // Edit
                iActualToValueBackedPropertiesMap = fProfileInfo.createActualToValueBackedPropertyMap();
                // Create the mapping between Properties and PropertiesPanels.
                final Collection<Property> collect = iActualToValueBackedPropertiesMap.values();
                // Copies the values into a fixed-size list, since the section map builder takes a
                // List.
                final List<Property> profileProperties = Arrays.asList(collect.toArray(new Property[collect.size()]));
                iSortedMapSectionInfoToPropertiesPanel = createSectionInfoPropertiesPanelMap(profileProperties);
                setMainSection(createEditMode(iSortedMapSectionInfoToPropertiesPanel));
            }

            @Override
            public void handleCancelButtonClicked() {
                // Cancel
                if (iActualToValueBackedPropertiesMap != null) {
                    // Clearing and nulling both maps restores the not-editing state that
                    // handleDoneButtonClicked tests for.
                    iActualToValueBackedPropertiesMap.clear();
                    iActualToValueBackedPropertiesMap = null;
                }
                if (iSortedMapSectionInfoToPropertiesPanel != null) {
                    iSortedMapSectionInfoToPropertiesPanel.clear();
                    iSortedMapSectionInfoToPropertiesPanel = null;
                }
                setMainSection(fReadOnlyView);
            }

            @Override
            public void handleDoneButtonClicked() {
                // Done
                if (iSortedMapSectionInfoToPropertiesPanel == null) {
                    // User hasn't actually clicked the Edit button.
                    return;
                }
                for (PropertiesPanel propertiesPanel : iSortedMapSectionInfoToPropertiesPanel.values()) {
                    // Each panel commits its widget contents before update reads the map, so the
                    // latest edits are included.
                    propertiesPanel.commitEdit();
                }
                // The result arrives later as a property change on the profile: UpdateValues leads
                // to doneSuccessful and UpdateValuesErrored to doneFailed (see propertyChange);
                // the maps are cleared only by handleDoneSuccessful.
                fProfileInfo.update(iActualToValueBackedPropertiesMap);
            }

            @Override
            void handleDoneSuccessful() {
                // Rebuild the read-only view and drop the edit-mode state.
                fReadOnlyView = createReadOnlyMode();
                setMainSection(fReadOnlyView);
                iActualToValueBackedPropertiesMap.clear();
                iActualToValueBackedPropertiesMap = null;
                iSortedMapSectionInfoToPropertiesPanel.clear();
                iSortedMapSectionInfoToPropertiesPanel = null;
            }
        };
    }

    public void startEditing() {
        // Switches to the properties tab first so the edit panel is on screen when edit mode
        // opens.
        if (fTabbedPane.getSelectedIndex() != PROPERTIES_TAB_INDEX) {
            fTabbedPane.setSelectedIndex(PROPERTIES_TAB_INDEX);
        }
        fEditPanel.showEditPanel();
    }

    void cancelEditing() {
        fEditPanel.cancelEditing();
    }

    public void setEditEnabled(boolean enabled) {
        fEditPanel.setEditEnabled(enabled);
    }

    private AbstractStyleGuidePanel createNameSection(String name) {
        final AbstractStyleGuidePanel panel = new StyleGuidePanel();

        fNameLabel = new MJLabel(name);
        // Bold, with size 14 scaled for screen resolution.
        fNameLabel.setFont(fNameLabel.getFont().deriveFont(Font.BOLD, ResolutionUtils.scaleSize(14)));

        // The resource pattern is formatted with the scheduler type as its only argument;
        // updateSchedulerType uses the same pattern.
        String schedulerType = MessageFormat.format(sRes.getString(
                "ProfileView.SchedulerTypeLabel"),fProfileInfo.getSchedulerType());
        fSchedulerTypeLabel = new MJLabel(schedulerType);

        panel.addLine(new JComponent[][] {{fNameLabel, null, fSchedulerTypeLabel}},
                      0, 1);
        return panel;
    }

    private void updateNameSection() {
        fNameLabel.setText(fProfileInfo.getName());
    }

    private void updateReadOnlyView() {
        // Builds a whole new read-only component rather than updating the old one, then installs
        // it in the EditPanel.
        fReadOnlyView = createReadOnlyMode();
        fEditPanel.setMainSection(fReadOnlyView);
    }

    private void updateSchedulerType() {
        final String schedulerType = MessageFormat.format(sRes.getString(
                "ProfileView.SchedulerTypeLabel"),fProfileInfo.getSchedulerType());
        fSchedulerTypeLabel.setText(schedulerType);
    }

    private JComponent createReadOnlyMode() {
        // A corrupt profile shows a single message label instead of property sections;
        // createEditMode makes the same check.
        if (fProfileInfo.isCorrupt()) {
            return createCorruptView();
        }

        final Map<ProfileInfo.SectionInfo, List<Property>> sectionMapping = fProfileInfo.getSectionMap();

        final AbstractStyleGuidePanel readOnlyPanel = new StyleGuidePanel();
        readOnlyPanel.setAutoscrolls(true);
        // One bordered PropertiesPanel per section, stacked with gaps of 8, in getSectionMap's
        // iteration order.
        for (Map.Entry<ProfileInfo.SectionInfo, List<Property>> entry : sectionMapping.entrySet()) {
            final List<Property> properties = entry.getValue();
            // Sorts the list returned by getSectionMap in place, by Property's natural ordering.
            Collections.sort(properties);
            // Nested panels to group properties into various sections.
            final Map<Property, JComponent> properties2ViewMap = ViewProvider.getReadView(properties);
            final PropertiesPanel propertiesPanel = new PropertiesPanel(properties2ViewMap);
            // The cast requires PropertiesPanel's component to be an AbstractStyleGuidePanel,
            // which addBorder and addLine take.
            final AbstractStyleGuidePanel sectionPanel = (AbstractStyleGuidePanel) propertiesPanel.getComponent();
            addBorder(entry.getKey(), sectionPanel);
            readOnlyPanel.addLine(sectionPanel, 8);
        }

        readOnlyPanel.addLine(new JPanel(), 8);

        return readOnlyPanel;
    }

    private JComponent createEditMode(Map<ProfileInfo.SectionInfo, PropertiesPanel> sortedMapSectionInfoToPropertiesPanel) {
        if (fProfileInfo.isCorrupt()) {
            return createCorruptView();
        }

        final AbstractStyleGuidePanel editPanel = new StyleGuidePanel();
        // Sections appear in the TreeMap order set by createSectionInfoPropertiesPanelMap, that
        // is, by SectionInfo's natural ordering.
        for (Map.Entry<ProfileInfo.SectionInfo, PropertiesPanel>  entry : sortedMapSectionInfoToPropertiesPanel.entrySet()) {
            final AbstractStyleGuidePanel sectionPanel = (AbstractStyleGuidePanel) entry.getValue().getComponent();
            addBorder(entry.getKey(), sectionPanel);
            editPanel.addLine(sectionPanel, 8);
        }

        editPanel.addLine(new JPanel(), 8);

        return editPanel;
    }

    private JComponent createCorruptView() {
        String profileName = fProfileInfo.getName();
        // An empty scheduler or project component is shown as a DefaultValue's text in the
        // message, so the placeholder is not left blank.
        String schedulerComponent = fProfileInfo.getProfile().getSchedulerComponent().isEmpty() ?
                (new DefaultValue().toString()) : fProfileInfo.getProfile().getSchedulerComponent();
        String projectComponent = fProfileInfo.getProfile().getProjectComponent().isEmpty() ?
                (new DefaultValue().toString()) : fProfileInfo.getProfile().getProjectComponent();

        String msg  = MessageFormat.format(sRes.getString("ProfileView.CorruptProfile"),
                profileName, schedulerComponent, projectComponent);

        final MJLabel corruptLabel = new MJLabel(msg);
        corruptLabel.setName("CorruptProfileLabel");
        return corruptLabel;
    }

    /**
     * Sorts the properties belonging to the profile as per the order defined by <code>ProfileInfo</code> and
     * creates a Map between the <code>SectionInfo</code> mapping and the PropertiesPanel.<br>
     * <b>Note:</b> Also gets a view associated with the set of Properties and places the View into the
     * appropriate panel.
     *
     * @return A Map between <code>SectionInfo</code> and <code>PropertiesPanel</code>.
     */
    public Map<ProfileInfo.SectionInfo, PropertiesPanel> createSectionInfoPropertiesPanelMap(List<Property> profileProperties) {
        // Edit widgets are made for every property first; the AttachedFiles entry is then swapped
        // out below.
        final Map<Property, JComponent> properties2ViewMap = ViewProvider.getEditView(profileProperties);
        for (Property property : properties2ViewMap.keySet()) {
            // AttachedFilesView needs to keep a reference to the property since the data model
            // must be updated upon commit.
            if (property.getPropertyInfo().getName().equals(ATTACHED_FILES_PROPERTY)) {
                // Replaces the value of a key already in the map, so the AttachedFiles property
                // keeps a reference its view can update on commit.
                properties2ViewMap.put(property, new AttachedFilesView(property));
            }
        }

        // Now group the Property s per their SectionInfo s
        final Map<ProfileInfo.SectionInfo, List<Property>> sectionInfoMap = fProfileInfo.getSectionMap(profileProperties);

        // Create the PropertiesPanels.
        final Map<ProfileInfo.SectionInfo, PropertiesPanel> panelMap = new TreeMap<ProfileInfo.SectionInfo, PropertiesPanel>();
        for (Map.Entry<ProfileInfo.SectionInfo, List<Property>> entry : sectionInfoMap.entrySet()) {
            final List<Property> properties = entry.getValue();
            // A LinkedHashMap keeps each section's properties in list order; properties with no
            // view are skipped.
            final Map<Property, JComponent> propertyToView = new LinkedHashMap<Property, JComponent>();
            for (Property property : properties) {
                if (properties2ViewMap.containsKey(property)) {
                    propertyToView.put(property, properties2ViewMap.get(property));
                }
            }
            final PropertiesPanel propertiesPanel = new PropertiesPanel(propertyToView);
            panelMap.put(entry.getKey(), propertiesPanel);
        }
        return panelMap;
    }

    private static void addBorder(ProfileInfo.SectionInfo sectionInfo, AbstractStyleGuidePanel panel) {
        // A non-empty title is upper-cased; an empty title still gets a titled border with empty
        // text, so every section panel gets the same kind of border.
        if (!sectionInfo.getTitle().isEmpty()) {
            final String sectionTitle =  sectionInfo.getTitle().toUpperCase();
            panel.setBorder(BorderFactory.createTitledBorder(sectionTitle));
        } else {
            panel.setBorder(BorderFactory.createTitledBorder(""));
        }
    }

    public void destroy() {
        // Editing is cancelled before teardown; both listeners are removed before the manager
        // field is nulled, since they need it.
        cancelEditing();
        fValidationManager.removeValidationListener(fValidationListener);
        fValidationManager.removeValidationListener(fValidationPanel);
        fValidationPanel.destroy();
        fValidationManager = null;
        // Looks the two properties up by name again, which must match the names used when
        // registering in the constructor.
        fProfileInfo.getProfile().findProperty("SchedulerComponent").removePropertyChangeListener(this);
        fProfileInfo.getProfile().findProperty("ProjectComponent").removePropertyChangeListener(this);
    }

    public void propertyChange(final PropertyChangeEvent event) {
        // Compares the event source with a fresh lookup of each component property; a scheduler
        // change updates both the header label and the read-only view.
        if (event.getSource().equals(fProfileInfo.getProfile().findProperty("SchedulerComponent"))) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Scheduler type has changed.
                    updateSchedulerType();
                    updateReadOnlyView();
                }
            });
        } else if (event.getSource().equals(fProfileInfo.getProfile().findProperty("ProjectComponent"))) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Project component has changed.
                    updateReadOnlyView();
                }
            });
        } else if (event.getNewValue() != null && event.getNewValue().equals(fProfileInfo.getProfile())) {
            // Filter all other property events on profile by events we actually care about.
            if (event.getPropertyName().equals("ProfileRenamed")) {
                // Profile has been renamed.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateNameSection();
                    }
                });
            } else if (event.getPropertyName().equals("UpdateValues")) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // UpdateValues reports that the update started by handleDoneButtonClicked
                        // succeeded; UpdateValuesErrored below reports that it failed.
                        fEditPanel.doneSuccessful();
                    }
                });
            } else if (event.getPropertyName().equals("UpdateValuesErrored")) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fEditPanel.doneFailed();
                    }
                });
            }
        }
    }
}

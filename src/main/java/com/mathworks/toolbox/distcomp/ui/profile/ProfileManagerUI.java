/*
 * Builds a frame that keeps three things in step: the list fProfiles that the table rows index
 * into, the selected row, and the ProfileView shown for that row. Table selection and profile
 * manager events both end in select, which swaps the view and then updates the navigation
 * selection. Manager events are replayed on the event dispatch thread. Adds, removals, renames and
 * default changes reload the list and reselect a row. A name cell edit goes to the manager, and
 * the table refreshes only when the rename event comes back.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.desk.MessageDialogs;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The Cluster Profile Manager window: the profiles in a table on the left (the default one marked;
 * a name cell edited renames the profile), the selected profile's view on the right, and a tool
 * bar of the profile actions.
 */
public final class ProfileManagerUI extends JFrame {
    private final ProfileManager fProfileManager;
    private final ValidationManager fValidationManager;
    private final SessionInfoProvider fSessionInfoProvider;
    /**
     * Exposed by getNavigationPanelSelection; select sets it only after the matching view is in
     * place.
     */
    private final Selection<Profile> fNavigationPanelSelection = new Selection<Profile>(null);
    private final ActionProvider fActionProvider;
    private final ProfilesTableModel fTableModel;
    private final TablePanel fProfilesTablePanel;
    private final JPanel fViewContainer = new JPanel(new BorderLayout());
    /**
     * Null when no profile is selected; while a view is shown it is also a listener of the profile
     * manager.
     */
    private ProfileView fProfileView;
    /**
     * Read from the manager at construction and after each event that changes the list; table row
     * i is fProfiles.get(i).
     */
    private List<Profile> fProfiles;

    private static final int NAME_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;

    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    public ProfileManagerUI(ProfileManager profileManager, ValidationManager validationManager,
                            SessionInfoProvider sessionInfoProvider) {
        super(sRes.getString("ProfileManager.Title"));
        fProfileManager = profileManager;
        fValidationManager = validationManager;
        fSessionInfoProvider = sessionInfoProvider;
        fProfiles = profileManager.getProfiles();

        fTableModel = new ProfilesTableModel();
        fProfilesTablePanel = new TablePanel(fTableModel, "ProfilesTable");
        fProfilesTablePanel.setCustomRenderer(NAME_COLUMN, new NameRenderer());
        fProfilesTablePanel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                // Intermediate events of a drag are skipped; a cleared selection gives row -1,
                // which selects nothing.
                if (!event.getValueIsAdjusting()) {
                    final int row = fProfilesTablePanel.getSelectedRow();
                    select(row >= 0 && row < fProfiles.size() ? fProfiles.get(row) : null);
                }
            }
        });

        fActionProvider = new ActionProvider(this);

        final MJToolBar toolBar = new MJToolBar();
        toolBar.setFloatable(false);
        toolBar.add(fActionProvider.createDiscoverCluster());
        toolBar.add(fActionProvider.createImport(this));
        toolBar.add(fActionProvider.createExportAction(this));
        toolBar.add(fActionProvider.createExportAllAction(getRootPane()));
        toolBar.addSeparator();
        toolBar.add(fActionProvider.getEditAction());
        toolBar.add(fActionProvider.getDuplicateAction());
        toolBar.add(fActionProvider.createRename());
        toolBar.add(fActionProvider.getDeleteAction());
        toolBar.addSeparator();
        toolBar.add(fActionProvider.createSetDefaultProfile());
        toolBar.add(fActionProvider.getValidateAction());
        toolBar.addSeparator();
        toolBar.add(ActionProvider.createHelpAction());

        final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fProfilesTablePanel, fViewContainer);
        // Sizes are scaled by ResolutionUtils so the layout keeps its proportions on
        // high-resolution screens.
        split.setDividerLocation(ResolutionUtils.scaleSize(260));
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        setSize(new Dimension(ResolutionUtils.scaleSize(1000), ResolutionUtils.scaleSize(650)));
        // Closing only hides the frame, so the frame and its listeners remain for the next
        // showing.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setName("ProfileManagerUI");

        fProfileManager.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // The handling is handed to the event dispatch thread before any Swing component
                // is touched, whatever thread the manager fires from.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        handleProfileManagerEvent(event);
                    }
                });
            }
        });

        final Profile defaultProfile = fProfileManager.getDefaultProfile();
        // indexOf gives -1 when the default profile is absent, and Math.max turns that into row 0;
        // with an empty list, select gets null.
        fProfilesTablePanel.setSelectedRow(Math.max(0, fProfiles.indexOf(defaultProfile)));
        select(fProfiles.isEmpty() ? null : fProfiles.get(Math.max(0, fProfiles.indexOf(defaultProfile))));
    }

    public ProfileManager getProfileManager() {
        return fProfileManager;
    }

    public ValidationManager getValidationManager() {
        return fValidationManager;
    }

    public SessionInfoProvider getSessionInfoProvider() {
        return fSessionInfoProvider;
    }

    /**
     * @return the profile selected in the table
     */
    public Selection<Profile> getNavigationPanelSelection() {
        return fNavigationPanelSelection;
    }

    public TablePanel getProfilesTablePanel() {
        return fProfilesTablePanel;
    }

    /**
     * @return the view of the selected profile, or null
     */
    public ProfileView getProfileView() {
        return fProfileView;
    }

    /**
     * Starts editing the selected profile.
     */
    public void editSelection() {
        if (fProfileView != null) {
            fProfileView.startEditing();
        }
    }

    private void select(Profile profile) {
        // Nothing is done when the profile is already shown. The second test still forces a
        // rebuild when the selection and the view disagree, such as a selected profile whose view
        // is missing.
        if (profile == fNavigationPanelSelection.getSelection() && (profile == null) == (fProfileView == null)) {
            return;
        }
        if (fProfileView != null) {
            // The old view stops listening before it is destroyed, so the manager never calls into
            // a destroyed view.
            fProfileManager.removePropertyChangeListener(fProfileView);
            fProfileView.destroy();
            fProfileView = null;
        }
        fViewContainer.removeAll();
        if (profile != null) {
            fProfileView = new ProfileView(profile, fProfileManager, fValidationManager, fActionProvider);
            // A corrupt profile can be viewed but not edited.
            fProfileView.setEditEnabled(!fProfileManager.isProfileCorrupt(profile));
            fProfileManager.addPropertyChangeListener(fProfileView);
            fViewContainer.add(fProfileView, BorderLayout.CENTER);
        } else {
            fViewContainer.add(new MJLabel(sRes.getString("ProfileManager.NoSelection"), SwingConstants.CENTER), BorderLayout.CENTER);
        }
        // revalidate and repaint are needed because components were removed from and added to a
        // container that may already be showing.
        fViewContainer.revalidate();
        fViewContainer.repaint();
        // Set last, so anything reacting to the selection finds the new view already in place.
        fNavigationPanelSelection.setSelection(profile);
    }

    private void handleProfileManagerEvent(PropertyChangeEvent event) {
        final String property = event.getPropertyName();
        if (ProfileManager.ERROR.equals(property)) {
            // For ERROR the new value is the message text, shown in a dialog; nothing else
            // changes.
            MessageDialogs.showMessageDialogWithLinks(this, sRes.getString("ProfileManager.ErrorDialog.Title"),
                                                      (String) event.getNewValue(), ResolutionUtils.scaleSize(350));
            return;
        }
        // Other manager events leave the list and the default marker unchanged; the shown view
        // hears them through its own listener.
        if (!ProfileManager.PROFILE_ADDED.equals(property) && !ProfileManager.PROFILE_REMOVED.equals(property)
            && !ProfileManager.PROFILE_RENAMED.equals(property)
            && !ProfileManager.DEFAULT_PROFILE_NAME_CHANGED.equals(property)) {
            return;
        }
        // An added profile becomes selected; after a removal, a rename or a default change, the
        // current selection is kept if it is still listed.
        final Profile selected = ProfileManager.PROFILE_ADDED.equals(property)
                                 ? (Profile) event.getNewValue() : fNavigationPanelSelection.getSelection();
        // The list is reloaded before the table is told to refresh, so the table reads the new
        // rows.
        fProfiles = fProfileManager.getProfiles();
        fTableModel.fireTableDataChanged();
        final int row = fProfiles.indexOf(selected);
        // When the selected profile was removed, indexOf gives -1; the table selection is cleared
        // and the no-selection label is shown.
        if (row >= 0) {
            fProfilesTablePanel.setSelectedRow(row);
            select(selected);
        } else {
            fProfilesTablePanel.clearSelectedRow();
            select(null);
        }
        // The default profile's actions follow the new default.
        if (ProfileManager.DEFAULT_PROFILE_NAME_CHANGED.equals(property)) {
            fNavigationPanelSelection.setSelection(selected);
        }
    }

    /** The profiles: their names (a name edited renames the profile) and types. */
    private final class ProfilesTableModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return fProfiles.size();
        }

        @Override
        public int getColumnCount() {
            // NAME_COLUMN shows the name and any other column shows the scheduler type.
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return sRes.getString(column == NAME_COLUMN ? "ProfileManager.NameColumn" : "ProfileManager.TypeColumn");
        }

        @Override
        public Object getValueAt(int row, int column) {
            final Profile profile = fProfiles.get(row);
            // getSchedulerType is "" for a profile without a scheduler component, so such a row
            // shows an empty type.
            return column == NAME_COLUMN ? profile.getName() : profile.getSchedulerType();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only names can be edited, and factory profiles cannot be renamed.
            return column == NAME_COLUMN && !fProfileManager.isFactoryProfile(fProfiles.get(row));
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // The rename goes through the manager; the row is redrawn when the PROFILE_RENAMED
            // event reloads the list.
            fProfileManager.renameProfile(fProfiles.get(row), String.valueOf(value));
        }
    }

    /** Marks the default profile. */
    private final class NameRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The cell value is the profile name, so the default profile is found by comparing
            // names.
            final boolean isDefault = value != null && value.equals(fProfileManager.getDefaultProfileName());
            // One renderer draws every cell of the column, so the icon and tooltip are set on
            // every call; otherwise a non-default row could keep the marker from an earlier row.
            label.setIcon(isDefault ? ParallelIcon.DEFAULT_PROFILE.getIcon() : ParallelIcon.BLANK.getIcon());
            label.setToolTipText(isDefault ? sRes.getString("ProfileManager.DefaultProfileTip") : null);
            return label;
        }
    }
}

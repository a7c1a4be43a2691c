/*
 * Builds the Swing actions of the profile manager UI and keeps each action's enabled state in step
 * with the profile selected in the navigation panel. The actions that depend on a profile read it
 * from the ProfileManagerUI's navigation-panel Selection when they fire, then hand the work to the
 * profile manager, the validation manager, the profiles table or a dialog. Each action's enabled
 * state is set once at creation from the current selection and then recomputed by a
 * SelectionListener added to that same Selection. Edit, delete, duplicate and validate are built
 * once in the constructor and returned by getters; every other create method builds a new action,
 * and registers a new listener, on each call.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.distcomp.ui.desk.ConfirmationDialogPreference;
import com.mathworks.toolbox.distcomp.ui.desk.RestartPoolConfirmationDialog;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ActionProvider {
    
    /**
     * Source of the navigation selection, the profile manager and the other collaborators; every
     * action reaches them through this reference when it fires.
     */
    private final ProfileManagerUI fProfileManagerUI;

    // Profile actions that should be remembered in an interface-wide fashion.
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fDuplicateAction;
    private MJAbstractAction fEditAction;
    /**
     * Kept as its concrete type so that callers can ask it, after it has run, whether the user
     * agreed to start validation.
     */
    private ValidateAction fValidateAction;

    /**
     * File-chooser filter patterns; the profile pattern is offered by import, export and
     * export-all, while the .mat pattern is offered only by import.
     */
    private static final String PROFILE_FILE_PATTERN = "*.settings";//$NON-NLS-1$
    private static final String CONFIGURATIONS_FILE_PATTERN = "*.mat";//$NON-NLS-1$
    
    /**
     * File name pre-filled in the export-all save dialog; the user may change it before approving.
     */
    private static final String DEFAULT_ALL_PROFILE_EXPORT_FILE = "AllProfiles.settings";//$NON-NLS-1$
    private static final String PROFILE_FILE_EXTENSION = ".settings";//$NON-NLS-1$

    /**
     * Preference key handed to the optional delete-confirmation dialog; it is package-visible so
     * that other classes can refer to the same key.
     */
    static final String WARN_DELETE_PROFILE = "PCT_DeleteProfile";
    /**
     * Loaded once when the class is initialised; ResourceBundle.getBundle throws
     * MissingResourceException if the bundle cannot be found, so the class cannot load without it.
     */
    private static final ResourceBundle sRes
            = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");//$NON-NLS-1$
    
    
    /**
     * fProfileManagerUI must be assigned first, because every create method reads the navigation
     * selection through it while building its action.
     */
    ActionProvider(ProfileManagerUI profileManagerUI) {
        fProfileManagerUI = profileManagerUI;
        createEditAction();
        createDeleteAction();
        createDuplicateAction();
        createValidateAction();
    }

    /**
     * The returned action makes the selected profile the default, and it is enabled only while the
     * selection is not already the default profile.
     */
    MJAbstractAction createSetDefaultProfile() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction defaultProfileAction = new MJAbstractAction(
                sRes.getString("ProfileManager.SetDefaultAction")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                final String profileName = navigationPanelSelection.getSelection().getName();
                // The default name is changed only when the restart-pool confirmation allows it;
                // if it does not, the current default is left as it is.
                if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(fProfileManagerUI,
                            fProfileManagerUI.getSessionInfoProvider().getSessionInfo(),
                            fProfileManagerUI.getProfileManager().getDefaultProfileName(),
                            profileName)) {
                    fProfileManagerUI.getProfileManager().setDefaultProfileName(profileName);
                }
            }
        };
        // Sets the enabled state from the current selection, since the listener below only reacts
        // to later changes.
        setActionEnabledIfNotDefaultProfile(defaultProfileAction, navigationPanelSelection.getSelection());

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> selectionEvent) {
                setActionEnabledIfNotDefaultProfile(defaultProfileAction, selectionEvent.getNewSelection());
            }
        });

        return defaultProfileAction;
    }

    MJAbstractAction getDuplicateAction() {
        return fDuplicateAction;
    }

    /**
     * The duplicate action is enabled only when a profile is selected and that profile reports
     * itself as copyable.
     */
    private void createDuplicateAction() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        fDuplicateAction = new MJAbstractAction(sRes.getString("ProfileManager.DuplicateAction")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                // The action disables itself before cloning, so it cannot fire again until a
                // selection change re-evaluates it through the listener below.
                fDuplicateAction.setEnabled(false);
                final String profileName = navigationPanelSelection.getSelection().getName();
                fProfileManagerUI.getProfileManager().cloneProfile(profileName);
            }
        };
        setActionEnabledIfProfileCopyable(fDuplicateAction, navigationPanelSelection.getSelection());

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> selectionEvent) {
                setActionEnabledIfProfileCopyable(fDuplicateAction, selectionEvent.getNewSelection());
            }
        });
    }

    MJAbstractAction getDeleteAction() {
        return fDeleteAction;
    }

    /**
     * The delete action is enabled for any selected profile that the profile manager does not
     * report as a factory profile.
     */
    private void createDeleteAction() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        fDeleteAction = new MJAbstractAction(sRes.getString("ProfileManager.DeleteAction")) {
            public void actionPerformed(ActionEvent actionEvent) {
                final String profileName = navigationPanelSelection.getSelection().getName();
                // The selected name is placed into the localised message pattern, so the dialog
                // names the profile that is about to be removed.
                final String question = MessageFormat.format(sRes.getString("ProfileManager.DeleteConfirmDialog.Message"), profileName);//$NON-NLS-1$
                int delete = Dialogs.showOptionalConfirmDialog(fProfileManagerUI, question,
                        sRes.getString("ProfileManager.DeleteConfirmDialog.Title"),//$NON-NLS-1$
                        JOptionPane.YES_NO_OPTION,
                                                               JOptionPane.WARNING_MESSAGE,
                        WARN_DELETE_PROFILE, JOptionPane.YES_OPTION, true);

                // Only an explicit YES removes the profile; NO or closing the dialog leaves
                // everything unchanged.
                if (delete == JOptionPane.YES_OPTION) {
                    // Disabled before removal so that a second activation cannot try to remove the
                    // same name again before the selection changes.
                    fDeleteAction.setEnabled(false);
                    fProfileManagerUI.getProfileManager().removeProfile(profileName);
                }
            }
        };
        setActionEnabledIfNotFactoryProfile(fDeleteAction, navigationPanelSelection.getSelection());

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> selectionEvent) {
                setActionEnabledIfNotFactoryProfile(fDeleteAction, selectionEvent.getNewSelection());
            }
        });
    }

    public MJAbstractAction getEditAction() {
        return fEditAction;
    }

    /**
     * Editing is delegated to ProfileManagerUI.editSelection; enablement follows
     * setupEnableActionWhenSelected, which treats this action specially and disables it for
     * corrupt profiles.
     */
    private MJAbstractAction createEditAction() {
        fEditAction = new MJAbstractAction(sRes.getString("ProfileManager.EditAction")) {//$NON-NLS-1$

            public void actionPerformed(ActionEvent actionEvent) {
                fProfileManagerUI.editSelection();
            }
        };

        setupEnableActionWhenSelected(fEditAction);
        return fEditAction;
    }

    /**
     * The rename action starts in-place editing of the selected cell in the profiles table, and it
     * uses the same rule as delete, so factory profiles cannot be renamed.
     */
    MJAbstractAction createRename() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction renameAction = new MJAbstractAction(sRes.getString("ProfileManager.RenameAction")) {//$NON-NLS-1$

            public void actionPerformed(ActionEvent actionEvent) {
                fProfileManagerUI.getProfilesTablePanel().editSelectedCell();
            }
        };

        setActionEnabledIfNotFactoryProfile(renameAction, navigationPanelSelection.getSelection());

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> selectionEvent) {
                setActionEnabledIfNotFactoryProfile(renameAction, selectionEvent.getNewSelection());
            }
        });

        return renameAction;
    }

    /**
     * Validates the selected profile, asking for confirmation first when that profile is named
     * cloud.
     */
    class ValidateAction extends MJAbstractAction {
        private final Selection<Profile> fNavigationPanelSelection;
        /**
         * Outcome of the last run: true when validation was started, false when the user declined
         * the cloud confirmation; false until the action has run once.
         */
        private boolean fConfirmedToStart;
        
        ValidateAction() {
            super(sRes.getString("ProfileManager.ValidateAction"));//$NON-NLS-1$
            fNavigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        }
        
        public void actionPerformed(ActionEvent validateOptionSelected) {
            // Reset to true on every run, so a refusal in an earlier run does not carry over to a
            // profile that needs no confirmation.
            fConfirmedToStart = true;
            final Profile profile = fNavigationPanelSelection.getSelection();
            
            // Only an exact, case-sensitive match on the name cloud triggers the extra
            // confirmation.
            boolean needToWarnAboutCloudCluster = "cloud".equals(profile.getName());
            
            if (needToWarnAboutCloudCluster) {                
                // Confirm from the user that they want to potentially start a cluster
                final int selection = Dialogs.showOptionalConfirmDialog(fProfileManagerUI,
                                                       sRes.getString("ValidateCloudDialog.Label"), 
                                                       sRes.getString("ValidateCloudDialog.Title"),
                                                       JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                                       ConfirmationDialogPreference.VALIDATE_CLOUD_STARTS_CLUSTER.getPreferenceKey(),
                                                       JOptionPane.YES_OPTION, true);
                // Any answer other than YES, including cancel or closing the dialog, leaves the
                // flag false and skips validation.
                fConfirmedToStart = (selection == JOptionPane.YES_OPTION);
            }
            
            if (fConfirmedToStart) {
                fProfileManagerUI.getValidationManager().validate(profile);
            }
        }
        
        /**
         * @return whether the user was confirmed to go ahead with the selected
         * validate action
         */
        public boolean isConfirmedToStart() {
            return fConfirmedToStart;
        }
    }
    
    /**
     * Unlike the other fixed actions, validation is enabled for any selected profile, corrupt or
     * not.
     */
    private void createValidateAction() {
        fValidateAction = new ValidateAction();
        setupEnableActionWhenSelected(fValidateAction);
    }
    
    public ValidateAction getValidateAction() {
        return fValidateAction;
    }
    
    /**
     * Launching the wizard needs no profile, yet the action is still enabled only while something
     * is selected, because it is wired through setupEnableActionWhenSelected.
     */
    MJAbstractAction createDiscoverCluster() {
        final MJAbstractAction discoverAction = new MJAbstractAction(sRes.getString("ProfileManager.Toolstrip.DiscoverClustersAction")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                DiscoverClusterWizard.launchWizard(fProfileManagerUI);
            }
        };

        setupEnableActionWhenSelected(discoverAction);
        return discoverAction;
    }

    /**
     * Import offers both profile settings files and .mat configuration files, and passes the
     * chosen file's absolute path to importAllProfiles.
     */
    MJAbstractAction createImport(final Component parent) {
        final MJAbstractAction importAction = new MJAbstractAction(sRes.getString("ProfileManager.ImportAction")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                fileChooser.setDialogTitle(sRes.getString("ProfileManager.ImportDialog.Title"));//$NON-NLS-1$

                fileChooser.addChoosableFileFilter(new FilePatternFilter() {
                    public String getDescription() {
                        return sRes.getString("ProfileManager.ProfileFile.Description");//$NON-NLS-1$
                    }

                    public String[] getPatterns() {
                        return new String[] {PROFILE_FILE_PATTERN};
                    }
                });

                fileChooser.addChoosableFileFilter(new FilePatternFilter() {
                    public String getDescription() {
                        return sRes.getString("ProfileManager.ConfigurationFile.Description");//$NON-NLS-1$
                    }

                    public String[] getPatterns() {
                        return new String[] {CONFIGURATIONS_FILE_PATTERN};
                    }
                });

                fileChooser.showOpenDialog(parent);
                // The outcome is read back from the chooser's state rather than from the return
                // value of showOpenDialog; the later null check covers an approval with no file
                // chosen.
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File targetPath = fileChooser.getSelectedFile();
                    if (targetPath != null) {
                        fProfileManagerUI.getProfileManager().importAllProfiles(targetPath.getAbsolutePath());
                    }
                }
            }
        };

        setupEnableActionWhenSelected(importAction);
        return importAction;
    }

    /**
     * Export writes only the selected profile, and it is enabled only when that profile reports
     * itself as exportable.
     */
    MJAbstractAction createExportAction(final Component parent) {

        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction exportAction = new MJAbstractAction (sRes.getString("ProfileManager.ExportAction")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                fileChooser.setDialogTitle(sRes.getString("ProfileManager.ExportDialog.Title"));//$NON-NLS-1$

                fileChooser.addChoosableFileFilter(new FilePatternFilter() {
                    public String getDescription() {
                        return sRes.getString("ProfileManager.ProfileFile.Description");//$NON-NLS-1$
                    }

                    public String[] getPatterns() {
                        return new String[] {PROFILE_FILE_PATTERN};
                    }
                });

                // The name is captured before the dialog opens and is reused for the export call,
                // so the file is written for the profile that was selected at the moment the
                // action fired.
                String profileName = navigationPanelSelection.getSelection().getName();
                // The save dialog is pre-filled with the profile name plus the extension, for
                // example a profile named local suggests local.settings.
                String suggestedFileName = profileName + PROFILE_FILE_EXTENSION;
                fileChooser.setSelectedFile(new File(suggestedFileName));
                fileChooser.showSaveDialog(parent);
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File targetPath = fileChooser.getSelectedFile();
                    if (targetPath != null) {
                        fProfileManagerUI.getProfileManager().exportProfile(profileName, targetPath.getAbsolutePath());
                    }
                }
            }
        };

        setActionEnabledIfProfileExportable(exportAction, navigationPanelSelection.getSelection());

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> selectionEvent) {
                setActionEnabledIfProfileExportable(exportAction, selectionEvent.getNewSelection());
            }
        });

        return exportAction;
    }

    /**
     * Export-all writes every profile to one file; like import, it is enabled only while a profile
     * is selected.
     */
    MJAbstractAction createExportAllAction(final JComponent parent) {
        final MJAbstractAction exportAllAction = new MJAbstractAction(sRes.getString("ProfileManager.ExportAllAction")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                fileChooser.setDialogTitle(sRes.getString("ProfileManager.ExportDialog.Title"));//$NON-NLS-1$

                fileChooser.addChoosableFileFilter(new FilePatternFilter() {
                    public String getDescription() {
                        return sRes.getString("ProfileManager.ProfileFile.Description");//$NON-NLS-1$
                    }

                    public String[] getPatterns() {
                        return new String[] {PROFILE_FILE_PATTERN};
                    }
                });

                fileChooser.setSelectedFile(new File(DEFAULT_ALL_PROFILE_EXPORT_FILE));
                fileChooser.showSaveDialog(parent);
                if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File targetPath = fileChooser.getSelectedFile();
                    if (targetPath != null) {
                        fProfileManagerUI.getProfileManager().exportAllProfiles(targetPath.getAbsolutePath());
                    }
                }
            }
        };

        setupEnableActionWhenSelected(exportAllAction);
        return exportAllAction;
    }

    /**
     * Static and independent of the selection, so the help action is always enabled and needs no
     * ActionProvider instance.
     */
    static MJAbstractAction createHelpAction() {
        return new MJAbstractAction(sRes.getString("ProfileManager.Toolstrip.HelpAction"), ParallelIcon.HELP.getIcon()) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                ProfileUtils.showProfileManagerHelp();
            }
        };
    }

    /**
     * Shared enabling rule: an action is enabled exactly when a profile is selected. At creation
     * only the presence of a selection is checked; the corrupt-profile test for the edit action
     * runs only from the first selection change onward.
     */
    private void setupEnableActionWhenSelected(final MJAbstractAction action) {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        // Initially enable the supplied action if a profile is selected
        action.setEnabled(navigationPanelSelection.getSelection() != null);

        // Generally enable the supplied action if a profile is selected.  Disable the 
        // supplied edit action if the selected profile is corrupt.
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> selectionEvent) {
                final Profile newSelection = selectionEvent.getNewSelection();
                if (newSelection == null) {
                    action.setEnabled(false);
                } else {
                    // Identity comparison against the stored edit action, so only that instance
                    // gets the corrupt-profile check and every other action is enabled for any
                    // selection.
                    if (action == fEditAction) {
                        action.setEnabled(!fProfileManagerUI.getProfileManager().isProfileCorrupt(newSelection));
                    } else {
                        action.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * A null selection disables the action; otherwise the selection is compared with the manager's
     * default profile using equals.
     */
    private void setActionEnabledIfNotDefaultProfile(MJAbstractAction action, Profile profile) {
        action.setEnabled(profile != null
                          && !profile.equals(fProfileManagerUI.getProfileManager().getDefaultProfile()));
    }

    /**
     * Copyability comes from the profile itself, not from the manager, unlike the factory-profile
     * check below.
     */
    private void setActionEnabledIfProfileCopyable(MJAbstractAction action, Profile profile) {
        action.setEnabled(profile != null && profile.getIsCopyable());
    }

    /**
     * Shared by delete and rename: a null selection or a factory profile, as reported by the
     * profile manager, disables the action.
     */
    private void setActionEnabledIfNotFactoryProfile(MJAbstractAction action, Profile profile) {
        new ProfileInfo(fProfileManagerUI.getProfileManager(), profile);
        action.setEnabled(profile != null
                          && !fProfileManagerUI.getProfileManager().isFactoryProfile(profile));
    }

    /**
     * A null selection or a profile that does not report itself as exportable disables the export
     * action.
     */
    private void setActionEnabledIfProfileExportable(MJAbstractAction action, Profile profile) {
        action.setEnabled(profile != null && profile.getIsExportable());
    }
}

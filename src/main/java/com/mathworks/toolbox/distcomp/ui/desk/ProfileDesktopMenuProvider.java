package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.DefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileNamesProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsProfileNamesProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.widgets.desk.DTWindowCloser;
import com.mathworks.widgets.login.ValidationConsumer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * This class contains the menu structure for accessing Profile functionality from
 * the Desktop.
 */
public class ProfileDesktopMenuProvider {

    /**
     * Names are fetched from this provider each time a menu or list is built, so every rebuild
     * reflects the current set of profiles.
     */
    private static final ProfileNamesProvider sProfileNamesProvider = new SettingsProfileNamesProvider();
    private static final DefaultProfileName sDefaultProfile = new SettingsDefaultProfileName();
    /**
     * Null until the first call to getProfileManagerUI. After that it holds the one instance that
     * is always reused.
     */
    private static ProfileManagerUI sProfileManagerUI;
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    // Prevent instantiation - all members are static
    private ProfileDesktopMenuProvider() {
    }

    /**
     * Add a new PropertyChangeListener to be notified when the Default Profile preference has been changed
     * @param changeListener the changeListener to add
     */
    public static void addDefaultProfileNameChangeListener(PropertyChangeListener changeListener) {
        sDefaultProfile.addPropertyChangeListener("DefaultProfileNameChanged", changeListener);
    }

    /**
     * Remove a PropertyChangeListener previously added to be notified when the Default Profile preference has been changed
     * @param changeListener the changeListener to remove
     */
    public static void removeDefaultProfileNameChangeListener(PropertyChangeListener changeListener) {
        sDefaultProfile.removePropertyChangeListener(changeListener);
    }

    /**
     * Get the name of the default profile
     * @return the profile name
     */
    static String getDefaultProfileName() {
        return sDefaultProfile.getDefaultProfileName();
    }

    /**
     * Populate a JMenu with all of the menu items for cluster profiles
     * @param menu the menu to populate
     */
    static void populate(final JMenu menu) {
        // All three items are built before any is added, so an exception during construction
        // leaves the menu unchanged. The exception is swallowed, and reported only when assertions
        // are enabled.
        try {
            // Construct and add the submenu for cluster options
            JMenu submenu = getSetDefaultProfileMenu();
            JMenuItem clusterUIItem = getLaunchProfileManagerMenuItem();
            JMenuItem discoverMenuItem = getDiscoverMenuItem();
            menu.add(submenu);
            menu.add(discoverMenuItem);
            menu.add(clusterUIItem);
        } catch (Exception e) {
            assert false : e;
        }
    }

    /**
     * Add the "Open to Cluster Manager" menu item to a popup
     * @param popupList the available cluster settings options popup
     * @return the new list item
     */
    static ListItem addProfileManagerListItem(final PopupList popupList) {
        // The first argument is a fixed, untranslated identifier for matching the item. Only the
        // label comes from the resource bundle.
        return addItemToPopupList(popupList, "ParallelMenu.LaunchProfileManager", sRes.getString("HomeTab.Parallel.ProfileManager.Label"), createLaunchProfileManagerUIAction()); //NOT I18N
    }

    /**
     * Add the "Discover clusters..." menu item to a popup
     * @param popupList the available cluster settings options popup
     * @return the new list item
     */
    static ListItem addDiscoverClusterListItem(final PopupList popupList) {
        return addItemToPopupList(popupList, "ParallelMenu.DiscoverCluster", sRes.getString("HomeTab.Parallel.DiscoverClusters.Label"), createDiscoverClustersAction()); //NOT I18N
    }

    /**
     * Create the menu item for the Cluster Manager
     * @return the menu item
     */
    private static JMenuItem getLaunchProfileManagerMenuItem() {
        return new JMenuItem(createLaunchProfileManagerUIAction());
    }

    /**
     * Create the action for the Profile manager menu item
     * @return the action
     */
    private static MJAbstractAction createLaunchProfileManagerUIAction() {
        return new MJAbstractAction(sRes.getString("ParallelMenu.ProfileManager.MenuItem.Label")) {
            public void actionPerformed(ActionEvent actionEvent) {
                showProfileManagerUI();
            }
        };
    }

    /**
     * Create the menu for setting the default profile
     * @return the menu
     */
    private static JMenu getSetDefaultProfileMenu() {
        final JMenu profileMenu = new JMenu(sRes.getString("ParallelMenu.SetDefault.MenuItem.Label"));
        // This fixed component name lets the submenu be found by name whatever the localized label
        // is.
        profileMenu.setName("SetDefaultProfileMenu"); //NOT I18N
        updateDefaultProfileMenu(profileMenu);
        return profileMenu;
    }

    /**
     * Add the "Set Default" sub list item to a popup
     * @param popupList the cluster settings options popup
     * @return the new list item
     */
    static ListItem addCurrentClusterListItem(final PopupList popupList) {
        // Construct and add the list item to update the cluster profiles
        final DefaultListModel model = (DefaultListModel) popupList.getModel();
        final PopupList subList = new PopupList(new DefaultListModel());
        // The listener rebuilds the sublist before showing it, so the entries reflect the
        // profiles and default at the time it is opened.
        final ListItem listItem = ListItem.newSubList("ParallelMenu.SelectClusterProfile", sRes.getString("HomeTab.Parallel.SetDefault.Label"), null, new PopupListener() { //NOT I18N
            @Override
            public void onPopupEvent(final JComponent button, final PopupCallback callback) {
                // Rebuild and show the sub list of profiles
                updateSetDefaultPopupList(subList);
                callback.show(subList);
            }
        });
        listItem.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
        model.addElement(listItem);
        // The sublist is first filled here, after the parent item is in the model.
        updateSetDefaultPopupList(subList);
        return listItem;
    }

    /**
     * Update the contents of the passed popup list with cluster options
     * @param popupList the popup list to update
     */
    private static void updateSetDefaultPopupList(final PopupList popupList) {
        // Clear the popup list
        ((DefaultListModel) popupList.getModel()).removeAllElements();
        // Add the cluster options to the popup list
        createProfileListItems(popupList);
    }

    /**
     * Create new list items for the provided profiles within a popup list
     * @param popupList the popup list to add items to
     */
    private static void createProfileListItems(final PopupList popupList) {
        final String defaultProfileName = sDefaultProfile.getDefaultProfileName();
        for (final String eachProfileName : getSortedProfileNames()) {
            // The action reads the default again at click time instead of using the snapshot
            // above. The confirmation therefore compares against the default as it is then.
            final MJAbstractAction action = new MJAbstractAction(eachProfileName) {
                public void actionPerformed(final ActionEvent actionEvent) {
                    // The default changes only when the check returns true. Choosing the profile
                    // that is already the default returns false, so nothing is written.
                    if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(MLDesktop.getInstance().getMainFrame(), ClientSessionInfoProvider.getInstance().getSessionInfo(), sDefaultProfile.getDefaultProfileName(), eachProfileName)) {
                        sDefaultProfile.setDefaultProfileName(eachProfileName);
                    }
                }
            };
            // The identifier is built from the profile name. For example, "MyCluster" gives
            // "ParallelMenu.MyCluster".
            final ListItem listItem = addItemToPopupList(popupList, "ParallelMenu." + eachProfileName, eachProfileName, action); //NOT I18N
            listItem.setAttribute(ListItem.HAS_CHECKBOX, true);
            // Only the profile that was the default when the list was built is ticked. This code
            // never updates the tick afterwards.
            listItem.setAttribute(ListItem.CHECKVALUE_STATE, eachProfileName.equals(defaultProfileName));
        }
    }

    /**
     * Get an ordered list of all of the user's cluster options
     * @return the sorted list
     */
    private static List<String> getSortedProfileNames() {
        // Arrays.asList gives a fixed-size view that is backed by the returned array, so the sort
        // below also reorders that array.
        final List<String> profileNames = Arrays.asList(sProfileNamesProvider.getProfileNames());
        // Case is ignored, so "alpha", "Beta", "gamma" sort in that order. The sort is stable, so
        // names that differ only in case keep the provider's order.
        Collections.sort(profileNames, String.CASE_INSENSITIVE_ORDER);
        return profileNames;
    }

    /**
     * Get handle to the Cluster Manager
     * @return the handle to the Cluster Manager
     */
    public static ProfileManagerUI getProfileManagerUI() {
        // The UI is created on the first call only. Every later call returns the same instance.
        if ( sProfileManagerUI == null ) {
            final ValidationManager validationManager = new ValidationManager( new ValidationConsumer() {
                public boolean hasDisplay() {
                    return true;
                }

                // This reads the field when it is called, not when it is created, so it sees the
                // instance assigned just below.
                public Component getInvoker() {
                    return sProfileManagerUI;
                }
            } );
            // This is assigned before the closer is registered and the validation manager is
            // initialized, because both refer to the field.
            sProfileManagerUI = new ProfileManagerUI( getProfileManager(), validationManager, ClientSessionInfoProvider.getInstance());
            
            // Add the window closer. We don't want to close/dispose the Profile Manager UI
            // as we want to be able to quickly show it.
            MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser( new DTWindowCloser() {
                public boolean canClose() {
                    return true;
                }

                // Closing only hides the window and never disposes it, so showProfileManagerUI can
                // show the same instance again.
                public void close() {
                    if ( sProfileManagerUI.isDisplayable() )
                        sProfileManagerUI.setVisible( false );
                }
            } );
            
            // Initialize the validation manager to start monitoring changes of
            // this Profile Manager UI.
            validationManager.initialize();
        }
        return sProfileManagerUI;
    }

    /**
     * Get the model
     * @return the profile model object
     */
    public static ProfileManager getProfileManager() {
        return ProfileManager.Provider.INSTANCE.getProfileManager();
    }

    /**
     * Show the cluster manager GUI
     */
    public static void showProfileManagerUI() {
        // Creating and showing the UI is deferred to the event dispatch thread. On the first show,
        // that is where the UI is built.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A window that is already visible is only brought forward and keeps its position.
                // Centering happens only when it is shown from hidden.
                if ( getProfileManagerUI().isVisible() ) {
                    getProfileManagerUI().toFront();
                } else {
                    // Center the UI on the desktop
                    getProfileManagerUI().setLocationRelativeTo(null);
                    getProfileManagerUI().setVisible(true);
                }
            }
        });
    }

    /**
     * Update the menu containing cluster options with the latest data
     * @param defaultProfileMenu the menu to update
     */
    private static void updateDefaultProfileMenu(final JMenu defaultProfileMenu) {
        // Clear the menu
        defaultProfileMenu.removeAll();
        // Add the cluster options to the menu
        final String defaultProfileName = sDefaultProfile.getDefaultProfileName();
        for (final String eachProfileName : getSortedProfileNames()) {
            final String title;
            // Only the current default gets the formatted label, with the profile name as argument
            // {0}. Other profiles show their bare name.
            if (eachProfileName.equals(defaultProfileName)) {
                title = MessageFormat.format(sRes.getString("HomeTab.Parallel.DefaultProfile.Label"), eachProfileName);
            } else {
                title = eachProfileName;
            }
            final JMenuItem menuItem = new JMenuItem(title);
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // This item sets the default directly, without going through
                    // RestartPoolConfirmationDialog.
                    sDefaultProfile.setDefaultProfileName(eachProfileName);
                }
            });
            defaultProfileMenu.add(menuItem);
            // The component name is the profile name plus "MenuItem", for example
            // "MyClusterMenuItem".
            menuItem.setName(eachProfileName + "MenuItem"); //NOT I18N
        }
    }

    /**
     * Create the menu item opening the Discover new cluster wizard
     * @return the menu item
     */
    private static JMenuItem getDiscoverMenuItem() {
        return new JMenuItem(createDiscoverClustersAction());
    }

    /**
     * Create the action opening the Discover new cluster wizard
     * @return the action
     */
    private static MJAbstractAction createDiscoverClustersAction() {
        return new MJAbstractAction(sRes.getString("ParallelMenu.DiscoverClusters.MenuItem.Label")) {
            public void actionPerformed(ActionEvent actionEvent) {
                DiscoverClusterWizard.launchWizard(MLDesktop.getInstance().getMainFrame());
            }
        };
    }

    /**
     * Use the passed information to add an item to a popup list
     * @param popupList the popup list to which the item will be added
     * @param actionName the action identifier name
     * @param actionText the label of the popup list item
     * @param action the action
     * @return the new list item
     */
    private static ListItem addItemToPopupList(final PopupList popupList, final String actionName, final String actionText, final MJAbstractAction action) {
        final DefaultListModel model = (DefaultListModel) popupList.getModel();
        final ListItem listItem = ListItem.newItem(actionName, actionText);
        listItem.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
        model.addElement(listItem);
        // Each added item registers its own listener on the whole list. With N items, every
        // selection reaches N listeners, and each one acts only when the selected item is its own.
        popupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(final ListActionEvent event) {
                if (action != null && event.getListItem().equals(listItem)) {
                    // The action receives a null event, so actions passed here must not read it.
                    action.actionPerformed(null);
                }
            }
        });
        return listItem;
    }
}

/*
 * Fills the desktop's Parallel menu in two forms: a Swing JMenu and a toolstrip PopupList. Both
 * forms get their cluster and profile entries from ProfileDesktopMenuProvider, then add their own
 * Job Monitor and connectivity checker entries. For the popup list, each helper appends a ListItem
 * to the list's model and registers its own listener. Every such listener is told of every
 * selection and acts only when the selected item equals its own item. The order of calls in
 * populate(PopupList) fixes the order of the entries in the list.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds the Parallel menu entries for the MATLAB Desktop.
 */
public final class MLDesktopParallelMenu {

    /**
     * Labels are read from this localized bundle; a missing key makes getString throw
     * MissingResourceException while the menu is being built.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    /**
     * The preferences dialog is opened at this node, so it shows the Parallel Computing Toolbox
     * page directly.
     */
    private static final String PARALLEL_PREF_NODE = "Parallel Computing Toolbox";
    
    /**
     * Not instantiable; all entry points are static.
     */
    private MLDesktopParallelMenu() {
    }

    /**
     * Populates the given JMenu with the Parallel menu items.
     *
     * @param menuBar the menu to populate
     */
    public static void populate(final JMenu menuBar) {
        // Provider entries are added first, so they appear above the Job Monitor and connectivity
        // checker items.
        ProfileDesktopMenuProvider.populate(menuBar);

        final JMenuItem jobManagerItem = new JMenuItem(
                new MJAbstractAction(sRes.getString("ParallelMenu.JobMonitor.MenuItem.Label")) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // getInstance is called for its effect before showUI, and the returned
                        // instance is discarded.
                        JobMonitorDesktopClient.getInstance();
                        JobMonitorDesktopClient.showUI();
                    }
                });
        // Gives the item a fixed component name, because its visible label changes with the
        // locale.
        jobManagerItem.setName("ParallelMenu.JobMonitor");
        menuBar.add(jobManagerItem);

        menuBar.add(new JMenuItem(
                new MJAbstractAction(sRes.getString("ParallelMenu.ConnectivityChecker.MenuItem.Label")) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        ConnectivityCheckerUI.show();
                    }
                }));
    }
    
    /**
     * Populates the given popup list with the Parallel list items.
     *
     * @param popupList the popup list to populate
     */
    static void populate(final PopupList popupList) {
        ProfileDesktopMenuProvider.addCurrentClusterListItem(popupList);

        final ListItem discoverClusterListItem = ProfileDesktopMenuProvider.addDiscoverClusterListItem(popupList);
        // The separator is set on the item that the provider returns, after the provider has
        // already added it to the list.
        discoverClusterListItem.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);
        
        // Preferences sits between the discover-cluster item and the profile manager item.
        addParallelPreferenceListItem(popupList);

        final ListItem profileManagerListItem = ProfileDesktopMenuProvider.addProfileManagerListItem(popupList);
        profileManagerListItem.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);

        addJobMonitorListItem(popupList);

        addConnectivityCheckerListItem(popupList);
    }

    private static ListItem addJobMonitorListItem(final PopupList popupList) {
        // The first argument is a fixed identifier and the second is the localized text shown to
        // the user.
        final ListItem jobMonitorListItem = ListItem.newItem("ParallelMenu.JobMonitor", sRes.getString("HomeTab.Parallel.JobMonitor.Label"));
        jobMonitorListItem.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
        // Unlike the other two helpers, this one marks its own item with a separator.
        jobMonitorListItem.setAttribute(ListItem.HAS_SEPARATOR, true);

        // The cast assumes the list was built on a DefaultListModel; any other model type throws
        // ClassCastException here.
        DefaultListModel model = (DefaultListModel) popupList.getModel();
        model.addElement(jobMonitorListItem);

        popupList.addListActionListener(new ListActionListener() {
            @Override
            public void listItemSelected(final ListActionEvent listActionEvent) {
                // Identity is checked by equals against the captured item, so selecting other
                // entries leaves this listener idle.
                if (listActionEvent.getListItem().equals(jobMonitorListItem)) {
                    JobMonitorDesktopClient.getInstance();
                    JobMonitorDesktopClient.showUI();
                }
            }
        });

        return jobMonitorListItem;
    }

    private static ListItem addParallelPreferenceListItem(final PopupList popupList) {
        final ListItem preferenceListItem = ListItem.newItem("ParallelMenu.Preference",
                sRes.getString("HomeTab.Parallel.Preference.Label"));
        preferenceListItem.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);

        DefaultListModel model = (DefaultListModel) popupList.getModel();
        model.addElement(preferenceListItem);

        popupList.addListActionListener(new ListActionListener() {
            @Override
            public void listItemSelected(ListActionEvent listActionEvent) {
                if (listActionEvent.getListItem().equals(preferenceListItem)) {
                    // Opens the preferences dialog at PARALLEL_PREF_NODE.
                    MLPrefsDialogServices.showPrefsDialog(PARALLEL_PREF_NODE);
                }
            }
        });

        return preferenceListItem;
    }

    private static ListItem addConnectivityCheckerListItem(final PopupList popupList) {
        final ListItem connectivityCheckerListItem = ListItem.newItem("ParallelMenu.ConnectivityChecker",
                sRes.getString("HomeTab.Parallel.ConnectivityChecker.Label"));
        connectivityCheckerListItem.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);

        DefaultListModel model = (DefaultListModel) popupList.getModel();
        model.addElement(connectivityCheckerListItem);

        popupList.addListActionListener(new ListActionListener() {
            @Override
            public void listItemSelected(final ListActionEvent listActionEvent) {
                if (listActionEvent.getListItem().equals(connectivityCheckerListItem)) {
                    ConnectivityCheckerUI.show();
                }
            }
        });

        return connectivityCheckerListItem;
    }
}

package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.ParallelSettings;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.widgets.Dialogs;

import java.awt.Dimension;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class used to support warning dialogs that informs the user that some
 * settings change will require that the MATLAB pool needs to be restarted.
 */
public final class RestartPoolConfirmationDialog {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    private static final ResourceBundle sRes_Localized = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    private static final ResourceBundle sRes_NoTranslation =  ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui_notranslation");
    /**
     * This is passed for messages that take no arguments. The preferred-size message never reads
     * args.
     */
    private static final Object[] NO_INPUT = new Object[0];

    // Preferred user dialog size for the cluster change and preferred pool size changed dialog.
    private static final int PREFERRED_DIALOG_WIDTH = 450;
    private static final int PREFERRED_DIALOG_HEIGHT = 75;
    private static final int PREFERRED_DIALOG_HEIGHT_LARGE = 100;
    /**
     * A profile name longer than this many characters switches the cluster-change dialog to the
     * taller height.
     */
    private static final int LONG_NAME_FOR_CLUSTER = 10;

    // No point in instantiating; class is static
    private RestartPoolConfirmationDialog() {
    }

    /**
     * Show the restart dialog for the preferred pool size change. This must be called from Event
     * Dispatch Thread.
     * @param window the parent window for the dialog
     * @return true if the user confirmed, false otherwise  
     * @throws SettingNotFoundException if the preference cannot be found
     */
    private static boolean showDialogForPrefSizeChange( final Window window ) throws SettingNotFoundException {
        // This check only runs when assertions are enabled.
        assert SwingUtilities.isEventDispatchThread() : "This should be called from an EDT thread";
        return MJOptionPane.showConfirmDialog( window, createMessage( ConfirmationDialogPreference.RESTART_ON_PREFERRED_SIZE_CHANGE, NO_INPUT ), sRes.getString( "RestartPoolDialog.Title" ), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE ) == JOptionPane.YES_OPTION;
    }

    /**
     * Show the restart dialog for the cluster change. This must be called from Event
     * Dispatch Thread.
     * @param window the parent window for the dialog
     * @param oldProfileName the old profile name
     * @param newProfileName the new profile name
     * @return true if the user confirmed, false otherwise  
     * @throws SettingNotFoundException if the preference cannot be found
     */
    private static boolean showDialogForClusterChange( final Window window, final String oldProfileName, final String newProfileName ) throws SettingNotFoundException {
        assert SwingUtilities.isEventDispatchThread() : "This should be called from an EDT thread";

        // The RESTART_ON_CLUSTER_CHANGE preference key passed here is the same key that
        // getDialogItems exposes in the confirmation preferences.
        final int selectedOption = Dialogs.showOptionalConfirmDialog( window,
                                                                     createMessage( ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE, new Object[] { oldProfileName, newProfileName } ),
                                                                     sRes.getString( "RestartPoolDialog.Title" ),
                                                                     JOptionPane.OK_CANCEL_OPTION,
                                                                     JOptionPane.WARNING_MESSAGE,
                                                                     ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(), JOptionPane.OK_OPTION, true );
        
        if ( selectedOption == JOptionPane.OK_OPTION ) {
            // The user wants to change the default settings
            // Write to prefs
            try {
                // After OK, the restart-on-cluster-change setting is written as true. If writing
                // fails, the error is logged, and asserted only when assertions are on. The user's
                // choice is still returned.
                new ParallelSettings().setRestartOnClusterChange( true );
            } catch ( SettingTypeException | SettingNotFoundException | SettingAccessException | SettingValidationException e ) {
                PackageInfo.LOGGER.log( DistcompLevel.ONE, "Unable to update the preferences.", e ); //NOT I18N, logged for debugging purposes, not diplayed to user.  
                assert false: "Unable to update the preferences. Caused by:" + e; 
            }
        }
        // Only OK returns true. Cancel or closing the dialog returns false.
        return selectedOption == JOptionPane.OK_OPTION;
    }

    /**
     * Check if the user accepts restarting the pool due to a change of the preferred number of workers
     * @param window the parent window for the dialog
     * @param info the session information
     * @param oldNumWorkers old number of workers
     * @param newNumWorkers new number of workers
     * @return true if it is acceptable to restart workers
     */
    static boolean isOkToRestartDuePreferredNumWorkerChange( final Window window, final SessionInfo info, final int oldNumWorkers, final int newNumWorkers ) {
        try {
            // The dialog appears only when every condition before it holds, because &&
            // short-circuits. If any condition fails, false is returned without a prompt. For
            // example, old 4, new 8 and a pool of size 8 gives false.
            return ( ( oldNumWorkers != newNumWorkers ) && ( info.getSize() != newNumWorkers ) &&
                    !info.getState().equals( SessionInfo.SessionState.CLOSED ) &&
                    !info.getState().equals( SessionInfo.SessionState.FAILED_TO_START ) &&
                    info.getRestartOnPreferredNumWorkersChange() &&
                    showDialogForPrefSizeChange( window ) );
        } catch ( SettingNotFoundException e ) {
            // If a setting is missing, the result is treated as a confirmed restart.
            return true; // Do nothing
        }
    }

    /**
     * This method is used prior to actually proceeding with any work that
     * would result in a change to the default profile.
     * 
     * If the new default isn't different from the old default, then there isn't a
     * need for any further checking (don't remove the pool if the name isn't
     * different).
     * 
     * If the client workers aren't running or restart on client change preference
     * is disabled, then don't need user confirmation (dialog).
     *
     * If the above are false, then this will prompt the user and determine if it's
     * okay with the user to restart the client workers for the new default.
     * 
     * @param window the parent window for the dialog
     * @param info the session information 
     * @param oldProfileName The old default cluster profile name
     * @param newProfileName The new default cluster profile name
     * @return true if proceeding
     */
    public static boolean isOkToChangeDefaultProfile( final Window window, final SessionInfo info, final String oldProfileName, final String newProfileName ) {
        // The same name means there is nothing to change, and false tells the caller not to set
        // it. oldProfileName must not be null.
        if ( oldProfileName.equals( newProfileName ) ) {
            return false;
        }
        // With the restart preference off, the change goes ahead without any prompt, whatever the
        // session state.
        if ( !info.getRestartOnClusterChange() ) {
            return true;
        }
        switch ( info.getState() ) {
        case BUSY:
        case STARTING:
        case IDLE:
            try {
                // The dialog shows the session's own profile name as the old name, not the
                // oldProfileName argument.
                return showDialogForClusterChange( window, info.getProfileName(), newProfileName );
            } catch ( SettingNotFoundException e ) {
                PackageInfo.LOGGER.log( DistcompLevel.ONE, "Unable to change default profile", e );//NOT I18N
                // A missing setting is logged and treated as confirmation.
                return true;
            }
        case CLOSED:
            // Nothing to see here...
            return true;
        case FAILED_TO_START:
            return true;
        default:
            // Any state not listed above refuses the change.
            return false;
        }
    }

    /**
     * @param <T> Type reference {@code T}
     * @param preference Preference
     * @param args Argument array
     * @return the message panel
     */
    private static <T> AbstractStyleGuidePanel createMessage( final ConfirmationDialogPreference preference,
                                                   final T[] args ) {
        // Construct a new StyleGuidePanel.
        final AbstractStyleGuidePanel panel = new StyleGuidePanel() {
            // All four insets are zero, so the labels sit flush against the dialog's own padding.
            @Override
            protected int getTopInset() {
                return 0;
            }

            @Override
            protected int getBottomInset() {
                return 0;
            }

            @Override
            protected int getLeftInset() {
                return 0;
            }

            @Override
            protected int getRightInset() {
                return 0;
            }
        };

        // Set message based on the type
        switch ( preference ) {
        // args must hold at least two Strings, the old profile name first and the new one second.
        case RESTART_ON_CLUSTER_CHANGE: {
            // Get the arguments
            final String oldProfileName = (String) args[0];
            final String newProfileName = (String) args[1];

            // Construct and add the labels for the message
            final MJLabel warningLabel = new MJLabel( MessageFormat.format( sRes.getString( "RestartPoolDialog.ClusterChanged.Label" ), oldProfileName, newProfileName ) );
            final MJLabel detailsLabel = new MJLabel( MessageFormat.format( sRes.getString( "RestartPoolDialog.ClusterChanged.ShutDownPoolLabel" ), newProfileName ) );
            panel.addLine( warningLabel );
            panel.addLine( detailsLabel );
            panel.addLine( new JPanel(), 8 );

            // Update the dialog window's preferred size depending on the length of the profile name
            if ( ( oldProfileName.length() <= LONG_NAME_FOR_CLUSTER ) && ( newProfileName.length() <= LONG_NAME_FOR_CLUSTER ) ) {
                // Width is always 450. If both names are 10 characters or fewer the height is 75,
                // otherwise 100. For example, "local" and "MyCluster" give 75, while
                // "ProductionCluster" gives 100.
                panel.setPreferredSize( new Dimension( PREFERRED_DIALOG_WIDTH, PREFERRED_DIALOG_HEIGHT ) );
            } else {
                panel.setPreferredSize( new Dimension( PREFERRED_DIALOG_WIDTH, PREFERRED_DIALOG_HEIGHT_LARGE ) );
            }

            break;
        }
        case RESTART_ON_PREFERRED_SIZE_CHANGE: {
            final MJLabel warningLabel = new MJLabel( sRes.getString( "RestartDialog.PreferredSizeChanged.Label" ) );
            final MJLabel detailsLabel = new MJLabel( sRes.getString( "RestartPoolDialog.PreferredSizeChanged.ShutDownPoolLabel" ) );
            panel.addLine( warningLabel );
            panel.addLine( detailsLabel );
            panel.addLine( new JPanel(), 8 );
            break;
        }
        }
        return panel;
    }

    /**
     * Get the confirmation dialog items for this dialog
     * @return the confirmation dialog preference items
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        // There is a single entry, keyed on RESTART_ON_CLUSTER_CHANGE. The preferred-size dialog
        // has no entry here.
        return new ConfirmationDialogPrefsPanel.DialogItem[] {
            new ConfirmationDialogPrefsPanel.DialogItem( sRes_Localized.getString( "Preference.ConfirmDialog.RestartPool.ClusterChange" ), ConfirmationDialogPreference.RESTART_ON_CLUSTER_CHANGE.getPreferenceKey(), sRes_NoTranslation.getString( "ProductName" ), true ) };
    }
}

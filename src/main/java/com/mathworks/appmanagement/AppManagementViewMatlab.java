/*
 * Shows install, upgrade, downgrade and error feedback for app management as Swing dialogs owned
 * by the desktop main frame. Yes/no questions go through runOnEdt, which runs a dialog runnable on
 * the event dispatch thread and blocks the caller until it has finished, then reads the answer
 * from the AtomicInteger the runnable was handed. Errors and notifications are queued with
 * invokeLater instead, so those methods return at once. Notifications are dropped while the main
 * frame is minimized.
 */
package com.mathworks.appmanagement;

import com.mathworks.appmanagement.resources.ResourceKey;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.desk.DTFrame;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class AppManagementViewMatlab implements AppManagementView
{
    public final void handleInstallException(Throwable aException)
    {
        handleException(aException);
    }

    public final void handleUninstallException(Throwable aException)
    {
        handleException(aException);
    }

    public final boolean showDependencyWarning(AppMetadata aMetaData, ProductDependency[] aMissingDependencies)
    {
        // A fresh holder per call gives the dialog runnable a place to leave the chosen option
        // across threads; runOnEdt compares it with YES_OPTION once the runnable has run.
        AtomicInteger returnValue = new AtomicInteger();
        DependencyWarningRunnable runnable = new DependencyWarningRunnable(getParent(), returnValue,
                                                                           aMetaData, aMissingDependencies);
        return runOnEdt(returnValue, runnable);
    }

    public final void showInstallNotification(AppMetadata aMetaData)
    {
        showNotification(aMetaData, ResourceKey.NOTIFICATION_INSTALL);
    }

    public final void showUpgradeNotification(AppMetadata aMetaData)
    {
        showNotification(aMetaData, ResourceKey.NOTIFICATION_UPGRADE);
    }

    public void showDowngradeNotification(AppMetadata metadata)
    {
        showNotification(metadata, ResourceKey.NOTIFICATION_DOWNGRADE);
    }

    public boolean confirmInstall()
    {
        AtomicInteger returnValue = new AtomicInteger();
        ConfirmInstallRunnable runnable = new ConfirmInstallRunnable(getParent(),
                                                                   returnValue);
        return runOnEdt(returnValue, runnable);
    }

    public boolean confirmUpgrade(AppMetadata aMetaData, String upgradingFileName)
    {
        AtomicInteger returnValue = new AtomicInteger();
        ConfirmUpgradeRunnable runnable = new ConfirmUpgradeRunnable(getParent(),
                                                                     returnValue,
                                                                     aMetaData,
                                                                     upgradingFileName);
        return runOnEdt(returnValue, runnable);
    }

    public boolean confirmDowngrade(AppMetadata newMetadata, String downgradingFileName)
    {
        AtomicInteger returnValue = new AtomicInteger();
        ConfirmDowngradeRunnable runnable = new ConfirmDowngradeRunnable(getParent(),
                                                                         returnValue,
                                                                         newMetadata,
                                                                         downgradingFileName);
        return runOnEdt(returnValue, runnable);
    }

    public boolean confirmReinstall(AppMetadata aMetaData)
    {
        AtomicInteger returnValue = new AtomicInteger();
        ConfirmReinstallRunnable runnable = new ConfirmReinstallRunnable(getParent(),
                                                                         returnValue,
                                                                         aMetaData);
        return runOnEdt(returnValue, runnable);
    }

    public void showAppInstallerInAppInstallFolderError()
    {
        // Queued without waiting, so the caller continues before the error dialog is shown and
        // gets nothing back.
        SwingUtilities.invokeLater(
          new Runnable()
          {
              public void run()
              {
                  MJOptionPane.showMessageDialog(getParent(), ResourceKey.MESSAGE_ERROR.getString(),
                                                 ResourceKey.APPS_ERROR_TITLE.getString(),
                                                 JOptionPane.ERROR_MESSAGE);
              }
          });
    }

    /**
     * Returns true only when the holder equals JOptionPane.YES_OPTION after the runnable ran. The
     * direct call on the event dispatch thread is needed because invokeAndWait called from that
     * thread throws an Error instead of running the task.
     */
    private boolean runOnEdt(AtomicInteger aReturnValue, Runnable aRunnable)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            aRunnable.run();
        } else {
            try {
                // Blocks until the dialog closes; an interruption or an exception thrown by the
                // runnable is only printed, and the holder is then read as it stands.
                SwingUtilities.invokeAndWait(aRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aReturnValue.get() == JOptionPane.YES_OPTION;
    }

    /**
     * The dialog shows only a generic localized message and title, never the exception text; the
     * details go to the stack trace, which is printed on the calling thread and so usually before
     * the queued dialog appears.
     */
    private void handleException(final Throwable aException)
    {
        SwingUtilities.invokeLater(
          new Runnable()
          {
              public void run()
              {
                  MJOptionPane.showMessageDialog(getParent(), ResourceKey.MESSAGE_EXCEPTION.getString(),
                                                 ResourceKey.TITLE_EXCEPTION.getString(), JOptionPane.ERROR_MESSAGE);
              }
          });
        aException.printStackTrace();
    }

    /**
     * Looked up on every call, so dialogs are owned by whatever main frame the desktop has at that
     * moment.
     */
    private DTFrame getParent()
    {
        return MatlabDesktopServices.getDesktop().getMainFrame();
    }

    private void showNotification(AppMetadata aMetaData, ResourceKey aResourceKey)
    {
        DTFrame parent = getParent();
        // While the desktop is minimized no notification is queued at all; it is not deferred
        // until the frame is restored.
        if (!parent.isMinimized()) {
            SwingUtilities.invokeLater(new ShowNotificationRunnable(parent, aMetaData, aResourceKey));
        }
    }
}

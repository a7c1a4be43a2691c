/*
 * Answers every app-management question without a user interface, for callers that run installs
 * unattended: each confirmation and the dependency warning return true so the operation proceeds,
 * and outcomes are recorded in fields that the caller reads after the operation finishes.
 */
package com.mathworks.appmanagement;

import com.mathworks.appmanagement.resources.ResourceKey;

public final class AppManagementViewSilent implements AppManagementView
{
    /**
     * Holds the latest install or uninstall exception; a later one replaces an earlier one, and
     * null means none was reported.
     */
    private Throwable fError;
    private boolean fDidInstall;
    private boolean fDidUpgrade;

    /**
     * Set only by showAppInstallerInAppInstallFolderError and left null otherwise, since the
     * constructor does not touch it.
     */
    private String errorMessage;

    public AppManagementViewSilent()
    {
        fError = null;
        fDidInstall = false;
        fDidUpgrade = false;
    }

    public final Throwable getError()
    {
        return fError;
    }

    public final String getErrorMessage()
    {
        return errorMessage;
    }

    public final boolean wasInstall()
    {
        return fDidInstall;
    }

    public final boolean wasUpgrade()
    {
        return fDidUpgrade;
    }

    public final void handleInstallException(Throwable aException)
    {
        fError = aException;
    }

    public final void handleUninstallException(Throwable aException)
    {
        fError = aException;
    }

    public final boolean showDependencyWarning(AppMetadata aMetaData,
                                               ProductDependency[] aMissingDependencies)
    {
        // Returning true continues despite missing products, and nothing about them is recorded.
        return true;
    }

    public final void showInstallNotification(AppMetadata aMetaData)
    {
        fDidInstall = true;
    }

    public final void showUpgradeNotification(AppMetadata aMetaData)
    {
        fDidUpgrade = true;
    }

    /**
     * No flag is set, so after a downgrade wasInstall and wasUpgrade keep whatever values they
     * had.
     */
    public final void showDowngradeNotification(AppMetadata aMetaData)
    {
        // silent view / no downgrade notification
    }

    public final boolean confirmInstall()
    {
        return true;
    }

    public final boolean confirmUpgrade(AppMetadata aMetaData, String upgradingFileName)
    {
        return true;
    }

    public final boolean confirmDowngrade(AppMetadata aMetaData, String downgradingFileName)
    {
        return true;
    }

    public final boolean confirmReinstall(AppMetadata aMetaData)
    {
        return true;
    }

    public final void showAppInstallerInAppInstallFolderError()
    {
        errorMessage = ResourceKey.MESSAGE_ERROR.getString();
    }
}

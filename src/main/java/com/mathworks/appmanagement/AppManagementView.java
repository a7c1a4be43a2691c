/*
 * Holds the user-facing callbacks that AppManagementApiImpl uses during an install: confirm
 * methods and showDependencyWarning return whether to proceed, show methods report outcomes, and
 * handle methods receive failures.
 */
package com.mathworks.appmanagement;

interface AppManagementView {

	void handleInstallException(Throwable throwable);
	
	void handleUninstallException(Throwable throwable);
	
	/**
	 * Returning true lets the install continue despite the listed missing products.
	 */
	boolean showDependencyWarning(AppMetadata appMetaData, ProductDependency[] missingProductDependencies);

	void showInstallNotification(AppMetadata appMetaData);

	void showUpgradeNotification(AppMetadata appMetaData);

	void showDowngradeNotification(AppMetadata appMetaData);

	boolean confirmInstall();

	boolean confirmUpgrade(AppMetadata appMetaData, String movingFromVersion);

	boolean confirmDowngrade(AppMetadata appMetaData, String movingFromVersion);

	boolean confirmReinstall(AppMetadata appMetaData);

	void showAppInstallerInAppInstallFolderError();

}

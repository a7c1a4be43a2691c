package com.mathworks.appmanagement;

import com.mathworks.addons_import_api.InstallCompletionStatus;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.io.File;

/**
 * Apps are addressed either by an installer file path or by a GUID. The implementation compares
 * GUIDs without regard to case.
 */
public interface AppManagementApi {

	/**
	 * Installs an app using the absolute path to an app install file.
	 * 
	 * @param  appInstallerFilePath the absolute path to an app install file
	 */
	void install(String appInstallerFilePath);

	/**
	 * Installs an app using the absolute path to an app install file and returns the completion status of the install.
	 * 
	 * @param  appInstallerFilePath the absolute path to an app install file
	 */
	InstallCompletionStatus installAndReturnCompletionStatus(String appInstallerFilePath);

	/**
	 * Uninstalls an app using the GUID of the target app. 
	 * 
	 * @param  guid the GUID for an app installed under the user's Apps folder
	 */
	void uninstall(String guid);

	/**
	 * Gets the folder containing the code for an installed app.
	 *  
	 * @param  guid the GUID for an app installed under the user's Apps folder
	 * @return file folder containing code for target app
	 */
	File getCodeFolderForInstalledApp(String guid) throws Exception;
	
	/** 
	 * Runs an installed app using the GUID of the target app.
	 *  
	 * @param  guid the GUID for an app installed under the user's Apps folder
	 */
	void run(String guid) throws Exception;
	
	/**
	 * Returns the <code>AppMetadata</code> for an app using its file path.
	 * 
	 * @param  appFilePath the absolute path to an app or app install file
	 * @return the meta data for the target app
	 */
	AppMetadata getAppMetadata(String appFilePath);

	/**
	 * Gets the user's Apps folder.
	 * 
	 * @return the user's Apps folder
	 */
	File getMyAppsLocation() throws Exception;

	/**
	 * 
	 * Returns the installer API's toolset.
	 * 
	 * @return the toolset
	 */
	TSToolSet getToolSet();
	
	/**
	 * 
	 *  Loads installed apps into the user's Apps gallery
	 * 
	 */
	void loadInstalledApps();
	
	/**
	 * 
	 * Returns an array of all installed apps.
	 * 
	 * @return the array of installed Apps
	 */
	InstalledAppMetadata[] getInstalledApps() throws Exception;

	/**
	 * 
	 * Calls <code>loadInstalledApps</code> after clearing the Apps list.
	 */
	void updateGallery() throws Exception;

	/**
	 * Asynchronous form of install. It returns before the install runs and reports no completion
	 * status.
	 */
	public abstract void installAsynchronously(final String appInstallerFilePath);

	/**
	 * Asynchronous form of uninstall. It returns before the uninstall runs, and any failure is not
	 * reported to the caller.
	 */
	public abstract void uninstallAsynchronously(final String guid);

}

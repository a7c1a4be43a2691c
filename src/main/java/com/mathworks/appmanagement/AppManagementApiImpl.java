/*
 * Installs, uninstalls, runs and lists apps kept in the Apps folder under the installation folder,
 * delegating archive work to PackagingApi and gallery changes to DesktopApi. Installed apps are
 * found by walking that folder for .mlappinstall files inside .addOnMetadata folders, each mapped
 * to a sibling code folder, and every GUID lookup rescans the folder through InstalledAppsVisitor.
 * An install picks the first matching AppInstallType by comparing the new version with the
 * installed one, asks the view to confirm and to approve missing dependencies, then removes any
 * existing copy before extracting. The asynchronous variants submit the same work to the supplied
 * executor.
 */
package com.mathworks.appmanagement;

import com.mathworks.addons_import_api.InstallCompletionStatus;
import com.mathworks.appmanagement.resources.ResourceKey;
import com.mathworks.install.InstalledProduct;
import com.mathworks.install.InstalledProductFactory;
import com.mathworks.instutil.VersionUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.Desktop;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.FilenameUtils;

final class AppManagementApiImpl implements AppManagementApi {

	private static final String APPS = "Apps";

	/**
	 * Order matters: getAppInstallType returns the first type whose isType is true, and
	 * DefaultAppInstallType accepts everything, so it must stay last. The three comparing types
	 * return false when no app with the GUID is installed, so a fresh install falls through to the
	 * default.
	 */
	private final AppInstallType[] appInstallTypes = new AppInstallType[] { 
		new UpgradeAppInstallType(), 
		new DowngradeAppInstallType(), 
		new ReinstallInstallType(), 
		new DefaultAppInstallType() };

	private final PackagingApi packagingApi;
	private final DesktopApi desktopApi;
	private final AppManagementView appManagementView;
	private final UserAppToolSetFactory userAppToolSetFactory;
	private final TSToolSet toolSet;
	private final ExecutorService appManagementExecutorService;
	private static final String RESOURCE_FILE = "com.mathworks.appmanagement.resources.RES_Appmanagement";
	/**
	 * Loaded during class initialization, so a missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(RESOURCE_FILE);

	AppManagementApiImpl(PackagingApi packagingApi, DesktopApi desktopApi, AppManagementView appManagementView, UserAppToolSetFactory userAppToolSetFactory, TSToolSet toolSet, ExecutorService appManagementExecutorService) {
		this.packagingApi = packagingApi;
		this.desktopApi = desktopApi;
		this.appManagementView = appManagementView;
		this.userAppToolSetFactory = userAppToolSetFactory;
		this.toolSet = toolSet;
		this.appManagementExecutorService = appManagementExecutorService;
	}

	/**
	 * Failures reading the Apps folder are logged, not thrown, leaving the gallery without the
	 * apps; single unreadable apps are already skipped inside getInstalledApps.
	 */
	public void loadInstalledApps() {
		try {
			userAppToolSetFactory.addApps(this, getInstalledApps());
		} catch (Exception e) {
			Log.logException(e);
		}

	}

	@Override
	public final void installAsynchronously(final String appInstallerFilePath) {
		// Returns at once; the completion status is dropped, and install reports its own failures
		// through the view.
		appManagementExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					install(appInstallerFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public final void install(String appInstallerFilePath) {
		this.installAndReturnCompletionStatus(appInstallerFilePath);
	}

	@Override
	public final InstallCompletionStatus installAndReturnCompletionStatus(String appInstallerFilePath) {
		final File installFile = new File(appInstallerFilePath);
		AppMetadata appMetadata = null;
		try {
			if (FilenameUtils.directoryContains(getAppLocationString(), new File(appInstallerFilePath).getParentFile().getCanonicalPath())) {
				appManagementView.showAppInstallerInAppInstallFolderError();
				return InstallCompletionStatus.FAILURE;
			}
			appMetadata = getAppMetadata(installFile);

			final AppInstallType appInstallType = getAppInstallType(appMetadata);
			// Short-circuit order: a declined confirmation skips the dependency check and its
			// warning dialog.
			if (appInstallType.confirm(appMetadata) && checkProductDependencies(appMetadata)) {
				// Removes any copy with the same GUID first; uninstall swallows the failure when
				// none is installed, so a fresh install proceeds.
				uninstall(appMetadata.getGuid());
				install(installFile, appMetadata);

				if (UserAppToolSetFactory.getAppGalleryPathConfiguration() != null) {
					appInstallType.notification(appMetadata);
				}
				return InstallCompletionStatus.SUCCESS;
			} else {
				return InstallCompletionStatus.FAILURE;
			}

		} catch (Throwable t) {
			appManagementView.handleInstallException(t);
			return InstallCompletionStatus.FAILURE;
		}
	}

	
	/**
	 * Ensures a trailing separator so directoryContains compares against a folder prefix: with
	 * "/home/u/Apps/", the path "/home/u/AppsOld" does not count as inside, while
	 * "/home/u/Apps/Foo/.addOnMetadata" does.
	 */
	private String getAppLocationString() throws Exception {
		String appInstallerParentDirString = getMyAppsLocation().getCanonicalPath();
		if (!appInstallerParentDirString.endsWith(File.separator)) {
			appInstallerParentDirString += File.separator;
		}
		return appInstallerParentDirString;
	}

	@Override
	public final void uninstallAsynchronously(final String guid) {
		appManagementExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				AppManagementApiImpl.this.uninstall(guid);
				
			}
			
		});
	}
	
	@Override
	public final void uninstall(String guid) {
		try {
			final File installedAppFile = getAppFileByGuid(guid);
			AppMetadata metadata = getAppMetadata(installedAppFile);
			final File installedAppFolder = getCodeFolderForInstalledApp(guid);
			uninstallUsingPackagingApi(installedAppFile, installedAppFolder, metadata);
			removeAppFromAppsGallery(metadata);
		} catch (Exception e) {
		    // Reached here as the App is not presently installed
		}
	}

	/**
	 * Failures are not rethrown: if the app file still exists an error dialog names the app's root
	 * folder; otherwise an information dialog is shown and the gallery entry is removed.
	 */
	private void uninstallUsingPackagingApi(final File installedAppFile, final File installedAppFolder, AppMetadata metadata) {
		try {
			packagingApi.uninstall(installedAppFile, installedAppFolder);
		} catch (Exception exception) {
			Desktop desktop = MatlabDesktopServices.getDesktop();
			// The code folder's parent is the app's root folder, which also holds .addOnMetadata.
			String installationFolderPath = installedAppFolder.getParentFile().getAbsolutePath();
			if (installedAppFile.exists()) {
				AppManagementDialogUtil.showErrorDialog(RESOURCE_BUNDLE.getString("uninstall.errordialog.title"), MessageFormat.format(RESOURCE_BUNDLE.getString("uninstall.exception.error"), installationFolderPath), desktop.getMainFrame());
			} else {
				AppManagementDialogUtil.showInformationDialog(RESOURCE_BUNDLE.getString("uninstall.informationdialog.title"), MessageFormat.format(RESOURCE_BUNDLE.getString("uninstall.exception.info"), installationFolderPath), desktop.getMainFrame());
				removeAppFromAppsGallery(metadata);
			}
		}
	}

	private void removeAppFromAppsGallery(AppMetadata metadata) {
		try {
			// Errors are logged only, so a gallery failure never aborts the surrounding install or
			// uninstall.
			desktopApi.removeItem(metadata);
		} catch (InvocationTargetException | InterruptedException e) {
			Log.logException(e);
		}
	}

	@Override
	public final void run(String guid) throws Exception {
		File appFile = getAppFileByGuid(guid);
		File appFolder = getCodeFolderForInstalledApp(guid);
		File installationFolder = appFolder.getParentFile();
		String entryPoint = getAppMetadata(appFile).getEntryPoint();
		packagingApi.run(entryPoint, installationFolder);
	}

	@Override
	public AppMetadata getAppMetadata(String appFilePath) {
		return getAppMetadata(new File(appFilePath));
	}

	@Override
	public TSToolSet getToolSet() {
		return toolSet;
	}

	@Override
	public void updateGallery() throws Exception {
		desktopApi.clearMyAppsGallery();
		loadInstalledApps();
	}

	@Override
	public InstalledAppMetadata[] getInstalledApps() throws Exception {
		Collection<InstalledAppMetadata> installedAppMetadataCollection = (Collection<InstalledAppMetadata>) new ArrayList<InstalledAppMetadata>();
		Map<File, File> fileMap = getInstalledAppsMap();
		for (final File installedAppFile : fileMap.keySet()) {
			try {
				final File installedAppFolder = fileMap.get(installedAppFile);
				installedAppMetadataCollection.add(new InstalledAppMetadataImpl(getAppMetadata(installedAppFile).getInfoMap(), installedAppFolder));
			} catch (Exception e) {// Exception when appfile is corrupt.
				String installedAppFileName = installedAppFile.getName();
				String installedAppName = installedAppFileName.substring(0, installedAppFileName.lastIndexOf('.')).replace("_", " ");
				String reason = installedAppFile.getParent();
				desktopApi.logToCommandWindow(ResourceKey.LOAD_APPS_ERROR.getString(installedAppName, reason));// Report in command window.
			}
		}
		InstalledAppMetadata[] array = new InstalledAppMetadata[installedAppMetadataCollection.size()];
		return installedAppMetadataCollection.toArray(array);
	}

	private void install(final File installFile, final AppMetadata appMetaData) throws Exception {
		// The target is a fresh folder from getAppDir, so extraction never writes into an existing
		// folder.
		final File targetFolder = getAppDir(appMetaData);
		packagingApi.extract(installFile, targetFolder);
		desktopApi.addItem(this, appMetaData);
		InstallationFolderUtils.ifInstallationFolderIsUndefinedThenSetItToTheDefault();
	}

	/**
	 * Tests VersionUtils.compareVersionNumbers(new version, installed version) with the given
	 * Comparison. InstalledAppsVisitor ignores exceptions from the visit, so an installed copy
	 * whose metadata is unreadable counts as missing, and MissingAppException then yields false.
	 */
	private boolean compare(final AppMetadata appMetaData, final Comparison comparison) throws Exception {
		try {
			final InstalledAppsVisitor<Integer> installedAppsVisitor = new InstalledAppsVisitor<Integer>(new AppVisitor<Integer>() {

                @Override
                public Integer visit(File installedAppFile) {
                    return VersionUtils.compareVersionNumbers(appMetaData.getVersion(), getAppMetadata(installedAppFile).getVersion());
                }

            });
			return comparison.compare(installedAppsVisitor.visit(appMetaData.getGuid()));
		} catch (MissingAppException mae) {
			return false;
		}
	}

	/**
	 * Gives the installed copy's version for the upgrade and downgrade dialogs; it is only called
	 * after isType has found that copy.
	 */
	private String getVersionMovingFrom(final String guid) throws Exception {
		final InstalledAppsVisitor<String> someVisitor = new InstalledAppsVisitor<String>(new AppVisitor<String>() {

			@Override
			public String visit(final File appFile) {
				return getAppMetadata(appFile).getVersion();
			}

		});

		return someVisitor.visit(guid);
	}

	@Override
	public File getCodeFolderForInstalledApp(final String guid) throws Exception {
		final Map<File, File> installedApps = getInstalledAppsMap();

		final InstalledAppsVisitor<File> someVisitor = new InstalledAppsVisitor<File>(new AppVisitor<File>() {

			@Override
			public File visit(final File appFile) {
				return installedApps.get(appFile);
			}

		});

		return someVisitor.visit(guid);
	}

	private File getAppFileByGuid(final String guid) throws Exception {
		final InstalledAppsVisitor<File> someVisitor = new InstalledAppsVisitor<File>(new AppVisitor<File>() {

			@Override
			public File visit(final File appFile) {
				return appFile;
			}

		});

		return someVisitor.visit(guid);
	}

	/**
	 * Wraps any failure in AppMetadataException with the file's absolute path; it is thrown
	 * without a throws clause, so callers may not expect it.
	 */
	private AppMetadata getAppMetadata(final File appFile) {
		try {
			return packagingApi.getAppMetadata(appFile);
		} catch (Exception e) {
			throw new AppMetadataException(appFile.getAbsolutePath(), e);
		}
	}

	private File getAppDir(AppMetadata metaData) throws Exception {
		return getAppDir(metaData.getName());
	}

	/**
	 * Returns the first unused folder: the PackagingApi path name, then "name - 1", "name - 2" and
	 * so on. For example, if MyApp and "MyApp - 1" exist, the result is "MyApp - 2".
	 */
	private File getAppDir(final String appName) throws Exception {

		File appsDir = getMyAppsLocation();
		String pathFolderName = packagingApi.getAppPathName(appName);
		File appDir = new File(appsDir, pathFolderName);

		if (!appDir.exists()) {
			return appDir;
		}

		int count = 1;
		File nonexistentappDir = new File(appsDir, MessageFormat.format("{0} - {1}", pathFolderName, count++));

		while (nonexistentappDir.exists()) {
			nonexistentappDir = new File(appsDir, MessageFormat.format("{0} - {1}", pathFolderName, count++));
		}

		return nonexistentappDir;
	}

	public File getMyAppsLocation() throws Exception {
		Path myAppsLocation = InstallationFolderUtils.getInstallationFolder().resolve(APPS);
		return myAppsLocation.toFile();
	}

	/**
	 * Maps each Apps/X/.addOnMetadata/X.mlappinstall to Apps/X/code, without checking that the
	 * code folder exists. Returns an empty map when the Apps folder is missing.
	 */
	private Map<File, File> getInstalledAppsMap() throws Exception {
		Map<File, File> installedAppsMap = new HashMap<File, File>();
		File appsDir = getMyAppsLocation();
		if (appsDir.isDirectory()) {
			AppFileVisitor mlappinstallFileVisitor = new AppFileVisitor();
			Files.walkFileTree(appsDir.toPath(), mlappinstallFileVisitor);
			for (Path mlappinstallFile : mlappinstallFileVisitor.getMlappinstallFiles()) {
				Path codeDir = getCodeDirPathFromMlappinstallFilePath(mlappinstallFile);
				installedAppsMap.put(mlappinstallFile.toFile(), codeDir.toFile());
			}
		}
		return installedAppsMap;
	}
	
	private Path getCodeDirPathFromMlappinstallFilePath(Path mlappinstallFilePath) {
		Path addOnRootDir = mlappinstallFilePath.getParent().getParent();
		Path codePath = addOnRootDir.resolve("code");
		return codePath;
	}

	/**
	 * True when nothing is missing, or when the user accepts the warning that lists the missing
	 * products.
	 */
	private boolean checkProductDependencies(final AppMetadata appMetaData) {
		final Collection<ProductDependency> missingProductDependencies = getMissingProductDependencies(Arrays.asList(appMetaData.getRequiredProducts()));
		return missingProductDependencies.isEmpty() || appManagementView.showDependencyWarning(appMetaData, missingProductDependencies.toArray(new ProductDependency[missingProductDependencies.size()]));
	}

	/**
	 * Products numbered zero or less are skipped, and when no installed products are reported,
	 * nothing counts as missing. Matching is by product number only; versions are not compared.
	 */
	private Collection<ProductDependency> getMissingProductDependencies(final Collection<ProductDependency> requiredProductDependencies) {

		final Collection<ProductDependency> missingProductDependencies = new ArrayList<ProductDependency>();
		final String matlabVersionString = Matlab.matlabRoot();
		final Collection<InstalledProduct> installedProducts = InstalledProductFactory.getInstalledProducts(matlabVersionString);

		if (!installedProducts.isEmpty()) {
			for (final ProductDependency requiredProductDependency : requiredProductDependencies) {
				if (requiredProductDependency.getNumber() > 0) {
					if (!productDependencyMet(requiredProductDependency, installedProducts)) {
						missingProductDependencies.add(requiredProductDependency);
					}
				}
			}
		}

		return missingProductDependencies;
	}

	private boolean productDependencyMet(final ProductDependency productDependency, final Collection<InstalledProduct> installedProducts) {
		for (final InstalledProduct installedProduct : installedProducts) {
			if (installedProduct.getNumber() == productDependency.getNumber()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rescans the Apps folder on every visit and compares GUIDs ignoring case. The AppVisitor is
	 * applied to the first match in HashMap order, so if two files share a GUID, which one wins is
	 * unspecified. Exceptions from reading a GUID or from the AppVisitor are ignored and the scan
	 * moves on; no match throws MissingAppException.
	 */
	private class InstalledAppsVisitor<V> {

		private AppVisitor<V> appVisitor;

		InstalledAppsVisitor(AppVisitor<V> appVisitor) {
			this.appVisitor = appVisitor;
		}

		V visit(final String guid) throws Exception {

			final Map<File, File> installedAppsMap = getInstalledAppsMap();

			for (final File installedAppFile : installedAppsMap.keySet()) {

				try {
					final String currentFileGuid = packagingApi.getAppGuid(installedAppFile);

					if (!guid.equalsIgnoreCase(currentFileGuid)) {
						continue;
					}

					return appVisitor.visit(installedAppFile);
				} catch (Exception cause) {
					// ignores
				}

			}

			throw new MissingAppException(guid);
		}

	}

	private AppInstallType getAppInstallType(final AppMetadata appMetaData) throws Exception {

		for (final AppInstallType appInstallType : appInstallTypes) {

			if (appInstallType.isType(appMetaData)) {
				return appInstallType;
			}

		}

		return null;
	}

	private interface AppVisitor<V> {

		V visit(final File appFile);

	}

	/**
	 * isType selects the case for the new app, confirm asks the user before anything changes, and
	 * notification runs only after a successful install.
	 */
	private interface AppInstallType {

		boolean confirm(AppMetadata appMetaData) throws Exception;

		void notification(AppMetadata appMetaData);

		boolean isType(AppMetadata appMetaData) throws Exception;

	}

	/**
	 * Chosen when the new version compares greater than the installed one.
	 */
	private class UpgradeAppInstallType implements AppInstallType {

		public boolean confirm(final AppMetadata appMetaData) throws Exception {
			return appManagementView.confirmUpgrade(appMetaData, getVersionMovingFrom(appMetaData.getGuid()));
		}

		public void notification(final AppMetadata appMetaData) {
			appManagementView.showUpgradeNotification(appMetaData);
		}

		public boolean isType(final AppMetadata appMetaData) throws Exception {
			return compare(appMetaData, new GreaterThanZero());
		}

	}

	/**
	 * Chosen when the new version compares lower than the installed one.
	 */
	private class DowngradeAppInstallType implements AppInstallType {

		public boolean confirm(final AppMetadata appMetaData) throws Exception {
			return appManagementView.confirmDowngrade(appMetaData, getVersionMovingFrom(appMetaData.getGuid()));
		}

		public void notification(final AppMetadata appMetaData) {
			appManagementView.showDowngradeNotification(appMetaData);
		}

		public boolean isType(final AppMetadata appMetaData) throws Exception {
			return compare(appMetaData, new LessThanZero());
		}

	}

	/**
	 * Chosen when the versions compare equal.
	 */
	private class ReinstallInstallType implements AppInstallType {

		public boolean confirm(final AppMetadata appMetaData) throws Exception {
			return appManagementView.confirmReinstall(appMetaData);
		}

		public void notification(final AppMetadata appMetaData) {
			appManagementView.showInstallNotification(appMetaData);
		}

		public boolean isType(final AppMetadata appMetaData) throws Exception {
			return compare(appMetaData, new EqualToZero());
		}

	}

	/**
	 * Matches any app, including one with no installed copy; its confirmation takes no metadata.
	 */
	private class DefaultAppInstallType implements AppInstallType {

		public boolean confirm(final AppMetadata appMetaData) throws Exception {
			return appManagementView.confirmInstall();
		}

		public void notification(final AppMetadata appMetaData) {
			appManagementView.showInstallNotification(appMetaData);
		}

		public boolean isType(final AppMetadata appMetaData) {
			return true;
		}

	}

	/**
	 * Receives the signed result of the version comparison, new against installed.
	 */
	private interface Comparison {

		boolean compare(int comparisonResult);

	}

	private static class GreaterThanZero implements Comparison {

		public boolean compare(final int comparisonResult) {
			return comparisonResult > 0;
		}

	}

	private static class LessThanZero implements Comparison {

		public boolean compare(final int comparisonResult) {
			return comparisonResult < 0;
		}

	}

	private static class EqualToZero implements Comparison {

		public boolean compare(final int comparisonResult) {
			return comparisonResult == 0;
		}

	}

}

package com.mathworks.addons.util;

import com.mathworks.addons.util.settings.AdditionalInstallationFoldersSetting;
import com.mathworks.appmanagement.InstallationFolderUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;

public final class InstallationFoldersWalker {
	private InstallationFoldersWalker(){}

	/**
	 * Walks through all the installation folders with the passed in parameter InstallationFoldersVisitor and
	 * returns the add-ons found. Note that this function will walk through {@link AdditionalInstallationFoldersSetting}
	 * as well.
	 *
	 * @param visitor InstallationFoldersVisitor
	 * @return A Collection of unique add-ons' installation directories.
	 */
	public static Collection<Path> walkAndRetrieve(final InstallationFoldersVisitor visitor)
												throws Exception {
		// The set keeps walk order and drops an add-on folder found through more than one
		// installation folder.
		final Collection<Path> addons = new LinkedHashSet<>();
		final Collection<Path> installationFolders = retrieveAllInstallationFolders();

		for (final Path installationFolder : installationFolders) {
			// The one visitor is reused for every folder, so its results are merged after each
			// walk and repeats collapse in the set.
			Files.walkFileTree(installationFolder, visitor);
			addons.addAll(visitor.getAddOnFiles());
		}

		return addons;
	}

	private static Collection<Path> retrieveAllInstallationFolders() throws Exception {
		final Collection<Path> installationFolders = new LinkedHashSet<>();
		final Path installationFolder = InstallationFolderUtils.getInstallationFolder();
		final Collection<Path> additionalInstallationFolders = AdditionalInstallationFoldersSetting.getFolders();

		// The main installation folder goes in first so it is walked first; an additional folder
		// equal to it is dropped by the set.
		installationFolders.add(installationFolder);
		installationFolders.addAll(additionalInstallationFolders);

		return installationFolders;
	}
}

package com.mathworks.addons.util.settings;

import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores extra add-on installation folders as a string array at USER level.
 */
public final class AdditionalInstallationFoldersSetting {
	private static final String ADDITIONAL_INSTALLATION_FOLDERS = "AdditionalInstallationFolders";

	private AdditionalInstallationFoldersSetting(){}

	/**
	 * Gets a list of folders which were installed using Add-On Manager.
	 *
	 * @return a collection of folders manually added by user.
	 */
	public static Collection<Path> getFolders() throws SettingException, MvmExecutionException, InterruptedException, IOException {
		final String[] folderNames = AddOnsSettingsUtils.getSetting(String[].class, ADDITIONAL_INSTALLATION_FOLDERS).get();
		final List<String> folders = Arrays.asList(folderNames);
		final Set<Path> folderFiles = new LinkedHashSet<>();

		// Empty entries are ignored; others become real paths, so two spellings of one folder give
		// one entry.
		for(final String folder : folders) {
			if (folder.isEmpty()) {
				continue;
			}
			// toRealPath throws for a folder that no longer exists, so it is left out of the
			// result but stays stored until the next set.
			try {
				folderFiles.add(Paths.get(folder).toRealPath());
			} catch (IOException e) {
				// Folders that cannot be resolved are skipped.
			}
		}

		return folderFiles;
	}

	/**
	 * Sets the list of folders which were installed using Add-On Manager.
	 *
	 * @param folders The list of folders
	 */
	public static void setFolders(final Collection<Path> folders) throws SettingException, IOException {
		// Paths are made real without following links, so duplicates collapse; a missing path
		// throws IOException before anything is written.
		final Set<Path> checkedExistenceFolders = convertToSet(folders);
		for (Path folder : checkedExistenceFolders) {
			// One non-directory aborts the whole call and nothing is stored.
			if (!Files.isDirectory(folder)) {
				throw new IllegalArgumentException(folder + " must be a directory.");
			}
		}

		final Path[] folderArray = checkedExistenceFolders.toArray(new Path[checkedExistenceFolders.size()]);
		final String[] folderNames = new String[folderArray.length];
		for (int i = 0; i < folderArray.length; i++) {
			folderNames[i] = folderArray[i].toString();
		}

		AddOnsSettingsUtils.getSetting(String[].class, ADDITIONAL_INSTALLATION_FOLDERS)
				.set(folderNames, SettingLevel.USER);
	}

	/**
	 * Order of the input is kept.
	 */
	private static Set<Path> convertToSet(final Collection<Path> addOnsFolders) throws IOException {
		final Set<Path> addOnsSet = new LinkedHashSet<Path>();
		for (Path folder : addOnsFolders) {
			addOnsSet.add(folder.toRealPath(LinkOption.NOFOLLOW_LINKS));
		}

		return addOnsSet;
	}

	/**
	 * Adds the stored folders into the passed collection, so it must be modifiable.
	 */
	public static void addFolders(final Collection<Path> folders) throws InterruptedException, MvmExecutionException, SettingException, IOException {
		final Collection<Path> addOnsFolders = getFolders();
		// The uniqueness is taken care of when we set the folders
		folders.addAll(addOnsFolders);
		setFolders(folders);
	}
}

/*
 * Creates the workers that install an app package, remove an installed app, turn an app name into
 * a folder name and ask the engine for an install folder. Each worker runs its body on the
 * engine's thread through AbstractAppManagementMatlabWorker. Install and uninstall share one
 * layout: the app folder holds .addOnMetadata with a copy of the package and code with the
 * unpacked files, and uninstall works from that code folder.
 */
package com.mathworks.appmanagement;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the engine's part in app management: the engine's functions unzip, copy and delete
 * app folders; here these workers do it in Java on the engine's thread.
 *
 * Makes the workers that install, remove and name apps on the engine's thread. An installed app
 * is a folder of the user's Apps folder that holds the app package in .addOnMetadata and the app's
 * files in code, which is put on the search path.
 */
class MatlabWorkerFactory {
    private static final String ADD_ON_METADATA = ".addOnMetadata";
    private static final String CODE = "code";
    private static final String CODE_PREFIX = CODE + "/";
    private static final String APP_FILE_EXTENSION = ".mlappinstall";

    /**
     * Its completed callback does nothing, so the status and result of each search path change are
     * discarded.
     */
    private static final CompletionObserver IGNORE_COMPLETION = new CompletionObserver() {
        @Override
        public void completed(int status, Object result) {
        }
    };

    /**
     * Copies the package into appFolder/.addOnMetadata, named after the folder with spaces made
     * underscores (My App gives My_App.mlappinstall), unpacks its code/ entries into
     * appFolder/code and puts that folder on the search path.
     */
    AppManagementMatlabWorker<Void> createInstallAppMatlabWorker(final File appFile, final File appFolder) {
        return new AbstractAppManagementMatlabWorker<Void>(new Semaphore(1)) {
            @Override
            protected Void doOnMatlabThread() throws Exception {
                final Path metadataFolder = appFolder.toPath().resolve(ADD_ON_METADATA);
                final Path codeFolder = appFolder.toPath().resolve(CODE);
                // createDirectories does nothing for folders that already exist, so installing
                // again into the same app folder works.
                Files.createDirectories(metadataFolder);
                Files.createDirectories(codeFolder);
                // REPLACE_EXISTING lets a reinstall overwrite the earlier package copy.
                Files.copy(appFile.toPath(), metadataFolder.resolve(appFolder.getName().replace(' ', '_') + APP_FILE_EXTENSION),
                        StandardCopyOption.REPLACE_EXISTING);
                try (ZipFile zip = new ZipFile(appFile)) {
                    final Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        final ZipEntry entry = entries.nextElement();
                        // Only file entries under code/ are unpacked; folder entries are skipped
                        // because the parent folders are created for each file anyway.
                        if (!entry.getName().startsWith(CODE_PREFIX) || entry.isDirectory()) {
                            continue;
                        }
                        // The code/ prefix is stripped and the path normalized, so code/lib/f.m
                        // lands in codeFolder/lib/f.m. An entry such as code/../x resolves outside
                        // codeFolder and throws, and the files already copied stay in place.
                        final Path target = codeFolder.resolve(entry.getName().substring(CODE_PREFIX.length())).normalize();
                        if (!target.startsWith(codeFolder)) {
                            throw new IOException("App package entry outside the code folder: " + entry.getName());
                        }
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(entry)) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                // The code folder is added to the end of the search path only after every file is
                // written; a failed unpack throws before this step.
                MatlabPath.append(new String[]{codeFolder.toString()}, IGNORE_COMPLETION);
                return null;
            }
        };
    }

    /**
     * Takes the code folder off the search path and deletes the app's folder, the code folder's
     * parent.
     */
    AppManagementMatlabWorker<Void> createUninstallAppMatlabWorker(final File codeFolder) {
        return new AbstractAppManagementMatlabWorker<Void>(new Semaphore(1)) {
            @Override
            protected Void doOnMatlabThread() throws Exception {
                final List<MatlabPath.PathEntry> entries = new ArrayList<MatlabPath.PathEntry>();
                // Path.startsWith compares whole name elements, so entries for codeFolder and its
                // subfolders are collected, but a sibling folder such as code2 is not.
                for (MatlabPath.PathEntry entry : MatlabPath.getPathEntries()) {
                    if (entry.getCurrentlyResolvedPath().toPath().startsWith(codeFolder.toPath())) {
                        entries.add(entry);
                    }
                }
                // Path entries are removed before the folder is deleted, so no path entry is left
                // pointing at a deleted folder.
                MatlabPath.remove(entries, IGNORE_COMPLETION);
                // Deletes the parent of codeFolder, which is the whole app folder including
                // .addOnMetadata, so codeFolder must be an app's code folder and not the app
                // folder itself.
                FileUtils.deleteDirectory(codeFolder.getParentFile());
                return null;
            }
        };
    }

    /**
     * The folder name for an app name: the name without the characters that folder names cannot
     * hold, each made an underscore.
     */
    AppManagementMatlabWorker<String> createGetAppPathNameMatlabWorker(final String appName) {
        return new AbstractAppManagementMatlabWorker<String>(new Semaphore(1)) {
            @Override
            protected String doOnMatlabThread() {
                // Trims the name, then swaps each of \ / : * ? " < > | for an underscore, so "
                // A/B: C " gives "A_B_ C"; spaces stay.
                return appName.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
            }
        };
    }

    /**
     * Asks the engine for a folder, e.g. userpath.
     */
    AppManagementMatlabWorker<String> createGetAppInstallDirectoryWorker(final String functionName, final Object[] args) {
        return new AbstractAppManagementMatlabWorker<String>(new Semaphore(1)) {
            @Override
            protected String doOnMatlabThread() throws Exception {
                // The engine's result is cast to String, so a function that returns anything else
                // fails with ClassCastException.
                return (String) feval(functionName, args, 1);
            }
        };
    }
}

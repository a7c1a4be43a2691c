/*
 * Stand-in for the add-on managers that the desktop registers (one per add-on type): a manager of
 * add-ons of type "zip", found as an AddonManager service provider, so that the add-ons jobs have
 * add-ons to install, list, open and uninstall.
 */
package com.mathworks.addons.util;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.InstalledAddon;
import com.mathworks.addons.InstalledAddonIdentifier;
import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.util.Log;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Services add-ons that come as zip archives. Each installed one is a folder under an installation
 * folder that holds .addOnMetadata/metadata.xml; the folders put on the search path are listed,
 * relative to the installation folder, in its .zipFolders file.
 */
public final class ZipAddonManager implements AddonManager {
    static final String ADD_ON_TYPE = "zip";
    private static final String DOWNLOADS = "Downloads";

    @Override
    public String getAddonTypeServiced() {
        return ADD_ON_TYPE;
    }

    /**
     * Each identifier is the URL of an archive. It is unpacked into a folder of the installation
     * folder named after the archive, which is then put on the search path. An archive without
     * metadata is removed again and makes the result false.
     */
    @Override
    public boolean install(String[] identifiers, String sourceUrl, String checksum) throws IOException {
        boolean installed = true;
        for (String identifier : identifiers) {
            final URL url = new URL(identifier);
            final Path installationFolder = getInstallationFolder();
            final Path addOnFolder = installationFolder.resolve(FilenameUtils.getBaseName(url.getPath()));
            try (InputStream in = url.openStream()) {
                unzip(in, addOnFolder);
            }
            if (!Files.isRegularFile(MetadataFileUtils.resolveMetadataFile(addOnFolder))) {
                FileUtils.deleteDirectory(addOnFolder.toFile());
                installed = false;
                continue;
            }
            final List<String> pathEntries = readPathFile(installationFolder);
            final String entry = installationFolder.relativize(addOnFolder).toString();
            if (!pathEntries.contains(entry)) {
                pathEntries.add(entry);
                writePathFile(installationFolder, pathEntries);
            }
            MatlabPath.append(new String[]{addOnFolder.toString()}, IGNORE_COMPLETION);
        }
        return installed;
    }

    /**
     * Saves each archive in the Downloads folder of the installation folder without installing it.
     */
    @Override
    public void download(String[] identifiers, String sourceUrl) throws IOException {
        final Path downloads = getInstallationFolder().resolve(DOWNLOADS);
        Files.createDirectories(downloads);
        for (String identifier : identifiers) {
            final URL url = new URL(identifier);
            try (InputStream in = url.openStream()) {
                Files.copy(in, downloads.resolve(FilenameUtils.getName(url.getPath())), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Takes each add-on's folder off the search path and deletes it. False when an identifier names
     * no installed add-on or a folder cannot be deleted.
     */
    @Override
    public boolean uninstall(String[] identifiers) {
        boolean uninstalled = true;
        for (String identifier : identifiers) {
            try {
                final Path addOnFolder = findFolder(identifier);
                final Path installationFolder = getInstallationFolder();
                final List<String> pathEntries = readPathFile(installationFolder);
                pathEntries.removeIf(entry -> installationFolder.resolve(entry).startsWith(addOnFolder));
                writePathFile(installationFolder, pathEntries);
                final List<MatlabPath.PathEntry> onPath = new ArrayList<>();
                for (MatlabPath.PathEntry entry : MatlabPath.getPathEntries()) {
                    if (entry.getCurrentlyResolvedPath().toPath().startsWith(addOnFolder)) {
                        onPath.add(entry);
                    }
                }
                MatlabPath.remove(onPath, IGNORE_COMPLETION);
                FileUtils.deleteDirectory(addOnFolder.toFile());
            } catch (Exception e) {
                Log.logException(e);
                uninstalled = false;
            }
        }
        return uninstalled;
    }

    @Override
    public InstalledAddon[] getInstalled() {
        final List<InstalledAddon> addons = new ArrayList<>();
        for (Path folder : getAddOnFolders()) {
            final Path metadataFile = MetadataFileUtils.resolveMetadataFile(folder);
            try {
                addons.add(new InstalledAddon(ADD_ON_TYPE, MetadataFileUtils.getIdentifier(metadataFile),
                        MetadataFileUtils.getName(metadataFile), MetadataFileUtils.getVersion(metadataFile),
                        new Date(Files.getLastModifiedTime(metadataFile).toMillis()), folder, true, true));
            } catch (Exception e) {
                Log.logException(e);
            }
        }
        return addons.toArray(new InstalledAddon[addons.size()]);
    }

    @Override
    public Set<InstalledAddonIdentifier> getInstalledAddonIdentifiers() {
        final Set<InstalledAddonIdentifier> identifiers = new LinkedHashSet<>();
        for (Path folder : getAddOnFolders()) {
            final Path metadataFile = MetadataFileUtils.resolveMetadataFile(folder);
            try {
                identifiers.add(new InstalledAddonIdentifier(folder, MetadataFileUtils.getIdentifier(metadataFile),
                        MetadataFileUtils.getVersion(metadataFile), Files.getLastModifiedTime(metadataFile).toMillis()));
            } catch (Exception e) {
                Log.logException(e);
            }
        }
        return identifiers;
    }

    /**
     * Opens the folder of the add-on with this identifier in the system's file browser.
     */
    @Override
    public void openFolder(String identifier) throws Exception {
        final Path folder = findFolder(identifier);
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            throw new UnsupportedOperationException("No file browser to open " + folder);
        }
        Desktop.getDesktop().open(folder.toFile());
    }

    private static Path findFolder(String identifier) throws Exception {
        for (Path folder : getAddOnFolders()) {
            if (identifier.equals(MetadataFileUtils.getIdentifier(MetadataFileUtils.resolveMetadataFile(folder)))) {
                return folder;
            }
        }
        throw new IllegalArgumentException("No installed add-on " + identifier);
    }

    /**
     * The add-on folders of all installation folders; none while the installation folder does not
     * exist yet.
     */
    private static Collection<Path> getAddOnFolders() {
        try {
            return InstallationFoldersWalker.walkAndRetrieve(new ZipInstallationFoldersVisitor());
        } catch (NoSuchFileException e) {
            return Collections.emptyList();
        } catch (Exception e) {
            Log.logException(e);
            return Collections.emptyList();
        }
    }

    private static Path getInstallationFolder() throws IOException {
        try {
            return InstallationFolderUtils.getInstallationFolder();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Unpacks the archive into folder; an entry that would land outside it is refused.
     */
    private static void unzip(InputStream in, Path folder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                final Path target = folder.resolve(entry.getName()).normalize();
                if (!target.startsWith(folder)) {
                    throw new IOException("Archive entry outside the add-on folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static List<String> readPathFile(Path installationFolder) throws IOException {
        final Path pathFile = installationFolder.resolve(PathFileName.FOR_ZIPS.toString());
        return Files.isRegularFile(pathFile)
                ? new ArrayList<>(Files.readAllLines(pathFile, StandardCharsets.UTF_8)) : new ArrayList<String>();
    }

    private static void writePathFile(Path installationFolder, List<String> entries) throws IOException {
        Files.write(installationFolder.resolve(PathFileName.FOR_ZIPS.toString()), entries, StandardCharsets.UTF_8);
    }

    private static final CompletionObserver IGNORE_COMPLETION = new CompletionObserver() {
        @Override
        public void completed(int status, Object result) {
        }
    };
}

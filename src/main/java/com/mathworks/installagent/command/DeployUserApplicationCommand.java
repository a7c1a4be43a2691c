/*
 * Walks every entry of the bundle in archive order and passes each file entry's stream to the
 * extractor. Targets go under the install location, which is read once at the start of execute.
 * Directory entries, the manifest and the installer's own files are skipped.
 */
package com.mathworks.installagent.command;

import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.command.Command;
import com.mathworks.wizard.model.Model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the user's application from the installation bundle into the install location, as that
 * location stands when the command runs; the manifest and the files the installer uses stay out.
 */
final class DeployUserApplicationCommand implements Command {
    private final File bundle;
    private final Model<File> installLocation;
    private final ArchiveInputStreamExtractor extractor;
    private final String manifestName;
    /**
     * Matched by exact entry name. The loader records a name only when the archive has an entry of
     * that name, so the names compared are the same strings.
     */
    private final List<String> filesUsedByInstallAgent;

    DeployUserApplicationCommand(File bundle, Model<File> installLocation, ArchiveInputStreamExtractor extractor,
                                 String manifestName, List<String> filesUsedByInstallAgent) {
        this.bundle = bundle;
        this.installLocation = installLocation;
        this.extractor = extractor;
        this.manifestName = manifestName;
        this.filesUsedByInstallAgent = filesUsedByInstallAgent;
    }

    public void execute() throws Exception {
        final File location = installLocation.get();
        try (ZipFile zip = new ZipFile(bundle)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                final ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().equals(manifestName)
                        || filesUsedByInstallAgent.contains(entry.getName())) {
                    continue;
                }
                final File target = new File(location, entry.getName());
                // The canonical target must start with the canonical location plus a separator.
                // For example, location /opt/app with entry "../etc/x" gives /opt/etc/x, which
                // stops the command; files extracted before that entry stay in place.
                if (!target.getCanonicalPath().startsWith(location.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry lies outside the install location: " + entry.getName());
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    extractor.extract(in, target);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Reads the model again, so the text shows the location as it stands when toString is
        // called.
        return "deploy " + bundle.getName() + " to " + installLocation.get();
    }
}

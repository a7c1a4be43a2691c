/*
 * Opens the bundle once and gathers, in order, the manifest, the icons it names and the total size
 * of all entries. It then builds UserAppInstallationProperties from whatever was gathered; a
 * failure leaves the result not valid instead of throwing.
 */
package com.mathworks.installagent;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * Reads the installation bundle: a zip archive whose manifest, ApplicationInstallerManifest.xml,
 * holds the application's properties in the XML properties format. The manifest's "icons" names
 * the bundle's window icons. A bundle that can't be read, or whose manifest names no application,
 * is not valid.
 */
final class UserAppInstallationPropertiesLoader {
    static final String MANIFEST = "ApplicationInstallerManifest.xml";

    private UserAppInstallationPropertiesLoader() {
    }

    static UserAppInstallationProperties loadUserAppInstallationProperties(File bundle) {
        final Properties manifest = new Properties();
        final List<Image> icons = new ArrayList<>();
        final List<String> usedFiles = new ArrayList<>();
        long size = 0;
        boolean valid = false;
        try (ZipFile zip = new ZipFile(bundle)) {
            // Without this entry nothing else is read: there are no icons, the size stays 0 and
            // the bundle is not valid.
            final ZipEntry manifestEntry = zip.getEntry(MANIFEST);
            if (manifestEntry != null) {
                try (InputStream in = zip.getInputStream(manifestEntry)) {
                    // A malformed manifest throws InvalidPropertiesFormatException, which is an
                    // IOException, so it ends in the catch below.
                    manifest.loadFromXML(in);
                }
                for (String name : UserAppInstallationProperties.split(manifest.getProperty("icons"))) {
                    final ZipEntry icon = zip.getEntry(name);
                    if (icon != null) {
                        try (InputStream in = zip.getInputStream(icon)) {
                            final Image image = ImageIO.read(in);
                            if (image != null) {
                                icons.add(image);
                            }
                        }
                        // Recorded even when the image could not be decoded, so
                        // DeployUserApplicationCommand still leaves the entry out; names with no
                        // matching entry in the archive are not recorded.
                        usedFiles.add(name);
                    }
                }
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    // getSize is -1 when the size is unknown, and clamping counts such entries as
                    // 0, e.g. sizes 100, -1 and 50 give 150. The manifest and the icons are
                    // counted too.
                    size += Math.max(0, entries.nextElement().getSize());
                }
                valid = manifest.getProperty("name") != null;
            }
        } catch (IOException e) {
            // Not a readable bundle: not valid.
        }
        return new UserAppInstallationProperties(bundle, manifest, valid, icons, usedFiles, size);
    }
}

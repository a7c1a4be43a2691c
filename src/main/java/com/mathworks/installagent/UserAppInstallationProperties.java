/*
 * Holds what UserAppInstallationPropertiesLoader found in a bundle. The text getters read the
 * manifest on each call and give an empty string for a missing entry. Icons, the installer's own
 * files and the size are fixed at construction. The install location is held in a Model, so later
 * readers get its current value rather than the one set here.
 */
package com.mathworks.installagent;

import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * What the installation bundle says of the user's application: the entries of its manifest, the
 * window icons it carries, its size unpacked, and where the application goes (the manifest's
 * location, else a folder named after the application in the user's home).
 */
public final class UserAppInstallationProperties {
    private final File bundle;
    private final Properties manifest;
    private final boolean valid;
    private final List<Image> userIcons;
    private final List<String> filesUsedByInstallAgent;
    private final long uncompressedSize;
    private final Model<File> installLocation;

    UserAppInstallationProperties(File bundle, Properties manifest, boolean valid, List<Image> userIcons,
                                  List<String> filesUsedByInstallAgent, long uncompressedSize) {
        this.bundle = bundle;
        this.manifest = manifest;
        this.valid = valid;
        // These are read-only views over the loader's lists, not copies. The loader keeps no
        // reference to those lists after construction, so their contents stay fixed.
        this.userIcons = Collections.unmodifiableList(userIcons);
        this.filesUsedByInstallAgent = Collections.unmodifiableList(filesUsedByInstallAgent);
        this.uncompressedSize = uncompressedSize;
        // Needs this.manifest already assigned, because getApplicationName reads it. The
        // manifest's "location" wins; otherwise the default is the application name under
        // user.home, e.g. name "MyApp" with home "/home/u" gives "/home/u/MyApp".
        this.installLocation = new ModelImpl<>(new File(manifest.getProperty("location",
                new File(System.getProperty("user.home"), getApplicationName()).getPath())));
    }

    /** Whether the bundle was read and names its application. */
    public boolean validBundle() {
        return valid;
    }

    public File getBundle() {
        return bundle;
    }

    public Model<File> getUserAppInstallLocationModel() {
        return installLocation;
    }

    /** The bundle's files that the installer itself uses (its icons); they are not installed. */
    public List<String> getFilesUsedbyInstallAgent() {
        return filesUsedByInstallAgent;
    }

    public List<Image> getUserIcons() {
        return userIcons;
    }

    public long getUserAppUncompressedSize() {
        return uncompressedSize;
    }

    /**
     * The manifest's "name"; a valid bundle always has one, because the loader checks for it.
     */
    public String getApplicationName() {
        return manifest.getProperty("name", "");
    }

    public String getVersion() {
        return manifest.getProperty("version", "");
    }

    public String getAuthorOrganizationText() {
        return manifest.getProperty("author", "");
    }

    public String getSummaryText() {
        return manifest.getProperty("summary", "");
    }

    public String getWelcomePanelText() {
        return manifest.getProperty("welcome", "");
    }

    /** The shortcuts' target, relative to the install location. */
    public String getShortCutPath() {
        return manifest.getProperty("shortcut", "");
    }

    /** The icon shown in the list of installed programs, relative to the install location. */
    public String getAddRemoveProgramIcon() {
        return manifest.getProperty("icon", "");
    }

    /** The library to register after installation, relative to the install location; empty for none. */
    public String getRegisterDllPath() {
        return manifest.getProperty("registerDll", "");
    }

    /** The runtime products that the application needs. */
    public List<String> getRequiredMCRProductIdentifiers() {
        // Returns a new mutable list on each call, parsed from "runtimeProducts"; with no such
        // entry the list is empty.
        return split(manifest.getProperty("runtimeProducts"));
    }

    /** The comma separated parts of the value, trimmed; none for null. */
    static List<String> split(String value) {
        final List<String> parts = new ArrayList<>();
        if (value != null) {
            // Example: " a, ,b " splits into " a", " " and "b ", which yields ["a", "b"]; blank
            // parts are dropped rather than kept as empty strings.
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }
}

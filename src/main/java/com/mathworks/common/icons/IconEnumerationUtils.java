/*
 * Resolves icon names to class path resources and wraps them in ImageIcon. The shared-folder
 * lookups use Class.getResource with an absolute path, while the folder lookups use a ClassLoader,
 * which needs the leading slash removed.
 */
package com.mathworks.common.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from class path resources. A bare name is one of the shared icons in the resources
 * folder of this package, and a missing shared icon gives an empty icon. Icons looked up in a given
 * folder, or by a name with a folder, give null when missing. A name without an extension means a
 * .png file.
 */
public final class IconEnumerationUtils {
    private static final String ICON_FOLDER = "/com/mathworks/common/icons/resources/";

    private IconEnumerationUtils() {
    }

    public static ImageIcon getIcon(String name) {
        return getIcon(name, true);
    }

    /**
     * The icon is used at its own size; enableScaling only says whether a caller may scale it.
     */
    public static ImageIcon getIcon(String name, boolean enableScaling) {
        // Any dot counts as an extension, so error_16 becomes error_16.png while a.b is used as it
        // is.
        final String fileName = name.contains(".") ? name : name + ".png";
        final URL url = IconEnumerationUtils.class.getResource(ICON_FOLDER + fileName);
        return url == null ? new ImageIcon() : new ImageIcon(url);
    }

    public static ImageIcon getIcon(String name, ClassLoader loader) {
        final int slash = name.lastIndexOf('/');
        // Splits at the last slash: a/b/icon looks for icon.png in folder a/b.
        return slash < 0 ? getIcon(ICON_FOLDER, name, loader) : getIcon(name.substring(0, slash), name.substring(slash + 1), loader);
    }

    public static ImageIcon getIcon(String folder, String name) {
        return getIcon(folder, name, IconEnumerationUtils.class.getClassLoader());
    }

    public static ImageIcon getIcon(String folder, String name, ClassLoader loader) {
        String path = folder.endsWith("/") ? folder + name : folder + "/" + name;
        // Only the name is checked for a dot, so a dot in the folder does not count as an
        // extension.
        if (name.lastIndexOf('.') < 0) {
            path += ".png";
        }
        // ClassLoader.getResource takes no leading slash, so the slash that starts ICON_FOLDER is
        // dropped here.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        final URL url = loader.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}

package com.mathworks.common.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from class path resources. A bare name is looked up in the shared icon folder, a name
 * with a folder from the class path root, and a name without an extension gets ".png". Missing icons
 * give null.
 */
public final class IconEnumerationUtils {
    private static final String SHARED_ICON_FOLDER = "/com/mathworks/common/icons/resources";

    private IconEnumerationUtils() {
    }

    public static ImageIcon getIcon(String name) {
        return getIcon(name, IconEnumerationUtils.class.getClassLoader());
    }

    /**
     * The scaling flag is for screens that scale icons; icons are used at their own size here.
     */
    public static ImageIcon getIcon(String name, boolean enableScaling) {
        return getIcon(name);
    }

    public static ImageIcon getIcon(String name, ClassLoader loader) {
        final int slash = name.lastIndexOf('/');
        return slash < 0 ? getIcon(SHARED_ICON_FOLDER, name, loader) : getIcon(name.substring(0, slash), name.substring(slash + 1), loader);
    }

    public static ImageIcon getIcon(String folder, String name) {
        return getIcon(folder, name, IconEnumerationUtils.class.getClassLoader());
    }

    public static ImageIcon getIcon(String folder, String name, ClassLoader loader) {
        String path = folder.endsWith("/") ? folder + name : folder + "/" + name;
        if (name.lastIndexOf('.') <= name.lastIndexOf('/')) {
            path += ".png";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        final URL url = loader.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}

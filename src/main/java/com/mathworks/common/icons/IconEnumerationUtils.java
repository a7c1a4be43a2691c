package com.mathworks.common.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the shared icons from the resources folder of this package. A name without an extension
 * means a .png file.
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
     * An icon missing from the resources gives an empty icon.
     */
    public static ImageIcon getIcon(String name, boolean enableScaling) {
        final String fileName = name.contains(".") ? name : name + ".png";
        final URL url = IconEnumerationUtils.class.getResource(ICON_FOLDER + fileName);
        return url == null ? new ImageIcon() : new ImageIcon(url);
    }
}

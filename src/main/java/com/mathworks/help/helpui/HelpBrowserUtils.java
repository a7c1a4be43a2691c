/*
 * Static helpers the help browser shares: localized strings, image resources, badge drawing,
 * command-line arguments, address checks and the doc language of a locale.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.DocLanguage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The help browser's strings and images, and small helpers for its start.
 */
public final class HelpBrowserUtils {
    private static final String BUNDLE_NAME = "com.mathworks.help.helpui.resources.RES_HelpBrowser";
    /**
     * Relative, so getResource looks it up under this class's package.
     */
    private static final String IMAGE_FOLDER = "resources/images/";

    private HelpBrowserUtils() {
    }

    /** The string of the key; the key itself when the bundle has no such string. */
    public static String getString(String key) {
        try {
            // The bundle is fetched for the default locale on each call; a missing bundle also
            // lands in the catch and yields the key.
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** Null when there is no such image. */
    public static URL getImageURL(String imageName) {
        return HelpBrowserUtils.class.getResource(IMAGE_FOLDER + imageName);
    }

    /** The image with the badge drawn over it, scaled to the given bounds. */
    public static Image createBadgedImage(ImageIcon image, ImageIcon badge, int x, int y, int width, int height) {
        // At least one pixel each way, since BufferedImage rejects zero or negative sizes, which
        // an icon reports when its image has not loaded.
        final BufferedImage badged = new BufferedImage(Math.max(1, image.getIconWidth()), Math.max(1, image.getIconHeight()),
                                                       BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = badged.createGraphics();
        graphics.drawImage(image.getImage(), 0, 0, null);
        // The badge is scaled into the rectangle x, y, width, height; whatever falls outside the
        // base image is clipped.
        graphics.drawImage(badge.getImage(), x, y, width, height, null);
        graphics.dispose();
        return badged;
    }

    /** The value of "-name=value" among the arguments, or null. */
    public static String getArgument(String[] args, String name) {
        final String prefix = "-" + name + "=";
        for (String arg : args) {
            if (arg.startsWith(prefix)) {
                // The first match wins: for {"-locale=ja", "-locale=en"} and "locale" this gives
                // "ja".
                return arg.substring(prefix.length());
            }
        }
        return null;
    }

    public static boolean isWebAddress(String location) {
        return location.matches("(?i)(https?|ftp)://.*");
    }

    /** The doc language of the locale's language; English when there is none. */
    public static DocLanguage getDocLanguageForLocale(Locale locale) {
        for (DocLanguage language : DocLanguage.values()) {
            // Only the language is compared, so ja_JP matches the first value whose locale
            // language is ja.
            if (language.getLocale().getLanguage().equals(locale.getLanguage())) {
                return language;
            }
        }
        return DocLanguage.getDefault();
    }
}

/*
 * Loads one UTF-8 properties file when constructed and answers name lookups from it. Each name
 * falls back to the one before it: legal to display to short.
 */
package com.mathworks.help.helpui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The names of a doc set item, read from the doccenter.properties file of its help location:
 * short-name, display-name, legal-name, and base-product, the short name of the product that an
 * add-on belongs to (empty for a product of its own).
 */
public class DocSetItemProperties {
    private static final String PROPERTIES_FILE = "doccenter.properties";

    private final Properties fProperties = new Properties();

    /**
     * @param docRoot the doc root
     * @param helpLocation the help location, relative to the doc root, with '/' separators
     */
    public DocSetItemProperties(File docRoot, String helpLocation) throws IOException {
        // The location's '/' separators are passed to File as written; a missing file makes the
        // constructor throw IOException.
        final File file = new File(new File(docRoot, helpLocation), PROPERTIES_FILE);
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // Read as UTF-8 through a reader, since Properties.load on a raw stream would assume
            // ISO-8859-1.
            fProperties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public String getShortName() {
        return fProperties.getProperty("short-name");
    }

    public String getDisplayName() {
        return fProperties.getProperty("display-name", getShortName());
    }

    public String getLegalName() {
        return fProperties.getProperty("legal-name", getDisplayName());
    }

    public String getBaseProductShortName() {
        // Never null: a missing key gives an empty string, and surrounding blanks are trimmed.
        return fProperties.getProperty("base-product", "").trim();
    }
}

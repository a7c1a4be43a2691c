package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.mwswing.MJComboBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class Utilities {
    private Utilities() {
        // Static utility class; not instantiable
    }

    /**
     * Encloses the currently selected combo box element in single quotes.
     * @param combo a combo box
     * @return the currently selected element in a quoted string
     */
    static String quoteSelection(final MJComboBox combo) {
        // A null selection yields "'null'".
        final Object selectedItem = combo.getSelectedItem();
        if (selectedItem instanceof SyntaxEnum) {
            final SyntaxEnum syntaxEnum = (SyntaxEnum)selectedItem;
            return "'" + syntaxEnum.toSyntaxString() + "'";
        }
        else {
            // Items that are not SyntaxEnum fall back to toString.
            return "'" + selectedItem + "'";
        }
    }

    /**
     * Reads the base properties file of a resource bundle directly from the
     * classpath, bypassing Java's locale-based bundle lookup.  This method
     * will <b>only</b> work with properties files--it turns the base name of
     * a resource bundle into a resource path and loads that file.
     * @param bundleName the standard basename for the resource bundle
     * @return the (English) set of properties
     */
    static Properties getEnglishResourceBundle(final String bundleName) {
        final Properties props = new Properties();
        BufferedReader reader = null;
        try {
            // "a.b.RES" maps to "/a/b/RES.properties". A missing file gives a null stream, which
            // InputStreamReader rejects with NullPointerException, not the IllegalStateException
            // below.
            reader = new BufferedReader(new InputStreamReader(
                    Utilities.class.getResourceAsStream(
                            "/" + bundleName.replaceAll("\\.", "\\/") + ".properties")));
            // Reading through a Reader decodes with the platform default charset.
            props.load(reader);
        }
        catch (final IOException ex) {
            // ENGLISH_BUNDLE calls this from a static initializer, so this exception fails
            // initialization of NumericTypePanel.
            throw new IllegalStateException(ex);
        }
        finally {
            if (reader != null) {
                try {
                    // Properties are already loaded, so a close failure is ignored.
                    reader.close();
                }
                catch (final IOException e) {
                    // Don't care.
                }
            }
        }
        return props;
    }
}

/*
 * Adds nothing to its superclass; the reading and parsing of the file happen there.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.product.PropertiesBaseCodeMapBuilder;

import java.io.File;
import java.io.IOException;

/**
 * The base codes of the installed products, from the doc set's basecodes.properties.
 */
public class MWBaseCodeMapBuilder extends PropertiesBaseCodeMapBuilder {
    public MWBaseCodeMapBuilder(File propertiesFile) throws IOException {
        // An IOException from the superclass's reading passes to the caller.
        super(propertiesFile);
    }
}

package com.mathworks.help.helpui.addon;

import com.mathworks.helpsearch.product.DocAddOn;

import java.io.File;
import java.util.Collection;

/**
 * An add-on whose documentation is installed outside the doc root, with its own search index.
 */
public interface InProductDocAddOn extends DocAddOn {
    /** Folders outside the doc root that hold this add-on's pages; may be null or empty. */
    Collection<File> getAlternateDocRoots();

    /** Null when the add-on has no search index of its own. */
    File getLocalSearchIndexDir();
}

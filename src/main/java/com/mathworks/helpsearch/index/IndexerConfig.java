/*
 * Supplies the index directory, documentation root and localized file locator.
 */
package com.mathworks.helpsearch.index;

import java.io.File;

public interface IndexerConfig {

    File getIndexDirectory();

    File getDocRoot();

    LocalizedFileLocator getFileLocator();

}

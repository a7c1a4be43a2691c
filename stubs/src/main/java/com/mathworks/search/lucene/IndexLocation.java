/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: where an index is.
 */
package com.mathworks.search.lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.Directory;

public interface IndexLocation {
    Directory openDirectory() throws IOException;

    /** The folder of the index. */
    File getSearchDirectory();
}

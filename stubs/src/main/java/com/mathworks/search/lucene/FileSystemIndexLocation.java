/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: an index in a folder.
 */
package com.mathworks.search.lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class FileSystemIndexLocation implements IndexLocation {
    private final File fFolder;

    public FileSystemIndexLocation(File folder) {
        fFolder = folder;
    }

    @Override
    public Directory openDirectory() throws IOException {
        return FSDirectory.open(fFolder);
    }

    @Override
    public File getSearchDirectory() {
        return fFolder;
    }

    @Override
    public String toString() {
        return fFolder.getPath();
    }
}

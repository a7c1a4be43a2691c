/*
 * Stand-in for the host storage layer's folder record: name, time of the last change and whether
 * the user may write it.
 */
package com.mathworks.storage.provider;

import java.util.Date;

public class FolderMetadata implements FolderAttributes, FolderListEntry {

    private final String fName;
    private final Date fLastModified;
    private final boolean fWritable;

    public FolderMetadata(final String name, final Date lastModified, final boolean writable) {
        fName = name;
        fLastModified = lastModified;
        fWritable = writable;
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public Date getLastModified() {
        return fLastModified;
    }

    @Override
    public boolean isWritable() {
        return fWritable;
    }
}

/*
 * Stand-in for the host storage layer's file record: name, size in bytes, time of the last
 * change and whether the user may write it.
 */
package com.mathworks.storage.provider;

import java.util.Date;

public class FileMetadata implements FileAttributes, FolderListEntry {

    private final String fName;
    private final long fSize;
    private final Date fLastModified;
    private final boolean fWritable;

    public FileMetadata(final String name, final long size, final Date lastModified, final boolean writable) {
        fName = name;
        fSize = size;
        fLastModified = lastModified;
        fWritable = writable;
    }

    /** The time in milliseconds since the epoch. */
    public FileMetadata(final String name, final long size, final long lastModified, final boolean writable) {
        this(name, size, new Date(lastModified), writable);
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public long getSize() {
        return fSize;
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

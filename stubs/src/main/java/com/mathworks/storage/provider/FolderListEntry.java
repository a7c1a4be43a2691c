/*
 * Stand-in for the host storage layer's entry of a folder listing: a file or a folder.
 */
package com.mathworks.storage.provider;

public interface FolderListEntry {

    String getName();

    boolean isWritable();
}

/*
 * Stand-in for the host storage layer's attributes of a folder.
 */
package com.mathworks.storage.provider;

import java.util.Date;

public interface FolderAttributes {

    String getName();

    Date getLastModified();

    boolean isWritable();
}

/*
 * Stand-in for the host storage layer's attributes of a file.
 */
package com.mathworks.storage.provider;

import java.util.Date;

public interface FileAttributes {

    String getName();

    long getSize();

    Date getLastModified();

    boolean isWritable();
}

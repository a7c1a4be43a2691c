/*
 * Stand-in for the host editor's storage location of a document that is a file.
 */
package com.mathworks.widgets.datamodel;

import java.io.File;

public interface FileStorageLocation extends StorageLocation {
    File getFile();
}

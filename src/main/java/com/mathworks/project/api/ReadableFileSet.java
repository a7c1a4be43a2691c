/*
 * A read-only view of one of a configuration's file sets, identified by a string key.
 */
package com.mathworks.project.api;

import java.io.File;
import java.util.List;

/**
 * A named set of files of a configuration, such as its main files or its resources.
 */
public interface ReadableFileSet {
    String getKey();

    List<File> getFiles();
}

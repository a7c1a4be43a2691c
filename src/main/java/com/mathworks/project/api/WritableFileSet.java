/*
 * Adds add, remove and clear to a file set's read-only key and files.
 */
package com.mathworks.project.api;

import java.io.File;

/**
 * A file set that can be edited.
 */
public interface WritableFileSet extends ReadableFileSet {
    void add(File file);

    void remove(File file);

    void clear();
}

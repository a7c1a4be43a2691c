package com.mathworks.toolbox.distcomp.remote.spi;

/**
 * An implementation must provide every method of all four facets, and each facet is itself a
 * Protocol.
 */
public interface FileSystemManipulator extends FileCopier, FileAttributesLister, FileRemover, DirectoryMaker {
    // Gathers the file system interfaces into one.
}

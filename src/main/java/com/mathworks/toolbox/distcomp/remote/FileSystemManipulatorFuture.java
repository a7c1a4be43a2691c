/*
 * A single future type combining copy, file-attribute listing, removal and directory-creation
 * futures.
 */
package com.mathworks.toolbox.distcomp.remote;

public interface FileSystemManipulatorFuture extends CopyFuture, ListFileAttributesFuture, RemoveFileFuture, MakeDirectoryFuture {
}

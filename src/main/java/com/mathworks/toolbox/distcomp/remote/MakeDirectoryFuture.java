package com.mathworks.toolbox.distcomp.remote;

/**
 * Future representing the creation of a directory on a remote machine.
 */
public interface MakeDirectoryFuture extends Future {
}

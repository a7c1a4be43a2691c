package com.mathworks.toolbox.distcomp.remote;

/**
 * Future of a {@link CopyCommand}.
 */
public interface CopyFuture extends Future {
}

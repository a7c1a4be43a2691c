/*
 * An IOException whose message FileResources formats from a RES_File key and arguments, optionally
 * keeping the underlying cause.
 */
package com.mathworks.toolbox.shared.computils.file.resources;

import java.io.IOException;

/**
 * A file operation that failed, with its message taken from RES_File by key.
 */
public class FileException extends IOException {
    public FileException(String key, Object... args) {
        super(FileResources.getString(key, args));
    }

    public FileException(String key, Throwable cause, Object... args) {
        super(FileResources.getString(key, args), cause);
    }
}

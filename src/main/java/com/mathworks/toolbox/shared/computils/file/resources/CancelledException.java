/*
 * An IOException whose message is the RES_File text under exception.cancelled, so callers that
 * catch IOException also catch cancellation.
 */
package com.mathworks.toolbox.shared.computils.file.resources;

import java.io.IOException;

/**
 * A file operation stopped because its task was cancelled.
 */
public class CancelledException extends IOException {
    public CancelledException() {
        super(FileResources.getString("exception.cancelled"));
    }
}

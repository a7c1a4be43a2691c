/*
 * Runs on a lab. Dispatch maps the remote file and its attached dependency to the lab's local copy
 * through the session's file-dependencies assistant, then writes the carried buffer over that
 * copy. The sender always gets back a DependencyCommandResult keyed by this command's sequence
 * number, holding any failure.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;

/**
 * Sends the new contents of a changed file that lies in an attached file or folder. The lab
 * finds its own copy of the file from the attached dependency and overwrites it.
 */
public final class UpdateFileDependencyCommand extends BufferTransferCommand {
    private static final long serialVersionUID = 1L;

    private final File fRemoteFile;
    private final File fDependency;

    public UpdateFileDependencyCommand(final ByteBufferHandle serializedFile, final File remoteFile,
                                       final File dependency) {
        super(serializedFile);
        fRemoteFile = remoteFile;
        fDependency = dependency;
    }

    @Override
    public void dispatch(final ReturnGroup out, final Instance toInstance, final SessionService session) {
        // Built before the work so that the finally block can return it even when the lookup
        // throws.
        final DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());
        try {
            final File localFile = session.getFileDependenciesAssistant().getLocalFileFromRemoteFile(fRemoteFile, fDependency);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "UpdateFileDependencyCommand: updating " + localFile);
            writeBufferToFile(localFile);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", t);
            result.setException(t);
        } finally {
            // The buffer is freed whether or not the write succeeded; the null check covers a
            // command that holds no buffer.
            if (fBuffer != null) {
                fBuffer.free();
            }
            // Sent in finally, so each command gets exactly one answer.
            out.returnTo(getSourceProcess(), result);
        }
    }
}

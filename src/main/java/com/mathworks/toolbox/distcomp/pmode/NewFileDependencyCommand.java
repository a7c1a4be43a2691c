package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;

/**
 * A BufferTransferCommand designed to facilitate FileDependency exchanges. On
 * dispatch a local file is created in the dependency directory, added to the
 * remote MATLAB with addAttachedFileToPath, and filled with the transferred
 * buffer. Any error is reported back in the result; a likely reason for an
 * error is that the dependency already exists.
 */
public final class NewFileDependencyCommand extends BufferTransferCommand {
    /**
     * Fixed so that sender and receiver agree on the serialized form.
     */
    private static final long serialVersionUID = -2059554079052668970L;
    
    /**
     * File is transient. Its path travels in fClientFileStr, and readResolve rebuilds the File
     * after deserialization.
     */
    private transient File fClientFile;
    private final String fClientFileStr;
    private final String fRemoteName;
    private final static String ADD_COMMAND =
            "parallel.internal.apishared.AttachedFiles.addAttachedFileToPath";
    
    /**
     * @param clientFile Must be a file.
     */
    public NewFileDependencyCommand(final ByteBufferHandle serializedFile,
                                    final File clientFile,
                                    final String remoteName) {        
        super(serializedFile);
        assert clientFile.isFile() : "Must be constructed with a file.";
        fClientFile = clientFile;
        fClientFileStr = clientFile.getPath();
        fRemoteName = remoteName;
    }

    /**
     * Builds and returns the new, empty local file that this dependency maps to, throwing
     * appropriate exceptions if the dependency already exists.
     * 
     * @param assistant provides access to dependency maps
     * @return the new file that a dependency can be mapped to
     * @throws IOException if there are any problems with IO
     */
    private File createLocalFile(final FileDependenciesAssistant assistant)
            throws IOException {
        // Refuses a client file that is already registered before anything is touched on disk.
        if (assistant.dependencyExists(fClientFile)) {
            throw new DependencyExistsException(fClientFile.getPath()
                    + " is already added as a FileDependency");
        }
        final File localFile =
                new File(assistant.getDependencyDir(), FileUtils
                        .convertToLocalSeparators(fRemoteName));
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewFileDependencyCommand: localFile: "
                        + localFile);
        // Checked before any file or directory is created, so nothing is made outside the
        // dependency directory.
        checkWithinDirectory(assistant.getDependencyDir(), localFile);
        // An existing file is never overwritten, even if it is not registered as a dependency.
        if (localFile.exists()) {
            throw new DependencyExistsException(localFile.getPath() + " appears to already exist");
        }
        // Create localFile and any parent directories. Throws IOException
        // if this fails.
        FileUtils.createNewFileAndParent(localFile);
        // Registration happens only once the empty file exists on disk.
        if (!assistant.addDependency(fClientFile, localFile)) {
            throw new DependencyExistsException(fClientFile.getPath() + " : unexpectedly failed to add as a FileDependency");
        }
        return localFile;
    }

    /**
     * {@inheritDoc}
     */
    public void dispatch(final ReturnGroup out, final Instance toInstance, SessionService session) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewFileDependencyCommand for fClientFile: "
                        + fClientFile
                        + " with fRemoteName: "
                        + fRemoteName);
        DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());
        try {
            assert fBuffer != null : "Input ByteBuffer was null";
            
            // The local file is created and registered before MATLAB is called.
            final File localFile = createLocalFile(session.getFileDependenciesAssistant());
            
            // Add the dependency to MATLAB, then write the data
            final MatlabMCR matlab = MatlabRefStore.getMatlabRef();
            // The path is added while the file is still empty; the transferred data is written
            // afterwards.
            matlab.fevalNoOutput(ADD_COMMAND, new Object[] {localFile, fClientFileStr});            
            writeBufferToFile(localFile);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", t);
            result.setException(t);
        } finally {
            // The buffer is freed and a result returned on every path; any exception travels back
            // inside the result.
            if (fBuffer != null) {
                fBuffer.free();
            }
            out.returnTo(getSourceProcess(), result);
        }
    }
    
    /**
     * Throws an IOException if file does not resolve to a location within dir.
     */
    private static void checkWithinDirectory(final File dir, final File file) throws IOException {
        // Canonical paths resolve ".." and links. The separator is appended so that "/deps2" does
        // not count as inside "/deps".
        final String base = dir.getCanonicalPath();
        final String path = file.getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException(file.getPath() + " is not within " + dir.getPath());
        }
    }

    /**
     * Restores the transient File after deserialization.
     */
    private Object readResolve() throws ObjectStreamException {
        // Rebuilds the transient File from the serialized path string.
        fClientFile = new File(fClientFileStr);
        return this;
    }
}

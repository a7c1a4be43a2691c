/*
 * Installs a zipped directory sent from the client as a file dependency on this process. dispatch
 * calls addDependenciesFromZipFile, which first rejects a client directory that is already
 * registered. It then writes the buffer to a temporary zip and runs a MATLAB function through MVM
 * with the zip path, both path arrays and the dependency directory. After that it deletes the zip
 * and registers the mapped local directory with the assistant. The buffer is freed in every case,
 * and a DependencyCommandResult holding any exception goes back to the source process. The client
 * directory File is transient and is rebuilt from its path string after deserialization.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.UUID;

/**
 * A BufferTransferCommand designed to facilitate remote directory FileDependency exchanges.
 * On dispatch the transferred zip file is written to a temporary file and added to
 * MATLAB by running a MATLAB function. Any error is reported back in the result.
 */
public final class NewDirectoryDependencyCommand extends BufferTransferCommand {
    private static final long serialVersionUID = -2413202537507896240L;
    
    /**
     * Not serialized; fClientDirStr carries the path, and readResolve rebuilds this field from it.
     */
    private transient File fClientDir;
    private final String fClientDirStr;
    private final String fRemoteName;
    /**
     * Passed unchanged, together with fWorkerPaths, as arguments to ADD_COMMAND.
     */
    private final String[] fClientPaths;
    private final String[] fWorkerPaths;
    private static final String ADD_COMMAND = "distcomp.pAddDependenciesFromZipfile";

    /**
     * @param clientDir Must be a directory.
     */
    public NewDirectoryDependencyCommand(final ByteBufferHandle serializedZipFile,
                                         final File clientDir,
                                         final String remoteName,
                                         final String[] clientPaths,
                                         final String[] workerPaths) {
        super(serializedZipFile);
        // Checked only when assertions are enabled.
        assert clientDir.isDirectory() : "Must be constructed with a directory.";
        fClientDir = clientDir;
        fClientDirStr = clientDir.getPath();
        fRemoteName = remoteName;
        fClientPaths = clientPaths;
        fWorkerPaths = workerPaths;
    }
    
    /**
     * {@inheritDoc}
     */
    public void dispatch(final ReturnGroup out, final Instance toInstance, SessionService session) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Dispatch of NewDirectoryDependencyCommand " +
                                    "for fClientDir: " + fClientDir +
                                    " with fRemoteName: " + fRemoteName + ".");
        // Created before the try so that finally can always send it; a result with no exception
        // set means success.
        DependencyCommandResult result = new DependencyCommandResult(getSequenceNumber());
        try {
            addDependenciesFromZipFile(session.getFileDependenciesAssistant());
        } catch(MvmExecutionException e) {
            Throwable t;            
            // Prefers the cause reported from the MATLAB side and falls back to the ordinary Java
            // cause.
            if (e.getMvmCause() != null) {
                t = e.getMvmCause();
            } else {
                t = e.getCause();
            }
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MVM error caught during dispatch.", t);
            result.setException(t);
        } catch (Throwable t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Throwable caught during dispatch.", t);
            result.setException(t);
        } finally {
            // Runs on success and on failure alike, so the buffer is released and a result is sent
            // back either way.
            if (fBuffer != null) {
                fBuffer.free();
            }
            out.returnTo(getSourceProcess(), result);
        }
    }
    
    private void addDependenciesFromZipFile(final FileDependenciesAssistant assistant)
        throws IOException, InterruptedException, MvmExecutionException {
        assert fBuffer != null : "Input ByteBuffer was null";
        // Checked before anything is written, so a duplicate request does no disk work.
        if (assistant.dependencyExists(fClientDir)) {
            throw new DependencyExistsException(fClientDir.getPath() + " is already added as a FileDependency.");
        }
        
        // Created in the default temporary directory with a random prefix; it is deleted after
        // MATLAB has used it.
        final File zipFile = File.createTempFile(UUID.randomUUID().toString(), ".zip");
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: zipFile ( " + zipFile + ") created.");
        writeBufferToFile(zipFile);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: buffer written to " + zipFile + ".");

        // Next step is to build and run the command which takes the zip file
        // and pushes it into the appropriate places in the current MATLAB
        // session
        
        final MVM mvm = MatlabRefStore.getMVMRef();
        // No outputs are requested. The get call that follows blocks until MATLAB finishes, so the
        // zip is deleted only after use. A MATLAB failure surfaces as MvmExecutionException and is
        // handled in dispatch.
        final MatlabFevalRequest request =
                new MatlabFevalRequest(ADD_COMMAND, 0, new Object[] {zipFile.getPath(), fClientPaths, fWorkerPaths, assistant.getDependencyDir().getPath()});
                                           
        /* Block until MATLAB has finished. */
        mvm.getExecutor().submit(request).get();

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: finished feval" +
					" into MATLAB for " + zipFile + ".");
        // Blast away the original file
        boolean res = zipFile.delete();
        // The delete result is only logged; a failed delete does not stop registration.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "NewDirectoryDependencyCommand: " + zipFile + " deleted, result: " + res);
        // If all that worked, then add the directory as a dependency via
        // the FileDependenciesAssistant.
        final File localFile = new File(assistant.getDependencyDir(),
                                         FileUtils.convertToLocalSeparators(fRemoteName));
        // Rejects an fRemoteName such as "../x" whose canonical path falls outside the dependency
        // directory, before anything is registered.
        checkWithinDirectory(assistant.getDependencyDir(), localFile);
        // A false result here means the registration failed despite the earlier dependencyExists
        // check.
        if (!assistant.addDependency(fClientDir, localFile)) {
            throw new DependencyExistsException(fClientDir.getPath() + " : unexpectedly failed to add as a FileDependency");
        }
    }

    
    /**
     * Throws an IOException if file does not resolve to a location within dir.
     */
    private static void checkWithinDirectory(final File dir, final File file) throws IOException {
        final String base = dir.getCanonicalPath();
        final String path = file.getCanonicalPath();
        // For example, base "/deps" gives the prefix "/deps/", so "/deps/a" passes but "/deps2/a"
        // is rejected. A base that already ends with a separator, such as a root, is used as it
        // is.
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // A path equal to the base directory itself is accepted.
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException(file.getPath() + " is not within " + dir.getPath());
        }
    }

    /**
     * Restores the transient File after deserialization.
     */
    private Object readResolve() throws ObjectStreamException {
        // Runs after deserialization, when the transient fClientDir would otherwise be null.
        fClientDir = new File(fClientDirStr);
        return this;
    }
}

package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.logging.Level;

/**
 * Gets paths to files within the temporary directory.
 *
 * Directory structure is as follows.  The parent (given at construction)
 * is the root.  Within the root is a subdirectory named after the worker.
 * This second level contains a folder for each remote session identified by
 * {@linkplain com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId}.
 * The second level is also populated with a temporary folder.
 */
public class WorkerPoolManagerFolder implements AutoCloseable {
    private static final String TEMP_SUBFOLDER_NAME = "tmp";
    /** Parent path in which the worker specific directory lives.  The root if you wish. */
    private final Path fParentPath;
    /** Name of the worker that owns this path. */
    private final String fName;
    /** True if this object owns the directory; False otherwise. */
    private final boolean fRequiresDelete;
    /** Create a path object that WILL be responsible for deleting.
     * @throws IOException if the folders cannot be created. */
    public static WorkerPoolManagerFolder createAsOwner(Path parentPath, String name) throws IOException {
        // The folder is laid out as <parent>/<name>/tmp. createDirectories does not fail when the
        // folders already exist, so a restarted owner can reuse them.
        final Path path = parentPath.resolve(name);
        Files.createDirectories(path);
        Files.createDirectories(path.resolve(TEMP_SUBFOLDER_NAME));
        return new WorkerPoolManagerFolder(parentPath, name, true);
    }
    /** Create a path object that WILL NOT be responsible for deleting. */
    public static WorkerPoolManagerFolder createAsClient(Path path, String s) {
        // No folders are created here; the paths may not exist yet.
        return new WorkerPoolManagerFolder(path, s, false);
    }
    /**
     * Generates the path to the worker specific directory.
     * @return Path
     */
    public Path getPath() {
        return fParentPath.resolve(fName);
    }
    /**
     * Retrieve an endpoint constructed within this folder.
     * @return Endpoint into this directory.
     */
    public Endpoint getEndpoint() {
        // No filesystem access here, so this is the same whether we are the owner or not.
        final String address = "ipc://"+fName+"/endpoint";
        return new Endpoint(address, fParentPath.toFile());
    }
    /**
     * Retrieve a path relative to this directory which should contain
     * files related to the given session.
     * @param id Unique handle of the remote MVM session.
     * @return Path to folder containing files relative to the MVM session.
     */
    public Path getSessionPath(RemoteMvmSessionId id) {
        // Session folders are <parent>/<name>/<id>, siblings of the tmp folder.
        return getPath().resolve(id.getAsString());
    }
    /**
     * Retrieve a path relative to this directory which should be a temporary
     * folder that can be used by the server.
     * @return Path to a folder relative to this which is created by the owner.
     */
    public Path getTempFolder() {
        return getPath().resolve(TEMP_SUBFOLDER_NAME);
    }
    /**
     * Create a new folder within the parent directory.
     * @param fParentPath Location where the folder name will be created.
     * @param fName Name of the folder within the parent directory.
     * @param fRequiresDelete True if this is the server thread and directory should be deleted.
     */
    private WorkerPoolManagerFolder(Path fParentPath, String fName, boolean fRequiresDelete) {
        this.fParentPath = fParentPath;
        this.fName = fName;
        this.fRequiresDelete = fRequiresDelete;
    }
    /**
     * Recursively delete the folder if this object owns it.  Failures are logged.
     */
    @Override
    public void close() throws IOException {
        try {
            final Path path = getPath();
            // Only an owner deletes, so closing a client-side folder never touches the filesystem.
            // The exists check keeps a second close, or a folder already removed, from failing in
            // walkFileTree.
            if(fRequiresDelete && Files.exists(path)) {
                Log.LOGGER.fine("WorkerPoolManagerFolder: Removing the temporary files folder.");
                recursiveDelete(path);
            }
        } catch (IOException e) {
            Log.LOGGER.log(Level.WARNING, "WorkerPoolManagerFolder: Failed to cleanup temporary files.", e);
        }
    }
    /**
     * Perform a depth-first recursive removal of all files from the directory structure.
     * @param dir Path to the directory structure which should be deleted.
     * @throws IOException thrown if the directory cannot be emptied.
     */
    public static void recursiveDelete(Path dir) throws IOException {
        // Files are deleted as they are visited and each directory only after its contents, so
        // directories are empty when removed. walkFileTree does not follow symbolic links by
        // default, so links themselves are removed rather than their targets. The first failed
        // delete stops the walk with an IOException.
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }});
    }
}

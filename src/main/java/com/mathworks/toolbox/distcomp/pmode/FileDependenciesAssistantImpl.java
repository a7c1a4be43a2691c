/*
 * Keeps a concurrent map from dependency names to local files or directories, and uses the
 * session's role communication group to push file contents to the connected processes. A new
 * dependency enters the map only after every process reports success through NewTransferObserver;
 * client-side registrations insert it directly. Change detection walks each local file or
 * directory and compares native stat times with a last-check time in seconds, and the resulting
 * map feeds sendChangedFiles. getLocalFileFromRemoteFile reverses the mapping and needs
 * setDependencyDir to have been called first.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.util.NativeJava;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class FileDependenciesAssistantImpl implements FileDependenciesAssistant {
    private final RoleOutputGroup fComms;
    /**
     * Keys are dependency names as remote processes see them; values hold the absolute local file
     * and whether it was a directory. putIfAbsent makes a duplicate registration return false and
     * keeps the first entry.
     */
    private final ConcurrentMap<File, DependencyElementInfo> fFileDependencyMap;
    /**
     * Written once by setDependencyDir; the flag below backs the assertions that enforce that
     * order.
     */
    private File fDependencyDir;
    private boolean fDependencyDirSet;
    /**
     * Seconds since the epoch, matching the stat times compared in putChangedFilesInList.
     */
    private long fLastCheckTime;

    FileDependenciesAssistantImpl(SessionService service) {
        this.fComms = service.getRoleCommGroup();
        this.fFileDependencyMap = new ConcurrentHashMap();
        this.fDependencyDirSet = false;
        // stored in seconds to compare with the file stat times
        this.setLastCheckTime(System.currentTimeMillis() / 1000L);
    }

    @Override
    public FileTransferObserver fileChanged(String baseDir, String file, String dependency) throws IOException {
        File changedFile = new File(file);
        // A relative file is resolved against baseDir for reading, but the unresolved path is sent
        // as the remote name; for example, baseDir /work and file a/b.m read /work/a/b.m and send
        // a/b.m.
        return this.fileChanged(changedFile.isAbsolute() ? changedFile : new File(baseDir, changedFile.getPath()), changedFile, new File(dependency));
    }

    @Override
    public FileTransferObserver fileChanged(File absFile, File remoteFile, File dependency) throws IOException {
        assert absFile != null && remoteFile != null && dependency != null : "No null inputs accepted";

        assert absFile.isAbsolute() : "absFile input MUST be absolute";

        // The connected processes are taken once, so the observer expects replies from exactly the
        // processes the command goes to.
        List instances = this.fComms.getConnectedProcessInstances();
        // The observer reads the whole file into a direct buffer here, and that buffer travels
        // with the command.
        FileTransferObserver observer = new FileTransferObserver(absFile, instances);
        UpdateFileDependencyCommand command = new UpdateFileDependencyCommand(observer.getByteBufferHandle(), remoteFile, dependency);
        this.fComms.sendTo(instances, command, observer);
        return observer;
    }

    @Override
    public FileTransferObserver addNewFileDependency(String baseDir, String file, String remoteName) throws IOException {
        return this.addNewFileDependency(baseDir, new File(file), remoteName);
    }

    @Override
    public FileTransferObserver addNewFileDependency(String baseDir, File file, String remoteName) throws IOException {
        assert !file.isDirectory() : "Use this command to add new files";

        List instances = this.fComms.getConnectedProcessInstances();
        // file is both the transferred file and the dependency to register. NewTransferObserver
        // resolves a relative one against baseDir only for the map entry, and adds that entry only
        // after every process succeeds.
        FileTransferObserver observer = new NewTransferObserver(file, baseDir, file, instances);
        NewFileDependencyCommand command = new NewFileDependencyCommand(observer.getByteBufferHandle(), file, remoteName);
        this.fComms.sendTo(instances, command, observer);
        return observer;
    }

    @Override
    public FileTransferObserver addNewDirectoryDependency(String zipFile, String baseDir, String directory, String remoteName, String[] clientPaths, String[] workerPaths) throws IOException {
        return this.addNewDirectoryDependency(new File(zipFile), baseDir, new File(directory), remoteName, clientPaths, workerPaths);
    }

    @Override
    public FileTransferObserver addNewDirectoryDependency(File zipFile, String baseDir, File directory, String remoteName, String[] clientPaths, String[] workerPaths) throws IOException {
        assert !zipFile.isDirectory() : "This command expects to receive a zip file";

        assert directory.isDirectory() : "This command expects to receive a directory as a dependency";

        assert clientPaths.length == workerPaths.length : "clientPaths and workerPaths need to be of the same length";

        List instances = this.fComms.getConnectedProcessInstances();
        // The zip is what is read and sent, while the directory is what gets registered once the
        // transfer succeeds.
        FileTransferObserver observer = new NewTransferObserver(zipFile, baseDir, directory, instances);
        NewDirectoryDependencyCommand command = new NewDirectoryDependencyCommand(observer.getByteBufferHandle(), directory, remoteName, clientPaths, workerPaths);
        this.fComms.sendTo(instances, command, observer);
        return observer;
    }

    @Override
    public long getLastCheckTime() {
        return this.fLastCheckTime;
    }

    @Override
    public void setLastCheckTime(long lastCheckTime) {
        this.fLastCheckTime = lastCheckTime;
    }

    @Override
    public List<FileTransferObserver> sendChangedFiles(Map<File, List<File>> changedFiles) throws IOException {
        List<FileTransferObserver> observers = new LinkedList<FileTransferObserver>();
        for (Map.Entry<File, List<File>> entry : changedFiles.entrySet()) {
            File dependency = entry.getKey();
            // Each key must already be in the map, or the lookup yields null and this line throws.
            // The remote name is the dependency plus the file path after the local root. For
            // example, dependency lib mapped to /home/u/lib turns /home/u/lib/sub/f.m into
            // lib/sub/f.m. For a single-file dependency the remainder is empty and the remote name
            // is just lib.
            int prefixLength = this.fFileDependencyMap.get(dependency).getFile().getPath().length();
            for (File file : entry.getValue()) {
                observers.add(this.fileChanged(file, new File(dependency, file.getPath().substring(prefixLength)), dependency));
            }
        }

        return observers;
    }

    @Override
    public Map<File, List<File>> findChangedFiles() {
        Map<File, List<File>> changedFiles = new HashMap<File, List<File>>();
        for (Map.Entry<File, DependencyElementInfo> entry : this.fFileDependencyMap.entrySet()) {
            // Changed files are grouped under each entry's dependency name, so only dependencies
            // with at least one changed file become keys. The returned map is unmodifiable.
            this.putChangedFilesInMap(entry.getValue().getFile(), entry.getKey(), changedFiles);
        }

        return Collections.unmodifiableMap(changedFiles);
    }

    @Override
    public Map<File, List<File>> findSpecificChangedFiles(String baseDir, File[] files) throws IOException {
        Map<File, List<File>> changedFiles = new HashMap<File, List<File>>();
        for (File file : files) {
            // Relative inputs are resolved against baseDir before the containing dependency is
            // looked up; getContainingDependency throws UnknownDependencyException if no entry
            // matches.
            if (!file.isAbsolute()) {
                file = new File(baseDir, file.getPath());
            }

            this.putChangedFilesInMap(file, this.getContainingDependency(file), changedFiles);
        }

        return Collections.unmodifiableMap(changedFiles);
    }

    @Override
    public Map<File, List<File>> findSpecificChangedFiles(String baseDir, File file) throws IOException {
        return this.findSpecificChangedFiles(baseDir, new File[]{file});
    }

    @Override
    public void putChangedFilesInMap(File file, File dependency, Map<File, List<File>> changedFiles) {
        List<File> changed = new LinkedList<File>();
        this.putChangedFilesInList(file, changed);
        // Only a non-empty result creates or replaces an entry. Earlier files for the same
        // dependency are placed ahead of the new ones, so several inputs under one dependency end
        // up in one list, in input order.
        if (!changed.isEmpty()) {
            List<File> previous = changedFiles.get(dependency);
            if (previous != null) {
                changed.addAll(0, previous);
            }
            changedFiles.put(dependency, changed);
        }

    }

    @Override
    public void putChangedFilesInList(File file, List<File> changedFiles) {
        // Directories are walked recursively and only non-directories are statted, so a
        // directory's own timestamps never count.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                this.putChangedFilesInList(child, changedFiles);
            }
        } else {
            NativeJava.StatEntry stat = NativeJava.getStat(file.getPath());
            // A file counts as changed when its status change or modification time is at or after
            // the last check; a file with no stat result is skipped. For example, with a last
            // check of 1000, an mtime of 1000 counts because the comparison is inclusive.
            if (stat != null && (stat.st_ctime >= this.getLastCheckTime() || stat.st_mtime >= this.getLastCheckTime())) {
                changedFiles.add(file);
            }
        }

    }

    /**
     * Registration, removal and lookup methods lock the instance, while the find and send paths
     * read the concurrent map without that lock.
     */
    @Override
    public synchronized boolean addClientDependency(String baseDir, String dependency) {
        return this.addClientDependency(baseDir, new File(dependency));
    }

    @Override
    public synchronized boolean addClientDependency(String baseDir, File dependency) {
        return this.addClientDependency(baseDir, dependency, dependency);
    }

    @Override
    public synchronized boolean addClientDependency(String baseDir, File dependency, File localFile) {
        // This form resolves a relative localFile against baseDir, while the map key stays as
        // given.
        return this.fFileDependencyMap.putIfAbsent(dependency, new DependencyElementInfo(baseDir, localFile)) == null;
    }

    @Override
    public synchronized boolean addClientDependency(File dependency, File absFile) {
        // Uses the one-argument DependencyElementInfo, which asserts that the local file exists
        // and is absolute, so the caller must pass a resolved path.
        return this.fFileDependencyMap.putIfAbsent(dependency, new DependencyElementInfo(absFile)) == null;
    }

    @Override
    public synchronized boolean addDependency(String dependency, String localFile) {
        return this.addDependency(new File(dependency), new File(localFile));
    }

    @Override
    public synchronized boolean addDependency(File dependency, File localFile) {
        return this.fFileDependencyMap.putIfAbsent(dependency, new DependencyElementInfo(localFile)) == null;
    }

    @Override
    public synchronized boolean removeFileDependency(File dependency) {
        // Returns false when the dependency was not registered.
        return this.fFileDependencyMap.remove(dependency) != null;
    }

    @Override
    public synchronized void setDependencyDir(String dependencyDir) {
        this.setDependencyDir(new File(dependencyDir));
    }

    @Override
    public synchronized void setDependencyDir(File dependencyDir) {
        // The directory may be set once, must be absolute, and must come before any map entry; all
        // three rules are checked only with assertions enabled.
        assert !this.fDependencyDirSet : "The DependencyDir on the assistant can only be set once";

        assert dependencyDir.isAbsolute() : "The DependencyDir must be an absolute directory on the local machine";

        assert this.fFileDependencyMap.isEmpty() : "You cannot change the dependency dir after entries have been made in the map";

        this.fDependencyDir = dependencyDir;
        this.fDependencyDirSet = true;
    }

    @Override
    public synchronized File getDependencyDir() {
        return this.fDependencyDir;
    }

    @Override
    public synchronized boolean dependencyExists(File file) {
        // Matches a dependency name exactly, or else an entry whose local file equals the argument
        // or for which FileUtils.containsFile accepts it.
        if (this.fFileDependencyMap.containsKey(file)) {
            return true;
        } else {
            Iterator entryIterator = this.fFileDependencyMap.entrySet().iterator();

            File localFile;
            // Stops at the first matching entry; running out of entries returns false.
            do {
                if (!entryIterator.hasNext()) {
                    return false;
                }

                Map.Entry entry = (Map.Entry)entryIterator.next();
                localFile = ((DependencyElementInfo)entry.getValue()).getFile();
            } while(!localFile.equals(file) && !FileUtils.containsFile(localFile, file));

            return true;
        }
    }

    /**
     * Unlike dependencyExists, the key test sits inside the loop, so the method can return the
     * matching dependency name. It returns the first match in the map's iteration order.
     */
    private synchronized File getContainingDependency(File file) throws IOException {
        Iterator entryIterator = this.fFileDependencyMap.entrySet().iterator();

        File dependency;
        File localFile;
        do {
            if (!entryIterator.hasNext()) {
                throw new UnknownDependencyException("Unable to find dependency in MAP", file);
            }

            Map.Entry entry = (Map.Entry)entryIterator.next();
            dependency = (File)entry.getKey();
            localFile = ((DependencyElementInfo)entry.getValue()).getFile();
        } while(!dependency.equals(file) && !localFile.equals(file) && !FileUtils.containsFile(localFile, file));

        return dependency;
    }

    @Override
    public synchronized File getLocalFileFromRemoteFile(File remoteFile, File dependency) throws IOException {
        assert this.fDependencyDirSet : "Unable to deduce a local file if I don't know my own dependency directory";

        assert remoteFile != null : "Remote file is null";

        // The part of remoteFile after the dependency's path string becomes the relative path
        // under the local root, so the prefix must match.
        assert remoteFile.getPath().startsWith(dependency.getPath()) : "Remote file MUST begin with the same string as provided to find it in dependency list";

        DependencyElementInfo info = this.fFileDependencyMap.get(dependency);
        // The received name may use other separators, so a second lookup tries it converted to
        // local separators.
        if (info == null) {
            info = this.fFileDependencyMap.get(new File(FileUtils.convertToLocalSeparators(dependency.getPath())));
            if (info == null) {
                throw new UnknownDependencyException("Unable to find dependency in MAP", dependency);
            }
        }

        // For a directory, the remote path after the dependency prefix is appended to the local
        // root; for example, lib mapped to /home/u/lib turns lib/sub/f.m into /home/u/lib/sub/f.m.
        // A single file maps straight to its local file.
        if (info.isDirectory()) {
            String relativePath = remoteFile.getPath().substring(dependency.getPath().length());
            return new File(info.getFile(), FileUtils.convertToLocalSeparators(relativePath));
        } else {
            return info.getFile();
        }
    }

    /**
     * Transfer observer for new dependencies that, once all replies are in, adds the dependency to
     * the map only if every reply succeeded; any failure leaves the map unchanged.
     */
    private class NewTransferObserver extends FileTransferObserver {
        private final File fDependency;
        private final File fAbsFile;

        NewTransferObserver(File file, String baseDir, File dependency, List<ProcessInstance> instances) throws IOException {
            super(file, instances);
            this.fDependency = dependency;
            // A relative dependency is resolved against baseDir so that the map entry holds an
            // absolute local file.
            this.fAbsFile = this.fDependency.isAbsolute() ? this.fDependency : new File(baseDir, this.fDependency.getPath());
        }

        @Override
        protected void onAllComplete() {
            // The superclass step frees the transferred file's buffer before the replies are
            // examined.
            super.onAllComplete();
            Iterator resultIterator = this.getReturnMessages().iterator();

            while(resultIterator.hasNext()) {
                DependencyCommandResult result = (DependencyCommandResult)resultIterator.next();
                if (!result.commandCompletedSucessfully()) {
                    return;
                }
            }

            // Goes through addClientDependency, so an entry that is already present is kept and
            // the false result is ignored.
            FileDependenciesAssistantImpl.this.addClientDependency(this.fDependency, this.fAbsFile);
        }

        /**
         * Reports the dependency rather than the transferred file, so for a directory transfer
         * this is the directory, not the zip.
         */
        @Override
        public File getFile() {
            return this.fDependency;
        }
    }

    private static class UnknownDependencyException extends IOException {
        UnknownDependencyException(String message, File file) {
            super(message + ": " + file);
        }
    }

    /**
     * Records whether the local file was a directory at registration time; later changes on disk
     * do not update it.
     */
    private static class DependencyElementInfo {
        private final boolean fIsDirectory;
        private final File fFile;

        DependencyElementInfo(File file) {
            assert file.exists() : "File must exist";

            assert file.isAbsolute() : "File must be absolute";

            this.fIsDirectory = file.isDirectory();
            this.fFile = file;
        }

        /**
         * A relative file is resolved against baseDir first, so the absolute and existence
         * assertions apply to the resolved path.
         */
        DependencyElementInfo(String baseDir, File file) {
            this.fFile = file.isAbsolute() ? file : new File(baseDir, file.getPath());
            this.fIsDirectory = this.fFile.isDirectory();

            assert this.fFile.isAbsolute() : "fFile must be absolute";

            assert this.fFile.exists() : "fFile must exist";

        }

        public boolean isDirectory() {
            return this.fIsDirectory;
        }

        public File getFile() {
            return this.fFile;
        }
    }
}

/*
 * Declares how a client tracks files and directories it shares with pool processes. It keeps a map
 * from dependency names to local files and a last-check time that is compared with file times to
 * spot changes. It has methods that send new or changed content, each returning an observer for
 * the transfer. The change searches yield a map from dependency to changed local files, which
 * sendChangedFiles consumes.
 */
package com.mathworks.toolbox.distcomp.pmode;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface FileDependenciesAssistant {
    FileTransferObserver fileChanged(String baseDir, String file, String dependency) throws IOException;

    FileTransferObserver fileChanged(File absFile, File remoteFile, File dependency) throws IOException;

    FileTransferObserver addNewFileDependency(String baseDir, String file, String remoteName) throws IOException;

    FileTransferObserver addNewFileDependency(String baseDir, File file, String remoteName) throws IOException;

    FileTransferObserver addNewDirectoryDependency(String zipFile, String baseDir, String directory, String remoteName, String[] clientPaths, String[] workerPaths) throws IOException;

    FileTransferObserver addNewDirectoryDependency(File zipFile, String baseDir, File directory, String remoteName, String[] clientPaths, String[] workerPaths) throws IOException;

    long getLastCheckTime();

    /**
     * In the implementation, files whose change or modification time is at or after this value
     * count as changed.
     */
    void setLastCheckTime(long lastCheckTime);

    /**
     * Takes a map in the form built by findChangedFiles or findSpecificChangedFiles and returns
     * one observer per file sent.
     */
    List<FileTransferObserver> sendChangedFiles(Map<File, List<File>> changedFiles) throws IOException;

    /**
     * Scans every registered dependency, where findSpecificChangedFiles checks only the files it
     * is given.
     */
    Map<File, List<File>> findChangedFiles();

    Map<File, List<File>> findSpecificChangedFiles(String baseDir, File[] files) throws IOException;

    Map<File, List<File>> findSpecificChangedFiles(String baseDir, File file) throws IOException;

    void putChangedFilesInMap(File file, File dependency, Map<File, List<File>> changedFiles);

    void putChangedFilesInList(File file, List<File> changedFiles);

    boolean addClientDependency(String baseDir, String dependency);

    boolean addClientDependency(String baseDir, File dependency);

    boolean addClientDependency(String baseDir, File dependency, File localFile);

    boolean addClientDependency(File dependency, File absFile);

    boolean addDependency(String dependency, String localFile);

    boolean addDependency(File dependency, File localFile);

    boolean removeFileDependency(File dependency);

    /**
     * In the implementation this may be set once only, and only before any dependency is added.
     */
    void setDependencyDir(String dependencyDir);

    void setDependencyDir(File dependencyDir);

    File getDependencyDir();

    boolean dependencyExists(File file);

    /**
     * Maps a path received from a remote process back to a local file, using the dependency that
     * the path begins with.
     */
    File getLocalFileFromRemoteFile(File remoteFile, File dependency) throws IOException;
}

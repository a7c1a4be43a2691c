/*
 * Stand-in for the host storage layer's provider: the file and folder operations of one kind of
 * storage, addressed by IRI.
 */
package com.mathworks.storage.provider;

public interface Provider {

    boolean fileExists(StorageURI uri) throws ProviderException;

    boolean folderExists(StorageURI uri) throws ProviderException;

    void createFile(StorageURI uri) throws ProviderException;

    void createFolder(StorageURI uri) throws ProviderException;

    void removeFile(StorageURI uri) throws ProviderException;

    void removeFolder(StorageURI uri) throws ProviderException;

    FileAttributes getFileAttributes(StorageURI uri) throws ProviderException;

    FolderAttributes getFolderAttributes(StorageURI uri) throws ProviderException;

    ProviderChannel getReadOnlyChannel(StorageURI uri) throws ProviderException;

    ProviderChannel getChannel(StorageURI uri, boolean create, boolean truncate, boolean append)
            throws ProviderException;

    void moveFile(StorageURI srcUri, StorageURI dstUri) throws ProviderException;

    void moveFolder(StorageURI srcUri, StorageURI dstUri) throws ProviderException;

    FolderListEntry[] listFolder(StorageURI uri) throws ProviderException;
}

/*
 * Callbacks through which a provider announces a folder's creation or removal, each passing the
 * folder's StorageURI.
 */
package com.mathworks.storage.provider.motwsupport;

import com.mathworks.storage.provider.StorageURI;

/**
 * Told when a provider creates or removes a folder.
 */
public interface FolderListener
{
    public void folderCreated(StorageURI uri);
    public void folderRemoved(StorageURI uri);
}

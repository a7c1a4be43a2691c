/*
 * Contract for sources that accept folder listeners and can drop cached state.
 */
package com.mathworks.storage.provider.motwsupport;

public interface ListenableAndInvalidatable
{
    public void addFolderListener(FolderListener listener);
    public void removeFolderListener(FolderListener listener);
    
    public void invalidateCache();
}

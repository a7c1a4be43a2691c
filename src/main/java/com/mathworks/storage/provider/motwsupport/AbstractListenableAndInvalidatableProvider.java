/*
 * Base for providers that report folder creation and removal to registered listeners. Subclasses
 * call fireFolderCreated or fireFolderRemoved, and each call wraps every listener in its own
 * Runnable and hands it to the executor given at construction. Listeners therefore run on whatever
 * thread that executor chooses. Registration and firing may happen concurrently because the
 * listener list is copy-on-write.
 */
package com.mathworks.storage.provider.motwsupport;

import com.mathworks.storage.provider.StorageURI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public abstract class AbstractListenableAndInvalidatableProvider implements ListenableAndInvalidatableProvider
{
    /**
     * Each fire loop walks a snapshot, so adding or removing listeners meanwhile can't break it;
     * duplicates are kept, so a listener added twice is notified twice.
     */
    private final List<FolderListener> fListeners = new CopyOnWriteArrayList<FolderListener>();
    private final Executor fListenerExecutor;

    public AbstractListenableAndInvalidatableProvider(Executor fListenerExecutor)
    {
        this.fListenerExecutor = fListenerExecutor;
    }

    protected void fireFolderCreated(StorageURI uri)
    {
        for (FolderListener listener : fListeners) {
            // Each listener gets a separate task, so with a pooled executor one slow listener
            // needn't delay the others.
            fListenerExecutor.execute(new FireFolderCreated(listener, uri));
        }
    }

    protected void fireFolderRemoved(StorageURI uri)
    {
        for (FolderListener listener : fListeners) {
            fListenerExecutor.execute(new FireFolderRemoved(listener, uri));
        }
    }
    
    public void addFolderListener(FolderListener listener)
    {
        fListeners.add(listener);
    }
    
    public void removeFolderListener(FolderListener listener)
    {
        // Removes only the first equal entry, so one of two duplicate registrations remains.
        fListeners.remove(listener);
    }
    
    /**
     * Captures listener and path when the event fires, so a task run later still reports that uri.
     */
    private static abstract class FireFolderListener implements Runnable
    {
        protected final StorageURI fPath;
        protected final FolderListener fListener;
        
        private FireFolderListener(FolderListener listener, StorageURI path)
        {
            fPath = path;
            fListener = listener;
        }
    }
    
    private static class FireFolderCreated extends FireFolderListener
    {
        private FireFolderCreated(FolderListener listener, StorageURI path)
        {
            super(listener, path);
        }
        
        public void run()
        {
            fListener.folderCreated(fPath);
        }
    }
    
    private static class FireFolderRemoved extends FireFolderListener
    {
        private FireFolderRemoved(FolderListener listener, StorageURI path)
        {
            super(listener, path);
        }
        
        public void run()
        {
            fListener.folderRemoved(fPath);
        }
    }
}

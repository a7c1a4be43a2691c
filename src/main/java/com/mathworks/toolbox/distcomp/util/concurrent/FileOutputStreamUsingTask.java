/*
 * Base for a task that writes to a given stream and file and, when cancelled, closes the stream
 * and deletes the file. newTask wraps the task in a FutureTask whose cancel runs that cleanup
 * first, so call() must cope with the stream closing and the file vanishing mid-run.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

public abstract class FileOutputStreamUsingTask<T> implements CancellableTask<T> {

    private final OutputStream fOutputStream;
    private final File fFile;

    public FileOutputStreamUsingTask(OutputStream outputStream,
                                     File file) {
        fOutputStream = outputStream;
        fFile = file;
    }

    protected OutputStream getOutputStream() {
        return fOutputStream;
    }

    protected File getFile() {
        return fFile;
    }

    @Override
    public void cancel() {
        // A failed close is ignored so the file is still deleted.
        try {
            fOutputStream.close();
        } catch (IOException e) {
            // We don't care
        }

        fFile.delete();
    }

    /**
     * Calling cancel on the returned Future will result in cancel being called before
     * returning to ensure the FileOutputStream is closed and the file deleted.
     */
    @Override
    public RunnableFuture<T> newTask() {
        return new FutureTask<T>(this) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                boolean ret = false;
                // Once the task has finished, cancel returns false and leaves the file in place.
                if (!isDone()) {
                    try {
                        FileOutputStreamUsingTask.this.cancel();
                    } finally {
                        // This is in finally, so the FutureTask is still cancelled even if the
                        // cleanup throws.
                        ret = super.cancel(mayInterruptIfRunning);
                    }
                }
                return ret;
            }
        };
    }
}

package com.mathworks.toolbox.parallel.hadoop.worker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

public interface IMvmPool extends AutoCloseable {
    /**
     * Allocate and return an IMvm resource from the pool. The underlying MVM is picked from
     * the pool of previously allocated MVMs if available. Otherwise a new MVM is created and
     * returned.
     *
     * @throws IOException if an {@link IOException} occurred.
     * @throws InterruptedException if the current thread was interrupted.
     */
    IMvm getOrCreateMvm() throws IOException, InterruptedException;

    /**
     * Return an IMvm resource to the pool. Internally, it could be either recycled to the pool
     * or destroyed after some time.
     *
     * @param mvm the {@link IMvm} instance to return.
     */
    void returnToPool(IMvm mvm);

    /**
     * Obtains an MVM on another thread and passes it to the callback. Some implementations throw
     * UnsupportedOperationException instead.
     */
    Future<?> asyncGetOrCreateMvm(MvmObtainedCallback mvmObtainedTask);

    /**
     * Ends the MVM on another thread, then runs the callback. The returned future completes after
     * both steps.
     */
    Future<?> asyncTerminateMvm(IMvm mvm, Runnable mvmTerminatedCallback);

    File getSharedTempFolder();

    File getPrivateTempFolder(IMvm mvm);

    File getLogFolder();

    /**
     * Close all resources associated with this instance.
     */
    @Override
    void close();

    /**
     * Receives the MVM obtained by asyncGetOrCreateMvm.
     */
    public interface MvmObtainedCallback {
        void call(IMvm mvm);
    }

}

/*
 * Implements the pool by delegating to a worker pool manager process instead of holding MVMs
 * locally. The constructor builds a WorkerPoolManagerFactory and opens and at once closes one
 * connection to check that the manager can be reached. Each getOrCreateMvm builds a new RemoteMvm
 * with its own connection; returnToPool and getPrivateTempFolder require that type. The async
 * methods are not supported and close does nothing.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

public class RemoteMvmPool implements IMvmPool {
    private final WorkerPoolManagerFactory fWorkerPoolManagerFactory;
    private final File fLogFolder;


    public RemoteMvmPool(final WorkerPoolManagerParams workerPoolManagerParams)
            throws IOException, InterruptedException, WorkerPoolManagerFactory.CannotCreateManagerException {
        fWorkerPoolManagerFactory = new WorkerPoolManagerFactory(workerPoolManagerParams);
        fLogFolder = workerPoolManagerParams.getLogFolder();
        // Runs last, after both fields are set, and throws CannotCreateManagerException if no
        // connection can be made.
        ensureWorkerPoolManagerProcessExists();
    }

    @Override
    public synchronized IMvm getOrCreateMvm() throws IOException, InterruptedException {
        return new RemoteMvm(fWorkerPoolManagerFactory);
    }

    @Override
    public void returnToPool(IMvm mvm) {
        // With assertions off, any other IMvm type fails here with ClassCastException.
        assert mvm instanceof RemoteMvm;
        ((RemoteMvm) mvm).returnToPool();
    }

    @Override
    public Future<?> asyncGetOrCreateMvm(final IMvmPool.MvmObtainedCallback mvmObtainedTask) {
        // Fails under -ea through the assertion; otherwise throws UnsupportedOperationException.
        assert false;
        throw new UnsupportedOperationException();
    }

    @Override
    public Future<?> asyncTerminateMvm(final IMvm mvm, final Runnable runnable) {
        assert false;
        throw new UnsupportedOperationException();
    }

    @Override
    public File getSharedTempFolder() {
        return fWorkerPoolManagerFactory.getSharedTempFolder();
    }

    @Override
    public File getPrivateTempFolder(final IMvm mvm) {
        assert mvm instanceof RemoteMvm;
        return ((RemoteMvm) mvm).getPrivateTempFolder();
    }

    @Override
    public File getLogFolder() {
        return fLogFolder;
    }

    @Override
    public void close() {

    }

    private void ensureWorkerPoolManagerProcessExists()
            throws WorkerPoolManagerFactory.CannotCreateManagerException, InterruptedException {
        // The connection is only a probe and try-with-resources closes it; an IOException,
        // including one from close, is turned into CannotCreateManagerException.
        try (WorkerPoolManagerClient workerPoolManagerClient = fWorkerPoolManagerFactory.createManager()) {
            Log.LOGGER.info("RemoteMvmPool: Successfully created a WorkerPoolManager process.");
        } catch (IOException e) {
            Logger.LOGGER.severe("RemoteMvmPool: Could not connect to WorkerPoolManager process when initializing.");
            throw new WorkerPoolManagerFactory.CannotCreateManagerException();
        }
    }
}

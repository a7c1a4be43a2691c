/*
 * Reads MATLAB's current folder on the MATLAB thread and hands it back through a one-element array
 * it shares with the thread that queued the callback. That thread blocks on the semaphore until
 * run ends.
 */
package com.mathworks.matlabserver.workercommon.desktopservices.cwd;

import com.mathworks.jmi.Matlab;

import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/**
 * Runs on the MATLAB thread once MATLAB is ready: puts MATLAB's current folder in path[0] and
 * releases the lock that the querying thread waits on.
 */
class MatlabReadyCallback implements Runnable {
    private final String[] path;
    private final Semaphore lock;

    MatlabReadyCallback(CWDFileServiceImpl service, String[] path, Semaphore lock) {
        this.path = path;
        this.lock = lock;
    }

    @Override
    public void run() {
        try {
            Object pwd = Matlab.mtFeval("pwd", new Object[0], 1);
            if (pwd != null) {
                path[0] = pwd.toString();
            }
        } catch (Exception e) {
            CWDFileServiceImpl.logger.log(Level.WARNING, "Unable to read the current folder", e);
        } finally {
            // Released in finally, so the waiting thread wakes even when pwd fails; path[0] then
            // keeps whatever it held before.
            lock.release();
        }
    }
}

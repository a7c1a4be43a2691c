package com.mathworks.toolbox.distcomp.remote;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Future of a {@link ShellCommand}: the streams of the running command and its exit status.
 */
public interface ShellFuture extends Future {

    /**
     * @return whether {@link #getExitStatus()} is the exit status of the command itself, rather
     * than of the local client that runs it.
     */
    boolean isExitStatusOfRemoteCommand();

    /**
     * Blocks until the command has ended.
     *
     * @return the exit status.
     * @throws InterruptedException if the thread is interrupted while waiting.
     * @throws FulfillmentException if the command could not be carried out.
     */
    int getExitStatus() throws InterruptedException, FulfillmentException;

    /**
     * @return the standard output of the command.
     * @throws RemoteStreamException if the stream cannot be had.
     */
    InputStream getInputStream() throws RemoteStreamException;

    /**
     * @return the standard error of the command.
     * @throws RemoteStreamException if the stream cannot be had.
     */
    InputStream getErrorStream() throws RemoteStreamException;

    /**
     * @return the standard input of the command.
     * @throws RemoteStreamException if the stream cannot be had.
     */
    OutputStream getOutputStream() throws RemoteStreamException;
}

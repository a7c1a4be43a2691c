/*
 * Runs a command's beforeRun hook, connects with retries, writes the serialized command, blocks
 * for one serialized answer, then closes the socket. An answer that is a Throwable is thrown
 * again, wrapped with the host name, and afterRun is skipped. Any other answer is cast to results
 * after afterRun has run.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Sends an {@link MDCSCommand} to the cluster control daemon on a host's remote command port. The
 * daemon runs the command and writes back its {@link MDCSCommandResults}, or the exception that it
 * threw, on the same connection. The command's beforeRun and afterRun hooks run here, around the
 * remote run.
 */
final class CommandSender {

    private CommandSender() {
    }

    static MDCSCommandResults sendAndRunCommand(final MDCSCommand command, final String host, final int port) throws Exception {
        // A read timeout of 0 means the read blocks until the daemon answers.
        return sendAndRunCommand(command, host, port, 0);
    }

    /**
     * Connects, retrying every {@link MDCSCommand#timeBetweenTriesInMilliSeconds()} until
     * {@link MDCSCommand#maxTimeForRemoteTries()} has passed, then waits for the answer.
     *
     * @param timeoutSecs how long to wait for the answer; 0 waits for ever
     * @throws DistcompDiagnosticException naming the host, caused by what the command threw there
     */
    static MDCSCommandResults sendAndRunCommand(final MDCSCommand command, final String host, final int port,
                                                final int timeoutSecs) throws Exception {
        command.beforeRun();
        final Object answer;
        try (Socket socket = connect(command, host, port)) {
            // Seconds become milliseconds: 30 becomes 30000, and 0 stays 0, which socket reads
            // take as no timeout.
            socket.setSoTimeout(timeoutSecs * 1000);
            final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(command);
            out.flush();
            // The input stream is opened only after the command is flushed, because building an
            // ObjectInputStream blocks until the peer's stream header arrives.
            answer = new ObjectInputStream(socket.getInputStream()).readObject();
        }
        // The answer was read in full before the socket closed, so it can be examined after the
        // try block.
        if (answer instanceof Throwable) {
            throw new DistcompDiagnosticException((Throwable) answer, "controlCommandFailed", host);
        }
        command.afterRun();
        return (MDCSCommandResults) answer;
    }

    private static Socket connect(final MDCSCommand command, final String host, final int port) throws IOException, InterruptedException {
        final long deadline = System.currentTimeMillis() + command.maxTimeForRemoteTries();
        while (true) {
            try {
                return new Socket(host, port);
            } catch (final IOException e) {
                // No further try is made when the wait before it would pass the deadline. With
                // StatusCommand's 10000 and 2000, and ignoring the time each try takes, tries run
                // at about 0, 2, 4, 6, 8 and 10 seconds, and the failure of the last one is
                // thrown.
                if (System.currentTimeMillis() + command.timeBetweenTriesInMilliSeconds() > deadline) {
                    throw e;
                }
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "Could not reach " + host + ":" + port + " (" + e + "), trying again");
                // An interrupt during this sleep ends the retries with InterruptedException.
                Thread.sleep(command.timeBetweenTriesInMilliSeconds());
            }
        }
    }
}

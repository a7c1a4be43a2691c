/*
 * Receives an scp transfer from "scp -r -f" on the host and writes it out locally. transfer reads
 * one record at a time, a type byte and then a header line. C records carry a file's bytes, while
 * D and E records open and close a directory. A stack of Directory entries resolves each name
 * against its parent's local and remote paths. Excluded entries are still read through, so the
 * stream stays in step.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Copies a remote file or directory, less its excluded paths, from the host in the scp protocol.
 * As with scp, it goes into the local file where that is a directory, else it is named by it; the
 * permissions of each file are those it has on the host.
 */
final class JSchCopyFromFuture extends JSchScpFuture {

    private final CopyFromRemoteCommand fCommand;

    /** A directory being received: where it goes, its remote path, and whether it is skipped. */
    private static final class Directory {
        final File fLocal;
        final String fRemote;
        final boolean fExcluded;

        Directory(final File local, final String remote, final boolean excluded) {
            fLocal = local;
            fRemote = remote;
            fExcluded = excluded;
        }
    }

    private JSchCopyFromFuture(final CopyFromRemoteCommand command, final String host, final ParameterMap parameters,
                               final String logIDString) throws DispatchException {
        // -f makes the host's scp the sender and -r lets it send directories. The "--" ends scp's
        // options, so a remote path that starts with "-" is taken as a path.
        super(host, parameters, "scp -r -f -- " + quote(command.getRemoteFile()), logIDString);
        fCommand = command;
    }

    static CopyFuture createJschCopyFromFuture(final CopyFromRemoteCommand command, final String host,
                                               final ParameterMap parameters, final String logIDString)
        throws DispatchException {
        final JSchCopyFromFuture future = new JSchCopyFromFuture(command, host, parameters, logIDString);
        // The factory starts the future before returning it, so callers only ever get a future
        // that is already started.
        future.start();
        return future;
    }

    @Override
    void transfer() throws IOException, ProtocolFulfillmentException {
        // The top of the stack is the directory now being filled; an empty stack means the record
        // is at the top level.
        final Deque<Directory> directories = new ArrayDeque<Directory>();
        // In scp the receiving side speaks first, and this acknowledgement lets the sender begin.
        sendAck();
        // read returns -1 at the end of the stream, which ends the loop.
        for (int type = fFromRemote.read(); type >= 0; type = fFromRemote.read()) {
            // In scp a leading 1 or 2 marks a warning or an error that carries a message from the
            // host.
            if (type == 1 || type == 2) {
                failWithRemoteMessage();
            }
            final String line = readLine();
            // An E record closes the innermost open directory.
            if (type == 'E') {
                directories.pop();
                sendAck();
                continue;
            }
            // Any other record type is acknowledged and then ignored.
            if (type != 'C' && type != 'D') {
                // Times ('T') are not kept.
                sendAck();
                continue;
            }
            // "C0644 <size> <name>" or "D0755 0 <name>"
            final String[] fields = line.split(" ", 3);
            // The mode is octal, so "0644" parses to 420.
            final int mode = Integer.parseInt(fields[0], 8);
            final long size = Long.parseLong(fields[1]);
            final String name = fields[2];
            // Each name must be a single path element, so that a received entry can never land
            // outside the directory being filled.
            if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/")
                || name.contains(File.separator)) {
                throw new IOException("scp protocol: unexpected file name " + name);
            }

            final Directory parent = directories.peek();
            // A top-level entry keeps the command's own remote path, and nested entries join their
            // parent's path with "/". isExcluded is checked against these paths.
            final String remotePath = (parent == null) ? fCommand.getRemoteFile() : parent.fRemote + "/" + name;
            final File localFile;
            if (parent == null) {
                // A top-level entry goes inside the local file when that is a directory, for
                // example out/data.txt for local "out"; otherwise it is written to the local file
                // itself.
                localFile = fCommand.getLocalFile().isDirectory() ? new File(fCommand.getLocalFile(), name) : fCommand.getLocalFile();
            } else {
                localFile = new File(parent.fLocal, name);
            }
            // Exclusion is inherited, so everything below an excluded directory is skipped as
            // well.
            final boolean excluded = (parent != null && parent.fExcluded) || fCommand.isExcluded(remotePath);

            if (type == 'D') {
                if (!excluded) {
                    localFile.mkdirs();
                    setPermissions(localFile, mode);
                }
                // The directory is pushed even when excluded, so that its E record still pops the
                // matching entry.
                directories.push(new Directory(localFile, remotePath, excluded));
                sendAck();
            } else {
                // The header is acknowledged first, then exactly size bytes are read, then the
                // sender's status after the data is checked, and only then is the file
                // acknowledged.
                sendAck();
                receive(localFile, size, excluded);
                checkAck();
                sendAck();
                // Permissions are set after the data has been written and the stream closed.
                if (!excluded) {
                    setPermissions(localFile, mode);
                }
            }
        }
    }

    /**
     * Reads the file's bytes into the local file, or past them where the file is excluded.
     */
    private void receive(final File localFile, final long size, final boolean excluded) throws IOException {
        final byte[] buffer = new byte[32 * 1024];
        // An excluded file gets no stream; try-with-resources skips closing a null resource, and
        // the bytes are still read and dropped.
        try (OutputStream out = excluded ? null : new FileOutputStream(localFile)) {
            long remaining = size;
            while (remaining > 0) {
                // The cast cannot overflow because the minimum is at most 32768. A size of 0 skips
                // the loop and leaves an empty file.
                final int n = fFromRemote.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (n < 0) {
                    throw new IOException("scp protocol: unexpected end of stream");
                }
                if (out != null) {
                    out.write(buffer, 0, n);
                }
                remaining -= n;
            }
        }
    }

    private void setPermissions(final File file, final int mode) {
        // Passes the owner's execute, read and write bits, then the others' execute, read and
        // write bits; group bits are not passed. For mode 0644 this gives owner read and write and
        // others read, with no execute.
        new FilePermissions((mode & 0100) != 0, (mode & 0400) != 0, (mode & 0200) != 0,
                            (mode & 01) != 0, (mode & 04) != 0, (mode & 02) != 0).setPermisions(file, fLogIDString);
    }
}

/*
 * Sends a local file or directory tree to "scp -r -t" on the host. transfer waits for the host's
 * first acknowledgement and then walks the tree depth-first. Each directory is wrapped in a D
 * header and an E record, and each file is sent as a C header followed by its bytes. Every record
 * waits for an acknowledgement before the next one is sent.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a local file or directory, less its excluded files, to the host in the scp protocol. As
 * with scp, it goes into the remote path where that is a directory, else it is named by it.
 */
final class JSchCopyToFuture extends JSchScpFuture {

    private final CopyToRemoteCommand fCommand;

    private JSchCopyToFuture(final CopyToRemoteCommand command, final String host, final ParameterMap parameters,
                             final String logIDString) throws DispatchException {
        // -t makes the host's scp the receiver. The "--" keeps a remote path that starts with "-"
        // from being read as an option.
        super(host, parameters, "scp -r -t -- " + quote(command.getRemoteFile()), logIDString);
        fCommand = command;
    }

    static CopyFuture createJschCopyToFuture(final CopyToRemoteCommand command, final String host,
                                             final ParameterMap parameters, final String logIDString)
        throws DispatchException {
        final JSchCopyToFuture future = new JSchCopyToFuture(command, host, parameters, logIDString);
        future.start();
        return future;
    }

    @Override
    void transfer() throws IOException, ProtocolFulfillmentException {
        // The receiving scp speaks first, so nothing is sent until its acknowledgement arrives.
        checkAck();
        send(fCommand.getLocalFile());
    }

    private void send(final File file) throws IOException, ProtocolFulfillmentException {
        // An excluded directory is skipped with everything inside it.
        if (fCommand.isExcluded(file)) {
            return;
        }
        if (file.isDirectory()) {
            // Directories are always sent with mode 0755, whatever their local permissions.
            writeLine("D0755 0 " + file.getName());
            checkAck();
            // listFiles returns null when the directory cannot be read, and the directory is then
            // sent empty.
            final File[] children = file.listFiles();
            if (children != null) {
                for (final File child : children) {
                    send(child);
                }
            }
            writeLine("E");
            checkAck();
        } else {
            // For example, a 12-byte non-executable file gives "C0644 12 notes.txt". The length is
            // taken before the bytes are read.
            writeLine((file.canExecute() ? "C0755 " : "C0644 ") + file.length() + " " + file.getName());
            checkAck();
            final byte[] buffer = new byte[32 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    fToRemote.write(buffer, 0, n);
                }
            }
            // After the data, a status is sent and the receiver's reply is checked before the next
            // record.
            sendAck();
            checkAck();
        }
    }
}

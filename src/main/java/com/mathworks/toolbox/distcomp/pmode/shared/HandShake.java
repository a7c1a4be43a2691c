/*
 * Runs a symmetric handshake over a channel that may be non-blocking. Each side writes a 12-byte
 * prefix (magic, protocol id, bootstrap length) followed by its encoded bootstrap, and reads the
 * peer's in the same layout. connectHandShake sends and then receives, while acceptHandShake
 * receives and then sends, so the two orders fit together. send and fill loop until their buffer
 * is done, pausing briefly through waitUntil whenever the channel makes no progress. waitUntil
 * throws once the deadline has passed. receive rejects the peer on magic, protocol or length
 * before reading the bootstrap, and on group after decoding it.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The first exchange on a new connection: each side sends its protocol and its instance
 * bootstrap, and checks that the other side speaks the same protocol in the same group. The
 * connecting side sends first. The channel may be non-blocking; the exchange gives up at the
 * deadline.
 */
public final class HandShake {
    /** Opens every handshake so that a stray connection is told apart at once. */
    private static final int MAGIC = 0x504d4f44;
    /**
     * Three 4-byte ints: magic, protocol id and bootstrap length; a 40-byte bootstrap makes a
     * 52-byte message.
     */
    private static final int PREFIX_LENGTH = 3 * 4;
    /**
     * Pause after a zero-byte read or write; it is short so a non-blocking channel is polled
     * often, and the deadline is checked before each pause.
     */
    private static final long WAIT_NANOS = TimeUnit.MILLISECONDS.toNanos(1);

    /**
     * The handshake could not be completed: the other side closed, timed out, or belongs to
     * another protocol or group.
     */
    public static class HandShakeException extends Exception {
        private static final long serialVersionUID = 1L;

        HandShakeException(final String message) {
            super(message);
        }

        HandShakeException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * @return the remote instance, as the accepting side described itself.
     */
    public Instance connectHandShake(final ByteChannel channel, final Instance localInstance, final long deadline)
        throws HandShakeException {
        send(channel, localInstance, deadline);
        return receive(channel, localInstance, deadline);
    }

    /**
     * @return the remote instance, as the connecting side described itself.
     */
    public Instance acceptHandShake(final ByteChannel channel, final Instance localInstance, final long deadline)
        throws HandShakeException {
        // Receiving first means a peer that fails any check in receive never gets this side's
        // bootstrap, because the exception skips send.
        final Instance remoteInstance = receive(channel, localInstance, deadline);
        send(channel, localInstance, deadline);
        return remoteInstance;
    }

    private static void send(final ByteChannel channel, final Instance localInstance, final long deadline)
        throws HandShakeException {
        // The length goes into the prefix, and the receiver reads exactly that many bytes after
        // it, so the buffer is sized to prefix plus bootstrap.
        final int length = localInstance.getByteLengthOfInstanceBootstrap();
        final ByteBuffer buffer = ByteBuffer.allocate(PREFIX_LENGTH + length);
        buffer.putInt(MAGIC).putInt(localInstance.getProtocolId().getIdNumber()).putInt(length);
        localInstance.encodeInstanceBootstrap(buffer);
        // Switches the buffer from filling to draining; without it the position sits at the end
        // and write would send nothing.
        buffer.flip();
        try {
            while (buffer.hasRemaining()) {
                // A zero-byte write means a non-blocking channel cannot take more yet; only then
                // is there a pause, so a partial write loops again at once.
                if (channel.write(buffer) == 0) {
                    waitUntil(deadline);
                }
            }
        } catch (IOException e) {
            throw new HandShakeException("Failed to send the handshake of " + localInstance, e);
        }
    }

    private static Instance receive(final ByteChannel channel, final Instance localInstance, final long deadline)
        throws HandShakeException {
        // The prefix is read on its own because the bootstrap length is only known from its third
        // int.
        final ByteBuffer prefix = ByteBuffer.allocate(PREFIX_LENGTH);
        fill(channel, prefix, deadline);
        final int magic = prefix.getInt();
        final int protocol = prefix.getInt();
        final int length = prefix.getInt();
        // The checks run magic, then protocol, then length, so a stray connection is reported as
        // not a handshake rather than as a protocol mismatch.
        if (magic != MAGIC) {
            throw new HandShakeException("The remote side did not start a handshake");
        }
        if (protocol != localInstance.getProtocolId().getIdNumber()) {
            throw new HandShakeException("The remote side speaks protocol " + protocol + ", not "
                                         + localInstance.getProtocolId().getName());
        }
        // The length must equal the local bootstrap length, so the allocation below never takes a
        // size chosen by the peer.
        if (length != localInstance.getByteLengthOfInstanceBootstrap()) {
            throw new HandShakeException("The remote instance bootstrap has " + length + " bytes, not "
                                         + localInstance.getByteLengthOfInstanceBootstrap());
        }
        final ByteBuffer bootstrap = ByteBuffer.allocate(length);
        fill(channel, bootstrap, deadline);
        final Instance remoteInstance = localInstance.decodeRemoteInstanceBootstrap(bootstrap);
        // The group can only be compared after decoding, since its UUID travels inside the
        // bootstrap.
        if (!localInstance.getGroupUuid().equals(remoteInstance.getGroupUuid())) {
            throw new HandShakeException(remoteInstance + " is not in the group " + localInstance.getGroupUuid());
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, localInstance + " shook hands with " + remoteInstance);
        return remoteInstance;
    }

    private static void fill(final ByteChannel channel, final ByteBuffer buffer, final long deadline)
        throws HandShakeException {
        try {
            while (buffer.hasRemaining()) {
                final int read = channel.read(buffer);
                // -1 is end of stream: the peer closed before sending all the bytes this buffer
                // expects.
                if (read < 0) {
                    throw new HandShakeException("The remote side closed the connection during the handshake");
                }
                // Only a read of zero pauses; a partial read loops straight back for the rest.
                if (read == 0) {
                    waitUntil(deadline);
                }
            }
        } catch (IOException e) {
            throw new HandShakeException("Failed to receive the handshake", e);
        }
        // Flipped here so callers read from the start; the getInt calls in receive depend on it.
        buffer.flip();
    }

    private static void waitUntil(final long deadline) throws HandShakeException {
        // The deadline is an absolute time in milliseconds, not a duration: passing now plus 5000
        // allows about five seconds. Because the test is strict, a stall at exactly the deadline
        // still gets one more pause.
        if (System.currentTimeMillis() > deadline) {
            throw new HandShakeException("The handshake did not complete by its deadline");
        }
        LockSupport.parkNanos(WAIT_NANOS);
    }
}

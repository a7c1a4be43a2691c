/*
 * Identifies one pool peer by a group UUID, its own UUID, a lab index and a lab count, and carries
 * that identity in a fixed 40-byte bootstrap record. encodeInstanceBootstrap writes the record and
 * decodeRemoteInstanceBootstrap reads one back into a new instance, so the two must keep the same
 * field order. Instances are immutable, and equals and hashCode both use all four fields, which
 * makes them fit as hash keys.
 */
package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class MatlabPoolPeerInstance implements Instance {
    private static final long serialVersionUID = -2645871762536708794L;
    private final UUID fUuid;
    private final UUID fGroupUuid;
    private final int fLabIndex;
    private final int fNumberOfLabs;
    private static final int BYTE_LENGTH_OF_UUID = 16; // 128 bits
    private static final int BYTE_LENGTH_OF_INT = 4; // 32 bits

    public MatlabPoolPeerInstance(UUID groupUuid, UUID uuid, int labIndex, int numberOfLabs) {
        fUuid = uuid;
        fGroupUuid = groupUuid;
        fLabIndex = labIndex;
        fNumberOfLabs = numberOfLabs;
    }

    public UUID getUuid() {
        return fUuid;
    }

    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    public int getNumberOfLabs() {
        return fNumberOfLabs;
    }

    public int getLabIndex() {
        return fLabIndex;
    }

    public ProtocolId getProtocolId() {
        return ProtocolId.MATLABPOOL;
    }

    /**
     * Two UUIDs of 16 bytes plus two ints of 4 bytes give 2*16 + 2*4 = 40, matching the four
     * putLong and two putInt calls in encodeInstanceBootstrap.
     */
    public int getByteLengthOfInstanceBootstrap() {
        return 2 * BYTE_LENGTH_OF_UUID + 2 * BYTE_LENGTH_OF_INT;
    }

    /**
     * The buffer needs at least 40 bytes remaining, or ByteBuffer throws BufferOverflowException
     * after writing the fields that fit. Values follow the buffer's byte order, so the reader must
     * use the same order, and both UUIDs must be non-null here.
     */
    public void encodeInstanceBootstrap(ByteBuffer byteBuffer) {
        // there are two longs in each UUID and two UUIDs so use four longs
        // followed by our labIndex and numberOfLabs values

        byteBuffer.putLong(getGroupUuid().getMostSignificantBits());
        byteBuffer.putLong(getGroupUuid().getLeastSignificantBits());
        byteBuffer.putLong(getUuid().getMostSignificantBits());
        byteBuffer.putLong(getUuid().getLeastSignificantBits());
        // labIndex comes before numberOfLabs, and decodeRemoteInstanceBootstrap reads them back in
        // that order.
        byteBuffer.putInt(fLabIndex);
        byteBuffer.putInt(fNumberOfLabs);

        Log.LOGGER.log(DistcompLevel.SIX, "Encoded " + this);
    }

    /**
     * Reads the next 40 bytes in encode order and ignores this object's own fields, throwing
     * BufferUnderflowException if fewer remain. For example, a client instance encoded with -1 in
     * both lab fields decodes back to -1 for both.
     */
    public MatlabPoolPeerInstance decodeRemoteInstanceBootstrap(ByteBuffer buffer) {
        long groupUUIDMostSignificantBits = buffer.getLong();
        long groupUUIDLeastSignficantBits = buffer.getLong();
        long peerUUIDMostSignificantBits = buffer.getLong();
        long peerUUIDLeastSignficantBits = buffer.getLong();

        int labIndex = buffer.getInt();
        int numberOfLabs = buffer.getInt();

        final MatlabPoolPeerInstance matlabPoolPeerInstance = decode(
                new UUID(groupUUIDMostSignificantBits, groupUUIDLeastSignficantBits),
                new UUID(peerUUIDMostSignificantBits, peerUUIDLeastSignficantBits),
                labIndex, numberOfLabs
        );
        Log.LOGGER.log(DistcompLevel.SIX, "Decoded " + matlabPoolPeerInstance);
        return matlabPoolPeerInstance;
    }

    private MatlabPoolPeerInstance decode(UUID groupUUID, UUID uuid, int labIndex, int numberOfLabs) {
        return new MatlabPoolPeerInstance(groupUUID, uuid, labIndex, numberOfLabs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MatlabPoolPeerInstance instance = (MatlabPoolPeerInstance) o;

        // Compares the int fields first, then both UUIDs, where a null UUID equals only another
        // null.
        if (fNumberOfLabs != instance.fNumberOfLabs) return false;
        if (fLabIndex != instance.fLabIndex) return false;
        if (fGroupUuid != null ? !fGroupUuid.equals(instance.fGroupUuid) : instance.fGroupUuid != null) return false;
        if (fUuid != null ? !fUuid.equals(instance.fUuid) : instance.fUuid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals using the multiplier 31, so equal instances always
        // get equal hashes.
        int result = fUuid != null ? fUuid.hashCode() : 0;
        result = 31 * result + (fGroupUuid != null ? fGroupUuid.hashCode() : 0);
        result = 31 * result + fLabIndex;
        result = 31 * result + fNumberOfLabs;
        return result;
    }

    @Override
    public String toString() {
        return "MatlabPoolPeerInstance{" +
                "fUuid=" + fUuid +
                ", fGroupUuid=" + fGroupUuid +
                ", fLabIndex=" + fLabIndex +
                ", fNumberOfLabs=" + fNumberOfLabs +
                '}';
    }
}

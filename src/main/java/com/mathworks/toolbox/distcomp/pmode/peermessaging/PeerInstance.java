/*
 * Identifies a peer by protocol, group UUID and own UUID, and carries the two UUIDs across the
 * wire in the handshake bootstrap. encodeInstanceBootstrap writes 32 bytes, and
 * decodeRemoteInstanceBootstrap reads them back in the same order into a new instance. The
 * protocol id is not sent, so the decoded peer takes the local one. equals and hashCode use all
 * three fields.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A member of a peer group, known by its group and its own UUID, speaking one protocol.
 */
public final class PeerInstance implements Instance {
    private static final long serialVersionUID = 1L;
    private static final int BYTE_LENGTH_OF_UUID = 16;

    private final ProtocolId fProtocolId;
    private final UUID fGroupUuid;
    private final UUID fUuid;

    public PeerInstance(final ProtocolId protocolId, final UUID groupUuid, final UUID uuid) {
        fProtocolId = protocolId;
        fGroupUuid = groupUuid;
        fUuid = uuid;
    }

    @Override
    public ProtocolId getProtocolId() {
        return fProtocolId;
    }

    @Override
    public int getByteLengthOfInstanceBootstrap() {
        // Two UUIDs of 16 bytes each make 32 bytes, matching the four longs written below.
        return 2 * BYTE_LENGTH_OF_UUID;
    }

    @Override
    public void encodeInstanceBootstrap(final ByteBuffer buffer) {
        // The order is group most, group least, own most, own least; decoding must read in exactly
        // this order.
        buffer.putLong(fGroupUuid.getMostSignificantBits());
        buffer.putLong(fGroupUuid.getLeastSignificantBits());
        buffer.putLong(fUuid.getMostSignificantBits());
        buffer.putLong(fUuid.getLeastSignificantBits());
    }

    @Override
    public PeerInstance decodeRemoteInstanceBootstrap(final ByteBuffer buffer) {
        final UUID group = new UUID(buffer.getLong(), buffer.getLong());
        // The remote instance gets this instance's protocol id because the bootstrap bytes carry
        // none.
        return new PeerInstance(fProtocolId, group, new UUID(buffer.getLong(), buffer.getLong()));
    }

    @Override
    public UUID getGroupUuid() {
        return fGroupUuid;
    }

    @Override
    public UUID getUuid() {
        return fUuid;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final PeerInstance other = (PeerInstance) o;
        // Protocol ids are compared by reference.
        return fProtocolId == other.fProtocolId && fGroupUuid.equals(other.fGroupUuid) && fUuid.equals(other.fUuid);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * fProtocolId.hashCode() + fGroupUuid.hashCode()) + fUuid.hashCode();
    }

    @Override
    public String toString() {
        return "PeerInstance{" + fProtocolId.getName() + ", fGroupUuid=" + fGroupUuid + ", fUuid=" + fUuid + '}';
    }
}

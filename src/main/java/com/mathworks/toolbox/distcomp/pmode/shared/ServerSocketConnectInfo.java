/*
 * Describes how a connecting side reaches an accepting peer for one communication group: the
 * socket address, the group implementation class and UUID, the connector security settings, the
 * join time limit, the deadline and the attempt count. Instances come from the static
 * createServerSocketConnectInfo overloads or from copy methods that each replace one value. The
 * last overload takes everything except the address from a ServerSocketAcceptInfo. Deadline
 * queries pass this instance to DeadlineHelper. The socket address is the only non-final field,
 * because readObject rebuilds it after deserialization.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

public final class ServerSocketConnectInfo implements ConnectInfo {
    private static final long serialVersionUID = 3552663020004870135L;
    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    /**
     * Not final only so readObject can replace it; nothing else reassigns it.
     */
    private InetSocketAddress fSocketAddress;
    private final UUID fGroupUuid;
    private final ConnectorSecurityDescription fSecurityDescription;
    private final long fJoinTimeLimit;
    private final long fDeadline;
    private final int fConnectAttempts; // Equivalent number of attempts for sockets


    /**
     * Stores every argument as given. Unlike the accept side, nothing is checked here, so nulls
     * and any timing values are accepted.
     */
    private ServerSocketConnectInfo(Class<? extends CommunicationGroup> communicationGroupClass,
                                    InetSocketAddress socketAddress,
                                    UUID groupUUID,
                                    ConnectorSecurityDescription securityDescription,
                                    long joinTimeLimit,
                                    long deadline,
                                    int connectionAttempts) {
        fCommunicationGroupClass = communicationGroupClass;
        fSocketAddress = socketAddress;
        fGroupUuid = groupUUID;
        fSecurityDescription = securityDescription;
        fJoinTimeLimit = joinTimeLimit;
        fDeadline = deadline;
        fConnectAttempts = connectionAttempts;
    }

    public UUID getGroupUUID() {
        return fGroupUuid;
    }

    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return fCommunicationGroupClass;
    }
    
    /**
     * Like getRemainingTime, getHandShakeDeadline and createCopyWithReasonableDeadline, this hands
     * the whole instance to DeadlineHelper.
     */
    public boolean hasExpired() {
        return DeadlineHelper.hasExpired(this);
    }

    public long getRemainingTime() {
        return DeadlineHelper.getRemainingTime(this);
    }

    public ConnectorSecurityDescription getConnectorSecurityDescription() {
        return fSecurityDescription;
    }

    public InetSocketAddress getSocketAddress() {
        return fSocketAddress;
    }

    /**
     * Creates a copy of this object except that the remote IP address is replaced by the given
     * remoteIp.
     */
    public ServerSocketConnectInfo createMangledConnectionInfo(final InetAddress remoteIp) {
        // Keeps the original port and reads it from fSocketAddress, so that field must be
        // non-null. Building directly with the constructor has the same effect as going through
        // the factory.
        return new ServerSocketConnectInfo(fCommunicationGroupClass,
                                           new InetSocketAddress(remoteIp, fSocketAddress.getPort()),
                                           fGroupUuid,
                                           fSecurityDescription,
                                           fJoinTimeLimit,
                                           fDeadline,
                                           fConnectAttempts);
    }

    /**
     * Each createCopyReplace method copies every field except the one it is named for. None of
     * them check the new value.
     */
    public ServerSocketConnectInfo createCopyReplaceSecurityDescription(final ConnectorSecurityDescription securityDescription) {
        return createServerSocketConnectInfo(fCommunicationGroupClass,
                                             fSocketAddress,
                                             fGroupUuid,
                                             securityDescription,
                                             fJoinTimeLimit,
                                             fDeadline,
                                             fConnectAttempts);
    }

    /**
     * The group implementation class takes no part in equals or hashCode, so the copy is equal to
     * this instance.
     */
    public ServerSocketConnectInfo createCopyReplaceGroupImplementation(final Class<? extends CommunicationGroup> implementation) {
        return createServerSocketConnectInfo(implementation,
                                             fSocketAddress,
                                             fGroupUuid,
                                             fSecurityDescription,
                                             fJoinTimeLimit,
                                             fDeadline,
                                             fConnectAttempts);
    }

    public ServerSocketConnectInfo createCopyReplaceDeadline(final long newDeadline) {
        return createServerSocketConnectInfo(fCommunicationGroupClass,
                                             fSocketAddress,
                                             fGroupUuid,
                                             fSecurityDescription,
                                             fJoinTimeLimit,
                                             newDeadline,
                                             fConnectAttempts);
    }

    public ServerSocketConnectInfo createCopyReplaceSocket(final InetSocketAddress newSocket) {
        return createServerSocketConnectInfo(fCommunicationGroupClass,
                                             newSocket,
                                             fGroupUuid,
                                             fSecurityDescription,
                                             fJoinTimeLimit,
                                             fDeadline,
                                             fConnectAttempts);
    }

    public long getDeadline() {
        return fDeadline;
    }

    public long getHandShakeDeadline() {
        return DeadlineHelper.getReasonableHandShakeDeadline(this);
    }

    public long getJoinTimeLimit() {
        return fJoinTimeLimit;
    }

    public ServerSocketConnectInfo createCopyWithReasonableDeadline() {
        // The cast assumes DeadlineHelper returns an instance of this same class; any other type
        // raises ClassCastException.
        return (ServerSocketConnectInfo) DeadlineHelper.createCopyWithReasonableDeadline(this);
    }

    public int getNumberOfAttempts() {
        return fConnectAttempts;
    }

    /**
     * Adds the socket address to the class name and group UUID; toString gives the full field
     * dump.
     */
    public String getLogString() {
        return this.getClass().getSimpleName() + " at " + fSocketAddress + " for group " + fGroupUuid;
    }
    
    /**
     * Always false for this class.
     */
    public boolean peersConnectingAsGroupShareBarrier() {
        return false;
    }
    
    /**
     * Compares attempts, deadline, join limit, UUID, security description and socket address. The
     * group implementation class is left out here and in hashCode alike.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final ServerSocketConnectInfo that = (ServerSocketConnectInfo) o;

        if (fConnectAttempts != that.fConnectAttempts)
            return false;
        if (fDeadline != that.fDeadline)
            return false;
        if (fJoinTimeLimit != that.fJoinTimeLimit)
            return false;
        if (fGroupUuid != null ? !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null)
            return false;
        if (fSecurityDescription != null ? !fSecurityDescription.equals(that.fSecurityDescription) : that.fSecurityDescription != null)
            return false;
        // Uses InetSocketAddress equality, which requires the same port and either the same
        // resolved address or, for unresolved addresses, the same host name.
        if (fSocketAddress != null ? !fSocketAddress.equals(that.fSocketAddress) : that.fSocketAddress != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the address hash, or 0 when it is null, then multiplies by 31 before adding
        // each further field.
        int result = fSocketAddress != null ? fSocketAddress.hashCode() : 0;
        result = 31 * result + (fGroupUuid != null ? fGroupUuid.hashCode() : 0);
        result = 31 * result + (fSecurityDescription != null ? fSecurityDescription.hashCode() : 0);
        // Long fields are folded into an int by XORing their high and low 32 bits; a value below
        // 2^32, such as 60000, contributes itself.
        result = 31 * result + (int) (fJoinTimeLimit ^ (fJoinTimeLimit >>> 32));
        result = 31 * result + (int) (fDeadline ^ (fDeadline >>> 32));
        result = 31 * result + fConnectAttempts;
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the group implementation class.
        return "ServerSocketConnectInfo{" +
                "fSocketAddress=" + fSocketAddress +
                ", fGroupUuid=" + fGroupUuid +
                ", fSecurityDescription=" + fSecurityDescription +
                ", fJoinTimeLimit=" + fJoinTimeLimit +
                ", fDeadline=" + fDeadline +
                ", fConnectAttempts=" + fConnectAttempts +
                '}';
    }

    /**
     * Recreates the deserialized socket address through the InetSocketAddress constructor.
     */
    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Must come first: it restores every field, including the fSocketAddress that the next
        // line reads, so a null stored address would fail there.
        stream.defaultReadObject();
        // Rebuilding through the String constructor makes the receiving JVM attempt its own name
        // resolution. If that fails, the address stays unresolved. getHostName may itself trigger
        // a reverse lookup when only an IP was stored.
        fSocketAddress = new InetSocketAddress(fSocketAddress.getHostName(), fSocketAddress.getPort());
    }

    /**
     * The factory that every overload and copy method except createMangledConnectionInfo goes
     * through; it adds no checks of its own.
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                                        final InetSocketAddress socketAddress,
                                                                        final UUID groupUuid,
                                                                        final ConnectorSecurityDescription securityDescription,
                                                                        final long joinTimeLimit,
                                                                        final long deadline,
                                                                        final int connectionAttempts) {
        return new ServerSocketConnectInfo(communicationGroupClass,
                                           socketAddress,
                                           groupUuid,
                                           securityDescription,
                                           joinTimeLimit,
                                           deadline,
                                           connectionAttempts);
    }

    public static ServerSocketConnectInfo createServerSocketConnectInfo(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                                        final String socketHostname,
                                                                        final int socketPort,
                                                                        final UUID groupUuid,
                                                                        final ConnectorSecurityDescription securityDescription,
                                                                        final long joinTimeLimit,
                                                                        final long deadline,
                                                                        final int connectionAttempts) {
        // The InetSocketAddress constructor throws IllegalArgumentException for a port outside 0
        // to 65535 or a null host name, and attempts to resolve the name, leaving the address
        // unresolved if resolution fails.
        return createServerSocketConnectInfo(communicationGroupClass,
                                             new InetSocketAddress(socketHostname, socketPort),
                                             groupUuid,
                                             securityDescription,
                                             joinTimeLimit,
                                             deadline,
                                             connectionAttempts);
    }

    /**
     * Copies the class, UUID, join limit, deadline and attempts from the accept info and pairs
     * them with the given host and port. The poll interval, port range, offset, step and backlog
     * are not carried over.
     */
    public static ServerSocketConnectInfo createServerSocketConnectInfo(final ServerSocketAcceptInfo acceptInfo,
                                                                        final String socketHostname,
                                                                        final int socketPort) {
        return createServerSocketConnectInfo(acceptInfo.getGroupImplementation(),
                                             socketHostname,
                                             socketPort,
                                             acceptInfo.getGroupUUID(),
                                             acceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription(),
                                             acceptInfo.getJoinTimeLimit(),
                                             acceptInfo.getDeadline(),
                                             acceptInfo.getNumberOfAttempts());
    }

}

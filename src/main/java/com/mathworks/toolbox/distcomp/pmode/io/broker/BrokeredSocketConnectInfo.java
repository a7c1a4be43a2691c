/*
 * Wraps the broker's ServerSocketConnectInfo and answers every ConnectInfo question by delegating
 * to it, so group, security, timing and attempt count are the ones the acceptor put there. The
 * type itself marks a join as brokered: BrokeredConnector accepts only this class and reads the
 * broker address through the package-private getter. Deadline copies wrap the copied info again,
 * so a copy stays brokered.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.util.UUID;

/**
 * Connecting through a connection broker: the socket address is the broker's, and the broker
 * pairs the connection with the accepting side of the same group.
 */
public final class BrokeredSocketConnectInfo implements ConnectInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the broker's socket address, not the accepting peer's; the group UUID and security
     * come from the same object.
     */
    private final ServerSocketConnectInfo fBrokerConnectInfo;

    BrokeredSocketConnectInfo(final ServerSocketConnectInfo brokerConnectInfo) {
        fBrokerConnectInfo = brokerConnectInfo;
    }

    ServerSocketConnectInfo getBrokerConnectInfo() {
        return fBrokerConnectInfo;
    }

    @Override
    public ConnectorSecurityDescription getConnectorSecurityDescription() {
        return fBrokerConnectInfo.getConnectorSecurityDescription();
    }

    @Override
    public UUID getGroupUUID() {
        return fBrokerConnectInfo.getGroupUUID();
    }

    @Override
    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return fBrokerConnectInfo.getGroupImplementation();
    }

    @Override
    public boolean hasExpired() {
        return fBrokerConnectInfo.hasExpired();
    }

    @Override
    public long getRemainingTime() {
        return fBrokerConnectInfo.getRemainingTime();
    }

    @Override
    public long getDeadline() {
        return fBrokerConnectInfo.getDeadline();
    }

    @Override
    public long getHandShakeDeadline() {
        return fBrokerConnectInfo.getHandShakeDeadline();
    }

    @Override
    public long getJoinTimeLimit() {
        return fBrokerConnectInfo.getJoinTimeLimit();
    }

    @Override
    public JoinInfo createCopyWithReasonableDeadline() {
        // Rewrapped so the copy is still a BrokeredSocketConnectInfo and still connects through
        // the broker.
        return new BrokeredSocketConnectInfo(fBrokerConnectInfo.createCopyWithReasonableDeadline());
    }

    @Override
    public JoinInfo createCopyReplaceDeadline(final long newDeadline) {
        return new BrokeredSocketConnectInfo(fBrokerConnectInfo.createCopyReplaceDeadline(newDeadline));
    }

    @Override
    public int getNumberOfAttempts() {
        return fBrokerConnectInfo.getNumberOfAttempts();
    }

    @Override
    public String getLogString() {
        // Names the broker address and the group, which together identify the meeting at the
        // broker.
        return getClass().getSimpleName() + " through " + fBrokerConnectInfo.getSocketAddress() + " for group " + getGroupUUID();
    }

    @Override
    public boolean peersConnectingAsGroupShareBarrier() {
        // A constant; the wrapped info's own answer to this question is never consulted.
        return false;
    }
}

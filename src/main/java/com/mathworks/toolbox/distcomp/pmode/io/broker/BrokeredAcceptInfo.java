/*
 * Wraps a ServerSocketAcceptInfo together with BrokerClientInfo so an accept can be made through a
 * broker: every AcceptInfo query, from deadlines to security and attempts, is passed straight to
 * the wrapped accept info, while the broker details ride alongside. The factory first swaps in the
 * requested group implementation and then rebuilds that copy from its template with the given
 * group id. The deadline copies wrap the wrapped info's own copy with the same broker details, so
 * the broker link survives each deadline change.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.util.UUID;

/**
 * Accepting through a connection broker: instead of listening, the accepting side reaches out
 * to the broker, which pairs it with a peer of the same group that reached out too. The group,
 * security and time limits are those of the accept info that the side would listen with.
 */
public final class BrokeredAcceptInfo implements AcceptInfo {
    private static final long serialVersionUID = 1L;

    private final BrokerClientInfo fBrokerClientInfo;
    private final ServerSocketAcceptInfo fAcceptInfo;

    private BrokeredAcceptInfo(final BrokerClientInfo brokerClientInfo, final ServerSocketAcceptInfo acceptInfo) {
        fBrokerClientInfo = brokerClientInfo;
        fAcceptInfo = acceptInfo;
    }

    /**
     * The lease, accept timeout and message size belong to the broker's registration; the
     * accept info's own limits govern the connections, for the group of the given id.
     */
    public static BrokeredAcceptInfo createBrokeredAcceptInfo(final Class<? extends CommunicationGroup> groupImplementation,
                                                              final UUID groupUuid,
                                                              final BrokerClientInfo brokerClientInfo,
                                                              final long joinTimeLimit,
                                                              final long leaseDurationMs,
                                                              final long acceptTimeoutMs,
                                                              final int maximumMessageSize,
                                                              final ServerSocketAcceptInfo acceptInfo) {
        // The group implementation is swapped in before the template step, and the security, join
        // limit, accept timeout and deadline handed to createFromTemplate are read back from this
        // copy, so the result differs from it only in the group id.
        final ServerSocketAcceptInfo groupAcceptInfo = acceptInfo.createCopyReplaceGroupImplementation(groupImplementation);
        return new BrokeredAcceptInfo(brokerClientInfo, groupAcceptInfo.createFromTemplate(groupUuid,
                groupAcceptInfo.getAcceptorSecurityDescription(), groupAcceptInfo.getJoinTimeLimit(),
                groupAcceptInfo.getAcceptTimeout(), groupAcceptInfo.getDeadline()));
    }

    /**
     * Package-private, so the broker details are read only from this package and are not part of
     * the AcceptInfo queries.
     */
    BrokerClientInfo getBrokerClientInfo() {
        return fBrokerClientInfo;
    }

    @Override
    public AcceptorSecurityDescription getAcceptorSecurityDescription() {
        return fAcceptInfo.getAcceptorSecurityDescription();
    }

    @Override
    public UUID getGroupUUID() {
        return fAcceptInfo.getGroupUUID();
    }

    @Override
    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return fAcceptInfo.getGroupImplementation();
    }

    @Override
    public boolean hasExpired() {
        return fAcceptInfo.hasExpired();
    }

    @Override
    public long getRemainingTime() {
        return fAcceptInfo.getRemainingTime();
    }

    @Override
    public long getDeadline() {
        return fAcceptInfo.getDeadline();
    }

    @Override
    public long getHandShakeDeadline() {
        return fAcceptInfo.getHandShakeDeadline();
    }

    @Override
    public long getJoinTimeLimit() {
        return fAcceptInfo.getJoinTimeLimit();
    }

    @Override
    public JoinInfo createCopyWithReasonableDeadline() {
        // Each copy keeps the same BrokerClientInfo and wraps the copy made by the wrapped accept
        // info, so the result is still a BrokeredAcceptInfo.
        return new BrokeredAcceptInfo(fBrokerClientInfo, fAcceptInfo.createCopyWithReasonableDeadline());
    }

    @Override
    public JoinInfo createCopyReplaceDeadline(final long newDeadline) {
        return new BrokeredAcceptInfo(fBrokerClientInfo, fAcceptInfo.createCopyReplaceDeadline(newDeadline));
    }

    @Override
    public int getNumberOfAttempts() {
        return fAcceptInfo.getNumberOfAttempts();
    }

    @Override
    public String getLogString() {
        // Names the broker and the group only, not the deadline or security.
        return getClass().getSimpleName() + " through " + fBrokerClientInfo + " for group " + getGroupUUID();
    }

    @Override
    public boolean peersConnectingAsGroupShareBarrier() {
        // Fixed at false: peers that meet through the broker are not treated as sharing a group
        // barrier.
        return false;
    }
}

/*
 * Describes how a listening side accepts peer connections for one communication group: the group
 * implementation class and group UUID, a port range with an offset and step, the socket backlog,
 * security settings and timing values. Every field is final. The private constructor runs all
 * argument checks, and the static createServerSocketAcceptInfo overloads are the only route to it,
 * so every instance has passed those checks. A template from createTemplate is completed per group
 * by createFromTemplate, and the createCopy and createWith methods return altered copies instead
 * of changing this one. Deadline queries are handed to DeadlineHelper together with this instance.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;

import java.util.UUID;

public final class ServerSocketAcceptInfo implements AcceptInfo {
    private static final long serialVersionUID = -5604667708319052376L;
    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    private final UUID fGroupUuid;
    private final AcceptorSecurityDescription fSecurityDescription;
    /**
     * Returned by getAcceptTimeout, and the constructor requires it to be strictly below
     * fJoinTimeLimit.
     */
    private final long fAcceptPollInterval; // How often to loop and check for termination state while waiting for a connection
    /**
     * Port range bounds. The constructor only checks that fMinPort plus fPortOffset does not
     * exceed fMaxPort, so a single port is expressed by making both bounds equal, as the one-port
     * factories do.
     */
    private final int fMinPort;
    private final int fMaxPort;
    private final int fPortOffset;
    /**
     * The constructor keeps this above zero and keeps fPortOffset at zero or more.
     */
    private final int fPortStep;
    private final int fBacklog;
    private final long fJoinTimeLimit;
    private final long fDeadline;
    /**
     * Not validated, and copied unchanged into every derived instance.
     */
    private final int fConnectAttempts; // Equivalent number of attempts for sockets

    // Defaults
    public static final int DEFAULT_BACKLOG = 10;
    /**
     * Used whenever a factory takes no offset or step of its own, together with DEFAULT_STEP.
     */
    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_STEP = 1;
    public static final int DEFAULT_CONNECT_ATTEMPTS = 5;
    /**
     * 60 * 1000 gives 60000, which is above the default poll interval of 1000, so the defaults
     * always pass the constructor's join-time check.
     */
    public static final long DEFAULT_JOIN_TIME_LIMIT = 60 * 1000;
    public static final long DEFAULT_ACCEPT_POLL_INTERVAL = 1000;

    /**
     * Checks run in the order shown, and the first one that fails throws IllegalArgumentException
     * before any field is assigned. Backlog, attempts, deadline and null references are stored
     * without any check.
     */
    private ServerSocketAcceptInfo(Class<? extends CommunicationGroup> communicationGroupClass,
                                   UUID groupUUID,
                                   int minPort,
                                   int maxPort,
                                   int portOffset,
                                   int portStep,
                                   int backlog,
                                   AcceptorSecurityDescription securityDescription,
                                   long joinTimeLimit,
                                   long acceptPollInterval,
                                   int connectionAttempts,
                                   long deadline) {
        if(portStep <= 0)
        {
            throw new IllegalArgumentException("portStep must be greater than zero but is " + portStep);
        }

        if(portOffset < 0)
        {
            throw new IllegalArgumentException("portOffset must be zero or greater but is " + portOffset);
        }

        // Example: minPort 5000, maxPort 5010 and offset 3 give 5003, which passes. An offset of
        // 11 gives 5011, which is above 5010, so the constructor throws.
        if(minPort + portOffset > maxPort)
        {
            throw new IllegalArgumentException("minPort " + minPort + " plus portOffset must be less than or equal to maxPort " + maxPort);
        }

        // The check is inclusive, so a join limit of 1000 with a poll interval of 1000 also
        // throws.
        if(joinTimeLimit <= acceptPollInterval)
        {
            throw new IllegalArgumentException("joinTimeLimit " + joinTimeLimit + " must be greater than acceptPollInterval" + acceptPollInterval);
        }

        fCommunicationGroupClass = communicationGroupClass;
        fGroupUuid = groupUUID;
        fSecurityDescription = securityDescription;
        fAcceptPollInterval = acceptPollInterval;
        fMinPort = minPort;
        fMaxPort = maxPort;
        fPortOffset = portOffset;
        fPortStep = portStep;
        fBacklog = backlog;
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
     * Like getRemainingTime, getHandShakeDeadline and createCopyWithReasonableDeadline, this
     * passes the whole instance to DeadlineHelper and returns that helper's answer.
     */
    public boolean hasExpired() {
        return DeadlineHelper.hasExpired(this);
    }

    public long getRemainingTime() {
        return DeadlineHelper.getRemainingTime(this);
    }

    public AcceptorSecurityDescription getAcceptorSecurityDescription() {
        return fSecurityDescription;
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

    public ServerSocketAcceptInfo createCopyWithReasonableDeadline() {
        // The cast assumes DeadlineHelper hands back an instance of this same class; any other
        // type raises ClassCastException here.
        return (ServerSocketAcceptInfo) DeadlineHelper.createCopyWithReasonableDeadline(this);
    }

    public int getNumberOfAttempts() {
        return fConnectAttempts;
    }

    /**
     * Returns the poll interval itself; this class keeps no separate accept timeout.
     */
    public long getAcceptTimeout() {
        return fAcceptPollInterval;
    }

    public int getMinPort() {
        return fMinPort;
    }

    public int getMaxPort() {
        return fMaxPort;
    }

    public int getPortOffset() {
        return fPortOffset;
    }

    public int getPortStep() {
        return fPortStep;
    }

    public int getBacklog() {
        return fBacklog;
    }

    /**
     * Shorter than toString: only the class's simple name and the group UUID.
     */
    public String getLogString() {
        return this.getClass().getSimpleName() + " for group " + fGroupUuid;
    }
    
    /**
     * Always false for this class, whatever the fields hold.
     */
    public boolean peersConnectingAsGroupShareBarrier() {
        return false;
    }

    /**
     * Compares backlog, attempts, deadline, join limit, both port bounds, offset, step, UUID and
     * security description. The group implementation class and the poll interval take no part here
     * or in hashCode, so two instances that differ only in those are equal and hash alike.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final ServerSocketAcceptInfo that = (ServerSocketAcceptInfo) o;

        if (fBacklog != that.fBacklog)
            return false;
        if (fConnectAttempts != that.fConnectAttempts)
            return false;
        if (fDeadline != that.fDeadline)
            return false;
        if (fJoinTimeLimit != that.fJoinTimeLimit)
            return false;
        if (fMaxPort != that.fMaxPort)
            return false;
        if (fMinPort != that.fMinPort)
            return false;
        if (fPortOffset != that.fPortOffset)
            return false;
        if (fPortStep != that.fPortStep)
            return false;
        // Null-safe comparison: two null UUIDs count as equal, and a null UUID never equals a
        // non-null one.
        if (fGroupUuid != null ? !fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null)
            return false;
        if (fSecurityDescription != null ? !fSecurityDescription.equals(that.fSecurityDescription) : that.fSecurityDescription != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the UUID hash, or 0 when it is null, then multiplies the running value by 31
        // before adding each further field, in the order shown.
        int result = fGroupUuid != null ? fGroupUuid.hashCode() : 0;
        result = 31 * result + (fSecurityDescription != null ? fSecurityDescription.hashCode() : 0);
        result = 31 * result + fMinPort;
        result = 31 * result + fMaxPort;
        result = 31 * result + fPortOffset;
        result = 31 * result + fPortStep;
        result = 31 * result + fBacklog;
        // Folds the long into an int by XORing its high and low 32 bits. For 60000 the high half
        // is zero, so the term adds exactly 60000.
        result = 31 * result + (int) (fJoinTimeLimit ^ (fJoinTimeLimit >>> 32));
        result = 31 * result + (int) (fDeadline ^ (fDeadline >>> 32));
        result = 31 * result + fConnectAttempts;
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the group implementation class and the poll interval.
        return "ServerSocketAcceptInfo{" +
                "fGroupUuid=" + fGroupUuid +
                ", fSecurityDescription=" + fSecurityDescription +
                ", fMinPort=" + fMinPort +
                ", fMaxPort=" + fMaxPort +
                ", fPortOffset=" + fPortOffset +
                ", fPortStep=" + fPortStep +
                ", fBacklog=" + fBacklog +
                ", fJoinTimeLimit=" + fJoinTimeLimit +
                ", fDeadline=" + fDeadline +
                ", fConnectAttempts=" + fConnectAttempts +
                '}';
    }

    private static final UUID TEMPLATE_UUID = new UUID(0, 0);
    /**
     * Templates carry no security description; createFromTemplate supplies the real one.
     */
    private static final AcceptorSecurityDescription TEMPLATE_SECURITY_DESCRIPTION = null;

    /**
     * Fixes the offset at 0, the step at 1, the poll interval at 1000, the attempts at 5 and the
     * deadline at 0L. Because the poll interval is fixed, joinTimeLimit must be above 1000 or the
     * constructor throws.
     */
    public static ServerSocketAcceptInfo createTemplate(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                        final int minPort,
                                                        final int maxPort,
                                                        final long joinTimeLimit,
                                                        final int backlog) {
        return createServerSocketAcceptInfo(communicationGroupClass, TEMPLATE_UUID,
                minPort, maxPort, DEFAULT_OFFSET, DEFAULT_STEP,
                backlog, TEMPLATE_SECURITY_DESCRIPTION,
                joinTimeLimit, DEFAULT_ACCEPT_POLL_INTERVAL, DEFAULT_CONNECT_ATTEMPTS,
                0L);
    }

    /**
     * Keeps the class, both port bounds, offset, step, backlog and attempts from this instance and
     * takes the rest from the arguments. The constructor checks run again, so a joinTimeLimit no
     * greater than acceptPollInterval throws.
     */
    public ServerSocketAcceptInfo createFromTemplate(final UUID uuid,
                                                     final AcceptorSecurityDescription securityDescription,
                                                     final long joinTimeLimit,
                                                     final long acceptPollInterval,
                                                     final long deadline) {
        return createServerSocketAcceptInfo(fCommunicationGroupClass, uuid,
                fMinPort, fMaxPort, fPortOffset, fPortStep,
                fBacklog, securityDescription,
                joinTimeLimit, acceptPollInterval, fConnectAttempts,
                deadline);
    }

    /**
     * Validation runs again with the new values. With ports 5000 to 5003, an offset of 4 or a step
     * of 0 throws IllegalArgumentException.
     */
    public ServerSocketAcceptInfo createWithNewPortOffsetAndStep(final int portOffset,
                                                                 final int portStep) {
        return createServerSocketAcceptInfo(fCommunicationGroupClass, fGroupUuid,
                fMinPort, fMaxPort, portOffset, portStep
                , fBacklog, fSecurityDescription,
                fJoinTimeLimit, fAcceptPollInterval, fConnectAttempts,
                fDeadline);
    }

    /**
     * Every other field is copied unchanged. The deadline is not checked, so any long value is
     * accepted.
     */
    public ServerSocketAcceptInfo createCopyReplaceDeadline(final long newDeadline) {
        return createServerSocketAcceptInfo(fCommunicationGroupClass, fGroupUuid,
                                            fMinPort, fMaxPort, fPortOffset, fPortStep,
                                            fBacklog, fSecurityDescription,
                                            fJoinTimeLimit, fAcceptPollInterval, fConnectAttempts,
                                            newDeadline);
    }

    /**
     * The implementation class is not validated and takes no part in equals, so the copy is equal
     * to this instance.
     */
    public ServerSocketAcceptInfo createCopyReplaceGroupImplementation(final Class<? extends CommunicationGroup> implementation) {
        return createServerSocketAcceptInfo(implementation, fGroupUuid,
                                            fMinPort, fMaxPort, fPortOffset, fPortStep,
                                            fBacklog, fSecurityDescription,
                                            fJoinTimeLimit, fAcceptPollInterval, fConnectAttempts,
                                            fDeadline);
    }

    /**
     * The one factory that calls the constructor; every other factory and copy method ends here,
     * so all of them share its checks.
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                                      final UUID groupUUID,
                                                                      final int minPort,
                                                                      final int maxPort,
                                                                      final int portOffset,
                                                                      final int portStep,
                                                                      final int backlog,
                                                                      final AcceptorSecurityDescription securityDescription,
                                                                      final long joinTimeLimit,
                                                                      final long acceptPollInterval,
                                                                      final int connectAttempts,
                                                                      final long deadline) {
        return new ServerSocketAcceptInfo(communicationGroupClass, groupUUID,
                                          minPort, maxPort, portOffset, portStep,
                                          backlog, securityDescription,
                                          joinTimeLimit, acceptPollInterval, connectAttempts,
                                          deadline);

    }

    /**
     * Uses the single port as both bounds with offset 0 and step 1, so the port checks always pass
     * and only the join-time versus poll-interval check can fail.
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                                      final UUID groupUUID,
                                                                      final int port,
                                                                      final int backlog,
                                                                      final AcceptorSecurityDescription securityDescription,
                                                                      final long joinTimeLimit,
                                                                      final long acceptPollInterval,
                                                                      final int connectAttempts,
                                                                      final long deadline) {
        return createServerSocketAcceptInfo(communicationGroupClass, groupUUID,
                                            port, port, DEFAULT_OFFSET, DEFAULT_STEP,
                                            backlog, securityDescription,
                                            joinTimeLimit, acceptPollInterval, connectAttempts,
                                            deadline);
        
    }

    /**
     * Uses the default join limit, poll interval and attempts. It passes Long.MAX_VALUE, the
     * largest long, as the deadline. With these defaults the constructor checks cannot fail.
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                                      final UUID groupUUID,
                                                                      final int port,
                                                                      final int backlog,
                                                                      final AcceptorSecurityDescription securityDescription)
    {
        return createServerSocketAcceptInfo(communicationGroupClass, groupUUID, port, port, DEFAULT_OFFSET, DEFAULT_STEP, backlog, securityDescription,
                                            DEFAULT_JOIN_TIME_LIMIT, DEFAULT_ACCEPT_POLL_INTERVAL, DEFAULT_CONNECT_ATTEMPTS,
                                            Long.MAX_VALUE);
    }

    /**
     * Same as the single-port default factory, but takes a range. It throws if minPort is greater
     * than maxPort, because the offset is 0.
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                                      final UUID groupUUID,
                                                                      final int minPort,
                                                                      final int maxPort,
                                                                      final int backlog,
                                                                      final AcceptorSecurityDescription securityDescription)
    {
        return createServerSocketAcceptInfo(communicationGroupClass, groupUUID, minPort, maxPort, DEFAULT_OFFSET, DEFAULT_STEP, backlog, securityDescription,
                                            DEFAULT_JOIN_TIME_LIMIT, DEFAULT_ACCEPT_POLL_INTERVAL, DEFAULT_CONNECT_ATTEMPTS,
                                            Long.MAX_VALUE);
    }
}

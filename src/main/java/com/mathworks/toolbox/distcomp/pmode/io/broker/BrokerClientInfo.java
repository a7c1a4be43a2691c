/*
 * Serializable value holding where the broker listens and two heartbeat durations in milliseconds.
 * Only the connect info has a getter, visible just within this package. The two durations are read
 * nowhere in this code except toString, which is used in log strings.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.Serializable;

/**
 * Where the connection broker listens, and how often a registration with it is renewed.
 */
public final class BrokerClientInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ServerSocketConnectInfo fBrokerConnectInfo;
    private final long fHeartbeatIntervalMs;
    private final long fHeartbeatLeaseLengthMs;

    public BrokerClientInfo(final ServerSocketConnectInfo brokerConnectInfo, final long heartbeatIntervalMs,
                            final long heartbeatLeaseLengthMs) {
        fBrokerConnectInfo = brokerConnectInfo;
        fHeartbeatIntervalMs = heartbeatIntervalMs;
        fHeartbeatLeaseLengthMs = heartbeatLeaseLengthMs;
    }

    /**
     * Package-private, so only broker classes in this package can reach the connect info.
     */
    ServerSocketConnectInfo getBrokerConnectInfo() {
        return fBrokerConnectInfo;
    }

    @Override
    public String toString() {
        // Calls getSocketAddress on the connect info, so a non-null connect info is required here.
        return "BrokerClientInfo{" + fBrokerConnectInfo.getSocketAddress() + ", heartbeat " + fHeartbeatIntervalMs
               + " ms, lease " + fHeartbeatLeaseLengthMs + " ms}";
    }
}

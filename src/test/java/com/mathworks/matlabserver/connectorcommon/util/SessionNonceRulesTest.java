/*
 * Checks the parts that the session nonce and localhost filters rest on: RequestListMatcher's URI
 * lists, LocalhostCheckHelper's host list, and NonceStore's life cycle of new, consumed, known and
 * expired nonces. These classes keep their state in statics, so the host list and the nonce limits
 * changed here are reset in finally blocks.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;

import java.util.List;

import org.eclipse.jetty.server.Request;
import org.junit.Test;

/**
 * The request lists and nonces that the session nonce and localhost filters rest on.
 */
public class SessionNonceRulesTest {

    /**
     * A bare Jetty Request with only a URI and remote address set, the two values the checks below
     * vary.
     */
    private static Request request(String uri, String remoteAddr) {
        Request request = new Request();
        request.setRequestURI(uri);
        request.setRemoteAddr(remoteAddr);
        return request;
    }

    @Test
    public void requestListsMatchUrisOrWholeRemoteHostsAndSkipBlankEntries() {
        List list = RequestListMatcher.parseList("^/messageservice/json*, ,192\\.168\\.1\\.5");
        // The blank middle entry is dropped, leaving two patterns.
        assertEquals(2, list.size());
        assertTrue(RequestListMatcher.matchesAny(list, request("/messageservice/json/secure", "127.0.0.1")));
        // matchesAny looks only at the URI and ^ anchors at its start, so
        // /static/messageservice/json fails though it contains the text, and the address entry
        // does not occur in that URI either.
        assertFalse(RequestListMatcher.matchesAny(list, request("/static/messageservice/json", "10.0.0.1")));
        assertTrue(RequestListMatcher.parseList(null).isEmpty());

        LocalhostCheckHelper.initialize(true, "192\\.168\\.1\\.5", 0);
        try {
            assertTrue(LocalhostCheckHelper.isAllowed(request("/static/index.html", "192.168.1.5")));
            assertFalse("a host is not allowed by its path", LocalhostCheckHelper.isAllowed(request("/192.168.1.5", "10.0.0.1")));
            assertFalse("nor by a part of its address", LocalhostCheckHelper.isAllowed(request("/static/index.html", "192.168.1.50")));
        } finally {
            LocalhostCheckHelper.initialize(true, "", 0);
        }
    }

    @Test
    public void aNonceIsConsumedOnceAndStaysKnownForTheCleanUpDuration() {
        String nonce = NonceStore.newNonce();
        // A new nonce can be used once: the first isValidNonce consumes it, the second fails, and
        // it counts as known only once consumed.
        assertFalse(NonceStore.isKnownNonce(nonce));
        assertTrue(NonceStore.isValidNonce(nonce));
        assertFalse(NonceStore.isValidNonce(nonce));
        assertTrue(NonceStore.isKnownNonce(nonce));
        assertFalse(NonceStore.isValidNonce("not a nonce"));
    }

    @Test
    public void anExpiredNonceIsNeitherValidNorKnown() {
        int timeout = WebServerConfig.getSessionNonceTimeout();
        int cleanUp = WebServerConfig.getExpiredNonceCleanUpDuration();
        try {
            String nonce = NonceStore.newNonce();
            String consumed = NonceStore.newNonce();
            assertTrue(NonceStore.isValidNonce(consumed));
            // With both limits at -1, expireOldNonces treats the unused and the consumed nonce as
            // old enough to drop; the real limits are restored before the checks.
            WebServerConfig.setSessionNonceTimeout(-1);
            WebServerConfig.setExpiredNonceCleanUpDuration(-1);
            NonceStore.expireOldNonces();
            WebServerConfig.setSessionNonceTimeout(timeout);
            WebServerConfig.setExpiredNonceCleanUpDuration(cleanUp);
            assertFalse(NonceStore.isValidNonce(nonce));
            assertFalse(NonceStore.isKnownNonce(consumed));
        } finally {
            WebServerConfig.setSessionNonceTimeout(timeout);
            WebServerConfig.setExpiredNonceCleanUpDuration(cleanUp);
        }
    }
}

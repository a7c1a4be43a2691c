/*
 * Two static maps guarded by the class lock. newNonce fills the valid map, isValidNonce moves a
 * nonce to the known map on first use, isKnownNonce reads that second map, and expireOldNonces
 * prunes both. Nonces that are never presented leave only through expireOldNonces, so it has to
 * run regularly or the maps keep growing.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The session nonces handed out with URLs of the web server. A new nonce is valid for the
 * session nonce timeout and can be consumed once; a consumed nonce stays known for the expired
 * nonce clean-up duration, so that the page it opened can be reloaded.
 */
final class NonceStore {

    private static final SecureRandom random = new SecureRandom();
    /** Nonce to the time it was made. */
    private static final Map<String, Long> validNonces = new HashMap<String, Long>();
    /** Nonce to the time it was consumed. */
    private static final Map<String, Long> knownNonces = new HashMap<String, Long>();

    private NonceStore() {
    }

    static synchronized String newNonce() {
        // Two random longs in hex without leading zeros, so a nonce is 2 to 32 characters long.
        String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        validNonces.put(nonce, System.currentTimeMillis());
        return nonce;
    }

    /**
     * True for a nonce that is valid and not yet expired; the nonce is consumed and becomes known.
     */
    static synchronized boolean isValidNonce(String nonce) {
        // Removing before the age check makes every nonce single-use: an expired nonce is
        // discarded here without becoming known, and a null or unknown one just yields false.
        Long created = validNonces.remove(nonce);
        long now = System.currentTimeMillis();
        // The bound is inclusive: with a timeout of 60000 ms, a nonce made at t=0 passes at
        // t=60000 and fails at t=60001.
        if (created != null && now - created <= WebServerConfig.getSessionNonceTimeout()) {
            knownNonces.put(nonce, now);
            return true;
        }
        return false;
    }

    static synchronized boolean isKnownNonce(String nonce) {
        Long consumed = knownNonces.get(nonce);
        return consumed != null && System.currentTimeMillis() - consumed <= WebServerConfig.getExpiredNonceCleanUpDuration();
    }

    /**
     * Forgets the valid nonces past their timeout and the known ones past the clean-up duration.
     */
    static synchronized void expireOldNonces() {
        long now = System.currentTimeMillis();
        expire(validNonces, now - WebServerConfig.getSessionNonceTimeout());
        expire(knownNonces, now - WebServerConfig.getExpiredNonceCleanUpDuration());
    }

    private static void expire(Map<String, Long> nonces, long oldest) {
        for (Iterator<Long> iter = nonces.values().iterator(); iter.hasNext();) {
            // Only entries strictly older than the cut-off go, matching the inclusive checks
            // above: an entry exactly at the limit survives one more pass.
            if (iter.next() < oldest) {
                iter.remove();
            }
        }
    }
}

/*
 * Assigns each key to one of K buckets, numbered 1 to K, from its MD5 digest. The keys are either
 * strings, hashed from their UTF-16 bytes, or fixed-length keys packed back to back in one byte
 * array. One MessageDigest is reused, and each digest call finishes the hash and resets it, so
 * every key is hashed on its own. The digest is reduced modulo K as a base-256 number whose first
 * byte is least significant.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import java.nio.charset.Charset;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5HashPartitioner {
    
    private final MessageDigest fMessageDigest;
    private final Charset fUtf16Charset;
    
    public MD5HashPartitioner() 
            throws NoSuchAlgorithmException {
        fMessageDigest = MessageDigest.getInstance("MD5");
        fUtf16Charset = Charset.forName("UTF-16");
    }

    public int[] partition(String[] strings, int K) 
            throws DigestException {
        int[] dest = new int[strings.length]; 
        byte[] digest = new byte[fMessageDigest.getDigestLength()];
        for (int ii = 0; ii < strings.length; ++ii) {
            fMessageDigest.update(strings[ii].getBytes(fUtf16Charset));
            fMessageDigest.digest(digest, 0, digest.length);
            dest[ii] = pModDigest(digest, K);
         }
        return dest;
    }

    public int[] partition(byte[] bytes, int keyLength, int K) 
            throws DigestException {
        // Trailing bytes that do not fill a whole key are ignored: 10 bytes with keyLength 4 give
        // N = 2.
        int N = bytes.length / keyLength;
        int[] dest = new int[N]; 
        byte[] digest = new byte[fMessageDigest.getDigestLength()];
        for (int ii = 0; ii < N; ++ii) {
            fMessageDigest.update(bytes, 
                    ii * keyLength,
                    keyLength);
            fMessageDigest.digest(digest, 0, digest.length);
            dest[ii] = pModDigest(digest, K);
        }
        return dest;
    }

    private int pModDigest(byte[] digest, int K) {
        int digestModulo = 0;
        int radixMultiplier = 1;
        // Example with K = 3 and digest bytes 5, 1: step one gives 5 % 3 = 2 and multiplier 256 %
        // 3 = 1, and step two gives (2 + 1) % 3 = 0. This matches 261 % 3 = 0, so bucket 1 is
        // returned. A K of 0 throws ArithmeticException.
        for (int ii = 0; ii < digest.length; ++ii) {
            // we do mod arithmetic to prevent an overflow of the integer
            // base case is trivial since i = 0 
            int increment = digest[ii] < 0 ? 256 + digest[ii] : (int) digest[ii];
            digestModulo = (digestModulo + (increment * radixMultiplier)) % K;
            // careful, it may overflow but we use the mod trick above
            radixMultiplier = (radixMultiplier * 256) % K;
        }
        return digestModulo + 1; // this is to be 1-based
    }
}

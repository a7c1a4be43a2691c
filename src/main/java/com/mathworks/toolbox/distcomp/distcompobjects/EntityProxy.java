package com.mathworks.toolbox.distcomp.distcompobjects;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A workspace object proxies object which contains the minimum required information to uniquely identify an entity
 * (Jobs and Tasks).
 */
abstract class EntityProxy {

    /**
     * One digest object is shared by every proxy. It stays null if the platform has no MD5.
     */
    private static MessageDigest sDigest;
    private final Uuid fUuid;

    static {
        try {
            sDigest = MessageDigest.getInstance("MD5"); 
            
        } catch (final NoSuchAlgorithmException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to create message digest.", e);
        }
    }

    /**
     * Construct an EntityProxy identified by the given string.
     * 
     * @param uniqueString a string which uniquely identifies this entity.
     */
    EntityProxy(final String uniqueString) {
        fUuid = computeUuid(uniqueString);
    }

    public Uuid getID() {
        return fUuid;
    }

    /**
     * Compute the UUID from the MD5 digest of the specified string
     * 
     * @param s the string
     * 
     * @return a UUID
     */
    protected Uuid computeUuid(final String s) {
        // Uses the platform default charset, so the same string can give different IDs under
        // different default encodings.
        final byte[] digest;
        synchronized (EntityProxy.class) {
            digest = sDigest.digest(s.getBytes(Charset.defaultCharset()));
            sDigest.reset();
        }
        // An MD5 digest is 16 bytes, which is the two longs a Uuid is read from.
        ByteArrayInputStream is = new ByteArrayInputStream(digest);
        Uuid uuid = null;
        try {
            uuid = UuidFactory.read(is);
        } catch (IOException e) {
            // If the read fails, a fixed UUID is used, so every entity that hits this path shares
            // one ID.
            uuid = UuidFactory.create(0L, 0L);
        }

        return uuid;
    }
   
    @Override
    public int hashCode() {
        // Depends on the UUID alone. Subclasses fold in their own fields on top of this.
        return fUuid.hashCode();
    }
}

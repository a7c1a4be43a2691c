package com.mathworks.toolbox.distcomp.remote;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Immutable object for storing passwords as bytes.
 */
public final class Password {
    /** Charset used to transform Strings into byte[] */
    private static final Charset ENCODING = Charset.forName("UTF-8"); 

    /** Internal password storage. */
    private final byte[] fPassword;

    /**
     * Create a password object.
     * @param password byte array that represents the passwords.
     */
    public Password(final byte[] password) {
        // Copied so later changes to the caller's array do not reach this object. A null array
        // throws NullPointerException.
        fPassword = Arrays.copyOf(password, password.length);
    }

    /**
     * Create a password object from a char array.  Will store a UTF-8 encoded version of
     * the password.
     * @param password char array that represents the passwords.
     */
    public Password(final char[] password) {
        // encode the password using the specified encoding.
        fPassword = new String(password).getBytes(ENCODING);
    }
    
    /**
     * Create a Password from a String.  Will store a UTF-8 encoded version of
     * the password.
     * @param passwordAsString the password.
     */
    public Password(final String passwordAsString) {
        // Both text constructors encode as UTF-8, so "é" becomes two bytes; isEmpty counts bytes,
        // not characters.
        fPassword = passwordAsString.getBytes(ENCODING);
    }
    
    /**
     * The value of the password.
     * @return a copy of the password byte[] stored by this object.
     */
    public byte[] getPassword() {
        // A fresh copy is returned on each call, so callers cannot change the stored bytes.
        return Arrays.copyOf(fPassword, fPassword.length);
    }
    
    /**
     * Does this password have no text?
     * @return true if no text is stored.
     */
    public boolean isEmpty() {
        return fPassword.length == 0;
    }
}

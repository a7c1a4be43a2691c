/*
 * Placeholder Expirable that never holds a value; expiring it does nothing.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

public final class EmptyUserTokenPair implements Expirable<UserTokenPair> {
    public UserTokenPair getValue() {
        return null;
    }
    
    public void expireNow() {
    }
}

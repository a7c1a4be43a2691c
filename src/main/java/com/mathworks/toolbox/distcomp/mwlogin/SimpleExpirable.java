/*
 * Holds one value in an AtomicReference; expireNow sets it to null, so later getValue calls from
 * any thread return null.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import java.util.concurrent.atomic.AtomicReference;

public class SimpleExpirable<V> implements Expirable<V> {
    private final AtomicReference<V> fValue;

    public SimpleExpirable(V value) {
        fValue = new AtomicReference<V>(value);
    }

    public V getValue() {
        return fValue.get();
    }

    public void expireNow() {
        fValue.set(null);
    }
}

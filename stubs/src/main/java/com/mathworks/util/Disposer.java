/*
 * Stand-in for the host's disposal protocol: disposes a Disposable together with the ones registered
 * under it, children first, each once.
 */
package com.mathworks.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
    private static final Map<Disposable, List<Disposable>> sChildren = new IdentityHashMap<Disposable, List<Disposable>>();

    private Disposer() {
    }

    /** child is disposed when parent is disposed through this class. */
    public static synchronized void register(Disposable child, Disposable parent) {
        List<Disposable> children = sChildren.get(parent);
        if (children == null) {
            children = new ArrayList<Disposable>();
            sChildren.put(parent, children);
        }
        children.add(child);
    }

    /** Does nothing for null. */
    public static void dispose(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        final List<Disposable> children;
        synchronized (Disposer.class) {
            children = sChildren.remove(disposable);
        }
        if (children != null) {
            for (Disposable child : children) {
                dispose(child);
            }
        }
        disposable.dispose();
    }
}

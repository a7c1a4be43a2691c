/*
 * An immutable holder of two values of any types, either of which may be null. It does not
 * override equals or hashCode, so pairs compare by identity.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * Two values held together.
 */
public final class Pair<A, B> {

    private final A fFirst;
    private final B fSecond;

    public Pair(final A first, final B second) {
        fFirst = first;
        fSecond = second;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }
}

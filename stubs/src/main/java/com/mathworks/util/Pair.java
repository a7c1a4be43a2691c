/*
 * Stand-in for the host's value pair (com.mathworks.util). Pairs of equal values are equal, so a
 * pair can be a map key.
 */
package com.mathworks.util;

public class Pair<A, B> {
    private final A fFirst;
    private final B fSecond;

    public Pair(A first, B second) {
        fFirst = first;
        fSecond = second;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) o;
        return java.util.Objects.equals(fFirst, other.fFirst) && java.util.Objects.equals(fSecond, other.fSecond);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(fFirst, fSecond);
    }
}

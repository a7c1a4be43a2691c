/*
 * Stand-in for the host's predicates (com.mathworks.util): the negation of another predicate.
 */
package com.mathworks.util;

public class NegationPredicate<T> implements Predicate<T> {
    private final Predicate<T> fPredicate;

    public NegationPredicate(Predicate<T> predicate) {
        fPredicate = predicate;
    }

    public boolean accept(T object) {
        return !fPredicate.accept(object);
    }
}

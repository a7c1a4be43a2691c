/*
 * Stand-in for the host's asynchronous status (com.mathworks.util.async): the outcome of an action,
 * known now (Success, Fail) or later (Future). The host's key-tip system reads it; nothing here does.
 */
package com.mathworks.util.async;

public abstract class Status<T> {
    public static class Success<T> extends Status<T> {
        private final T fValue;

        public Success() {
            this(null);
        }

        public Success(T value) {
            fValue = value;
        }
    }

    public static class Fail<T> extends Status<T> {
    }

    public static class Future<T> extends Status<T> {
        private volatile T fValue;

        public void success(T value) {
            fValue = value;
        }
    }
}

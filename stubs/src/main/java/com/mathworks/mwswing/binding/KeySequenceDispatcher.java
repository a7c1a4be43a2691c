/*
 * Stand-in for the host's key binding dispatcher: components that implement
 * IgnoresAncestorKeyBindings are left out when the key bindings of the windows holding them are
 * applied (no bindings are applied here).
 */
package com.mathworks.mwswing.binding;

public final class KeySequenceDispatcher {
    private KeySequenceDispatcher() {
    }

    public interface IgnoresAncestorKeyBindings {
    }
}

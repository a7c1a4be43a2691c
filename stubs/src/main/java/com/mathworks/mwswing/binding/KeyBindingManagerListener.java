/*
 * Stand-in for the host's key binding manager: an action that the manager tells when its key
 * bindings change. The manager is the host's and calls it; nothing here does.
 */
package com.mathworks.mwswing.binding;

public interface KeyBindingManagerListener {
}

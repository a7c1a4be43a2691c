/*
 * Stand-in for the host editor's set of debugger actions of one language.
 */
package com.mathworks.matlab.api.editor.actions;

public interface DebuggerActions {
}

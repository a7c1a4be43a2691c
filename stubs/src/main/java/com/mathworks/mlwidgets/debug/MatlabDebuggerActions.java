/*
 * Stand-in for the host's debugger actions of the language.
 */
package com.mathworks.mlwidgets.debug;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;

public class MatlabDebuggerActions implements DebuggerActions {
}

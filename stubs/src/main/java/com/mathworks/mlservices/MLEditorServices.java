/*
 * Stand-in for the host's editor services: a new editor with text is shown as the engine's edit
 * call with that text.
 */
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;

public final class MLEditorServices {
    private static final EditorApplication EDITOR = new EditorApplication();

    private MLEditorServices() {
    }

    public static EditorApplication getEditorApplication() {
        return EDITOR;
    }

    /** The editor. */
    public static final class EditorApplication {
        public void newEditor(String text) {
            Matlab.log("edit (new file) " + text.replace("\n", "\\n"));
        }
    }
}

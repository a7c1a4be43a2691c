/*
 * Stand-in for the host editor's language support: its editor kit.
 */
package com.mathworks.widgets.text.mcode;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.EditorKit;

public class MLanguage {
    public EditorKit createDefaultKit() {
        return new DefaultEditorKit();
    }
}

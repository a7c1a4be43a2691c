package com.mathworks.matlabserver.editordataservice;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/**
 * Document is a representation of the backing store document.
 * </p>
 * Each {@link EditorNode} is in charge of keeping its own Document
 * up-to-date.
 *
 */
public class Document {

    private final javax.swing.text.Document fDocument;

    private String fUniqueId;

    Document(String uniqueId) {
        this.fDocument = new PlainDocument();
        this.fUniqueId = uniqueId;
    }

    void replaceText(String text) {
        try {
            // Everything is removed before inserting, so afterward the content equals text
            // exactly. Offsets 0 and getLength() always lie in bounds.
            fDocument.remove(0, fDocument.getLength());
            fDocument.insertString(0, text, null);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    public String getUniqueId() {
        return fUniqueId;
    }

    public int getNumberOfLines() {
        // PlainDocument keeps one root child per line. "a\nb" gives 2, "a\n" gives 2, and an empty
        // document gives 1.
        Element e = fDocument.getDefaultRootElement();
        return e.getElementCount();
    }

    /** Returns the text from this document in the form of a string. */
    public String getText() {
        try {
            return fDocument.getText(0, fDocument.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Stand-in for the NetBeans editor library's document: a plain text document made for an editor
 * kit.
 */
package org.netbeans.editor;

import javax.swing.text.PlainDocument;

/**
 * Both constructor arguments are ignored here, though NetBeans can add the document to its
 * registry.
 */
public class BaseDocument extends PlainDocument {
    public BaseDocument(Class kitClass, boolean addToRegistry) {
    }
}

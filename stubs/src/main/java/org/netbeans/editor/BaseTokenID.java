/*
 * Stand-in for the NetBeans editor library's token id (not on Maven Central in this form).
 */
package org.netbeans.editor;

/**
 * Token id that gives its category and its numeric id.
 */
public interface BaseTokenID {
    TokenCategory getCategory();

    int getNumericID();
}

/*
 * Stand-in for the NetBeans editor library's token category.
 */
package org.netbeans.editor;

/**
 * Token category known only by its numeric id.
 */
public interface TokenCategory {
    int getNumericID();
}

/*
 * String iterator that can be told whether a document succeeded.
 */
package com.mathworks.helpsearch.index;

import java.util.Iterator;

public interface DocumentQueue extends Iterator<String>
{
    void updateAfterDocument(DocumentationDocument doc, boolean success);
}

package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.index.microdata.MicrodataItem;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This Object contains as much information about the state and output of parsing an HTML page for 
 * other components in order to process the document.
 */
public class DocumentTracker<T extends SearchField>
{
    /**
     * Supplied at construction and never replaced; every strategy populates this one instance.
     */
    private final DocumentationDocument fDocumentationDocument;
    private final List<MicrodataItem> fItems = new ArrayList<MicrodataItem>();
    private final List<IndexDocument<? extends T>> fIndexDocuments = new LinkedList<IndexDocument<? extends T>>();
    
    /**
     * Null while no failure has been recorded.
     */
    private String fFailureMessage;
    
    /** Construct the DocumentTracker with its own DocumentationDocument */
    DocumentTracker(DocumentationDocument doc)
    {
        fDocumentationDocument = doc;
    }

    /**
     * Set all top-level Microdata items to be parsed.
     * 
     * @param items a list of all top-level MicrodataItems. If you need to, you can do a
     * traversal down for all of the nested microdata items
     */
    void setMicrodataItems(List<MicrodataItem> items)
    {
        // Adds to earlier items instead of replacing them. items must not be null, which is why
        // the microdata strategy passes an empty list.
        fItems.addAll(items);
    }
    
    /**
     * Used to set search documents on the DocumentationDocument.
     *
     * @param docs list of search documents that will be indexed for this document
     */
    void setIndexDocuments(List<IndexDocument<? extends T>> docs)
    {
        // Cumulative as well; docs must not be null.
        fIndexDocuments.addAll(docs);
    }
    
    /**
     * Get all top-level MicrodataItems for this document.
     * 
     * @return all top-level microdata items for the page being parsed. This list cannot be 
     * modified
     */
    public List<MicrodataItem> getTopLevelMicrodataItems()
    {
        // Read-only view of the live list, so later additions show through.
        return Collections.unmodifiableList(fItems);
    }
    
    /**
     * Get the DocumentationDocument, containing all meta-data about a documentation document being
     * indexed.
     *
     * @return the DocumentationDocument being populated
     */
    public DocumentationDocument getDocumentationDocument()
    {
        return fDocumentationDocument;
    }
    
    /**
     * Retrieve the list of all search documents that can be added to an index.
     *
     * @return an unmodifiable list of all indexable documents created in the provided
     * DocumentTracker
     */
    public List<IndexDocument<? extends T>> getIndexDocuments()
    {
        return Collections.unmodifiableList(fIndexDocuments);
    }
    
    /**
     * Set a failure message for some failed portion of parsing an HTML page.
     *
     * @param failureMessage A message detailing why a document cannot be parsed 
     */
    public void setFailureMessage(String failureMessage)
    {
        fFailureMessage = failureMessage;
    }
    
    /**
     * Retrieve an error message associated with parsing the document, if any.
     *
     * @return a failure message for parsing the DocumentationDocument if any
     */
    public String getFailureMessage()
    {
        return fFailureMessage;
    }
}

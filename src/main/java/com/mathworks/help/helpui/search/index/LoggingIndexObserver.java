/*
 * Counts indexing results and prints them to standard output; only the end of each page and of the
 * whole run matter here.
 */
package com.mathworks.help.helpui.search.index;

import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.search.SearchField;

/**
 * Prints each page as it is indexed, or why it was not, and how many pages were indexed.
 */
class LoggingIndexObserver implements IndexerObserver<SearchField>
{
    /**
     * Reset at the start of each run, so one observer can serve several runs.
     */
    private int fIndexed;
    private int fSkipped;

    @Override
    public void indexingStarted()
    {
        fIndexed = 0;
        fSkipped = 0;
    }

    /**
     * Nothing is logged before a page is finished.
     */
    @Override
    public void startDocument(DocumentTracker<SearchField> tracker)
    {
    }

    @Override
    public void parsedDocument(DocumentTracker<SearchField> tracker)
    {
    }

    @Override
    public void createdIndexDocument(DocumentTracker<SearchField> tracker)
    {
    }

    @Override
    public void endDocument(DocumentTracker<SearchField> tracker)
    {
        String path = tracker.getDocumentationDocument().getRelativePath();
        // A page that produced no index documents counts as skipped, with the tracker's failure
        // message as the reason.
        if (tracker.getIndexDocuments().isEmpty()) {
            fSkipped++;
            System.out.println("Skipped " + path + ": " + tracker.getFailureMessage());
        } else {
            fIndexed++;
            System.out.println("Indexed " + path);
        }
    }

    @Override
    public void indexingFinished()
    {
        System.out.println(fIndexed + " pages indexed, " + fSkipped + " skipped");
    }
}

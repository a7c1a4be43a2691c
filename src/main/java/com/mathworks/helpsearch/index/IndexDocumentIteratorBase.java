/*
 * Turns a queue of document names into a stream of index documents. It parses one queued name at a
 * time through a SingleDocumentHandler and buffers the resulting documents. beforeIndex must be
 * called before hasNext or next, because it loads the first batch. next refills the buffer only
 * when it becomes empty, so hasNext turns false once the queue yields no further non-empty batch.
 * Registered observers are notified through one aggregate observer around the whole run and around
 * each document.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IndexDocumentIteratorBase<T extends SearchField> implements IndexDocumentIterator {

    private final AggregateIndexObserver fObserver = new AggregateIndexObserver();
    /**
     * Holds the index documents from the most recently productive source document; an empty buffer
     * after a refill means the queue is exhausted.
     */
    private final List<IndexDocument<? extends T>> fRemaining = new LinkedList<IndexDocument<? extends T>>();
    private final DocumentQueue fQueue;
    private final SingleDocumentHandler<T> fDocumentHandler;

    public IndexDocumentIteratorBase(DocumentQueue queue, SingleDocumentHandler<T> handler) {
        fQueue = queue;
        fDocumentHandler = handler;
    }

    public void beforeIndex() {
        fObserver.indexingStarted();
        fRemaining.addAll(createNextDocuments());
    }

    public boolean hasNext() {
        return !fRemaining.isEmpty();
    }

    public IndexDocument<? extends T> next() {
        if (fRemaining.isEmpty()) {
            throw new IllegalStateException("No more documents.");
        }
        IndexDocument<? extends T> returnVal = fRemaining.remove(0);
        // Refills right after taking the last buffered document, so a following hasNext already
        // reflects whether more documents remain.
        if (fRemaining.isEmpty()) {
            fRemaining.addAll(createNextDocuments());
        }
        return returnVal;
    }

    public void remove() {
        // Nothing to do
    }

    public void afterIndex() {
        fObserver.indexingFinished();
    }

    public void addObserver(IndexerObserver<T> observer) {
        fObserver.addObserver(observer);
    }

    /**
     * Keeps pulling names until one yields at least one index document, skipping names that give
     * null or an empty list. Any exception, checked or not, is rethrown wrapped in a
     * RuntimeException, which ends the iteration.
     */
    List<IndexDocument<? extends T>> createNextDocuments() {
        List<IndexDocument<? extends T>> next;
        try {
            while (fQueue.hasNext()) {
                next = attemptParse();
                if (next != null && !next.isEmpty()) {
                    return next;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("An error occurred while indexing", e);
        }
        return Collections.emptyList();
    }

    List<IndexDocument<? extends T>> attemptParse() throws Exception {
        String next = fQueue.next();
        DocumentTracker<T> tracker = fDocumentHandler.createDocumentTracker(next);
        fObserver.startDocument(tracker);
        List<IndexDocument<? extends T>> indexDocs = new ArrayList<IndexDocument<? extends T>>();
        try {
            fDocumentHandler.createIndexDocument(tracker, fObserver);
            indexDocs.addAll(tracker.getIndexDocuments());
            return indexDocs;
        } finally {
            // Runs in finally, so the queue is told about every dequeued document. The flag is
            // true only when index documents were collected; if an exception is thrown, indexDocs
            // stays empty and false is reported.
            fQueue.updateAfterDocument(tracker.getDocumentationDocument(), !indexDocs.isEmpty());
            fObserver.endDocument(tracker);
        }
    }

    /**
     * Forwards each callback to the registered observers in the order they were added.
     */
    private class AggregateIndexObserver implements IndexerObserver<T> {

        private final List<IndexerObserver<T>> iObservers = new LinkedList<IndexerObserver<T>>();

        private void addObserver(IndexerObserver<T> observer) {
            iObservers.add(observer);
        }

        public void indexingStarted() {
            for (IndexerObserver observer : iObservers) {
                observer.indexingStarted();
            }
        }

        public void startDocument(DocumentTracker<T> tracker) {
            for (IndexerObserver<T> observer : iObservers) {
                observer.startDocument(tracker);
            }
        }

        public void parsedDocument(DocumentTracker<T> tracker) {
            for (IndexerObserver<T> observer : iObservers) {
                observer.parsedDocument(tracker);
            }
        }

        public void createdIndexDocument(DocumentTracker<T> tracker) {
            for (IndexerObserver<T> observer : iObservers) {
                observer.createdIndexDocument(tracker);
            }
        }

        public void endDocument(DocumentTracker<T> tracker) {
            for (IndexerObserver<T> observer : iObservers) {
                observer.endDocument(tracker);
            }
        }

        public void indexingFinished() {
            for (IndexerObserver observer : iObservers) {
                observer.indexingFinished();
            }
        }

    }

}

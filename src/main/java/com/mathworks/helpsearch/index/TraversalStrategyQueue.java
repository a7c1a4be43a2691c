/*
 * Supplies document names to the indexer as a first-in, first-out queue fed by a
 * DocTraversalStrategy, dropping names that match an exclusion pattern or are already queued. The
 * constructor seeds the queue from the strategy's pending documents. After each document is
 * handled, updateAfterDocument appends whatever the strategy returns and refills from its pending
 * list once the queue has drained. Callers should call next and then updateAfterDocument before
 * testing hasNext again, since refilling happens only there.
 */
package com.mathworks.helpsearch.index;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

public class TraversalStrategyQueue implements DocumentQueue {
    
    /**
     * Patterns are tested with find, so a name that contains the pattern anywhere is rejected, not
     * only an exact match.
     */
    private static final List<Pattern> EXCLUSION_PATTERNS = setupExceptions();

    private final DocTraversalStrategy fTraversalStrategy;
    private final Queue<String> fPendingDocs = new LinkedList<>();

    public TraversalStrategyQueue(DocTraversalStrategy dts) {
        fTraversalStrategy = dts;
        
        Collection<String> initialDocs = dts.getPendingDocuments();
        addDocumentsToList(fPendingDocs, initialDocs);
    }

    private static List<Pattern> setupExceptions() {
        List<Pattern> exceptions = new LinkedList<>();
        exceptions.add(Pattern.compile("rmvd_matlablink"));
        return exceptions;
    }

    @Override
    public boolean hasNext() {
        return !fPendingDocs.isEmpty();
    }

    @Override
    public String next() {
        return fPendingDocs.remove();
    }
    
    /**
     * next already takes the head off the queue, so there is nothing left for remove to do.
     */
    @Override
    public void remove() {
        // Do nothing
    }
    
    @Override
    public void updateAfterDocument(DocumentationDocument doc, boolean indexed) {
        // A null or empty result from the strategy adds nothing.
        Collection<String> newDocs = fTraversalStrategy.updateAfterDocument(doc, indexed);
        if (newDocs != null && !newDocs.isEmpty()) {
            addDocuments(newDocs);
        }
        
        // The strategy's pending list is consulted only once the queue is empty, so documents it
        // reports in the meantime wait until then.
        if (fPendingDocs.isEmpty()) {
            addPendingDocuments();
        }
    }

    private void addPendingDocuments() {
        Collection<String> pendingDocs = fTraversalStrategy.getPendingDocuments();
        if (pendingDocs != null && !pendingDocs.isEmpty()) {
            addDocuments(pendingDocs);
        }
    }

    private void addDocuments(Collection<String> documents) {
        addDocumentsToList(fPendingDocs, documents);
    }

    /**
     * A name is skipped if it is already in the queue; the contains check walks the whole linked
     * list.
     */
    private static void addDocumentsToList(Queue<String> docList, Collection<String> newDocs) {
        List<String> toAdd = new LinkedList<>();
        for (String newDoc : newDocs) {
            if (acceptDocument(newDoc) && !docList.contains(newDoc)) {
                toAdd.add(newDoc);
            }
        }
        docList.addAll(toAdd);
    }

    private static boolean acceptDocument(String filename) {
        for (Pattern exclusion : EXCLUSION_PATTERNS) {
            if (exclusion.matcher(filename).find()) {
                // Document matches an excluded pattern
                return false;
            }
        }
        return true;
    }
}

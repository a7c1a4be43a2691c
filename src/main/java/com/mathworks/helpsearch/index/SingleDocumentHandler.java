/*
 * Turns one queued file name into index documents. It records the page under its unlocalized name
 * in a DocumentTracker and loads the file from the doc set's help location into a DOM. It then
 * runs every parser type over the DOM and builds index documents unless the page lacks a usable
 * title or type. A missing or unreadable file, an exclusion, or an empty build result is recorded
 * as the tracker's failure message rather than thrown; other exceptions reach the caller. The
 * tracker carries state between the steps: the documentation document, its index documents and any
 * failure.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class SingleDocumentHandler<T extends SearchField> {

    private final File fDocRoot;
    private final DocSetItem fDocSetItem;
    private final LocalizedFileLocator fLocator;
    private final DomDocumentBuilder fDomDocumentBuilder;
    private final DocumentParser fDocumentParser;
    private final IndexDocumentBuilder<? extends T> fIndexDocBuilder;

    public SingleDocumentHandler(File docRoot,
                                 DocSetItem docSetItem,
                                 LocalizedFileLocator fileLocator,
                                 DomDocumentBuilder domDocBuilder,
                                 DocumentParser docParser,
                                 IndexDocumentBuilder<? extends T> indexDocBuilder) {
        fDocRoot = docRoot;
        fDocSetItem = docSetItem;
        fLocator = fileLocator;
        fDomDocumentBuilder = domDocBuilder;
        fDocumentParser = docParser;
        fIndexDocBuilder = indexDocBuilder;
    }

    public DocumentTracker<T> createDocumentTracker(String fileName) {
        // With no locator the name is used as given; otherwise any locale suffix is stripped, so
        // the document keeps its unlocalized path.
        String unlocalized = fLocator == null ? fileName : fLocator.getUnlocalizedFileName(fileName);
        DocumentationDocument doc = DocumentationDocument.createDocumentationDocument(fDocRoot, fDocSetItem, unlocalized);
        return new DocumentTracker<T>(doc);
    }

    public void createIndexDocument(DocumentTracker<T> tracker, IndexerObserver<T> observer) throws Exception {
        parseDocument(tracker);
        // Fires even when the DOM could not be built, so observers may see a tracker that already
        // has a failure message.
        observer.parsedDocument(tracker);
        DocumentationDocument doc = tracker.getDocumentationDocument();
        // The exclusion check still runs after a load failure, and any reason it finds is set as
        // the failure message after the load failure was recorded.
        String exclusionReason = getDocumentExclusionReason(doc);
        if (exclusionReason == null) {
            List<IndexDocument<? extends T>> indexDocs = createIndexDocuments(doc);
            if (indexDocs != null && !indexDocs.isEmpty()) {
                tracker.setIndexDocuments(indexDocs);
                observer.createdIndexDocument(tracker);
            } else {
                tracker.setFailureMessage("Could not populate index document");
            }
        } else {
            tracker.setFailureMessage(exclusionReason);
        }
    }

    protected void parseDocument(DocumentTracker<T> tracker) throws Exception {
        org.w3c.dom.Document domDoc = toDomDocument(tracker);
        if (domDoc == null) {
            return;
        }
        parseDocument(tracker, domDoc);
    }

    private org.w3c.dom.Document toDomDocument(DocumentTracker<T> tracker) throws IOException {
        try {
            File documentFile = getHelpFile(tracker);
            return fDomDocumentBuilder.toDomDocument(documentFile);
        } catch (FileNotFoundException fnfe) {
            tracker.setFailureMessage("File not found");
            return null;
        } catch (IOException ioe) {
            tracker.setFailureMessage("IOException: " + ioe.getMessage());
            return null;
        }
    }

    protected File getHelpFile(DocumentTracker<T> tracker) {
        DocumentationDocument document = tracker.getDocumentationDocument();
        String relPath = document.getRelativePath();
        return fDocSetItem.getHelpLocation().buildHelpPath(fDocRoot, new FileHelpPathBuilder(), relPath);
    }

    private void parseDocument(DocumentTracker<T> tracker, org.w3c.dom.Document domDoc) throws Exception {
        fDocumentParser.parseDocument(tracker, domDoc, DocumentParser.ParserType.values());
    }

    private static String getDocumentExclusionReason(DocumentationDocument doc) {
        String title = doc.getTitle();
        // A title equal to the relative path counts as missing; for example, a page at
        // ref/plot.html titled ref/plot.html is excluded.
        if (title == null || title.isEmpty() || title.equals(doc.getRelativePath())) {
            return "No title found";
        } else if (doc.getType() == null) {
            return "Could not determine page type";
        }
        return null;
    }

    private List<IndexDocument<? extends T>> createIndexDocuments(DocumentationDocument doc) {
        // Copies the builder's output into a new list owned by this handler before it is stored on
        // the tracker.
        List<IndexDocument<? extends T>> indexDocs = new LinkedList<IndexDocument<? extends T>>();
        indexDocs.addAll(fIndexDocBuilder.createIndexDocuments(doc));
        return indexDocs;
    }

}

/*
 * Turns the CSH files of one documentation set item into search index documents. The constructor
 * resolves the item's help location under the doc root. beforeIndex then gathers every bundle from
 * the subclass's findCshFiles, converts each entry via the subclass's createIndexDocument, and
 * tags each result with the item. hasNext and next then walk that fixed list.
 */
package com.mathworks.helpsearch.csh;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.index.IndexDocumentIterator;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.IndexDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class CshIndexDocumentIterator implements IndexDocumentIterator {
    private final File fHelpLocation;
    private final DocSetItem fDocSetItem;
    private final DocLanguage fLanguage;
    private Iterator<IndexDocument<CshSearchField>> fIterator;

    protected CshIndexDocumentIterator(File docRoot, DocSetItem docSetItem, DocLanguage language) {
        fHelpLocation = docSetItem.getHelpLocation().buildHelpPath(docRoot, new FileHelpPathBuilder());
        fDocSetItem = docSetItem;
        fLanguage = language;
    }

    /**
     * Must run before hasNext or next, because the iterator is only created here. Calling it again
     * rebuilds the list from the files.
     */
    public void beforeIndex() {
        fIterator = getIndexDocuments().iterator();
    }

    public boolean hasNext() {
        return fIterator.hasNext();
    }

    public IndexDocument<CshSearchField> next() {
        return fIterator.next();
    }

    public void remove() {
    }

    public void afterIndex() {
    }

    /**
     * An IOException from any bundle yields no documents at all for this item, not just for the
     * failing file.
     */
    private Iterable<IndexDocument<CshSearchField>> getIndexDocuments() {
        try {
            return findAllCshEntries();
        } catch (IOException ioe) {
            return Collections.emptyList();
        }
    }

    private Iterable<IndexDocument<CshSearchField>> findAllCshEntries() throws IOException {
        List<IndexDocument<CshSearchField>> documents = new ArrayList<IndexDocument<CshSearchField>>();

        List<CshFileBundle> cshFiles = findCshFiles(fHelpLocation);
        for (CshFileBundle cshFile : cshFiles) {
            documents.addAll(createIndexDocuments(cshFile));
        }

        return Collections.unmodifiableList(documents);
    }

    List<IndexDocument<CshSearchField>> createIndexDocuments(CshFileBundle bundle) throws IOException {
        Map<String, String> entries = bundle.getCshFileEntries();
        List<IndexDocument<CshSearchField>> documents = new ArrayList<IndexDocument<CshSearchField>>(entries.size());
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            IndexDocument<CshSearchField> indexDoc = createIndexDocument(bundle.getBaseFile(), entry.getKey(), entry.getValue());
            // Entries for which the subclass returns null are left out of the list.
            if (indexDoc != null) {
                indexDoc.addFieldValue(CshSearchField.CSH_PRODUCT, DocCenterItemResolver.toIndexString(getDocSetItem()));
                documents.add(indexDoc);
            }
        }
        return documents;
    }

    protected abstract List<CshFileBundle> findCshFiles(File helpLocation);

    protected abstract IndexDocument<CshSearchField> createIndexDocument(File cshFile, String key, String value);

    /**
     * Builds a slash-separated path from the help location down to the file by walking parent
     * directories. With help location /doc/stats and file /doc/stats/ref/help.map, it returns
     * 'ref/help.map'. Parents are compared with File.equals, so the same directory written as a
     * different path does not match. If the help location is not an ancestor, the walk goes up to
     * the file-system root.
     */
    protected String getRelativePathToCshFile(File cshFile) {
        StringBuilder relativePath = new StringBuilder(cshFile.getName());
        File currentFile = cshFile.getParentFile();
        while (currentFile != null && !currentFile.equals(fHelpLocation)) {
            relativePath.insert(0, '/').insert(0, currentFile.getName());
            currentFile = currentFile.getParentFile();
        }
        return relativePath.toString();
    }

    protected final DocSetItem getDocSetItem() {
        return fDocSetItem;
    }

    protected final DocLanguage getLanguage() {
        return fLanguage;
    }
}

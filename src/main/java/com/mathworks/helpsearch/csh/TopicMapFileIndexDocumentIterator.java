/*
 * Indexes the single topicmaps.loc file at an item's help location, if it exists. Each key becomes
 * a document mapping that topic map key to its location value.
 */
package com.mathworks.helpsearch.csh;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.IndexDocument;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TopicMapFileIndexDocumentIterator extends CshIndexDocumentIterator {
    public TopicMapFileIndexDocumentIterator(File docRoot, DocSetItem docSetItem, DocLanguage language) {
        super(docRoot, docSetItem, language);
    }

    protected List<CshFileBundle> findCshFiles(File helpLocation) {
        File topicMapsFile = new File(helpLocation, "topicmaps.loc");
        if (topicMapsFile.exists()) {
            return Arrays.asList(new CshFileBundle(topicMapsFile, getLanguage()));
        }

        return Collections.emptyList();
    }

    protected IndexDocument<CshSearchField> createIndexDocument(File cshFile, String key, String value) {
        IndexDocument<CshSearchField> indexDoc = new IndexDocument<CshSearchField>();
        indexDoc.addFieldValue(CshSearchField.TOPIC_MAP_KEY, key);
        // The value is stored as given, not made relative like map file targets. It later serves
        // as a map file path in global topic lookups.
        indexDoc.addFieldValue(CshSearchField.CSH_TARGET, value);
        return indexDoc;
    }
}

/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: writes documents into a Lucene index, new or added to. Each
 * value goes into its field as the field says: indexed or not, split into words by the analyzer
 * or kept whole, stored or not. The document's boost and the field's own boost weigh the indexed
 * fields that are split into words.
 */
package com.mathworks.search.lucene;

import com.mathworks.search.IndexDocument;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchLanguage;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;

public class LuceneIndexer implements Indexer {
    private final IndexLocation fLocation;
    private final SearchLanguage fLanguage;
    private final Analyzer fAnalyzer;
    private final boolean fCreate;
    private Directory fDirectory;
    private IndexWriter fWriter;

    /** With create, the index is written anew; else documents are added to the index there. */
    public LuceneIndexer(IndexLocation location, SearchLanguage language, Analyzer analyzer, boolean create) {
        fLocation = location;
        fLanguage = language;
        fAnalyzer = analyzer;
        fCreate = create;
    }

    @Override
    public synchronized void openIndex() throws IOException {
        if (fWriter != null) {
            return;
        }
        final IndexWriterConfig config = new IndexWriterConfig(LuceneVersion.CURRENT_VERSION, fAnalyzer);
        config.setOpenMode(fCreate ? IndexWriterConfig.OpenMode.CREATE : IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        fDirectory = fLocation.openDirectory();
        try {
            fWriter = new IndexWriter(fDirectory, config);
        } catch (IOException e) {
            fDirectory.close();
            fDirectory = null;
            throw e;
        }
    }

    @Override
    public synchronized void addDocument(IndexDocument<? extends SearchField> document) throws IOException {
        if (fWriter == null) {
            throw new IOException("The index " + fLocation + " is not open");
        }
        fWriter.addDocument(toLuceneDocument(document));
    }

    private static <T extends SearchField> Document toLuceneDocument(IndexDocument<T> document) {
        final Document luceneDocument = new Document();
        for (Map.Entry<T, String> value : document.getIndexValues().entrySet()) {
            final SearchField field = value.getKey();
            final FieldType type = new FieldType();
            type.setIndexed(field.isIndexed());
            type.setTokenized(field.isAnalyzed());
            type.setOmitNorms(!field.isAnalyzed());
            type.setStored(field.isStored());
            if (!type.indexed() && !type.stored()) {
                continue;
            }
            final Field luceneField = new Field(field.getFieldName(), value.getValue(), type);
            if (type.indexed() && !type.omitNorms()) {
                luceneField.setBoost(document.getBoost() * document.getFieldBoost(value.getKey()));
            }
            luceneDocument.add(luceneField);
        }
        return luceneDocument;
    }

    @Override
    public synchronized void closeIndex() throws IOException {
        if (fWriter == null) {
            return;
        }
        try {
            fWriter.close();
        } finally {
            fWriter = null;
            fDirectory.close();
            fDirectory = null;
        }
    }

    @Override
    public String toString() {
        return "LuceneIndexer[" + fLanguage + ", " + fLocation + "]";
    }
}

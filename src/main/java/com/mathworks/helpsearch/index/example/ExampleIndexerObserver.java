/*
 * Gathers the examples found in indexed documents and passes them to a metadata writer when
 * indexing ends. parsedDocument takes the first breadcrumb of each document as its category and
 * adds a copy of every example, tagged with that category, to a set. Since Example equality is by
 * id, a repeated id keeps the first copy added. indexingFinished hands the collected set to the
 * writer as a read-only view.
 */
package com.mathworks.helpsearch.index.example;

import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.search.SearchField;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExampleIndexerObserver implements IndexerObserver<SearchField> {
    /**
     * HashSet.add does not replace an equal element, so the first example seen for an id keeps its
     * title and category.
     */
    private Set<Example> exampleSet = new HashSet<Example>();

    ExampleMetadataWriter fExampleMetadataWriter;

    public ExampleIndexerObserver(ExampleMetadataWriter exampleMetadataWriter) {
        fExampleMetadataWriter = exampleMetadataWriter;
    }

    public void indexingStarted() {
        /* not used */
    }

    public void startDocument(DocumentTracker<SearchField> document) {
        /* not used */
    }

    public void parsedDocument(DocumentTracker<SearchField> document) {
        DocumentationDocument docDocument = document.getDocumentationDocument();
        // Null when the document has no breadcrumbs; those examples get no category list in the
        // output.
        ResultCategory topLevelCategory = getResultCategory(docDocument.getBreadCrumbs());
        for (Example example : docDocument.getExamples()) {
            addExample(topLevelCategory, example);
        }
    }

    public void createdIndexDocument(DocumentTracker<SearchField> document) {
        /* not used */
    }

    public void endDocument(DocumentTracker<SearchField> document) {
        /* not used */
    }

    public void indexingFinished() {
        fExampleMetadataWriter.createMetadataDocument(getExamples());
    }

    public void addExample(ResultCategory category, Example example) {
        // Tags a copy so the Example objects owned by the document are not changed.
        Example exampleClone = new Example(example);
        exampleClone.setResultCategory(category);
        exampleSet.add(exampleClone);
    }

    private ResultCategory getResultCategory(List<ResultCategory> breadCrumbs)
    {
        // Only the first, top-level breadcrumb is used; deeper crumbs are ignored here.
        if( breadCrumbs == null || breadCrumbs.isEmpty()){return null;}
        ResultCategory category = breadCrumbs.get(0);
        return category;
    }


    public Collection<Example> getExamples() {
        // A live view: it reflects later additions but rejects changes made through it.
        return Collections.unmodifiableCollection(exampleSet);
    }
}

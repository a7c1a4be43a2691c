/*
 * Builds both documentation and reference index documents from one parsed page and returns them in
 * a single list, with the documentation entries first. Each call creates a new
 * DocCenterIndexDocumentBuilder from the shared popularities and booster. Reference documents come
 * from a static builder that uses neither of them.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.reference.ReferenceIndexDocumentBuilder;
import com.mathworks.search.IndexDocument;
import com.mathworks.search.SearchField;

import java.util.ArrayList;
import java.util.List;

public class MultiIndexDocumentBuilder implements IndexDocumentBuilder<SearchField> {

    private final PagePopularities fPopularities;
    private final DocumentBooster fBooster;

    public MultiIndexDocumentBuilder(PagePopularities popularities, DocumentBooster booster) {
        fPopularities = popularities;
        fBooster = booster;
    }

    /**
     * Either source list may be empty; the combined result is empty only when both are.
     */
    public List<IndexDocument<? extends SearchField>> createIndexDocuments(DocumentationDocument doc) {
        List<IndexDocument<? extends DocumentationSearchField>> fDocIndexDocs = createDocCenterIndexDocuments(doc);
        List<IndexDocument<? extends ReferenceSearchField>> fRefIndexDocs = createReferenceIndexDocuments(doc);
        List<IndexDocument<? extends SearchField>> indexDocs = new ArrayList<IndexDocument<? extends SearchField>>();
        for (IndexDocument<? extends DocumentationSearchField> docIndexDoc : fDocIndexDocs) {
            indexDocs.add(docIndexDoc);
        }
        for (IndexDocument<? extends ReferenceSearchField> refIndexDoc : fRefIndexDocs) {
            indexDocs.add(refIndexDoc);
        }
        return indexDocs;
    }

    public List<IndexDocument<? extends DocumentationSearchField>> createDocCenterIndexDocuments(DocumentationDocument doc) {
        // A fresh builder per page means nothing from one page's build is held in this object for
        // the next.
        DocCenterIndexDocumentBuilder docIndexBuilder = new DocCenterIndexDocumentBuilder(fPopularities, fBooster);
        return docIndexBuilder.createIndexDocuments(doc);
    }

    public static List<IndexDocument<? extends ReferenceSearchField>> createReferenceIndexDocuments(DocumentationDocument doc) {
        return ReferenceIndexDocumentBuilder.createReferenceIndexDocuments(doc);
    }

}

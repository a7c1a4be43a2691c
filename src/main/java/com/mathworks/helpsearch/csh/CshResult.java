/*
 * Holds the documentation set item and stored target path that one CSH search hit resolves to, as
 * built by the retriever's result adapter.
 */
package com.mathworks.helpsearch.csh;

import com.mathworks.helpsearch.product.DocSetItem;

public class CshResult {
    private final DocSetItem fDocSetItem;
    private final String fRelPath;

    public CshResult(DocSetItem docSetItem, String relPath) {
        fDocSetItem = docSetItem;
        fRelPath = relPath;
    }

    public DocSetItem getDocSetItem() {
        return fDocSetItem;
    }

    public String getRelativePath() {
        return fRelPath;
    }
}

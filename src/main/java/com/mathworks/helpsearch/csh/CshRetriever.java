/*
 * Looks up CSH targets by item and map key, optionally limited to one map file, or through a
 * global topic key. close ends use of the retriever.
 */
package com.mathworks.helpsearch.csh;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchResults;

public interface CshRetriever {
    public CshResult findDocSetItemTopic(DocSetItem docSetItem, String mapKey);
    public CshResult findMapFileTopic(DocSetItem docSetItem, String mapFile, String mapKey);
    public CshResult findGlobalTopic(String topicKey, String mapKey);
    public SearchResults<CshResult> findGlobalTopicsStartingWith(String prefix) throws SearchException;
    public void close();
}

/*
 * Supplies the index directories to search and, grouped by item type, the doc-set items that lack
 * an index.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemType;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface SearchConfig {
    Collection<File> getIndexDirectories();
    Map<DocSetItemType, Collection<DocSetItem>> getDocSetItemsMissingIndexes();
}

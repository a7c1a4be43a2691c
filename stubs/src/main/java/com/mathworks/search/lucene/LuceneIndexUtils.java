/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: questions about an index.
 */
package com.mathworks.search.lucene;

import com.mathworks.search.SearchField;

import java.io.IOException;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.store.Directory;

public final class LuceneIndexUtils {
    private LuceneIndexUtils() {
    }

    public static boolean indexContainsField(IndexLocation location, SearchField field) throws IOException {
        try (Directory directory = location.openDirectory(); DirectoryReader reader = DirectoryReader.open(directory)) {
            return MultiFields.getMergedFieldInfos(reader).fieldInfo(field.getFieldName()) != null;
        }
    }
}

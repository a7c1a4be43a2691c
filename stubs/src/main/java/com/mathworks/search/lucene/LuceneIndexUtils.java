/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: questions about an index.
 */
package com.mathworks.search.lucene;

import com.mathworks.search.SearchField;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.BytesRef;

public final class LuceneIndexUtils {
    private LuceneIndexUtils() {
    }

    public static boolean indexContainsField(IndexLocation location, SearchField field) throws IOException {
        return validateSearchFields(location, Collections.singletonList(field)).get(field);
    }

    /** For each field, in the order given, whether the index holds it. */
    public static <T extends SearchField> Map<T, Boolean> validateSearchFields(IndexLocation location,
                                                                               Collection<T> fields) throws IOException {
        final Map<T, Boolean> found = new LinkedHashMap<T, Boolean>();
        try (Directory directory = location.openDirectory(); DirectoryReader reader = DirectoryReader.open(directory)) {
            final FieldInfos infos = MultiFields.getMergedFieldInfos(reader);
            for (T field : fields) {
                found.put(field, infos.fieldInfo(field.getFieldName()) != null);
            }
        }
        return found;
    }

    /** Each indexed value of the field, in index order, with the number of documents that hold it. */
    public static Map<String, Integer> getSearchFieldStatistics(IndexLocation location, SearchField field) throws IOException {
        final Map<String, Integer> statistics = new LinkedHashMap<String, Integer>();
        try (Directory directory = location.openDirectory(); DirectoryReader reader = DirectoryReader.open(directory)) {
            final Terms terms = MultiFields.getTerms(reader, field.getFieldName());
            if (terms != null) {
                final TermsEnum values = terms.iterator(null);
                for (BytesRef value = values.next(); value != null; value = values.next()) {
                    statistics.put(value.utf8ToString(), values.docFreq());
                }
            }
        }
        return statistics;
    }
}

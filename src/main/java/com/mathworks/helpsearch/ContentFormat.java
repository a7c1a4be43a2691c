package com.mathworks.helpsearch;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The format of a piece of documentation content
 */
public enum ContentFormat {
    /**
     * The "old style" of docs.  These have no breadcrumbs or anything despecialized.
     */
    CLASSIC_DOC(InformationType.FUNCTIONS, InformationType.BLOCKS, InformationType.RELEASE_NOTES, InformationType.USER_GUIDE),
    /**
     * New docs with breadcrumbs, categories, etc.
     */
    DOC_CENTER_DOC(InformationType.FUNCTIONS,
                   InformationType.SYSTEM_OBJECTS,
                   InformationType.BLOCKS,
                   InformationType.CATEGORY_PAGE,
                   InformationType.EXAMPLES_HOWTO,
                   InformationType.MORE_ABOUT,
                   InformationType.RELEASE_NOTES);
    

    /**
     * All info types in this content format
     */
    private final List<InformationType> fAllInfoTypes;
    
    /**
     * Keyed by each type's index string. If two types shared an index string, the later one would
     * win.
     */
    private final Map<String, InformationType> fTypesByIndexString = new HashMap<String, InformationType>();
    
    private ContentFormat(InformationType ... types) {
        // A fixed-size view over the varargs array. It is only handed out wrapped as unmodifiable.
        fAllInfoTypes = Arrays.asList(types);
        for(InformationType type : types) {
            fTypesByIndexString.put(type.getIndexString(), type);
        }
    }
    
    /**
     * @return All information types in this content format
     */
    public List<InformationType> getInformationTypes() {
        return Collections.unmodifiableList(fAllInfoTypes);
    }
    
    /**
     * Look it up its information type by the string of that information type in the search index
     * 
     * @param indexString The string in the search index indicating the information type.
     * @return The proper information type or null if none has the given index string.
     */
    public InformationType getInfoTypeByIndexString(String indexString) {
        // Null or empty strings return null without a lookup. Unknown strings also return null.
        return (indexString == null || indexString.length() == 0) ? null : fTypesByIndexString.get(indexString);
    }
}

/*
 * Lists the index fields, each with its stored name and flags for indexed, stored, analyzed and
 * stemmed. A name-to-field map built at class load lets DocumentationAnalyzer and others resolve
 * raw field names. The stemmed fields are collected in declaration order, and each one maps back
 * to its unstemmed counterpart through getUnStemmedField. Every field reports weight 1 and
 * SHOULD_OCCUR.
 */
package com.mathworks.helpsearch;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchField;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public enum DocumentationSearchField implements SearchField<DocumentationSearchField> {
    /**
     * Flags are positional: indexed, stored, analyzed, then an optional stemmed flag that defaults
     * to false.
     */
    RELATIVE_PATH           ("relpath",         true, true, false),
    TITLE_DISPLAY           ("displaytitle",       false, true, false),
    TITLE_SEARCH            ("searchtitle",        true, false, true),
    BODY                    ("body",            true, true, true),
    RESULT_TYPE             ("resulttype",      true, true, false),
    SUMMARY                 ("summary",         true, true, true),
    DESCRIPTION             ("desc",            false, true, false),
    NODE_ID                 ("pageid",          true, true, false),
    ANCESTOR_ID             ("ancestorid",      true, true, true),
    PARENT_ID               ("parentid",        true, false, false),
    ANCESTOR_LABEL          ("ancestorlabel",   false, true, false),
    POPULARITY              ("popularity",      false, true, false),
    PRODUCT                 ("product",         true, true, false),
    UNFACETED_CATEGORY      ("catfacet",        false, true, false),
    EXAMPLE_ID              ("example_id",      true, true, true),
    HAS_EXAMPLES            ("has_examples",    true, false, false),
    PAGE_NAME               ("pagename",        true, false, true),
    TOOLBOX_CONTENT_TYPE    ("tbxcntnttype",    false, true, false),
    
    /**
     * The three stemmed variants are indexed and analyzed but not stored, and getUnStemmedField
     * links them to BODY, SUMMARY and TITLE_SEARCH.
     */
    BODY_STEMMING           ("stemmedbody",     true, false, true , true),
    SUMMARY_STEMMING        ("stemmedsummary",  true, false, true, true),
    TITLE_STEMMING          ("stemmedtitle", true, false, true, true);
    
    /**
     * Static fields initialize after the constants exist, so values() is complete here; if two
     * constants shared a name, the later one would win.
     */
    private static final Map<String, DocumentationSearchField> BY_NAME = getFieldsByName();
    private static Map<String, DocumentationSearchField> getFieldsByName() {
        Map<String, DocumentationSearchField> fieldMap = new HashMap<String, DocumentationSearchField>();
        for (DocumentationSearchField field : values()) {
            fieldMap.put(field.getFieldName(), field);
        }
        return fieldMap;
    }
    
    /**
     * Insertion order gives BODY_STEMMING, SUMMARY_STEMMING, TITLE_STEMMING, and getStemmingFields
     * returns this set itself, not a copy.
     */
    private static final Collection<DocumentationSearchField> STEMMING_FIELDS = collectStemmingFields();
    private static Collection<DocumentationSearchField> collectStemmingFields() {
        Set<DocumentationSearchField> stemmingFields = new LinkedHashSet<DocumentationSearchField>();
        for (DocumentationSearchField field : values()) {
            if (field.isStemmed()) {
                stemmingFields.add(field);
            }
        }
        return stemmingFields;
    }
    
    private final String fName;
    private final boolean fIndexed;
    private final boolean fStored;
    private final boolean fAnalyzed;
    private final boolean fStemmed;

    /**
     * fStemmed defaults to false
     */
    private DocumentationSearchField(final String name, final boolean indexed, final boolean stored, final boolean analyzed) {
        fName = name;
        fIndexed = indexed;
        fStored = stored;
        fAnalyzed = analyzed;
        fStemmed = false;
    }
    
    private DocumentationSearchField(final String name, final boolean indexed, final boolean stored, final boolean analyzed, final boolean stemmed) {
        fName = name;
        fIndexed = indexed;
        fStored = stored;
        fAnalyzed = analyzed;
        fStemmed = stemmed;
    }

    @Override
    public String getFieldName() {
        return fName;
    }

    public boolean isIndexed() {
        return fIndexed;
    }
    
    public boolean isStored() {
        return fStored;
    }

    public boolean isAnalyzed() {
        return fAnalyzed;
    }
    
    @Override
    public boolean isStemmed() {
        return fStemmed;
    }
    
    /**
     * Only the three stemmed constants map elsewhere, so BODY_STEMMING gives BODY; every other
     * constant returns itself.
     */
    @Override
    public SearchField getUnStemmedField() {
        switch (this) {
            case BODY_STEMMING : return BODY;
            case SUMMARY_STEMMING : return SUMMARY;
            case TITLE_STEMMING  : return TITLE_SEARCH;
        }
        
        return this;
    }

    /**
     * Every field has the same weight, so no field outranks another through this value.
     */
    @Override
    public float getWeight() {
        return 1.0f;
    }

    @Override
    public BooleanSearchOperator getBooleanOperator() {
        return BooleanSearchOperator.SHOULD_OCCUR;
    }

    @Override
    public DocumentationSearchField getSearchField() {
        return this;
    }

    /**
     * Lookup is an exact, case-sensitive match, and an unknown name gives null, which
     * DocumentationAnalyzer uses to fall back to its base analyzer.
     */
    public static DocumentationSearchField fromFieldName(String fieldName) {
        return BY_NAME.get(fieldName);
    }

    public static Collection<DocumentationSearchField> getStemmingFields() {
        return STEMMING_FIELDS;
    }
}

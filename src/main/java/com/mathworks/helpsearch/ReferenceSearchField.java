/*
 * Describes the fields of the reference-page search index, each with its index field name and its
 * indexed, stored and analyzed flags. None of these fields is stemmed, all have weight 1 and
 * optional (SHOULD_OCCUR) matching. A static name map lets callers turn a stored field name back
 * into its constant.
 */
package com.mathworks.helpsearch;

import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchField;

import java.util.HashMap;
import java.util.Map;

public enum ReferenceSearchField implements SearchField<ReferenceSearchField> {
    
    /**
     * Flag order is indexed, stored, analyzed; e.g. DESCRIPTION is only stored, so it can be read
     * back from a hit but not searched.
     */
    REFPAGE_FLAG( "ref_page", true, false, false ),    
    ENTITY_UNIQUE_ID("ref_unique_id", false, true, false),
    ENTITY_INFO( "ref_entity", true, true, true ),
    ENTITY_NAME( "ref_name", true, false, true ),    
    ENTITY_INFO_CASE( "ref_entity_case", true, false, true ),
    ENTITY_NAME_CASE( "ref_name_case", true, false, true ),
    ENTITY_TYPE( "ref_type", true, false, true ),
    
    SUMMARY( "ref_summary", true, true, true ),
    DESCRIPTION( "ref_desc", false, true, false ),
    TITLE_DISPLAY( "ref_displaytitle", false, true, false ),
    TITLE_SEARCH( "ref_searchtitle", true, false, true ),
    
    PRODUCT( "ref_product", true, true, false ),    
    RELATIVE_PATH("ref_relpath", true, true, false),
    SYNTAX_LINES("syntax", false, true, false),
    SEE_ALSO_LINK("see_also", false, true, false);
    
    /**
     * Built during static initialization after all constants exist, so values() is complete; field
     * names are distinct, so no entry overwrites another.
     */
    private static final Map<String,ReferenceSearchField> BY_NAME = getFieldsByName();
    
    private static Map<String,ReferenceSearchField> getFieldsByName() {
        Map<String,ReferenceSearchField> fieldMap = new HashMap<String,ReferenceSearchField>();
        for( ReferenceSearchField field : values() ) {
            fieldMap.put( field.getFieldName(), field );
        }
        
        return fieldMap;
    }
    
    private final String fName;
    private final boolean fIndexed;
    private final boolean fStored;
    private final boolean fAnalyzed;
    
    private ReferenceSearchField( String name, boolean indexed, boolean stored, boolean analyzed ) {
        fName = name;
        fIndexed = indexed;
        fStored = stored;
        fAnalyzed = analyzed;
    }
    
    @Override
    public String getFieldName() {
        return fName;
    }

    @Override
    public boolean isIndexed() {
        return fIndexed;
    }

    @Override
    public boolean isStored() {
        return fStored;
    }

    @Override
    public boolean isAnalyzed() {
        return fAnalyzed;
    }

    /**
     * Because no field is stemmed, each field serves as its own unstemmed form below.
     */
    @Override
    public boolean isStemmed() {
        return false;
    }
    
    @Override
    public SearchField getUnStemmedField() {
        return this;
    }
    
    @Override
    public float getWeight() {
        return 1.0f;
    }
    
    @Override
    public BooleanSearchOperator getBooleanOperator() {
        return BooleanSearchOperator.SHOULD_OCCUR;
    }
    
    @Override
    public ReferenceSearchField getSearchField() {
        return this;
    }
    
    /**
     * Returns null for any name not listed above, e.g. a documentation field name.
     */
    public static ReferenceSearchField fromFieldName( String fieldName ) {
        return BY_NAME.get( fieldName );
    }

}

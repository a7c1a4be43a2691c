/*
 * Passes two boosters to CompositeDocumentBooster: one raises reference pages of selected products
 * and boosts the title field when the title starts with a described function's name, the other
 * penalizes pages by information type. The factors live in two static maps filled once in the
 * static initializer, keyed by product short name and by info-type string. A factor of 1 means no
 * change.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceEntity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentationBooster extends CompositeDocumentBooster
{   
    /**
     * Reference-page factor by product short name; a product not listed gets 1.
     */
    private static final Map<String, Float> REF_PAGE_BOOSTS = new HashMap<String, Float>();
    private static final Map<String, Float> INFO_TYPE_BOOSTS;
    
    static
    {
        REF_PAGE_BOOSTS.put("matlab", 2f);
        REF_PAGE_BOOSTS.put("simulink", 1.5f);
        
        INFO_TYPE_BOOSTS = new HashMap<String, Float>();
        // Only pages with the "list" info type are penalized, to 0.2.
        INFO_TYPE_BOOSTS.put("list", 0.2f);
    }
    
    
    public DocumentationBooster()
    {
        super(new RefPageBooster(), new InfoTypeBooster());
    }
    
    private static class RefPageBooster implements DocumentBooster
    {
        @Override
        public float getDocumentBoost(DocumentationDocument doc)
        {
            // Non-reference pages get 1; a reference page whose product short name is "simulink"
            // gets 1.5.
            return doc.isReferencePage() ? getBoostForProduct(doc.getDocSetItem()) : 1;
        }
        
        private static float getBoostForProduct(DocSetItem docSetItem)
        {
            final Float boost = REF_PAGE_BOOSTS.get(docSetItem.getShortName());
            return boost == null ? 1 : boost;
        }

        @Override
        public Map<DocumentationSearchField, Float> getFieldBoosts(DocumentationDocument doc)
        {
            final List<ReferenceEntity> refEntities = doc.getReferenceEntities();
            
            // Stops at the first matching function entity, in the order getReferenceEntities
            // returns them, and sets only TITLE_SEARCH to 1.25.
            for(ReferenceEntity entity : refEntities)
            {
                // If this is related to a function reference and the title starts with the function
                // name.
                if(entity.getType() == RefEntityType.FUNCTION 
                        && doc.getTitle().startsWith(entity.getName()))
                {
                    final Map<DocumentationSearchField, Float> titleBoostMap;
                    titleBoostMap = new EnumMap<DocumentationSearchField, Float>(DocumentationSearchField.class);
                    titleBoostMap.put(DocumentationSearchField.TITLE_SEARCH, 1.25f);
                    
                    return titleBoostMap;
                }
            }
            
            return Collections.emptyMap();
        }
    }
    
    private static class InfoTypeBooster implements DocumentBooster
    {
        @Override
        public float getDocumentBoost(DocumentationDocument doc)
        {
            // Zero means no listed info type was found, since every configured factor is positive.
            float infoTypeBoost = 0;
            
            for(String infoTypeString : doc.getInfoTypeStrings())
            {
                if(INFO_TYPE_BOOSTS.containsKey(infoTypeString))
                {
                    float boostForType = INFO_TYPE_BOOSTS.get(infoTypeString);
                    // Use the highest value boost, where the greatest values are penalties (i.e. a 
                    // factor of < 1)
                    infoTypeBoost = Math.max(boostForType, infoTypeBoost);
                }
            }
            
            // For example, info types "list" and "ref/function" give 0.2, and a page with no
            // listed type gives 1.
            return infoTypeBoost == 0 ? 1 : infoTypeBoost;
        }

        @Override
        public Map<DocumentationSearchField, Float> getFieldBoosts(DocumentationDocument doc)
        {
            // Info types never change field boosts.
            return Collections.emptyMap();
        }
    }
}

/*
 * Pairs a mapped ReferenceEntity with the DocSetItem it belongs to, as produced when a
 * ReferenceMapping is applied to a path; both values are fixed at construction and together define
 * equality.
 */
package com.mathworks.helpsearch.reference.map;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.reference.ReferenceEntity;

public class ReferenceEntityMappingResult {
    private final ReferenceEntity fReferenceEntity;
    private final DocSetItem fDocSetItem;
    
    ReferenceEntityMappingResult(ReferenceEntity entity, DocSetItem docSetItem) {
        this.fReferenceEntity = entity;
        this.fDocSetItem = docSetItem;
    }
    
    public ReferenceEntity getReferenceEntity() {
        return fReferenceEntity;
    }
    
    public DocSetItem getDocSetItem() {
        return fDocSetItem;
    }

    @Override
    public int hashCode() {
        // Both fields are dereferenced here, so they must be non-null; summing the two hashes
        // keeps equal results hashing alike.
        return fReferenceEntity.hashCode() + fDocSetItem.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof ReferenceEntityMappingResult) {
            ReferenceEntityMappingResult other = (ReferenceEntityMappingResult) obj;
            // Equal only when both the entity and the doc set item are equal, which matches
            // hashCode.
            return other.fReferenceEntity.equals(fReferenceEntity)
                    && other.fDocSetItem.equals(fDocSetItem);
        } else {
            return false;
        }
    }
}

/*
 * Turns microdata items from a documentation page into ReferenceEntity and ReferenceData objects.
 * getTopLevelReferenceEntities reads the item's "refentity" strings. getAllNestedReferenceItems
 * walks each "property" child item. A child with "refentityobj" children is structured and is
 * expanded into one record per child; any other child is read directly as a single entity. Every
 * ReferenceData built here takes its path and doc set item from the DocumentationDocument given to
 * the constructor, with a "#prop_<name>" anchor added to the path. Entity strings that
 * ReferenceEntity.fromRefPageMetaData turns into null are dropped without error.
 */
package com.mathworks.helpsearch.index.microdata;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses microdata properties that contain data about reference entities
 */
public class ReferenceDataParser {

    private static final String REF_ENTITY_OBJ = "refentityobj";
    private static final String REF_ENTITY_PROP = "refentity";
    private static final String REF_ENTITY_NAME_PROP = "name";
    private static final String REF_ENTITY_PURPOSE_PROP = "purpose";

    /**
     * The page being parsed; it supplies the base path and doc set item for every ReferenceData
     * this parser creates.
     */
    private final DocumentationDocument fDocumentationDocument;

    ReferenceDataParser(DocumentationDocument doc) {
        fDocumentationDocument = doc;
    }

    /**
     * Gets the top level reference entities.
     */
    List<ReferenceEntity> getTopLevelReferenceEntities(MicrodataItem item) {
        // A missing key gives null here. Each string is parsed on its own and null results are
        // skipped, so two strings of which one fails to parse yield a one-element list.
        List<String> entities = item.getStringProperties().get(REF_ENTITY_PROP);
        if (entities != null) {
            List<ReferenceEntity> entityList = new LinkedList<ReferenceEntity>();
            for (String entityStr : entities) {
                ReferenceEntity entity = ReferenceEntity.fromRefPageMetaData(entityStr);
                if (entity != null) {
                    entityList.add(entity);
                }
            }
            return entityList;
        }
        // Returned when the item has no "refentity" key; it is immutable, so callers must not add
        // to it.
        return Collections.emptyList();
    }

    /**
     * Gets all nested reference data items.
     */
    List<ReferenceData> getAllNestedReferenceItems(MicrodataItem item) {
        // Only children stored under the key "property" are read. Each one can add zero, one or
        // many records, and they are flattened in the order the children appear.
        List<MicrodataItem> propertyItems = item.getItemProperties().get("property");
        if (propertyItems != null) {
            List<ReferenceData> refItems = new LinkedList<ReferenceData>();
            for (MicrodataItem propertyItem : propertyItems) {
                refItems.addAll(getNestedReferenceItem(propertyItem));
            }
            return refItems;
        }
        return Collections.emptyList();
    }

    // Called from getAllNestedReferenceItems.
    // propertyItem is a nested structure.
    private List<ReferenceData> getNestedReferenceItem(MicrodataItem propertyItem) {
        // The structured check comes first, so a property item that has at least one refentityobj
        // child is never read as unstructured, even if it also carries its own refentity string.
        if (isStructuredPropertyItem(propertyItem)) {
            return getStructuredPropertyItem(propertyItem);
        } else {
            ReferenceData propertyRefData = getUnstructuredPropertyItem(propertyItem);
            return (propertyRefData == null) ? Collections.<ReferenceData>emptyList() : Arrays.asList(propertyRefData);
        }
    }

    // Called from getNestedReferenceItem.
    // If a single property item refers to multiple reference entity objects.
    private static boolean isStructuredPropertyItem(MicrodataItem propertyItem) {
        List<MicrodataItem> refEntityObjItems = propertyItem.getItemProperties().get(REF_ENTITY_OBJ);
        // A present but empty refentityobj list counts as unstructured.
        return refEntityObjItems != null && !refEntityObjItems.isEmpty();
    }

    // Called from getNestedReferenceItem.
    private List<ReferenceData> getStructuredPropertyItem(MicrodataItem propertyItem) {
        // The purpose is read once from the outer property item and shared by every inner object.
        // The entity and the name come from each inner object.
        String purpose = MicrodataDocumentBuilder.getStringProperty(propertyItem, REF_ENTITY_PURPOSE_PROP);
        List<MicrodataItem> refEntityObjItems = propertyItem.getItemProperties().get(REF_ENTITY_OBJ);
        // The size is only an upper bound, because inner objects whose entity fails to parse are
        // skipped.
        List<ReferenceData> refData = new ArrayList<ReferenceData>(refEntityObjItems.size());
        for (MicrodataItem innerItem : refEntityObjItems) {
            String refEntityString = MicrodataDocumentBuilder.getStringProperty(innerItem, REF_ENTITY_PROP);
            String propName = MicrodataDocumentBuilder.getStringProperty(innerItem, REF_ENTITY_NAME_PROP);
            ReferenceEntity entity = ReferenceEntity.fromRefPageMetaData(refEntityString);
            if (entity != null) {
                refData.add(createReferenceData(entity, propName, purpose));
            }
        }

        return refData;
    }

    // Called from getNestedReferenceItem.
    // The property item refers to a single reference entity item.
    private ReferenceData getUnstructuredPropertyItem(MicrodataItem propertyItem) {
        String refEntityString = MicrodataDocumentBuilder.getStringProperty(propertyItem, REF_ENTITY_PROP);
        String propName = MicrodataDocumentBuilder.getStringProperty(propertyItem, REF_ENTITY_NAME_PROP);
        String purpose = MicrodataDocumentBuilder.getStringProperty(propertyItem, REF_ENTITY_PURPOSE_PROP);
        // If the entity string does not parse, this property contributes nothing and the caller
        // receives an empty list.
        ReferenceEntity entity = ReferenceEntity.fromRefPageMetaData(refEntityString);
        if (entity != null) {
            return createReferenceData(entity, propName, purpose);
        }
        return null;
    }

    // Called from getStructuredPropertyItem and getUnstructuredPropertyItem.
    private ReferenceData createReferenceData(ReferenceEntity entity, String propName, String purpose) {
        // For example, propName "Color" with relative path "ref/line.html" gives the path
        // "ref/line.html#prop_Color". A null propName is concatenated as the text "null".
        String anchor = "#prop_" + propName;
        String path = fDocumentationDocument.getRelativePath() + anchor;
        // The entity name and type, the anchored path and the shared purpose are filled in. The
        // fifth argument is an empty string and the last two are empty lists.
        return new ReferenceData(fDocumentationDocument.getDocSetItem(),
                entity.getName(),
                path,
                purpose,
                "",
                entity.getType(),
                Collections.emptyList(),
                Collections.emptyList());
    }

}

/*
 * Turns one documentation page into reference-search index documents: one per top-level reference
 * entity and one per nested ReferenceData entry. Top-level entities are the page's declared ones
 * plus at most one inferred from its title and info types, and each gets its own copy of the
 * page-wide fields. Every document gets an id made from the product index string and a static
 * counter shared by all calls. populateRefEntityData then writes the name and type fields that
 * reference queries search.
 */
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.index.DocLink;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexDocumentBuilder;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.search.IndexDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReferenceIndexDocumentBuilder implements IndexDocumentBuilder<ReferenceSearchField> {

    // Used to differentiate one ref entity sub-doc from another
    private static int sRefEntityUniqueCounter = 0;

    /**
     * Maps a page info-type string to the entity type inferred for it; only these six strings are
     * recognised.
     */
    private static final Map<String, RefEntityType> INFO_TYPE_REFENTITY_MAP;
    static {
        INFO_TYPE_REFENTITY_MAP = new HashMap<String, RefEntityType>();
        INFO_TYPE_REFENTITY_MAP.put("ref/function", RefEntityType.FUNCTION);
        INFO_TYPE_REFENTITY_MAP.put("mlref/sysobj", RefEntityType.SYSTEM_OBJECT);
        INFO_TYPE_REFENTITY_MAP.put("mlref/class", RefEntityType.CLASS);
        INFO_TYPE_REFENTITY_MAP.put("mlref/function", RefEntityType.METHOD);
        INFO_TYPE_REFENTITY_MAP.put("mlref/property", RefEntityType.PROPERTY);
        INFO_TYPE_REFENTITY_MAP.put("ref/block", RefEntityType.BLOCK);
    }

    @Override
    public List<IndexDocument<? extends ReferenceSearchField>> createIndexDocuments(DocumentationDocument doc) {
        return createReferenceIndexDocuments(doc);
    }

    /**
     * Top-level documents are built first, because their method advances the shared counter once
     * for the page, and only then does each nested entry take its own later counter value.
     */
    public static List<IndexDocument<? extends ReferenceSearchField>> createReferenceIndexDocuments(DocumentationDocument doc) {
        final List<IndexDocument<? extends ReferenceSearchField>> indexDocs = new ArrayList<IndexDocument<? extends ReferenceSearchField>>();
        final Collection<ReferenceEntity> entities = getTopLevelReferenceEntities(doc);
        indexDocs.addAll(populateTopLevelRefDocuments(doc, entities));

        for (ReferenceData refData : doc.getNestedReferenceData()) {
            // Pre-increment advances the counter first, so this entry takes a value not yet used
            // by any other document.
            indexDocs.add(createNestedRefDataDocument(refData, ++sRefEntityUniqueCounter));
        }
        return indexDocs;
    }

    /**
     * Nested documents carry product, path, summary, description and syntax but no title or
     * see-also fields, unlike top-level ones.
     */
    private static IndexDocument<ReferenceSearchField> createNestedRefDataDocument(ReferenceData refData, int refEntityUniqueCounter) {
        final IndexDocument<ReferenceSearchField> indexDoc = new IndexDocument<ReferenceSearchField>();
        final String prodFieldValue = DocCenterItemResolver.toIndexString(refData.getDocSetItem());
        indexDoc.addFieldValue(ReferenceSearchField.PRODUCT, prodFieldValue);

        indexDoc.addFieldValue(ReferenceSearchField.RELATIVE_PATH, refData.getRelativePath());
        indexDoc.addFieldValue(ReferenceSearchField.SUMMARY, refData.getPurposeLine());
        indexDoc.addFieldValue(ReferenceSearchField.DESCRIPTION, refData.getDescription());

        final ReferenceEntity refEntity = new ReferenceEntity(refData.getType(), refData.getTopic());
        StringBuilder sb = new StringBuilder();
        // The last segment is fixed at 1 because each nested entry already owns a distinct counter
        // value.
        sb.append(prodFieldValue).append(":").append(refEntityUniqueCounter).append(":").append(1);
        indexDoc.addFieldValue(ReferenceSearchField.ENTITY_UNIQUE_ID, sb.toString().trim());
        populateRefEntityData(refEntity, indexDoc);

        final List<String> syntaxLines = refData.getSyntaxLines();
        if (!syntaxLines.isEmpty()) {
            indexDoc.addFieldValue(ReferenceSearchField.SYNTAX_LINES, formatSyntaxLines(syntaxLines));
        }

        return indexDoc;
    }

    /**
     * LinkedHashSet keeps declared entities first and drops an inferred entity equal to a declared
     * one (same type identity and name).
     */
    static Set<ReferenceEntity> getTopLevelReferenceEntities(DocumentationDocument doc) {
        final Set<ReferenceEntity> referenceEntities = new LinkedHashSet<ReferenceEntity>(doc.getReferenceEntities());
        referenceEntities.addAll(getBackwardsCompatibleRefEntities(doc));

        return referenceEntities;
    }

    private static List<IndexDocument<ReferenceSearchField>> populateTopLevelRefDocuments(DocumentationDocument doc,
            Collection<ReferenceEntity> referenceEntities) {
        // Advanced even when the page has no entities, so a value can go unused.
        sRefEntityUniqueCounter++;
        final List<IndexDocument<ReferenceSearchField>> topIndexDocs = new ArrayList<IndexDocument<ReferenceSearchField>>();
        int primaryRefEntityIndexCounter = 0;
        for (ReferenceEntity entity : referenceEntities) {
            final IndexDocument<ReferenceSearchField> topRefEntityDoc = new IndexDocument<ReferenceSearchField>();

            // Shared fields across all ref entities within page
            if (doc.getPageSummary() != null) {
                topRefEntityDoc.addFieldValue(ReferenceSearchField.SUMMARY, doc.getPageSummary());
            }
            if (doc.getDescription() != null) {
                topRefEntityDoc.addFieldValue(ReferenceSearchField.DESCRIPTION, doc.getDescription());
            }

            final List<String> syntaxLines = doc.getSyntaxLines();
            if (!syntaxLines.isEmpty()) {
                topRefEntityDoc.addFieldValue(ReferenceSearchField.SYNTAX_LINES, formatSyntaxLines(syntaxLines));
            }
            topRefEntityDoc.addFieldValue(ReferenceSearchField.RELATIVE_PATH, doc.getRelativePath());
            final String prodFieldValue = DocCenterItemResolver.toIndexString(doc.getDocSetItem());
            topRefEntityDoc.addFieldValue(ReferenceSearchField.PRODUCT, prodFieldValue);
            topRefEntityDoc.addFieldValue(ReferenceSearchField.TITLE_DISPLAY, doc.getTitle());
            topRefEntityDoc.addFieldValue(ReferenceSearchField.TITLE_SEARCH, doc.getTitle());

            final List<DocLink> seeAlsoLinks = doc.getSeeAlsoLinks();
            if (!seeAlsoLinks.isEmpty()) {
                topRefEntityDoc.addFieldValue(ReferenceSearchField.SEE_ALSO_LINK, formatSeeAlsoLinks(seeAlsoLinks));
            }

            // Stuff specific to the top-level ref entity generated for this doc and passed in
            StringBuilder sb = new StringBuilder();
            // Ids share the page counter and differ by position: with the counter at 0 before a
            // page with two entities and two nested entries, the ids are p:1:0, p:1:1, then p:2:1
            // and p:3:1, and the next page starts at 4.
            sb.append(prodFieldValue).append(":").append(sRefEntityUniqueCounter).append(":").append(primaryRefEntityIndexCounter++);
            topRefEntityDoc.addFieldValue(ReferenceSearchField.ENTITY_UNIQUE_ID, sb.toString().trim());
            populateRefEntityData(entity, topRefEntityDoc);

            topIndexDocs.add(topRefEntityDoc);
        }
        return topIndexDocs;
    }

    /**
     * Creates ref entity meta data indices so that we can query for individual ref pages via REFPAGE_FLAG:1 or
     * ref entity information via ENTITY_INFO
     */
    private static void populateRefEntityData(ReferenceEntity entity, IndexDocument<ReferenceSearchField> indexDoc) {

        // The case and non-case fields get the same text; they differ only in which field a
        // request with match case searches.
        indexDoc.addFieldValue(ReferenceSearchField.REFPAGE_FLAG, "1");
        indexDoc.addFieldValue(ReferenceSearchField.ENTITY_INFO, entity.getFullIndexString().trim());
        indexDoc.addFieldValue(ReferenceSearchField.ENTITY_INFO_CASE, entity.getFullIndexString().trim());
        indexDoc.addFieldValue(ReferenceSearchField.ENTITY_NAME, entity.getIndexStringForEntityName().trim());
        
        indexDoc.addFieldValue(ReferenceSearchField.ENTITY_NAME_CASE, entity.getIndexStringForEntityName().trim());
        final RefEntityType type = entity.getType();
        // ENTITY_TYPE is omitted for untyped entities, whose info string starts with a bare '|'.
        if (type != null) {
            indexDoc.addFieldValue(ReferenceSearchField.ENTITY_TYPE, type.getIndexValue().trim());
        }
    }

    // Infers a single ref entity from the page title for reference pages
    private static Collection<ReferenceEntity> getBackwardsCompatibleRefEntities(DocumentationDocument doc) {
        // Only reference pages get an inferred entity, named after the page title, and only when a
        // type can be inferred.
        if (doc.isReferencePage()) {
            final String fromPageTitle = doc.getTitle();
            final RefEntityType refEntityType = inferRefEntityType(doc);
            if (refEntityType != null) {
                return Arrays.asList(new ReferenceEntity(refEntityType, fromPageTitle));
            }
        }
        return Collections.emptyList();
    }

    private static RefEntityType inferRefEntityType(DocumentationDocument doc) {
        final List<String> infoTypeStrings = doc.getInfoTypeStrings();
        // The first info-type string found in the map wins, in list order.
        for (String typeStr : infoTypeStrings) {
            if (INFO_TYPE_REFENTITY_MAP.containsKey(typeStr)) {
                return INFO_TYPE_REFENTITY_MAP.get(typeStr);
            }
        }

        // Falls back to the page's information type; any other type yields null and so no inferred
        // entity.
        final InformationType type = doc.getType();
        if (type != null) {
            switch (type) {
            case BLOCKS:
                return RefEntityType.BLOCK;
            case FUNCTIONS:
                return RefEntityType.FUNCTION;
            case SYSTEM_OBJECTS:
                return RefEntityType.SYSTEM_OBJECT;
            }
        }
        return null;
    }

    private static String formatSyntaxLines(List<String> syntaxLines) {
        final StringBuilder builder = new StringBuilder();
        for (String line : syntaxLines) {
            builder.append(line).append('\n');
        }
        // Removes the final newline; callers pass only non-empty lists, since an empty builder
        // would make this throw.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    private static String formatSeeAlsoLinks(List<DocLink> seeAlsoLinks) {
        StringBuilder builder = new StringBuilder();
        for (DocLink link : seeAlsoLinks) {
            builder.append(link.toIndexString()).append('\n');
        }
        // Trimming drops the trailing newline and any surrounding whitespace of the first and last
        // links.
        return builder.toString().trim();
    }

}

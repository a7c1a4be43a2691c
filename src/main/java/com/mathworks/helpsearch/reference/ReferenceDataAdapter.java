/*
 * Converts raw search results into ReferenceData records. A result is used only if its entity-info
 * field parses into an entity with a type; otherwise the adapter returns null. The product, topic,
 * path, summary and description are then read with the reference-to-documentation fallback. Syntax
 * lines are split on newlines, see-also links are resolved against the documentation set, and an
 * optional "id:index" value is split into a unique id and an entity index.
 */
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.SeeAlsoLink;
import com.mathworks.helpsearch.index.DocLink;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class ReferenceDataAdapter implements SearchResultAdapter<ReferenceData>
{
    private final DocumentationSet iDocSet;

    ReferenceDataAdapter(final DocumentationSet docSet)
    {
        // The documentation set is used both to resolve the product of each result and to resolve
        // its see-also links.
        iDocSet = docSet;
    }

	@Override
	public ReferenceData adaptResult(SearchResult result)
	{
        return fromSearchResult(result);
	}
	
	ReferenceData fromSearchResult(final SearchResult result)
	{
        final String refEntityString = result.getFieldValue(ReferenceSearchField.ENTITY_INFO.getFieldName());
		
        if (refEntityString != null) {
            final ReferenceEntity entity = ReferenceEntity.fromIndexString(refEntityString.trim());
            
			// A missing entity string, one that does not parse, or one without a type all produce
			// null instead of a record.
			if (entity != null && entity.getType() != null)
				return fromSearchResult(entity, result);
		}
		
		return null;
	}
	
    private ReferenceData fromSearchResult(final ReferenceEntity refEntity,
                                           final SearchResult result)
    {
        final String prodName = ReferenceBackwardsCompatibilityUtils
                .getReferenceSearchFieldValue(result, ReferenceSearchField.PRODUCT);
        // The product index string is resolved through a new resolver on every result.
        final DocSetItem docSetItem = new DocCenterItemResolver(iDocSet).getDocSetItemByIndexString(prodName);

        String topic = refEntity.getName();
        // When the entity string carries no name, the display title is used as the topic.
        if (topic == null)
            topic = ReferenceBackwardsCompatibilityUtils.getReferenceSearchFieldValue(result,
                    ReferenceSearchField.TITLE_DISPLAY);

        final String relPath = ReferenceBackwardsCompatibilityUtils.getReferenceSearchFieldValue(result,
                ReferenceSearchField.RELATIVE_PATH);
        final String purposeLine = ReferenceBackwardsCompatibilityUtils.getReferenceSearchFieldValue(result,
                ReferenceSearchField.SUMMARY);
        final String description = ReferenceBackwardsCompatibilityUtils.getReferenceSearchFieldValue(result,
                ReferenceSearchField.DESCRIPTION);

        final List<String> syntaxLines;
        final String rawSyntaxLines = result.getFieldValue(ReferenceSearchField.SYNTAX_LINES.getFieldName());
        if (rawSyntaxLines == null) {
            syntaxLines = Collections.emptyList();
        } else {
            // The "\\n" argument is a regular expression for a newline. String.split drops
            // trailing empty strings, so a final newline adds no empty syntax line.
            syntaxLines = Arrays.asList(rawSyntaxLines.split("\\n"));
        }

        final String rawSeeAlsoLines = result.getFieldValue(ReferenceSearchField.SEE_ALSO_LINK.getFieldName());
        final List<SeeAlsoLink> seeAlsoLinks = parseSeeAlsoLinks(rawSeeAlsoLines, iDocSet, docSetItem);

        // The unique id field has the form "<id>:<index>"
        final String refUniqueId = result.getFieldValue(ReferenceSearchField.ENTITY_UNIQUE_ID.getFieldName());
        // A null or empty unique id selects the shorter constructor, which stores neither an id
        // nor an index.
        if (refUniqueId == null || refUniqueId.isEmpty()) {
            return new ReferenceData(docSetItem, topic, relPath, purposeLine, description, refEntity.getType(),
                                     syntaxLines, seeAlsoLinks);
        } else {
            // Splitting at the last colon lets the id itself contain colons. Example: "a:b:3"
            // gives the id "a:b" and the index 3. A non-numeric index makes Integer.valueOf throw
            // NumberFormatException.
            final String uniqueId = refUniqueId.substring(0, refUniqueId.lastIndexOf(":"));
            final int entityIndex = Integer.valueOf(refUniqueId.substring(refUniqueId.lastIndexOf(":") + 1, refUniqueId.length()));
            return new ReferenceData(docSetItem, topic, relPath, purposeLine, description, refEntity.getType(),
                    syntaxLines, seeAlsoLinks, uniqueId, Integer.valueOf(entityIndex));
        }
    }
    
	private static List<SeeAlsoLink> parseSeeAlsoLinks(final String rawSeeAlsoLines,
			final DocumentationSet docSet,
			final DocSetItem docSetItem)
	{
		// No see-also field gives an empty list, not null.
		if (rawSeeAlsoLines == null)
			return Collections.emptyList();
		
        final List<SeeAlsoLink> seeAlsoLinks = new LinkedList<SeeAlsoLink>();
        final List<DocLink> prodLinks = DocLink.fromIndexString(docSet, rawSeeAlsoLines);

        for (DocLink prodLink : prodLinks) {
            final SeeAlsoLink seeAlsoLink = SeeAlsoLink.fromProductLink(docSet, docSetItem, prodLink);

            // Links that cannot be converted into a see-also link are dropped, not kept as nulls.
            if (seeAlsoLink != null)
                seeAlsoLinks.add(seeAlsoLink);
        }
		
		return seeAlsoLinks;
	}

}

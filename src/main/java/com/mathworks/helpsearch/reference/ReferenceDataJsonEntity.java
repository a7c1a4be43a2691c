/*
 * Builds a JSON object from one ReferenceData record, including only the selected fields. Each
 * field's key is its constant name in lower case, for example SEE_ALSO_LINKS becomes
 * "see_also_links". When a highlighter is given, the name, summary and description are wrapped in
 * highlight spans. Page and see-also paths are built from each product's help location.
 */
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.SeeAlsoLink;
import com.mathworks.helpsearch.UrlStringHelpPathBuilder;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.json.JsonString;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.TextHighlighter;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Generates JSON data source from a {@code ReferenceData} object. Includes
 * only the requested fields of the {@code ReferenceData}.
 */
public class ReferenceDataJsonEntity extends JsonEntityBuilder
{
    /**
     * These constant names become the JSON keys exactly, so renaming a constant changes the output
     * keys.
     */
    public enum Field
    {
        ENTITY_NAME,ENTITY_TYPE,SUMMARY,DESRIPTION,PRODUCT,PATH,SEE_ALSO_LINKS,SYNTAX_LINES;
    }
	
	private static final HelpPathBuilder<String> HELP_PATH_BUILDER = new UrlStringHelpPathBuilder();
	
	private final ReferenceData fRefData;
	private final Set<Field> fFields;
	private final TextHighlighter fHighlighter;

	public ReferenceDataJsonEntity(ReferenceData refData)
	{
		// This constructor uses no highlighter and includes every field.
		this(refData, null, EnumSet.allOf(Field.class));
	}
	
	public ReferenceDataJsonEntity(ReferenceData refData,
			TextHighlighter highlighter,
			Collection<Field> fields)
	{
	    fRefData = refData;
		fHighlighter = highlighter;
		// EnumSet.copyOf removes duplicate fields. It needs a non-empty collection unless an
		// EnumSet is passed in.
		fFields = EnumSet.copyOf(fields);
	}
	
	@Override
	protected JsonObject buildJsonEntity()
	{
		final JsonObject object = new JsonObject();
		
		// EnumSet iterates in declaration order, so properties are added in enum order whatever
		// order the caller passed.
		for (Field field : fFields){
			JsonEntity fieldJson = getJsonForField(field);
		    
			object.addJsonProperty(field.toString().toLowerCase(Locale.ENGLISH), fieldJson);
		}
		
		return object;
	}
	
	private JsonEntity getJsonForField(Field field)
	{
		switch (field) {
		case ENTITY_NAME:
			return getStringForJson(fRefData.getTopic(), "ref_highlight_name");
		case ENTITY_TYPE:
			return new JsonString(fRefData.getType().getIndexValue());
		case SUMMARY:
			return getStringForJson(fRefData.getPurposeLine(), "ref_highlight_summary");
		case DESRIPTION:
			return getStringForJson(fRefData.getDescription(), "ref_highlight_description");
		case PRODUCT:
			return buildProductJson();
		case PATH:
			return new JsonString(getRelativePath());
		case SEE_ALSO_LINKS:
			return buildSeeAlsoJson();
		case SYNTAX_LINES:
			return buildSyntaxJson();
		default:
			// Every current constant has its own case, so this branch is only reached for a
			// constant added without one.
			return null;
		}
	}
	
	private JsonString getStringForJson(final String rawString, final String highlightClass)
	{
		// Without a highlighter, the text is emitted unchanged.
		if (fHighlighter == null)
			return new JsonString(rawString);
		
		final SearchHighlight highlight = fHighlighter.addHighlightsToString(rawString);
		// Example: "ref_highlight_name" gives the opening tag <span class="ref_highlight_name">,
		// and each highlighted region is closed with </span>.
		final String spanOpenTag = String.format("<span class=\"%s\">", highlightClass);
		
		return new JsonString(highlight.toString(spanOpenTag, "</span>"));
	}
	
	private JsonObject buildProductJson()
	{
		final DocSetItem product = fRefData.getDocSetItem();
		final JsonObject productJson = new JsonObject();
		productJson.addStringProperty("display_name", product.getDisplayName());
        productJson.addStringProperty("short_name", product.getShortName());
		// The item type is the lowercased enum name of the doc set item type.
		productJson.addStringProperty("item_type", product.getDocSetItemType().toString().toLowerCase(Locale.ENGLISH));
		
		return productJson;
	}
	
	private String getRelativePath()
	{
		DocSetItem product = fRefData.getDocSetItem();
		final String relativePath = fRefData.getRelativePath();
		
		return getRelativePath(product, relativePath);
	}
	
	private static String getRelativePath(final DocSetItem docSetItem, final String relPath)
	{
		// The path is built from the given product's own help location, with an empty string as
		// the first argument.
		return docSetItem.getHelpLocation().buildHelpPath("", HELP_PATH_BUILDER, relPath);
	}
	
	private JsonArray buildSeeAlsoJson()
	{
		final JsonArray array = new JsonArray();
		
		for (SeeAlsoLink link : fRefData.getSeeAlsoLinks()){
			JsonObject object = new JsonObject();
			object.addStringProperty("label", link.getLabel());
			// Each see-also link is resolved against its own doc set item, so a link into another
			// product gets that product's path.
			object.addStringProperty("path", getRelativePath(link.getDocSetItem(), link.getRelativePath()));
			
			array.addEntity(object);
		}
		
		return array;
	}
	
	private JsonArray buildSyntaxJson()
	{
		final JsonArray array = new JsonArray();
		// Syntax lines are emitted as plain strings, without highlighting.
		array.addStrings(fRefData.getSyntaxLines());
		
		return array;
	}
}

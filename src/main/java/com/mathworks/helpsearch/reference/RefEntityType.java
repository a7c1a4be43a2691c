package com.mathworks.helpsearch.reference;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An Enumeration representing the possible types
 * of a {@code ReferenceEntity}. Each enum value defines the index
 * string value used for entities of that type.
 */
public enum RefEntityType
{
	/**
	 * Declaration order is the ranking that EntityTypeComparator uses through compareTo, so adding
	 * or moving a constant changes result order.
	 */
	FUNCTION("function"),
	BLOCK("block"),
	MODEL("model"),
	CLASS("class"),
	METHOD("method"),
	CONSTRUCTOR("constructor"),
	PROPERTY("property"),
	PROPERTIES("properties"),
	OBJECT("object"),
	EVENT("event"),
	SYSTEM_OBJECT("sysobj"),
	KEYWORD("keyword"),
	MODEL_CHECK("mdlcheck"),
	MODEL_GUIDELINE("mdlguideline"),
	REPORT_GEN("reportgen"),
	SIMSCAPE_LANGUAGE("simscapelanguage"),
	SIMSCAPE_BLOCK("simscapeblock"),
	STATEFLOW("stateflow"),
	CONFIG_PARAM("configparam"),
	RUNTIME_CHECK("runtimecheck"),
	ANALYSIS_OPT("analysisopt"),	
	C("c"),
	CPP("cpp"),
	APP("app"),
	MUPAD_AXIOM("mupadaxiom"),
	MUPAD_CAT("mupadcat"),
	MUPAD_CONSTANT("mupadconstant"),
	MUPAD_DOMAIN("mupaddomain"),
	MUPAD_ENVVAR("mupadenvvar"),
	MUPAD_FUNCTION("mupadfunction"),
	MUPAD_GRAPH_ATTR("mupadgraphattr"),
	MUPAD_GRAPH_PRIM("mupadgraphprim"),
	MUPAD_KEYWORD("mupadkeyword"),
	;

	private final static Map<String, RefEntityType> LOOKUP_MAP = new HashMap<String, RefEntityType>();
	
	static {
		// Populate the lookup map with all possible strings that could
		// be given for entities of each type.
		for (RefEntityType type : RefEntityType.values()) {
			// The constant name and the index value both resolve. For example, "system_object" and
			// "sysobj" both map to SYSTEM_OBJECT. Keys must stay unique across types, or a later
			// put overwrites an earlier one.
			LOOKUP_MAP.put(type.toString().toLowerCase(Locale.ENGLISH), type);
			LOOKUP_MAP.put(type.getIndexValue().toLowerCase(Locale.ENGLISH), type);
		}
	}
	
	/**
	 * The string value used to denote entities of this type in the index.
	 */
	private String fRefPageMetaDataValue;
	
	RefEntityType(final String metaDataValue)
	{
		fRefPageMetaDataValue = metaDataValue;
	}
	
	/**
	 * Returns the String used to index the Reference.
	 * @return The reference index String
	 * 
	 * @see com.mathworks.helpsearch.ReferenceSearchField#ENTITY_TYPE
	 */
	public String getIndexValue()
	{
		return fRefPageMetaDataValue;
	}

	/**
	 * Returns the RefEntityType enum value for the given String
	 *  
	 * @param entityName The index or name string for the entity type
	 * @return The RefEntityType value or null if no match was found.
	 * Matching is done Case-insensitive. 
	 */
	public static RefEntityType resolve(final String entityName)
	{
		// Unknown strings give null, and a null argument throws. Locale.ENGLISH keeps lowercasing
		// independent of the default locale.
		return LOOKUP_MAP.get(entityName.toLowerCase(Locale.ENGLISH));
	}
	
	
	/**
	 * @return true if this is one of the MUPAD_ types.
	 */
	public boolean isMupadType()
	{
		// This relies on the constant name prefix, so new MuPAD types must keep the MUPAD_ prefix.
		return toString().startsWith("MUPAD_");
	}
	
}

/*
 * Serializes variable editor content into a JSON object with an optional values field and a
 * readOnlyText field that is always present. The values go through a private Gson instance set up
 * with SpecialDoubleValuesSerializer instead of the passed context. As a result, boxed NaN and
 * infinite doubles inside them come out as strings.
 */
package com.mathworks.matlabserver.jsonconverter.impl.variableeditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableContentDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.SpecialDoubleValuesSerializer;

import java.lang.reflect.Type;

import org.apache.commons.lang.StringUtils;

public class VariableContentConverter implements JsonSerializer<VariableContentDO>{

	private static final String VALUES_FIELD = "values";
	private static final String READ_ONLY_TEXT_FIELD = "readOnlyText";
	
	private final Gson gson;
	
	public VariableContentConverter(){
		
		//ensure that double special values (NaN, Infinite) are serialize as strings
		final GsonBuilder builder = new GsonBuilder();
		// Lets Gson write special floating-point values that the Double adapter does not reach,
		// instead of rejecting them.
		builder.serializeSpecialFloatingPointValues();
		builder.registerTypeAdapter(Double.class, new SpecialDoubleValuesSerializer());
		
		this.gson = builder.create();
	}
	
	@Override
	public JsonElement serialize(VariableContentDO src, Type typeOfSrc, JsonSerializationContext context) {
		
		final JsonObject jsonMap = new JsonObject();
		
		if (src.getValues() != null) {
			final JsonElement valuesJSON = gson.toJsonTree(src.getValues());
			jsonMap.add(VALUES_FIELD, valuesJSON);
		}
		
		// A null or empty text is written as an empty string, so readOnlyText is never left out.
		final String readOnlyText = StringUtils.isNotEmpty(src.getReadOnlyText()) ? src.getReadOnlyText(): "";
		final JsonPrimitive readOnlyTextLiteral = new JsonPrimitive(readOnlyText);
		jsonMap.add(READ_ONLY_TEXT_FIELD, readOnlyTextLiteral);
		
		return jsonMap;
	}
}

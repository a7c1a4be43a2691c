/*
 * Serializes a syntax-highlighting color map response into a JSON object keyed by token id, where
 * each value holds integer r, g and b fields. The token ids are read by reflection from the
 * message's color map and sorted ascending, so the keys come out in numeric order. Each color's
 * components are fetched by reflection too, by getter name.
 */
package com.mathworks.matlabserver.jsonconverter.impl.syntaxhighlighting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingColorMapResponseMessageDO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SyntaxHighlightingColorMapConverter implements JsonSerializer<SyntaxHighlightingColorMapResponseMessageDO> {

	@Override
	public JsonElement serialize(SyntaxHighlightingColorMapResponseMessageDO message, Type type, JsonSerializationContext context) {
		JsonObject jsonMap = new JsonObject();
		List<Integer> tokenIds = getTokenIds(message);
		// Sorting the integers first matters because keys become strings: ids 10 and 2 are written
		// as "2" then "10", not in string order.
		Collections.sort(tokenIds);
		for(Integer tokenId: tokenIds) {
			Object color = message.getColorMap().get(tokenId);
			JsonObject jsonColor = new JsonObject();
			jsonColor.addProperty("r", getColorByMethodName(color, "getRed"));
			jsonColor.addProperty("g", getColorByMethodName(color, "getGreen"));
			jsonColor.addProperty("b", getColorByMethodName(color, "getBlue"));
			jsonMap.add(String.valueOf(tokenId), jsonColor);
		}
		return jsonMap;
	}

	private static List<Integer> getTokenIds(SyntaxHighlightingColorMapResponseMessageDO message) {
		List<Integer> result = null;
	    try {
			Object colorMap = message.getClass().getMethod("getColorMap").invoke(message);
			@SuppressWarnings("unchecked")
			Set<Integer> keySet = (Set<Integer>)colorMap.getClass().getMethod("keySet").invoke(colorMap);
			result = new ArrayList<Integer>(keySet);
		} catch (Exception e) {
		}
	    return result;
	}
	
	/**
	 * Calls the named no-argument getter on obj and unboxes its Integer result; any failure, such
	 * as a missing method or a non-Integer return, leaves the result at 0.
	 */
	private static int getColorByMethodName(Object obj, String methodName ) {
		int result = 0;
		try {
			result = ((Integer)obj.getClass().getMethod(methodName).invoke(obj)).intValue();
		} catch (Exception e) {
		}
		return result;
	}
}

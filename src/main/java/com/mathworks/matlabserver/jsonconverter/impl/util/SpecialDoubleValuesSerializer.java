/*
 * Gson serializer for Double that writes NaN and infinite values as JSON strings using
 * Double.toString, and every other value as an ordinary JSON number.
 */
package com.mathworks.matlabserver.jsonconverter.impl.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.logging.Logger;

public class SpecialDoubleValuesSerializer implements JsonSerializer<Double> {

	private static final Logger logger = Logger.getLogger(SpecialDoubleValuesSerializer.class.getName());

	@Override
	public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
		if (src.isNaN() || src.isInfinite()) {
			// ensure that double special values (NaN, Infinite) are serialize as strings
			logger.info("Deserialize special doubles");
			// Double.toString gives "NaN", "Infinity" or "-Infinity", which a JSON number cannot
			// represent.
			return new JsonPrimitive(src.toString());
		}
		return new JsonPrimitive(src);
	}
}

package com.mathworks.matlabserver.jsonconverter.impl.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * JsonConverter for any class that extends Object.
 * 
 * This class implements the Gson serialize method, and simply uses the object's class object when converting.
 * 
 */
public class ObjectConverter implements JsonSerializer {

	/**
	 * Use the provided object's class to convert it into a JSON string.
	 * 
	 * @param o   the object to be converted
	 * @param type   the type of object to be converted
	 * @param jsonSerializationContext   the Gson serialization context  
	 * @return the JsonElement representing the provided object
	 */
	public JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext) {
		// Serializes against the runtime class, not the declared type, so fields declared only on
		// subclasses are written too.
		return jsonSerializationContext.serialize(o, o.getClass());
	}

}

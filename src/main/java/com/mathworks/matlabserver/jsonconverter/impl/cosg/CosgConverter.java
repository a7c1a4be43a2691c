package com.mathworks.matlabserver.jsonconverter.impl.cosg;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.cosg.CosgRegistryFactory;
import com.mathworks.matlabserver.internalservices.cosg.CosgResponseMessageContainerDO;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.logging.Logger;

/**
 * JsonConverter for CosgResponseMessageContainerDO
 * 
 * This class implements the Gson serialize method, checks that the provided class is supported. If the payload cannot be parsed
 * as JSON, an empty object is used for it.
 * 
 */
public class CosgConverter implements JsonSerializer {
	private static final Logger logger = Logger.getLogger(CosgConverter.class.getName());
	private static final String UUID = "uuid";
	private static final String MESSAGE_FAULTS = "messageFaults";
	/**
	 * This is a plain Gson instance, so the payload is serialized without the adapters registered
	 * on the calling context.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Serialize this instance into a JSON String
	 */
	public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		// Subclasses are accepted; any other object yields an empty JSON object.
		if (o instanceof CosgResponseMessageContainerDO) {

			//Serialize the payload of any other attributes on the message - we cannot easily distinguish the type of the response so need to
			//inspect the payload data itself
			CosgResponseMessageContainerDO responseMessageDO = (CosgResponseMessageContainerDO) o;
			JsonElement data;
			// A String response class means the data is already JSON text, so it is parsed rather
			// than serialized as a quoted string.
			if (CosgRegistryFactory.getRegistry().getResponseClass(responseMessageDO.getMessageType()).equals(String.class)) {
				try {
					data = new JsonParser().parse((String) responseMessageDO.getData());
				} catch (Exception e) {
					// Unparseable text is logged and replaced by an empty object, so uuid and
					// faults are still sent.
					logger.warning("Could not parse JSON data: " + responseMessageDO.getData());
					data = new JsonObject();
				}				
			} else {
				data = responseMessageDO.getData() == null ? new JsonObject() : GSON.toJsonTree(responseMessageDO.getData());
			}
			
			// The payload must be a JSON object, since an array or primitive throws here. Its
			// fields are copied to the top level.
			for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
				object.add(entry.getKey(), entry.getValue());
			}
			
			// uuid and messageFaults are added last, so they overwrite payload keys of the same
			// name.
			object.add(UUID, context.serialize(responseMessageDO.getUuid()));
			object.add(MESSAGE_FAULTS, context.serialize(responseMessageDO.getMessageFaults()));
		}
		return object;
	}

}

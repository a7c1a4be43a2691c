/*
 * Converts authorization-details responses between the message object and JSON in both directions.
 * Serialize writes the authorization properties map under authorizationProperties, logs it at info
 * level, and adds uuid and messageFaults. Deserialize reads uuid plus the authorizedProductIds
 * array from inside authorizationProperties back into the response's property map. Both methods
 * act only when the type is exactly AuthorizationDetailsResponseMessageDO; otherwise serialize
 * returns an empty object and deserialize returns null.
 */
package com.mathworks.matlabserver.jsonconverter.impl.entitledproducts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mathworks.matlabserver.internalservices.entitledproducts.AuthorizationDetailsResponseMessageDO;
import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.jsonconverter.impl.ConvertUtils;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class AuthorizationDetailsConverter implements JsonDeserializer, JsonSerializer {
	private static final Logger logger = Logger.getLogger(AuthorizationDetailsConverter.class.getName());
	private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Key shared by serialize and deserialize, so product ids written out under it are found again
	 * when read back.
	 */
	private static final String AUTHORIZED_PRODUCT_PROPERTIES = "authorizationProperties";
	
	public JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
		JsonObject mapObject = new JsonObject();
		if (type == AuthorizationDetailsResponseMessageDO.class) {
			AuthorizationDetailsResponseMessageDO authorizationDetailsResponse = (AuthorizationDetailsResponseMessageDO) object;
			if (authorizationDetailsResponse != null) {
				// The properties map is turned into a JSON tree and must come out as a JSON
				// object, or getAsJsonObject throws.
				JsonObject authorizationProperties = gson.toJsonTree(authorizationDetailsResponse.getAuthorizationProperties()).getAsJsonObject();
				logger.info(authorizationProperties.toString());
				
				// Returns "authorizationProperties" as a field in the JSON string
				mapObject.add(AUTHORIZED_PRODUCT_PROPERTIES, authorizationProperties);
				// addProperty stores a null uuid as JSON null, so the uuid key is present either
				// way.
				mapObject.addProperty("uuid", authorizationDetailsResponse.getUuid());
				// The fault list's runtime class is used as the type, so the list must not be null
				// here.
				JsonElement elementFaults = context.serialize(authorizationDetailsResponse.getMessageFaults(), authorizationDetailsResponse.getMessageFaults().getClass());
				mapObject.add("messageFaults", elementFaults);
			}
		}
		return mapObject;
	}

	/**
	 * Convert a JSON string into a AuthorizationDetailsResponseMessageDO
	 */
	public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		Object retval = null;
		JsonObject jsonObject = json.getAsJsonObject();
		if (type == AuthorizationDetailsResponseMessageDO.class) {
			JsonElement propertiesElement = jsonObject.get(AUTHORIZED_PRODUCT_PROPERTIES);
			// A missing key and a non-object value both leave propertiesObject null, which sends
			// parsing to the empty-entry branch below.
			JsonObject propertiesObject = (propertiesElement != null && propertiesElement.isJsonObject()) ? propertiesElement.getAsJsonObject() : null;

			AuthorizationDetailsResponseMessageDO response = new AuthorizationDetailsResponseMessageDO();

			response.setUuid(ConvertUtils.getUuid(jsonObject));

			// Only presence is checked: an authorizedProductIds value that is JSON null or not an
			// array makes getAsJsonArray throw.
			if(propertiesObject != null && propertiesObject.get("authorizedProductIds") != null) {
				JsonArray items = propertiesObject.get("authorizedProductIds").getAsJsonArray();
				Type collectionType = new TypeToken<List<String>>(){}.getType();
				List<String> itemList = gson.fromJson(items, collectionType);
				EntitledProductsDO entitledProducts = new EntitledProductsDO();
				entitledProducts.setEntitledProducts(itemList.toArray(new String[itemList.size()]));
				
				// For example
				// {"uuid":"u1","authorizationProperties":{"authorizedProductIds":["p1","p2"]}}
				// yields a property map of authorizedProductIds to [p1, p2].
				response.getAuthorizationProperties().put("authorizedProductIds", itemList);
			} else {
				// Adds an empty entry if no product ids are provided
				response.getAuthorizationProperties().put("", Arrays.asList(""));
			}
			retval = response;
		}
		return retval;
	}
}

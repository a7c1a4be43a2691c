/*
 * Typed Gson adapter for ListFileResponseMessageDO in both directions. Serializing writes
 * folderContents and folder, substituting [] and {} for nulls, then an optional uuid and the
 * required messageFaults. Deserializing reads the same keys back, leaving FileInfoDO decoding to
 * the context and uuid and fault lookup to JsonConverterUtil.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.ListFileResponseMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class ListFileResponseConverter implements JsonSerializer<ListFileResponseMessageDO>, JsonDeserializer<ListFileResponseMessageDO> {
	
	@Override
	public JsonElement serialize(ListFileResponseMessageDO src,
			Type type,
			JsonSerializationContext jsonSerializationContext) {
		JsonElement jsonElement;
		JsonObject jsonObject = new JsonObject();
		FileInfoDO[] fileInfoArray = src.getFileInfoArray();
		FileInfoDO folder = src.getFolder();
		
		// A null array is written as [] so folderContents is always a JSON array.
		if (fileInfoArray!=null) {
			jsonElement = jsonSerializationContext.serialize(fileInfoArray, fileInfoArray.getClass());
		} else {
			jsonElement = new JsonArray();
		}

		jsonObject.add("folderContents", jsonElement);

		if (folder!=null) {
			jsonElement = jsonSerializationContext.serialize(folder, folder.getClass());
		} else {
			jsonElement = new JsonObject();
		}
		jsonObject.add("folder", jsonElement);

		// uuid is omitted entirely when null rather than written as JSON null.
		if (src.getUuid()!=null) {
			jsonObject.add("uuid", new JsonPrimitive(src.getUuid()));
		}
		// getMessageFaults() must be non-null; its runtime class selects the serializer.
		jsonElement = jsonSerializationContext.serialize(src.getMessageFaults(), src.getMessageFaults().getClass());
		jsonObject.add("messageFaults", jsonElement);

		return jsonObject;
	}

	@Override
	public ListFileResponseMessageDO deserialize(JsonElement jsonElement,
			Type type,
			JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		ListFileResponseMessageDO listFileResponseMessageDO = new ListFileResponseMessageDO();
		JsonElement elem;
		// Keys are read only if present; an absent key leaves the setter uncalled, so the field
		// keeps whatever the no-argument constructor gave it.
		if ((elem = jsonObject.get("folder")) != null) {
			FileInfoDO folder = (FileInfoDO) jsonDeserializationContext.deserialize(elem, FileInfoDO.class);
			listFileResponseMessageDO.setFolder(folder);
		}
		
		// Because serialize writes [] for a null array, a round trip yields whatever the context
		// builds from [] here, not null.
		if ((elem = jsonObject.get("folderContents")) != null) {
			FileInfoDO[] folderContents = (FileInfoDO[]) jsonDeserializationContext.deserialize(elem, FileInfoDO[].class);
			listFileResponseMessageDO.setFileInfoArray(folderContents);
		}
		
		listFileResponseMessageDO.setUuid(JsonConverterUtil.getUuid(jsonDeserializationContext, jsonObject));
		listFileResponseMessageDO.setMessageFaults(JsonConverterUtil.getMessageFaults(jsonObject, jsonDeserializationContext));

		return listFileResponseMessageDO;
	}
}

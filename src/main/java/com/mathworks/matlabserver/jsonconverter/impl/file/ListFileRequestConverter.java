/*
 * Typed Gson adapter for ListFileRequestMessageDO: serializing hands a non-null file info to
 * JsonConverterUtil.populateFromFileInfo, while deserializing reads the uuid and path keys into a
 * new request.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.ListFileRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class ListFileRequestConverter implements JsonDeserializer<ListFileRequestMessageDO>, JsonSerializer<ListFileRequestMessageDO> {

	@Override
	public JsonElement serialize(ListFileRequestMessageDO value,
			Type type,
			JsonSerializationContext context) {
		JsonElement elem;
		FileInfoDO fileInfo = value.getFileInfo();
		// Without file info the result is a bare {}, so the uuid is not written either.
		if (fileInfo!=null) {
			JsonObject json = new JsonObject();
			// The request itself is passed along with the file info, and the helper's return
			// value, not necessarily json, is what gets returned.
			elem = JsonConverterUtil.populateFromFileInfo(fileInfo, json, context, value);
		} else {
			elem = new JsonObject();
		}
		return elem;
	}

	@Override
	public ListFileRequestMessageDO deserialize(JsonElement json,
			Type type,
			JsonDeserializationContext context) throws JsonParseException {
		// There is no type check here: any JSON object yields a request, with null fields for
		// missing uuid or path keys.
		JsonObject jsonObject = json.getAsJsonObject();
		ListFileRequestMessageDO listFileRequest = new ListFileRequestMessageDO();
		listFileRequest.setFileInfo(this.getFileInfo(jsonObject));
		listFileRequest.setUuid(this.getUuid(jsonObject));
		return listFileRequest;
	}
	private String getUuid(JsonObject jsonObject) {
		String retval = null;
		JsonElement elem = jsonObject.get("uuid");
		if (elem!=null) {
			retval = elem.getAsString();
		}
		return retval;
	}
	
	/**
	 * Same lookup as ListFileConverter: an absent path key leaves the request without file info.
	 */
	private FileInfoDO getFileInfo(JsonObject jsonObject) {
		FileInfoDO fileInfo = null;
		JsonElement elem = jsonObject.get("path");
		if (elem!=null) {
			String path = elem.getAsString();
			if (path!=null) {
				fileInfo = new FileInfoDO(path);
			}
		}
		return fileInfo;
	}
}

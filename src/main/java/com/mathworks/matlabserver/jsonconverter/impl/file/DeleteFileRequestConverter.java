/*
 * Converts DeleteFileRequestMessageDO to and from JSON for Gson, relying on JsonConverterUtil in
 * both directions. Serialization passes the request's file info and the request itself to
 * populateFromFileInfo on a fresh JsonObject and returns whatever that helper returns.
 * Deserialization reads the uuid through the deserialization context and the file info from the
 * "path" key.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.DeleteFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class DeleteFileRequestConverter implements JsonSerializer<DeleteFileRequestMessageDO>, JsonDeserializer<DeleteFileRequestMessageDO> {

    @Override
    public JsonElement serialize(DeleteFileRequestMessageDO deleteFileRequestMessageDO, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        FileInfoDO fileInfo = deleteFileRequestMessageDO.getFileInfo();
        return JsonConverterUtil.populateFromFileInfo(fileInfo, jsonObject, context, deleteFileRequestMessageDO);
    }

    @Override
    public DeleteFileRequestMessageDO deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        DeleteFileRequestMessageDO deleteFileRequestMessageDO = new DeleteFileRequestMessageDO();
        // The root must be a JSON object; otherwise getAsJsonObject throws IllegalStateException
        // before any field is read.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        deleteFileRequestMessageDO.setUuid(JsonConverterUtil.getUuid(context, jsonObject));
        deleteFileRequestMessageDO.setFileInfo(JsonConverterUtil.getFileInfo(jsonObject, "path"));
        return deleteFileRequestMessageDO;
    }
}

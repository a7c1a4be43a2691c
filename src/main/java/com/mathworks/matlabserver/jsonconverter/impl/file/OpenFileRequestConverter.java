/*
 * Converts OpenFileRequestMessageDO to and from JSON, with the field layout delegated to
 * JsonConverterUtil in both directions. Serializing passes the request's file info and the request
 * itself to populateFromFileInfo; deserializing reads the uuid and the path key.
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
import com.mathworks.matlabserver.internalservices.file.OpenFileRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class OpenFileRequestConverter implements JsonSerializer<OpenFileRequestMessageDO>, JsonDeserializer<OpenFileRequestMessageDO> {
    @Override
    public JsonElement serialize(final OpenFileRequestMessageDO openFileRequestMessageDO,
                                 final Type type,
                                 final JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // Unlike ListFileRequestConverter there is no null check: the file info is passed to the
        // helper even if it is null.
        FileInfoDO fileInfoDO = openFileRequestMessageDO.getFileInfo();
        // Whatever the helper returns is the result; jsonObject is handed in empty.
        return JsonConverterUtil.populateFromFileInfo(fileInfoDO, jsonObject, context, openFileRequestMessageDO);
    }

    @Override
    public OpenFileRequestMessageDO deserialize(final JsonElement element,
                                                final Type type,
                                                final JsonDeserializationContext context)
            throws JsonParseException {
        OpenFileRequestMessageDO openFileRequestMessageDO = new OpenFileRequestMessageDO();
        JsonObject jsonObject = element.getAsJsonObject();

        openFileRequestMessageDO.setUuid(JsonConverterUtil.getUuid(context, jsonObject));
        // The key "path" must match what populateFromFileInfo writes for a round trip to restore
        // the file info.
        openFileRequestMessageDO.setFileInfo(JsonConverterUtil.getFileInfo(jsonObject, "path"));

        return openFileRequestMessageDO;
    }
}

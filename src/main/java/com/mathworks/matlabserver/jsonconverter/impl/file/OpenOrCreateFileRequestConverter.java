/*
 * Converts OpenOrCreateFileRequestMessageDO to and from JSON in the same shape as
 * OpenFileRequestConverter, leaving the field layout to JsonConverterUtil. Serializing hands the
 * request and its file info to populateFromFileInfo; deserializing rebuilds the uuid and a file
 * info from the path key.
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
import com.mathworks.matlabserver.internalservices.file.OpenOrCreateFileRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class OpenOrCreateFileRequestConverter implements JsonSerializer<OpenOrCreateFileRequestMessageDO>, JsonDeserializer<OpenOrCreateFileRequestMessageDO> {
    @Override
    public JsonElement serialize(final OpenOrCreateFileRequestMessageDO openOrCreateFileRequestMessageDO, final Type type,
                                 final JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        // The file info goes to the helper unchecked, even when null.
        FileInfoDO fileInfoDO = openOrCreateFileRequestMessageDO.getFileInfo();
        return JsonConverterUtil.populateFromFileInfo(fileInfoDO, jsonObject, context, openOrCreateFileRequestMessageDO);
    }

    @Override
    public OpenOrCreateFileRequestMessageDO deserialize(final JsonElement element, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        OpenOrCreateFileRequestMessageDO openOrCreateFileRequestMessageDO = new OpenOrCreateFileRequestMessageDO();
        JsonObject jsonObject = element.getAsJsonObject();

        openOrCreateFileRequestMessageDO.setUuid(JsonConverterUtil.getUuid(context, jsonObject));
        // Reading from "path" must match the key populateFromFileInfo writes, or a serialized
        // request comes back without its file info.
        openOrCreateFileRequestMessageDO.setFileInfo(JsonConverterUtil.getFileInfo(jsonObject, "path"));

        return openOrCreateFileRequestMessageDO;
    }

}

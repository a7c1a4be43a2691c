/*
 * Converts a rename-file request between its data object and JSON. serialize flattens each
 * FileInfoDO into one path string, made of the location, then "/", then the name, and adds the
 * uuid. deserialize reads the same three keys back and hands each file field to
 * JsonConverterUtil.getFileInfo.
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
import com.mathworks.matlabserver.internalservices.file.RenameFileRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

public class RenameFileRequestConverter implements JsonSerializer<RenameFileRequestMessageDO>, JsonDeserializer<RenameFileRequestMessageDO>
{

    /**
     * Joins the location and the name; with location "/work" and name "a.m" the field becomes
     * "/work/a.m".
     */
    private static final String SEPERATOR = "/";
    private static final String EMPTY = "";

    @Override
    public JsonElement serialize(RenameFileRequestMessageDO renameFileRequestMessageDO, Type type, JsonSerializationContext context)
    {
        JsonObject jsonObject = new JsonObject();
        FileInfoDO originalFileInfo = renameFileRequestMessageDO.getOriginalFileInfo();
        FileInfoDO newFileInfo = renameFileRequestMessageDO.getNewFileInfo();

        // A missing FileInfoDO is written as the empty string rather than left out, so both file
        // keys are always present in the output object.
        String originalFileInfoString = originalFileInfo != null ? originalFileInfo.getLocation() + SEPERATOR + originalFileInfo.getName() : EMPTY;
        String newFileInfoString = newFileInfo != null ?  newFileInfo.getLocation() + SEPERATOR + newFileInfo.getName() : EMPTY;

        jsonObject.add("originalFileInfo", JsonConverterUtil.getField(context, originalFileInfoString));
        jsonObject.add("newFileInfo", JsonConverterUtil.getField(context, newFileInfoString));
        jsonObject.add("uuid", JsonConverterUtil.getUuid(context, renameFileRequestMessageDO));
        return jsonObject;
    }

    @Override
    public RenameFileRequestMessageDO deserialize(JsonElement element, Type type, JsonDeserializationContext context)
        throws JsonParseException
    {
        RenameFileRequestMessageDO request = new RenameFileRequestMessageDO();
        // getAsJsonObject throws if the element is not a JSON object, so a bare string or array is
        // rejected before any field is read.
        JsonObject jsonObject = element.getAsJsonObject();
        request.setUuid(JsonConverterUtil.getUuid(context, jsonObject));
        request.setOriginalFileInfo(JsonConverterUtil.getFileInfo(jsonObject, "originalFileInfo"));
        request.setNewFileInfo(JsonConverterUtil.getFileInfo(jsonObject, "newFileInfo"));
        return request;
    }
}

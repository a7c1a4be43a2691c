/*
 * Converts list-folder messages to and from JSON through Gson's untyped adapter interfaces, so
 * each method checks the runtime type itself. Serializing turns a ListFileResponseMessageDO into
 * an object with folderContents, folder and messageFaults. Any other input comes out as an empty
 * JSON object. Deserializing builds a ListFileRequestMessageDO from the top-level uuid and path
 * keys through the two private helpers, and returns null for any other requested type.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.ListFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.ListFileResponseMessageDO;

import java.lang.reflect.Type;

/**
 * Converter for ListFile requests and responses.
 */
public class ListFileConverter implements JsonDeserializer, JsonSerializer {

    @Override
    public JsonElement serialize(Object listFile,
            Type type,
            JsonSerializationContext jsonSerializationContext) {
        JsonElement jsonElement;
        JsonObject jsonObject = new JsonObject();
        // Anything other than a response message skips this block and returns the empty object
        // created above, not null.
        if (listFile instanceof ListFileResponseMessageDO) {
            ListFileResponseMessageDO listFileResponseMessageDO = (ListFileResponseMessageDO) listFile;

            FileInfoDO[] fileInfoArray = listFileResponseMessageDO.getFileInfoArray();
            FileInfoDO folder = listFileResponseMessageDO.getFolder();

            // A missing array is written as an empty array [], so "folderContents" is always a
            // JSON array.
            if (fileInfoArray != null) {
                jsonElement = jsonSerializationContext.serialize(fileInfoArray, fileInfoArray.getClass());
            } else {
                jsonElement = new JsonArray();
            }

            jsonObject.add("folderContents", jsonElement);

            // A null folder is written as {} so readers always find an object under folder.
            if (folder != null) {
                jsonElement = jsonSerializationContext.serialize(folder, folder.getClass());
            } else {
                jsonElement = new JsonObject();
            }
            jsonObject.add("folder", jsonElement);

            // getMessageFaults() must be non-null here, since its runtime class is taken to pick
            // the serializer; no uuid is written by this converter.
            jsonElement = jsonSerializationContext.serialize(listFileResponseMessageDO.getMessageFaults(), listFileResponseMessageDO.getMessageFaults().getClass());
            jsonObject.add("messageFaults", jsonElement);
        }
        return jsonObject;
    }

    @Override
    public Object deserialize(JsonElement jsonElement,
            Type type,
            JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        Object retval = null;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The match is exact class identity, so a subclass or a parameterized Type falls through
        // and null is returned.
        if (type == ListFileRequestMessageDO.class) {
            ListFileRequestMessageDO listFileRequest = new ListFileRequestMessageDO();
            listFileRequest.setFileInfo(this.getFileInfo(jsonObject));
            listFileRequest.setUuid(this.getUuid(jsonObject));
            retval = listFileRequest;
        }
        return retval;
    }

    /**
     * Returns null when the uuid key is absent; a present primitive is read with getAsString, so a
     * number such as 42 becomes "42".
     */
    private String getUuid(JsonObject jsonObject) {
        String retval = null;
        JsonElement elem = jsonObject.get("uuid");
        if (elem != null) {
            retval = elem.getAsString();
        }
        return retval;
    }

    /**
     * Yields null when path is absent; otherwise the path string, e.g. "/work/data", is wrapped in
     * a new FileInfoDO.
     */
    private FileInfoDO getFileInfo(JsonObject jsonObject) {
        FileInfoDO fileInfo = null;
        JsonElement elem = jsonObject.get("path");
        if (elem != null) {
            String path = elem.getAsString();
            if (path != null) {
                fileInfo = new FileInfoDO(path);
            }
        }
        return fileInfo;
    }
}

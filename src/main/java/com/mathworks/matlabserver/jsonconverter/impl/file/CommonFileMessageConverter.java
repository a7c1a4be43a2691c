/*
 * Converts the file version requests (list, display, set active) and the share-info request
 * between Java objects and JSON for Gson. deserialize picks the request by the exact requested
 * class and fills a uuid plus either one FileInfoDO from "path" with a version from "version", or
 * an array of FileInfoDO from the "paths" array. serialize goes the other way: share-info requests
 * are written here as a "paths" string array and a "uuid", while the three version requests are
 * handed to JsonConverterUtil.populateFromFileInfo. Both directions return null for a type they do
 * not recognise.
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
import com.mathworks.matlabserver.internalservices.file.DisplayVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileVersionAttributesDO;
import com.mathworks.matlabserver.internalservices.file.ListVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.SetActiveVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.filesharing.GetShareInfoRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.impl.util.JsonConverterUtil;

import java.lang.reflect.Type;

import org.apache.commons.lang.StringUtils;

public class CommonFileMessageConverter implements JsonSerializer, JsonDeserializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        
        Object retval = null;
        
        JsonObject jsonObject = jsonElement.getAsJsonObject();    
        
        // Types are compared by identity, so each branch fires only when Gson asks for exactly
        // that class; anything else falls through to a null result.
        if (type == ListVersionRequestMessageDO.class) {
            ListVersionRequestMessageDO request = new ListVersionRequestMessageDO();
            request.setUuid(getUuid(jsonObject));
            request.setFileInfo(getFileInfo(jsonObject));
            // getFileInfo must run first, because addVersionInfo attaches the version to the
            // FileInfoDO just built from "path" and returns that same object.
            request.setFileInfo(addVersionInfo(jsonObject, request.getFileInfo()));
            retval = request;
        } else if (type == DisplayVersionRequestMessageDO.class) {
            DisplayVersionRequestMessageDO request = new DisplayVersionRequestMessageDO();
            request.setUuid(getUuid(jsonObject));
            request.setFileInfo(getFileInfo(jsonObject));
            request.setFileInfo(addVersionInfo(jsonObject, request.getFileInfo()));
            retval = request;
        } else if (type == SetActiveVersionRequestMessageDO.class) {
            SetActiveVersionRequestMessageDO request = new SetActiveVersionRequestMessageDO();
            request.setUuid(getUuid(jsonObject));
            request.setFileInfo(getFileInfo(jsonObject));
            request.setFileInfo(addVersionInfo(jsonObject, request.getFileInfo()));
            retval = request;
        } else if (type == GetShareInfoRequestMessageDO.class) {
            GetShareInfoRequestMessageDO request = new GetShareInfoRequestMessageDO();
            request.setUuid(getUuid(jsonObject));
            request.setFiles(getFileInfoArray(jsonObject));
            retval = request;
        }
        
        return retval;
    }
    
    String getUuid(JsonObject jsonObject) {
        
        String uuid = null;
        JsonElement element =  jsonObject.get("uuid");
        if (element != null) {
            uuid = element.getAsString();        
        }
        
        return uuid;
    }
    
    FileInfoDO getFileInfo(JsonObject jsonObject) {

        FileInfoDO fileInfo = null;
        JsonElement element = jsonObject.get("path");
        if (element != null) {
            String path = element.getAsString();
            // A "path" present as JSON null makes getAsString throw UnsupportedOperationException
            // rather than giving a null path.
            fileInfo = new FileInfoDO(path);
        }
        
        return fileInfo;
    }
    
    /**
     * Expects a non-null fileInfo, so the version requests depend on the JSON carrying "path". A
     * missing "version" key sets the version to null; otherwise the string becomes the version
     * number, e.g. "3" gives a FileVersionAttributesDO whose version number is "3".
     */
    FileInfoDO addVersionInfo(JsonObject jsonObject, FileInfoDO fileInfo) {

        FileVersionAttributesDO fileVersion = null;
        JsonElement element = jsonObject.get("version");
        if (element != null) {
            String version = element.getAsString();
            fileVersion = new FileVersionAttributesDO();
            fileVersion.setVersionNumber(version);
        }
        fileInfo.setVersion(fileVersion);
        
        return fileInfo;   
    }
    
	FileInfoDO[] getFileInfoArray(JsonObject jsonObject) {

        FileInfoDO fileInfoArray[] = null;
        JsonElement element = jsonObject.get("paths");
        
        if (element != null) {
            int index = 0;
            // The array is sized to the JSON array, so ["/a.m", "/b.m"] gives length 2; a "paths"
            // value that is not an array throws IllegalStateException.
            fileInfoArray = new FileInfoDO[ (element.getAsJsonArray().size()) ];
            // The loop variable only walks the slots, which all start null; index tracks the
            // position, and each slot is filled with a FileInfoDO for the path at that index.
            for (FileInfoDO fileInfoElement: fileInfoArray) {
                String path = element.getAsJsonArray().get(index).getAsString();
                fileInfoElement = new FileInfoDO(path);
                fileInfoArray[index] = fileInfoElement;
                index++;
            }
        }
        
        return fileInfoArray;
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = null;

        if (src instanceof GetShareInfoRequestMessageDO) {
            jsonObject = new JsonObject();
            JsonArray pathsElement = new JsonArray();
            GetShareInfoRequestMessageDO message = (GetShareInfoRequestMessageDO) src;

            FileInfoDO files[] = message.getFiles();

            if (files != null) {
                for (FileInfoDO file: files) {
                    // Each file becomes one string built by getFilePath; with no files, the
                    // "paths" array is still written, just empty.
                    pathsElement.add(new JsonPrimitive(getFilePath(file)));
                }
            }
            jsonObject.add("paths", pathsElement);
            String uuidStr = "";
            // A null or empty uuid is written as an empty string, so the "uuid" key is always
            // present in share-info JSON.
            if (StringUtils.isNotEmpty(message.getUuid())) {
                uuidStr = message.getUuid();
            }
            jsonObject.add("uuid", new JsonPrimitive(uuidStr));
        } else if (src instanceof DisplayVersionRequestMessageDO) {
            jsonObject = new JsonObject();
            DisplayVersionRequestMessageDO message = (DisplayVersionRequestMessageDO) src;
            // The JSON shape for version requests is left entirely to JsonConverterUtil, which
            // receives the message as well as its file info.
            JsonConverterUtil.populateFromFileInfo(message.getFileInfo(), jsonObject, context, message);
        } else if (src instanceof ListVersionRequestMessageDO) {
            jsonObject = new JsonObject();
            ListVersionRequestMessageDO message = (ListVersionRequestMessageDO) src;
            JsonConverterUtil.populateFromFileInfo(message.getFileInfo(), jsonObject, context, message);
        } else if (src instanceof SetActiveVersionRequestMessageDO) {
            jsonObject = new JsonObject();
            SetActiveVersionRequestMessageDO message = (SetActiveVersionRequestMessageDO) src;
            JsonConverterUtil.populateFromFileInfo(message.getFileInfo(), jsonObject, context, message);
        }

        return jsonObject;
    }

    private static String getFilePath(FileInfoDO file) {
        // Plain concatenation with no separator, so the location must end with its own separator:
        // location "/work/" and name "a.m" give "/work/a.m".
        return file.getLocation() + file.getName();
    }
}

/*
 * Maps FileDO to a JSON object holding a "content" string and a nested "fileInfo", and back again.
 * The file info is serialized and deserialized through the Gson context as FileInfoDO, so whatever
 * adapter the Gson instance has for that class decides its JSON form.
 */
package com.mathworks.matlabserver.jsonconverter.impl.file;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;

import java.lang.reflect.Type;

public class FileConverter implements JsonDeserializer, JsonSerializer {

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        // Any object that is not a FileDO is written as an empty JSON object rather than null.
        if (o instanceof FileDO) {

            FileDO file = (FileDO)o;

            // Add content as element
            JsonElement elementContents = jsonSerializationContext.serialize(file.getContent(), String.class);
            jsonObject.add("content", elementContents);

            // Add file info
            JsonElement elementFile = jsonSerializationContext.serialize(file.getFileInfo(), FileInfoDO.class);
            jsonObject.add("fileInfo", elementFile);

        }
        return jsonObject;
    }

    @Override
    public Object deserialize(JsonElement jsonElement,
                              Type type,
                              JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        FileDO file = new FileDO();
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Deserialize contents
        JsonElement element = jsonObject.get("content");
        try {
            String content = element.getAsString();
            file.setContent(content);
        } catch (UnsupportedOperationException oe) {
            file.setContent("");
        }

        // Deserialize file info
        FileInfoDO fileInfo = jsonDeserializationContext.deserialize(jsonObject.get("fileInfo"), FileInfoDO.class);
        file.setFileInfo(fileInfo);

        return file;
    }

}

/*
 * Builds a FigureSaveRequestMessageDO from a JSON object for Gson, reading "path" into a
 * FileInfoDO, "figureid" as the figure ID, and "uuid". Each reader returns null when its key is
 * missing, so the request simply carries null for that part. Any requested type other than
 * FigureSaveRequestMessageDO yields null.
 */
package com.mathworks.matlabserver.jsonconverter.impl.figure;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;

import java.lang.reflect.Type;

public class FigureSaveConverter  implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        
        Object retval = null;
        
        // The root must be a JSON object, or getAsJsonObject throws IllegalStateException.
        JsonObject jsonObject = jsonElement.getAsJsonObject();    
        
        if (type == FigureSaveRequestMessageDO.class) {
            FigureSaveRequestMessageDO request = new FigureSaveRequestMessageDO();
            request.setFileInfoDO(getFileInfo(jsonObject));
            request.setFigureID(getFigureId(jsonObject));
            request.setUuid(getUuid(jsonObject));
            retval = request;
        }
        
        return retval;
    }
    
    private String getUuid(JsonObject jsonObject) {
       String retval = null;
       JsonElement element = jsonObject.get("uuid");
       if (element != null) {
           retval = element.getAsString();
       }
       
       return retval;
    }

    private String getFigureId(JsonObject jsonObject) {
       String retval = null;
       // The key is the all-lower-case "figureid", so JSON that spells it figureID is not read and
       // the ID stays null.
       JsonElement element =  jsonObject.get("figureid");
       if (element != null) {
           retval = element.getAsString();
       }
       
       return retval;
    }

    private FileInfoDO getFileInfo(JsonObject jsonObject) {
       FileInfoDO fileInfo = null;
       // A missing "path" leaves the file info null rather than producing an empty FileInfoDO.
       JsonElement element = jsonObject.get("path");
       if (element != null) {
           String path = element.getAsString();
           if (path != null) {
               fileInfo = new FileInfoDO(path);
           }
       }
        
        return fileInfo;
    }    
}

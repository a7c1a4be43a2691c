/*
 * Builds a CreateProfileRequestMessageDO from JSON by copying five string fields; the JSON key
 * login fills the email address. Any other requested type yields null rather than an exception.
 */
package com.mathworks.matlabserver.jsonconverter.impl.security;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.matlabserver.internalservices.security.CreateProfileRequestMessageDO;

import java.lang.reflect.Type;

public class SecurityConverter implements JsonDeserializer
{

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext jsonDeserializationContext) throws JsonParseException
    {
        Object retval = null;
        
        // The element must be a JSON object even when the type is not handled, because it is
        // converted before the type check.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        
        if (type == CreateProfileRequestMessageDO.class)
        {
            CreateProfileRequestMessageDO request = new CreateProfileRequestMessageDO();
            request.setActivationKey(getAsString(jsonObject, "activationKey"));
            request.setEmailAddress(getAsString(jsonObject, "login"));
            request.setFirstName(getAsString(jsonObject, "firstName"));
            request.setLastName(getAsString(jsonObject, "lastName"));
            request.setPassword(getAsString(jsonObject, "password"));
            
            retval = request;
        }

        return retval;
    }

    /**
     * Returns null when the key is absent, so a missing field passes null to its setter instead of
     * throwing. A present value is read with Gson's getAsString, which also accepts numbers and
     * booleans.
     */
    private String getAsString(JsonObject jsonObject, String name)
    {
        String summary = null;
        JsonElement element = jsonObject.get(name);
        
        if (element != null)
        {
            summary = element.getAsString();
        }

        return summary;
    }
}

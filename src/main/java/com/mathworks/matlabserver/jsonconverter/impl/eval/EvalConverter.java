package com.mathworks.matlabserver.jsonconverter.impl.eval;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;

import java.lang.reflect.Type;

/**
 * JsonConverter for EvalRequestMessageDO
 * 
 * This class implements the Gson deserialize method, checks that the provided class is supported, and parses the provided JsonElement into the 
 * appropriate EvalRequestMessageDO. 
 * 
 */
public class EvalConverter implements JsonDeserializer< EvalRequestMessageDO > {
    /** EvalRequestMessageDO attribute strings */
    private static final String HEIGHT_FIELD = "height";
    private static final String WIDTH_FIELD = "width";
    private static final String TIMEOUT_FIELD = "timeout";
    private static final String UUID_FIELD = "uuid";
    private static final String MCODE_FIELD = "mcode";

    /**
     * Convert a JSON string into a EvalRequestMessageDO
     */
    public EvalRequestMessageDO deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A non-object element throws here, before the type is checked.
        JsonObject jsonMessage = jsonElement.getAsJsonObject();
        EvalRequestMessageDO message = new EvalRequestMessageDO();
        // For any other type, an empty EvalRequestMessageDO is returned rather than null.
        if (type == EvalRequestMessageDO.class) {
            if ( jsonMessage.has( MCODE_FIELD ) ) {
                boolean isJsonNull = jsonMessage.get( MCODE_FIELD ).isJsonNull();
                // A JSON null mcode is stored as the text "null" (from toString), not as a Java
                // null.
                String mCodeString = ( isJsonNull ? jsonMessage.get( MCODE_FIELD ).toString() : jsonMessage.get( MCODE_FIELD ).getAsString() );
                message.setMcode( mCodeString );
            }  
            if ( jsonMessage.has( HEIGHT_FIELD ) ) {
                // Height, width and timeout all go through the same conversion, so each is either
                // non-negative or Integer.MIN_VALUE.
                message.setHeight( getIntegerFromJsonElementDouble( jsonMessage.get( HEIGHT_FIELD ) ));
            }
            if ( jsonMessage.has( WIDTH_FIELD ) ) {
                message.setWidth( getIntegerFromJsonElementDouble( jsonMessage.get( WIDTH_FIELD ) ));
            } 
            if ( jsonMessage.has(TIMEOUT_FIELD ) ) {
                message.setTimeout(getIntegerFromJsonElementDouble(jsonMessage.get(TIMEOUT_FIELD)));
            }
            if ( jsonMessage.has( UUID_FIELD) ) {
                JsonElement element = jsonMessage.get(UUID_FIELD);
                // A JSON null uuid becomes an empty string.
                message.setUuid(element.isJsonNull() ? "" : element.getAsString());
            }
        }
        return message;
    }
    
    /**
     * Helper function to convert the Json sent into a Double, and then Integer, to avoid problems converting directly to integers.
     * 
     * @param jsonElement, the json to be converted
     * @return the absolute value as an integer, or Integer.MIN_VALUE if the value is not a number
     */
    private int getIntegerFromJsonElementDouble( JsonElement jsonElement ) {
        int retVal;
        try{
            Double value = jsonElement.getAsDouble();
            // Takes the absolute value and then truncates, e.g. 12.7 gives 12 and -3.9 gives 3.
            // NaN becomes 0, and values past the int range become Integer.MAX_VALUE.
            retVal = (int) Math.abs(value);
        } catch ( NumberFormatException e ) {
            // Parsed values are never negative, so MIN_VALUE marks only non-numeric text. Only
            // NumberFormatException is caught; other conversion errors propagate.
            retVal = Integer.MIN_VALUE;
        }	
        return retVal;	
    }  
}

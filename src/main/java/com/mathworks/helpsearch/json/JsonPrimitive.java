/*
 * Stores a boolean or int as its JSON text, fixed at construction, and returns that text for both
 * compact and indented output.
 */
package com.mathworks.helpsearch.json;

public class JsonPrimitive extends JsonEntity
{
    private final String fJsonString;

    public JsonPrimitive(final boolean booleanValue)
    {
        fJsonString = String.valueOf(booleanValue);
    }

    public JsonPrimitive(final int intValue)
    {
        fJsonString = String.valueOf(intValue);
    }

    @Override
    public String getJsonString()
    {
        return fJsonString;
    }

    @Override
    public String prettyPrint(String indent, boolean followsLineBreak)
    {
        // The indent is added only when the value starts its own line; after a property name, the
        // value is written directly.
        return followsLineBreak ? indent + fJsonString : fJsonString;
    }
}

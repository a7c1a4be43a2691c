/*
 * Holds a string in its escaped, double-quoted JSON form, built once by
 * JsonStringUtils.toJsonString. Equality and hashing compare that stored form, and
 * getUnescapedString reverses the escaping to return the plain text.
 */
package com.mathworks.helpsearch.json;

public class JsonString extends JsonEntity
{
    private final String fJsonString;

    public JsonString(final String string)
    {
        fJsonString = JsonStringUtils.toJsonString(string);
    }

    @Override
    public String getJsonString()
    {
        return fJsonString;
    }

    public String getUnescapedString()
    {
        final String unescaped = JsonStringUtils.unescapeJsonString(fJsonString);
        //remove the quotes surrounding the string
        if(unescaped.charAt(0) == '"' && unescaped.charAt(unescaped.length() - 1) == '"')
        {
            return unescaped.substring(1, unescaped.length() - 1);
        }
        return unescaped;
    }

    @Override
    public String prettyPrint(String indent, boolean followsLineBreak)
    {
        // As with primitives, the indent is added only when the string starts its own line.
        return followsLineBreak ? indent + fJsonString : fJsonString;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof JsonString && fJsonString.equals(((JsonString)o).fJsonString);
    }

    @Override
    public int hashCode()
    {
        return fJsonString.hashCode();
    }
}

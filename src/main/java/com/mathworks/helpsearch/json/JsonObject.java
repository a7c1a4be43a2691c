/*
 * Holds named JSON values in insertion order and writes them as a compact or indented JSON object.
 * The typed add methods wrap strings, booleans and ints in JsonString or JsonPrimitive, so every
 * value is a JsonEntity, and serialization calls each value's own methods. HelpJsonParser fills
 * its objects through addJsonProperty.
 */
package com.mathworks.helpsearch.json;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonObject extends JsonEntity
{
    /**
     * A LinkedHashMap keeps the properties in insertion order. A repeated name replaces the value
     * but keeps its first position.
     */
    private final Map<String, JsonEntity> fJsonProperties = new LinkedHashMap<String, JsonEntity>();

    public void addJsonProperty(final String name, final JsonEntity value)
    {
        fJsonProperties.put(name, value);
    }

    public void addJsonProperties(final Map<String, ? extends JsonEntity> properties)
    {
        fJsonProperties.putAll(properties);
    }

    public void addStringProperty(final String name, final String value)
    {
        fJsonProperties.put(name, new JsonString(value));
    }

    public void addStringProperties(final Map<String, String> properties)
    {
        for(final Map.Entry<String, String> entry : properties.entrySet())
        {
            addStringProperty(entry.getKey(), entry.getValue());
        }
    }

    public void addBooleanProperty(final String name, final boolean booleanValue)
    {
        addJsonProperty(name, new JsonPrimitive(booleanValue));
    }

    public void addBooleanProperties(final Map<String, Boolean> properties)
    {
        for(final Map.Entry<String, Boolean> entry : properties.entrySet())
        {
            // Unboxing a null Boolean here throws NullPointerException, and the same holds for
            // Integer values in addIntProperties.
            addBooleanProperty(entry.getKey(), entry.getValue());
        }
    }

    public void addIntProperty(final String name, final int intValue)
    {
        addJsonProperty(name, new JsonPrimitive(intValue));
    }

    public void addIntProperties(final Map<String, Integer> properties)
    {
        for(final Map.Entry<String, Integer> entry : properties.entrySet())
        {
            addIntProperty(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String getJsonString()
    {
        final StringBuilder json = new StringBuilder("{");
        for(final Map.Entry<String, JsonEntity> entry : fJsonProperties.entrySet())
        {
            // Names are written between quotes as they stand, without escaping. For a:1 and b:"x"
            // the result is {"a":1,"b":"x"} once the trailing comma is dropped.
            json.append('"').append(entry.getKey()).append("\":");
            json.append(entry.getValue().getJsonString()).append(',');
        }
        if(!fJsonProperties.isEmpty())
        {
            json.deleteCharAt(json.length() - 1);
        }
        json.append("}");
        return json.toString();
    }

    @Override
    public String prettyPrint(String indent, boolean followsLineBreak)
    {
        final String nextIndent = indent + "  ";
        final StringBuilder json = new StringBuilder();
        if(!followsLineBreak)
        {
            json.append('\n');
        }
        json.append(indent).append("{");
        for(final Map.Entry<String, JsonEntity> entry : fJsonProperties.entrySet())
        {
            // Each name line uses the object's own indent, while values get the deeper indent with
            // followsLineBreak false. Strings and primitives therefore stay on the name line, and
            // nested objects or arrays break onto a new line at the deeper indent.
            json.append('\n').append(indent).append('"').append(entry.getKey()).append("\":");
            json.append(entry.getValue().prettyPrint(nextIndent, false)).append(',');
        }
        if(!fJsonProperties.isEmpty())
        {
            json.deleteCharAt(json.length() - 1);
        }
        json.append('\n').append(indent).append("}");
        return json.toString();
    }

    public JsonEntity getProperty(final String property)
    {
        // Returns null for a name that was never added.
        return fJsonProperties.get(property);
    }

    public boolean isEmpty()
    {
        return fJsonProperties.isEmpty();
    }
}

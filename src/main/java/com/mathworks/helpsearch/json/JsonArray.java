/*
 * Holds an ordered list of JSON values and writes it as a compact or indented JSON array. The
 * typed add methods wrap strings, ints and booleans in JsonString or JsonPrimitive, so every item
 * is a JsonEntity. Serialization simply calls each item's own getJsonString or prettyPrint.
 */
package com.mathworks.helpsearch.json;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JsonArray extends JsonEntity
{
    private final List<JsonEntity> fItems = new LinkedList<JsonEntity>();

    public void addEntity(final JsonEntity value)
    {
        fItems.add(value);
    }

    public void addEntities(final Collection<? extends JsonEntity> entities)
    {
        fItems.addAll(entities);
    }

    public void addStrings(final Collection<String> strings)
    {
        for(final String string : strings)
        {
            addString(string);
        }
    }

    public void addString(final String value)
    {
        fItems.add(new JsonString(value));
    }

    public void addInt(final int value)
    {
        addPrimitive(new JsonPrimitive(value));
    }

    public void addBoolean(final boolean value)
    {
        addPrimitive(new JsonPrimitive(value));
    }

    public void addPrimitive(final JsonPrimitive value)
    {
        fItems.add(value);
    }

    @Override
    public String getJsonString()
    {
        final StringBuilder json = new StringBuilder("[");
        for(final JsonEntity entity : fItems)
        {
            // Each item is followed by a comma, and the last comma is removed afterwards. Items 1
            // and "x" give [1,"x"], and an empty list gives [].
            json.append(entity.getJsonString()).append(',');
        }
        if(!fItems.isEmpty())
        {
            json.deleteCharAt(json.length() - 1);
        }
        json.append(']');
        return json.toString();
    }

    @Override
    public String prettyPrint(String indent, boolean followsLineBreak)
    {
        final StringBuilder json = new StringBuilder();
        // When the array follows other text on the same line, such as a property name, it first
        // moves to a new line so the bracket can take its indent.
        if(!followsLineBreak)
        {
            json.append("\n");
        }
        json.append(indent).append("[");
        final String nextIndent = indent + "  ";
        for(final JsonEntity entity : fItems)
        {
            // Items are printed one level deeper with followsLineBreak true, so strings and
            // primitives get the deeper indent. With indent "" and items 1 and 2, the output is
            // "[\n  1,\n  2\n]".
            json.append('\n').append(entity.prettyPrint(nextIndent, true)).append(",");
        }
        if(!fItems.isEmpty())
        {
            json.deleteCharAt(json.length() - 1);
        }
        json.append('\n').append(indent).append(']');
        return json.toString();
    }

    public int size()
    {
        return fItems.size();
    }

    public String getJsonStringAtIndex(final int index)
    {
        final Object obj = fItems.get(index);
        return (obj == null) ? null : obj.toString();
    }

    public List<JsonEntity> getItems()
    {
        // The returned view is read-only, and items added later through the add methods show
        // through it.
        return Collections.unmodifiableList(fItems);
    }
}

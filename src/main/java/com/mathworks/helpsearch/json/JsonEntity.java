/*
 * Root of the JSON model: each subtype renders itself either compactly or indented.
 */
package com.mathworks.helpsearch.json;

/**
 * A JSON value: an object, an array, a string or a primitive. toString gives its JSON text.
 */
public abstract class JsonEntity
{
    public abstract String getJsonString();

    /**
     * The JSON text over several lines, indented by indent; followsLineBreak tells whether the
     * value starts a line of its own or follows other text such as an object key.
     */
    public abstract String prettyPrint(String indent, boolean followsLineBreak);

    @Override
    public String toString()
    {
        // Lets an entity be concatenated or formatted straight into text as its compact JSON.
        return getJsonString();
    }
}

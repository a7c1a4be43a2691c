package com.mathworks.helpsearch.json;

/**
 * Builds its entity anew on every serialization, so the output follows the current state; a null
 * entity renders as empty text.
 */
public abstract class JsonEntityBuilder extends JsonEntity
{
    /**
     * @see JsonEntity for more explanation on the JSON types
     * @return the JSON entity to serialize, or null for none
     */
    protected abstract JsonEntity buildJsonEntity();

    private JsonEntity getJsonEntity()
    {
        final JsonEntity jsonEntity = buildJsonEntity();

        return jsonEntity;
    }

    @Override
    public String getJsonString()
    {
        final JsonEntity jsonEntity = getJsonEntity();
        return jsonEntity == null ? "" : jsonEntity.getJsonString();
    }

    @Override
    public String prettyPrint(String indent, boolean followsLineBreak)
    {
        final JsonEntity jsonEntity = getJsonEntity();
        return jsonEntity == null ? "" : jsonEntity.prettyPrint(indent, followsLineBreak);
    }
}

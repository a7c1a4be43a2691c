package com.mathworks.matlabserver.jsonconverter;

/**
 * JSON Schema generation
 */
public interface JsonSchemaGenerator {
    /**
     * Creates a JSON form of the schema.
     * @return The JSON schema as a string
     */
    String createJSONSchema();
}

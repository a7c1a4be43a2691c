/*
 * Receives the finished example collection once indexing ends.
 */
package com.mathworks.helpsearch.index.example;

import java.util.Collection;

public interface ExampleMetadataWriter {
    void createMetadataDocument(Collection<Example> examples);
}

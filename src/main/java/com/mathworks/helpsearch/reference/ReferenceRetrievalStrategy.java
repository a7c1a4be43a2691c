package com.mathworks.helpsearch.reference;

import java.io.IOException;
import java.util.List;

/**
 * Retrieves comparable {@code ReferenceData} by using other mechanisms, such as the search engine.
 * @see SearchEngineReferenceStrategy
 */
public interface ReferenceRetrievalStrategy {

    /**
     * Retrieves all reference comparable data which matches the criteria in the given {@code request}.
     */
    List<ReferenceData> getReferenceData(ReferenceRequest request);

    /**
     * Closes the strategy, and any underlying resources.
     *
     * @throws IOException if the underlying resources cannot be closed
     */
    void close() throws IOException;
}

package com.mathworks.helpsearch.reference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Retrieves ReferenceData objects using a {@link ReferenceRequest} and
 * a {@link ReferenceRetrievalStrategy}. Returned results are sorted
 * according to the result comparator of the provided request, if it has one.
 */
public class ReferenceDataRetriever
{
    private final ReferenceRetrievalStrategy fRetrievalStrategy;
    
    public ReferenceDataRetriever(final ReferenceRetrievalStrategy retrievalStrategy)
    {
        fRetrievalStrategy = retrievalStrategy;
    }
    
    public List<ReferenceData> getReferenceData(ReferenceRequest request)
    {
        List<ReferenceData> results = fRetrievalStrategy.getReferenceData(request);
        final Comparator<ReferenceData> comparator = request.getResultComparator();
        
        if (comparator != null) {
            // Sorting works on a copy, so the strategy's list is never modified.
            results = new ArrayList<ReferenceData>(results);
            Collections.sort(results, comparator);
        }
        
        // Always read-only; without a comparator, the strategy's order is kept.
        return Collections.unmodifiableList(results);
    }
    
    public void close() throws IOException
    {
        // Closing the retriever also closes the strategy it was given.
        fRetrievalStrategy.close();
    }
    
}

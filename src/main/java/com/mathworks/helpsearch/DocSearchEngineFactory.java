package com.mathworks.helpsearch;

import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchLanguage;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.IndexLocation;
import com.mathworks.search.lucene.LuceneIndexUtils;
import com.mathworks.search.lucene.LuceneSearchEngine;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;

import org.apache.lucene.analysis.Analyzer;

/**
 * Creates a search engine from a given search configuration
 */
public class DocSearchEngineFactory {
    
    /**
     * Creates a default MATLAB search engine from the given configuration
     */
    public static SearchEngine createSearchEngine(SearchConfig config, DocumentationSet docSet) {

        IndexLocation[] locations = getIndexLocations(config);
        
        // EnumSet gives a mutable set, which the stemming variant extends.
        Collection<DocumentationSearchField> fields = EnumSet.of(DocumentationSearchField.BODY, 
                                                                 DocumentationSearchField.TITLE_SEARCH, 
                                                                 DocumentationSearchField.SUMMARY, 
                                                                 DocumentationSearchField.PAGE_NAME);

        // Build the engine
        SearchLanguage language = docSet.getLanguage().getSearchLanguage();
        // The analyzer uses the same search language that is passed to the engine.
        Analyzer docCenterAnalyzer = DocumentationAnalyzer.getSearchAnalyzer(docSet.getLanguage().getSearchLanguage());
        
        // Try a lucene engine
        return new LuceneSearchEngine(language, docCenterAnalyzer, fields, locations);
    }
    
    /**
     * Creates a MATLAB search engine that also searches the stemming fields
     */
    public static SearchEngine createStemmingSearchEngine(SearchConfig config, DocumentationSet docSet) {

        IndexLocation[] locations = getIndexLocations(config);
        
        Collection<DocumentationSearchField> fields = EnumSet.of(DocumentationSearchField.BODY, 
                                                                 DocumentationSearchField.TITLE_SEARCH, 
                                                                 DocumentationSearchField.SUMMARY, 
                                                                 DocumentationSearchField.PAGE_NAME);
        // Stemming fields are searched in addition to the four base fields.
        fields.addAll(DocumentationSearchField.getStemmingFields());

        // Build the engine
        SearchLanguage language = docSet.getLanguage().getSearchLanguage();
        Analyzer docCenterAnalyzer = DocumentationAnalyzer.getSearchAnalyzer(docSet.getLanguage().getSearchLanguage());
        
        // Try a lucene engine
        return new LuceneSearchEngine(language, docCenterAnalyzer, fields, locations);
    }

    /**
     * Creates a search engine from the given config that uses the stemming fields if any
     * index contains them.
     *
     * @param config The search configuration
     * @return The search engine
     */
    public static SearchEngine createAutoSearchEngine(SearchConfig config, DocumentationSet docSet){
        // The locations are built here only for the check. The chosen create method builds them
        // again.
        IndexLocation[] locations = getIndexLocations(config);
        try {
            // One index with BODY_STEMMING is enough to choose the stemming engine. The first hit
            // stops the check.
            for(IndexLocation location : locations){
                if(LuceneIndexUtils.indexContainsField(location, DocumentationSearchField.BODY_STEMMING)){
                    return createStemmingSearchEngine(config, docSet);
                }
            }
        } 
        catch(IOException ioe) {
            // Don't need to do anything, just don't use stemmers
        }
        // Reached when no index has stemming fields, or when reading any index throws IOException.
        // That stops checking the remaining indexes.
        return createSearchEngine(config, docSet);
    }

    /**
     * Get the index locations for a given config
     * @param config The config to get the locations for
     * @return The index locations
     */
    private static IndexLocation[] getIndexLocations(SearchConfig config) {
        
        // Grab the list of index directories
        Collection<File> indexDirs = config.getIndexDirectories();
        
        // Transforms the list of index directories to file system index locations
        IndexLocation[] locations = new IndexLocation[indexDirs.size()];
        // The array follows the iteration order of the configured index directories.
        int i = 0;
        for(File indexDir : indexDirs) {
            locations[i++] = new FileSystemIndexLocation(indexDir);
        }
        return locations;
    }
}

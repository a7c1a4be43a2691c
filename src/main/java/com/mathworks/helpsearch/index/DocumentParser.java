package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.index.microdata.MicrodataDocumentBuilder;
import com.mathworks.helpsearch.index.microdata.MicrodataItem;
import com.mathworks.helpsearch.index.microdata.MicrodataParser;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

/**
 * This class is responsible for deciding which strategies to use in order to populate a
 * {@link DocumentTracker}.
 * <p>
 * There are several populating strategies available: DOM based HTML Parsing, HTML Microdata 
 * Parsing. All implementations of {@link DocumentPopulationStrategy} implement how index documents
 * should be generated. 
 * <p>
 * This class is designed to support the use of multiple strategies at once when populating a 
 * document.
 */
public class DocumentParser
{
    /**
     * Built-in strategies, mapped to implementations in getParserStrategy.
     */
    public enum ParserType {MICRODATA, DOM};
    
    private final ContentFormat fFormat;
    private final HtmlParserFactory fParserFactory;
    
    public DocumentParser(ContentFormat format, HtmlParserFactory parserFactory)
    {
        fFormat = format;
        fParserFactory = parserFactory;
    }
    
    /**
     * Parse a {@link DocumentTracker} using the supplied {@link ParserType}s.
     * @param tracker
     * @param domDoc
     * @param types an array of parser types. 
     * @throws Exception
     */
    protected void parseDocument(DocumentTracker tracker, Document domDoc, ParserType... types) throws Exception
    {
        final DocumentPopulationStrategy[] strategies;
        strategies = getPopulationStrategies(types);
        parseDocument(tracker, domDoc, strategies);
    }
    
    /**
     * Parse a document using any number of well defined document population strategies.
     * @param tracker
     * @param domDoc
     * @param strategies Strategies can also be custom made by creating an extended {@link
     * DocumentPopulationStrategy}
     * @throws Exception
     */
    protected void parseDocument(DocumentTracker tracker, Document domDoc, DocumentPopulationStrategy... strategies) throws Exception
    {
        if(strategies == null || strategies.length == 0)
            throw new IllegalArgumentException("Cannot parse document without using microdata, DOM parsing, or both");

        // Strategies run in the given order against the same tracker and DocumentationDocument.
        // Later ones see, and can overwrite, what earlier ones set.
        for(DocumentPopulationStrategy strategy : strategies)
            strategy.populateDocument(tracker, domDoc);
    }
    
    private DocumentPopulationStrategy[] getPopulationStrategies(ParserType... types)
    {
        final DocumentPopulationStrategy[] strategies = new DocumentPopulationStrategy[types.length];
        
        for(int i = 0; i < types.length; i++)
            strategies[i] = getParserStrategy(types[i]);
        
        return strategies;
    }
    
    /**
     * Each call returns a fresh strategy. A ParserType without a case here yields null.
     */
    private DocumentPopulationStrategy getParserStrategy(ParserType type)
    {
        final DocumentPopulationStrategy ret;
        
        switch(type)
        {
            case MICRODATA:
                ret = new MicrodataPopulationStrategy();
                break;
            case DOM:
                ret = new DomParserPopulationStrategy();
                break;
            default:
                ret = null;
        }
        
        return ret;
    }

    public interface DocumentPopulationStrategy
    {
        public void populateDocument(DocumentTracker tracker, Document domDoc) throws Exception;
    }
    
    /**
     * Inner class so it can use the enclosing parser factory.
     */
    private class DomParserPopulationStrategy implements DocumentPopulationStrategy
    {
        @Override
        public void populateDocument(DocumentTracker tracker, Document domDoc) throws Exception
        {
            DocumentationDocument doc = tracker.getDocumentationDocument();
            String relativePath = doc.getRelativePath();
            
            // The factory chooses the HTML parser from this document's DOM and relative path.
            HtmlParser parser = fParserFactory.createParserForDocument(domDoc, relativePath);
            parser.parseDocument(doc, relativePath);
        }
    }
    
    private class MicrodataPopulationStrategy implements DocumentPopulationStrategy
    {
        @Override
        public void populateDocument(DocumentTracker tracker, Document domDoc) throws Exception
        {
            MicrodataParser parser;
            parser = new MicrodataParser(domDoc);
            
            parser.parseDocument();
            List<MicrodataItem> items = parser.getTopLevelItems();
            // The tracker always receives a list, empty when the parser returns null.
            // setMicrodataItems adds to what the tracker already holds.
            tracker.setMicrodataItems(items != null ? items : Collections.<MicrodataItem>emptyList());
            
            if(items != null && !items.isEmpty())
            {                
                for(MicrodataItem topLevelItem : items)
                {
                    // A fresh builder is made per top-level item. Every item writes into the same
                    // DocumentationDocument, so several items combine on one page.
                    MicrodataDocumentBuilder docBuilder = new MicrodataDocumentBuilder(fFormat);
                    docBuilder.populateDocument(tracker.getDocumentationDocument(), topLevelItem);
                }
            }
        }
    }
}

/*
 * Resolves a product short name and topic id to a documentation URL by searching the configured
 * documentation set. Each call builds its own search retriever from the DocConfig, looks up the
 * product, asks the retriever for the topic and builds the URL from the doc root. Every failure,
 * whether a missing product, a missing topic or an exception, ends in a TopicNotFoundException
 * with a localized message, and the retriever is closed in finally on every path.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.csh.CshResult;
import com.mathworks.helpsearch.csh.CshRetriever;
import com.mathworks.helpsearch.csh.SearchEngineCshRetriever;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.html.Url;

import java.text.MessageFormat;

public class HelpTopicUrlRetriever extends AbstractTopicUrlRetriever
{
    /**
     * Pairs each failure kind with a resource key; getFormatString looks up the localized
     * MessageFormat pattern for that key.
     */
    private enum HelpTopicError
    {
        PRODUCT_NOT_FOUND( "csh.retriever.product_not_found" ),
        TOPIC_NOT_FOUND( "csh.retriever.topic_not_found" ),
        EXCEPTION( "csh.retriever.exception" );

        private String fMessageKey;

        HelpTopicError( final String messageKey )
        {
            fMessageKey = messageKey;
        }

        private String getMessageKey()
        {
            return fMessageKey;
        }

        String getFormatString()
        {
            return HelpBrowserUtils.getString( getMessageKey() );
        }
    }

    private final DocConfig<? extends Url> fDocConfig;

    public HelpTopicUrlRetriever( final DocConfig<? extends Url> docConfig )
    {
        fDocConfig = docConfig;
    }

    @Override
    public Url getUrlForTopic( String productShortName, String topicId ) throws TopicNotFoundException
    {
        // Starts as null so the finally block closes only a retriever that was actually
        // constructed.
        CshRetriever topicRetriever = null;
        String message = "";
        try {
            topicRetriever = new SearchEngineCshRetriever( fDocConfig.getSearchConfig(), fDocConfig.getDocumentationSet() );
            final DocSetItem docSetItem = fDocConfig.getDocumentationSet().getDocSetItemByShortName( productShortName );
            if (docSetItem != null) {
                final CshResult result = topicRetriever.findDocSetItemTopic( docSetItem, topicId );
                if (result != null) {
                    return fDocConfig.getDocRoot().buildDocSetItemUrl( result.getDocSetItem(), result.getRelativePath() );
                }
                // The product exists but the search found no topic; the pattern receives the topic
                // id as {0} and the product short name as {1}.
                message = MessageFormat.format(HelpTopicError.TOPIC_NOT_FOUND.getFormatString(), topicId, productShortName);
            }
            else {
                message = MessageFormat.format(HelpTopicError.PRODUCT_NOT_FOUND.getFormatString(), productShortName);
            }
        } catch (Exception e) {
            // Any exception from the search, the lookup or the URL building ends up here; its
            // message is passed to the pattern as {2}.
            message = MessageFormat.format(HelpTopicError.EXCEPTION.getFormatString(), topicId, productShortName, e.getMessage());
        } finally {
            if (topicRetriever != null) {
                topicRetriever.close();
            }
        }
        // Reached only on failure, because success returns from inside the try; by this point each
        // failure path has set the message.
        throw new TopicNotFoundException(message);
    }
}

package com.mathworks.help.helpui;

import com.mathworks.html.Url;

public abstract class AbstractTopicUrlRetriever {

    /**
     * Returns the {@link Url} for the topic identified by the specified topic and product ID. This method must be
     * implemented by extending classes.
     *
     * @param topicId
     *            The topic ID
     * @param productId
     *            The product ID
     *
     * @return the {@link Url} for the topic identified by the specified topic and product ID
     *
     * @throws TopicNotFoundException
     *             If topic cannot be found
     */
    public abstract Url getUrlForTopic(String topicId, String productId) throws TopicNotFoundException;

    /**
     * Returns the URL string for the topic identified by the specified topic and product ID.
     * 
     * @param topicId
     *            The topic ID
     * @param productId
     *            The product ID
     *
     * @return the URL string for the topic identified by the specified topic and product ID. Will return {@code null}
     *         if the topic can't be found.
     */
    public String getLocationForTopic(final String topicId, final String productId) {
        // A TopicNotFoundException and a null Url both give null, so callers of this method cannot
        // tell the two cases apart.
        try {
            final Url url = getUrlForTopic(topicId, productId);
            return url != null ? url.toString() : null;
        } catch (final TopicNotFoundException e) {
            return null;
        }
    }

}

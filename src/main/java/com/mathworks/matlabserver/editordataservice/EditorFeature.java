package com.mathworks.matlabserver.editordataservice;

import java.util.Map;

/**
 * An EditorFeature is a representation of the corresponding UI
 * feature that is implemented in the browser.
 * 
 * Each feature should extend from this class.
 * 
 */
public abstract class EditorFeature {

    private final EditorNode fNode;

    /**
     * Subclasses need a public constructor taking only an EditorNode, because instances are
     * created through getConstructor.
     */
    public EditorFeature(final EditorNode node) {
        this.fNode = node;
    }

    /**
     * Update the feature data based on the concrete classes implementation.
     * 
     * Updating feature data is only the flow from the server to the client.
     * 
     * @param data - Data to update the client side.
     */
    public final void updateFeatureData(final Map<String, Object> data) {
        // Publishes data as the peer node property named by this feature's id, replacing any
        // earlier value.
        fNode.updateFeatureData(getFeatureId(), data);
    }

    /**
     * Updates the {@link Document} that corresponds to this feature.
     * 
     * @param document - The backing store document.
     */
    public abstract void documentChanged(Document document);

    /**
     * Get the feature id which corresponds to the UI feature.
     * 
     * @return The feature id.
     */
    public abstract String getFeatureId();

    /**
     * Dispose of the feature.
     */
    public void dispose() {

    }

}

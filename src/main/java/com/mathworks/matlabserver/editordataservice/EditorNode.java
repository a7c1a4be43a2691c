package com.mathworks.matlabserver.editordataservice;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A representation of a peer node associated with an editor.
 *
 */
public final class EditorNode {
    /**
     * Shared by all editor nodes. Changed through setAddFeatureExceptionLogging.
     */
    private static boolean sLoggingErrors = false;
    private final PeerNode fNode;
	private final Document fDocument;
    private final List<EditorFeature> fActiveFeatures = new ArrayList<EditorFeature>();
    private final Map<String, List<String>> fFeaturesLibrary;
    
    /**
     * Construct an EditorNode.
     * </p>
     * In order to actively manage the editor node, a peer model listener will be added to the {@code node}.  It will be used to actively listen for feature updates (document events, add feature events, etc.).
     * 
     * @param node The peer node that is associated with this editor's backing store.
     * @param featuresLibrary The set of all available features.
     */
    public EditorNode(PeerNode node, Map<String, List<String>> featuresLibrary) {
        this.fNode = node;
        this.fFeaturesLibrary = featuresLibrary;
        // The peer node must carry a backingStore map with a uniqueId entry.
        fDocument = new Document(EditorNodeUtilities.getUniqueIdFromNode(node));

        // Listeners are registered last, so events only arrive once fDocument and the library are
        // set.
        addDocumentChangedListener();
        addFeatureRegisterListener();
    }

    /**
     * Add an listener that listens for UI editor features to be attached.
     * </p>
     * Reason for attaching an editor feature to the editor node are to allow the server to send data to the client.
     */
    private void addFeatureRegisterListener() {
        fNode.addPeerEventListener(EditorNodeUtilities.FEATURE_REGISTRATION_EVENT_ID, new Observer() {
            @Override
            public void handle(final Event event) {
                // Ids already attached are skipped, so repeated registration keeps one instance.
                // This relies on getFeatureId returning the library key.
                if (EditorNodeUtilities.isFeatureRegisterEvent(event) && !EditorNode.this.hasFeature(EditorNodeUtilities.getFeatureIdFromEvent(event))) {
                    attachFeature(EditorNodeUtilities.getFeatureIdFromEvent(event));
                }
            }
        });
    }

    /**
     * Monitor the document changes and update each editor feature.
     */
    private void addDocumentChangedListener() {
        fNode.addPeerEventListener(EditorNodeUtilities.DOCUMENT_CHANGED_EVENT_ID, new Observer() {
            @Override
            public void handle(Event event) {
                if (EditorNodeUtilities.isDocumentChanged(event)) {
                    updateText(EditorNodeUtilities.getDocumentTextFromEvent(event));
                }
            }
        });
    }

    /**
     * When a feature is registered through the peer node, the first class listed for it in the {@link #fFeaturesLibrary} that can be constructed will be used.
     * 
     * @param featureId The feature profile label, which is matched up to the registered feature from the client.
     */
    private void attachFeature(final String featureId) {
        // Classes are tried in list order, and the first that constructs is attached. Ids missing
        // from the library attach nothing.
        for (String ids : this.fFeaturesLibrary.keySet()) {
            if (ids.equals(featureId)) {
                final List<String> featureClassNames = this.fFeaturesLibrary.get(featureId);
                if (featureClassNames != null) {
                    for (String className : featureClassNames) {
                        try {
                            EditorFeature feature = EditorNodeUtilities.constructEditorFeatureInstance(this, className);
                            if (feature != null) {
                                addFeature(feature);
                                break;
                            }
                        } catch (Exception e) {
                            // A class that fails to load or construct is skipped so the next
                            // candidate can be tried.
                            if (shouldLogAddFeatureError()) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }
    
    private static boolean shouldLogAddFeatureError() {
        return sLoggingErrors;
    }

    public static void setAddFeatureExceptionLogging(boolean shouldLog) {
        sLoggingErrors = shouldLog;
    }

    /**
     * This method is called by the {@link EditorFeature#updateFeatureData(Map)} method.
     * </p>
     * This method is used to send the data to the client side.
     * 
     * @param featureId The feature id, which is used to label a map of data.
     * @param data The associated data with the feature id.
     */
    @SuppressWarnings("unchecked")
    void updateFeatureData(String featureId, Map data) {
        fNode.setProperty(featureId, data);
    }

    private boolean hasFeature(final String featureId) {
        boolean hasFeature = false;
        for (EditorFeature feature : fActiveFeatures) {
            // featureId must be non-null. A feature whose getFeatureId returns null never matches.
            if (featureId.equals(feature.getFeatureId())) {
                hasFeature = true;
                break;
            }
        }

        return hasFeature;
    }

    private void addFeature(EditorFeature feature) {
        this.fActiveFeatures.add(feature);
        // A new feature gets the current text at once instead of waiting for the next change.
        feature.documentChanged(fDocument);
    }

    /**
     * 
     * @param text The backing store text.
     */
    private synchronized void updateText(String text) {
        // Runs under the node's lock, so a replacement and its notifications are not interleaved
        // with another update.
        fDocument.replaceText(text);
        for (EditorFeature feature : fActiveFeatures) {
        	// One failing feature does not stop the others from being notified.
        	try {
                feature.documentChanged(fDocument);
        	}catch(Exception exception) {
        		exception.printStackTrace();
        	}
        }
    }

    /**
     * Disposes of all active features associated with this editor node.
     */
    public void dispose() {
        // Features remain in the list after being disposed.
        for (EditorFeature f : fActiveFeatures) {
            f.dispose();
        }
    }

}

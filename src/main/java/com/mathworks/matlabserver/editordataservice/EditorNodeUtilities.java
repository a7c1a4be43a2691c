package com.mathworks.matlabserver.editordataservice;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;

import java.lang.reflect.Constructor;
import java.util.Map;

public class EditorNodeUtilities {
    public static final String FEATURE_REGISTRATION_EVENT_ID = "registerFeature";

    public static final String DOCUMENT_CHANGED_EVENT_ID = "documentChanged";

    private EditorNodeUtilities() {

    }

    static boolean isFeatureRegisterEvent(Event event) {
        // Comparing from the constant yields false, not an exception, when "type" is absent.
        return FEATURE_REGISTRATION_EVENT_ID.equals((String) event.getData().get("type"));
    }
    
    static boolean isDocumentChanged(Event event) {
        return DOCUMENT_CHANGED_EVENT_ID.equals((String) event.getData().get("type"));
    }

    static String getFeatureIdFromEvent(final Event event) {
        return (String) event.getData().get("feature-id");
    }
    
    static String getDocumentTextFromEvent(final Event event) {
        return (String) event.getData().get("data");
    }

    static String getUniqueIdFromNode(final PeerNode child) {
        // A missing backingStore property throws NullPointerException at the map lookup.
        Map map = (Map) child.getProperty("backingStore");
        return (String) map.get("uniqueId");
    }


    /**
     * Constructs a feature by reflection through its constructor taking an {@link EditorNode}.
     * 
     * @param node The parent node, which can fully interact with the client (send and receive data from the client).
     * @param className The package and class name.
     * @return The instance configured with the node, given the qualified class name.
     */
    public static EditorFeature constructEditorFeatureInstance(EditorNode node, String className) throws Exception {
        // Only a public constructor with exactly one EditorNode parameter is found.
        Class[] constructorSignature = { EditorNode.class };
        Class classDefinition = Class.forName(className);
        Constructor<EditorFeature> constructor = classDefinition.getConstructor(constructorSignature);
        Object[] arguements = { node };
        // A class that is not an EditorFeature fails here with ClassCastException. The result is
        // never null, and every error is thrown to the caller.
        EditorFeature feature = constructor.newInstance(arguements);
        return feature;
    }
}

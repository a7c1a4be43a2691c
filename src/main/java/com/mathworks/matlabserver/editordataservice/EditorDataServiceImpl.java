/*
 * Keeps one EditorNode for each child of the root peer node held by the "/editordataservice"
 * client peer-model manager. The constructor turns on sync, registers a "rootSet" observer that
 * reruns root listener setup, attaches listeners to any existing root, then reflectively creates
 * the singleton features. Each added child gets a destroy listener and an EditorNode stored under
 * the child's id; destroying the child removes and disposes that entry. SINGLETON_EDITOR_FEATURES
 * is only filled by createFeaturesLibrary, so building through the package-private constructor
 * alone leaves singleton setup with nothing to create.
 */
package com.mathworks.matlabserver.editordataservice;

import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.events.PeerNodeAdapter;
import com.mathworks.peermodel.events.PeerNodeEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditorDataServiceImpl {
    private PeerModelManager PEER_MODEL_MANAGER;

    /**
     * Feature id mapped to candidate class names, handed unchanged to every EditorNode this
     * service creates.
     */
    private final Map<String, List<String>> fFeaturesLibrary;

    /**
     * Field initializers run before the constructor body, so this observer already exists when it
     * is registered.
     */
    private Observer fRootSetObserver = createRootSetObserver();

    private final Map<String, EditorNode> fActiveEditors = new HashMap<String, EditorNode>();

    private static boolean sLoggingErrors = false;

    /**
     * Static and shared by all instances; each createFeaturesLibrary call rewrites the same key.
     */
    private static Map<String, List<String>> SINGLETON_EDITOR_FEATURES = new HashMap<String, List<String>>();

    public EditorDataServiceImpl() {
        this(createFeaturesLibrary());
    }

    EditorDataServiceImpl(Map<String, List<String>> featuresLibrary) {
        this.fFeaturesLibrary = featuresLibrary;

        PEER_MODEL_MANAGER = PeerModelManagers.getClientInstance("/editordataservice");
        PEER_MODEL_MANAGER.setSyncEnabled(true);

        PEER_MODEL_MANAGER.addEventListener("rootSet", fRootSetObserver);
        initializeRootListeners();
        initializeSingletonEditorFeatures();
    }

    /**
     * Allow all associated services to initialize.
     */
    private void initializeSingletonEditorFeatures() {
        // Per key, class names are tried in list order until one instantiates. For example, if the
        // impl13b DebuggerInstaller constructs, the key is marked and impl14b is skipped; if it
        // throws, impl14b is tried next.
        Set<String> featureKeys = SINGLETON_EDITOR_FEATURES.keySet();
        Set<String> hasFeatureBeenCreated = new HashSet<String>();

        for (String featureKey : featureKeys) {
            List<String> singletonEditorFeatures = SINGLETON_EDITOR_FEATURES.get(featureKey);

            if (singletonEditorFeatures != null) {
                for (String singleEditorFeature : singletonEditorFeatures) {
                    if (!hasFeatureBeenCreated.contains(featureKey)) {
                        try {
                            Class classDefinition = Class.forName(singleEditorFeature);
                            // The instance is discarded, so only its constructor's side effects
                            // matter; the class needs an accessible no-argument constructor.
                            classDefinition.newInstance();
                            hasFeatureBeenCreated.add(featureKey);
                        } catch (Exception e) {
                            // sLoggingErrors starts false and nothing in this class changes it, so
                            // failures are silent.
                            if (sLoggingErrors) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each active editor, attach an editor node.
     */
    private void initializeRootListeners() {
        // With no root yet, nothing is attached here; the "rootSet" observer calls this again once
        // a root exists.
        if (PEER_MODEL_MANAGER.hasRoot()) {
            PEER_MODEL_MANAGER.getRoot().addPeerNodeListener(new PeerNodeAdapter() {
                @Override
                public void childAdded(PeerNodeEvent peerNodeEvent) {
                    PeerNode childNode = getAddedChild(peerNodeEvent);
                    // The destroy listener is attached first, so a later destroy of this child
                    // reaches fActiveEditors.
                    rootChildListener(childNode);

                    String nodeId = childNode.getId();
                    // An id already present has its earlier EditorNode replaced in the map.
                    addEditorNode(childNode, nodeId);
                }

                private void rootChildListener(final PeerNode addChildNode) {
                    addChildNode.addPeerNodeListener(new PeerNodeAdapter() {
                        @Override
                        public void destroyed(PeerNodeEvent event) {
                            String nodeId = addChildNode.getId();

                            // remove returns null for an id that was never tracked, hence the
                            // check.
                            EditorNode node = fActiveEditors.remove(nodeId);

                            // Dispose of all associated editor nodes.
                            if (node != null) {
                                node.dispose();
                            }
                        }
                    });
                }

                private PeerNode getAddedChild(PeerNodeEvent peerNodeEvent) {
                    return (PeerNode) ((Event) peerNodeEvent).getData().get("child");
                }

            });
        }
    }

    /**
     * Gets all active editor peer nodes.
     * 
     * @return A map of all active editor nodes - ["nodeId", EditorNode]
     */
    public Map<String, EditorNode> getActiveEditorNodes() {
        // Read-only view backed by the live map, so later adds and removals show through.
        return Collections.unmodifiableMap(fActiveEditors);
    }

    private void addEditorNode(PeerNode childNode, String nodeId) {
        fActiveEditors.put(nodeId, new EditorNode(childNode, fFeaturesLibrary));
    }

    private Observer createRootSetObserver() {
        return new Observer() {
            @Override
            public void handle(Event event) {
                initializeRootListeners();
            }
        };
    }

    /**
     * Runs as the argument to this(...), before any instance setup. Besides returning the
     * per-editor library, it fills the static singleton map that initializeSingletonEditorFeatures
     * reads.
     */
    private static Map<String, List<String>> createFeaturesLibrary() {
        Map<String, List<String>> featuresLibrary = new HashMap<String, List<String>>();
        SINGLETON_EDITOR_FEATURES.put(
                "matlab.debug.debuggerinstaller",
                Arrays.asList("com.mathworks.matlabserver.worker.service.breakpoint.impl13b.DebuggerInstaller",
                        "com.mathworks.matlabserver.worker.service.breakpoint.impl14b.DebuggerInstaller"));
        featuresLibrary
        .put("matlab.debug.executionarrow",
                Arrays.asList("com.mathworks.matlabserver.worker.service.breakpoint.impl13b.executionarrow.ExecutionArrowFeature"));
        featuresLibrary.put("matlabcode.functions", Arrays.asList("com.mathworks.matlabserver.workerR2013b.editorservices.EditorMatlabFunctionsFeature",
                "com.mathworks.matlabserver.workerR2014a.desktopservices.editorfeatures.EditorMatlabFunctionsFeature"));
        featuresLibrary.put("matlab.code.variables",
                Arrays.asList("com.mathworks.matlabserver.workerR2013b.editorservices.EditorVariableHighlightingFeature"));
        featuresLibrary.put("matlab.code.codefolding", Arrays.asList("com.mathworks.matlabserver.workerR2013b.editorservices.EditorCodeFoldingFeature"));
        return featuresLibrary;
    }

    /**
     * Removing the observer stops later root sets from attaching new listeners.
     */
    public void dispose() {
        if (PEER_MODEL_MANAGER.hasRoot()) {
            PEER_MODEL_MANAGER.getRoot().destroy();
        }

        PEER_MODEL_MANAGER.removeEventListener("rootSet", fRootSetObserver);
    }

}

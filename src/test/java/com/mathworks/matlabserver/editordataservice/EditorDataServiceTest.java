package com.mathworks.matlabserver.editordataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterDirect;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.workercommon.desktopservices.UserManagerImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EditorDataServiceTest {

    private static Map<String, Object> event(String type, String key, String value) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put(key, value);
        return data;
    }

    @Test
    public void anEditorsRegisteredFeatureFollowsItsDocumentAndGoesWithIt() {
        UserManagerImpl userManager = new UserManagerImpl(new WorkerConfig());
        userManager.setUserToken(new UserTokenDO("bob"));
        ServiceRegistryFactory.getServiceRegistry().registerService(UserManager.class, userManager);
        ServiceRegistryFactory.getServiceRegistry().registerService(FilenameConverter.class, new FilenameConverterDirect("/tmp"));
        EditorDataServiceImpl service = new EditorDataServiceImpl();
        try {
            PeerNode root = PeerModelManagers.getClientInstance("/editordataservice").setRoot("editors");
            PeerNode editor = root.addChild("editor", Collections.<String, Object>singletonMap("backingStore",
                    Collections.singletonMap("uniqueId", "/tmp/demo.m")));
            assertEquals(1, service.getActiveEditorNodes().size());

            editor.dispatchPeerEvent(event(EditorNodeUtilities.FEATURE_REGISTRATION_EVENT_ID, "feature-id", "matlab.code.unknown"));
            editor.dispatchPeerEvent(event(EditorNodeUtilities.FEATURE_REGISTRATION_EVENT_ID, "feature-id", "matlab.debug.executionarrow"));
            editor.dispatchPeerEvent(event(EditorNodeUtilities.DOCUMENT_CHANGED_EVENT_ID, "data", "a = 1;\nb = 2;"));
            assertNull(editor.getProperty("matlab.code.unknown"));
            Map<?, ?> arrows = (Map<?, ?>) editor.getProperty("matlab.debug.executionarrow");
            assertEquals(3, arrows.size());
            assertTrue(((List<?>) arrows.get("TOP_OF_STACK")).isEmpty());

            root.destroy();
            assertTrue(service.getActiveEditorNodes().isEmpty());
        } finally {
            service.dispose();
        }
    }
}

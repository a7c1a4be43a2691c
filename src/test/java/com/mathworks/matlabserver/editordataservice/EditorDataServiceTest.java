/*
 * Registers a user manager and a filename converter in the service registry, installs a message
 * service builder, and then creates the breakpoint and editor data services. An editor peer node
 * is added under the "/editordataservice" client peer model root and driven by peer events, a
 * breakpoint-add message and a run of the file. The test checks that EditorDataServiceImpl tracks
 * the node while it exists, gives properties only to features it knows, moves the execution arrow
 * as the run stops and goes on, and drops the node when the root is destroyed. Both services are
 * disposed in finally.
 */
package com.mathworks.matlabserver.editordataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterDirect;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.worker.service.breakpoint.impl13b.MatlabBreakpointMessageService;
import com.mathworks.matlabserver.worker.service.breakpoint.impl13b.MatlabBreakpointMessageServiceChannels;
import com.mathworks.matlabserver.workercommon.desktopservices.UserManagerImpl;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.json.MessageJSON;
import com.mathworks.messageservice.json.MessageServiceJSONImpl;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditorDataServiceTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a peer event payload: its type plus one data entry under the given key.
     */
    private static Map<String, Object> event(String type, String key, String value) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put(key, value);
        return data;
    }

    /**
     * invokeAndWait with an empty task returns only after everything already queued on the Swing
     * event thread has run, so property updates posted there are in place before the read.
     */
    private static List<?> topOfStack(PeerNode editor) throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return (List<?>) ((Map<?, ?>) editor.getProperty("matlab.debug.executionarrow")).get("TOP_OF_STACK");
    }

    @Test
    public void anEditorsRegisteredFeatureFollowsItsDocumentAndGoesWithIt() throws Exception {
        File file = folder.newFile("demo.m");
        UserManagerImpl userManager = new UserManagerImpl(new WorkerConfig());
        userManager.setUserToken(new UserTokenDO("bob"));
        ServiceRegistryFactory.getServiceRegistry().registerService(UserManager.class, userManager);
        ServiceRegistryFactory.getServiceRegistry().registerService(FilenameConverter.class, new FilenameConverterDirect("/tmp"));
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        MatlabBreakpointMessageService breakpoints = new MatlabBreakpointMessageService();
        EditorDataServiceImpl service = new EditorDataServiceImpl();
        try {
            PeerNode root = PeerModelManagers.getClientInstance("/editordataservice").setRoot("editors");
            // The backingStore's uniqueId is the file's path, the same path later sent with the
            // breakpoint and passed to run.
            PeerNode editor = root.addChild("editor", Collections.<String, Object>singletonMap("backingStore",
                    Collections.singletonMap("uniqueId", file.getPath())));
            // The service counts the node as active as soon as it is added, before any feature
            // registers.
            assertEquals(1, service.getActiveEditorNodes().size());

            editor.dispatchPeerEvent(event(EditorNodeUtilities.FEATURE_REGISTRATION_EVENT_ID, "feature-id", "matlab.code.unknown"));
            editor.dispatchPeerEvent(event(EditorNodeUtilities.FEATURE_REGISTRATION_EVENT_ID, "feature-id", "matlab.debug.executionarrow"));
            editor.dispatchPeerEvent(event(EditorNodeUtilities.DOCUMENT_CHANGED_EVENT_ID, "data", "a = 1;\nb = 2;"));
            // An unknown feature id gets no property, while the known one below does.
            assertNull(editor.getProperty("matlab.code.unknown"));
            Map<?, ?> arrows = (Map<?, ?>) editor.getProperty("matlab.debug.executionarrow");
            // The execution arrow property is a map of three entries, and its TOP_OF_STACK list
            // stays empty until a run stops.
            assertEquals(3, arrows.size());
            assertTrue(((List<?>) arrows.get("TOP_OF_STACK")).isEmpty());

            // A run of the file stops at its breakpoint, set on line 1 by the editor; dbcont goes on.
            ((MessageServiceJSONImpl) MessageServiceFactory.getMessageService()).handleMessage(new MessageJSON(
                    MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADD_REQUEST, "{\"fileName\":\"" + file + "\",\"zeroBasedLineNumber\":1}"));
            // The file is run with zero requested outputs; the run stops at the breakpoint.
            Matlab.mtFeval("run", new Object[]{file.getPath()}, 0);
            // While paused, TOP_OF_STACK holds the single value 1.
            assertEquals(Collections.singletonList(1), topOfStack(editor));
            MatlabMCRFactory.getForCurrentMCR().evalNoOutput("dbcont");
            // After dbcont the run finishes, and the list is empty again.
            assertTrue(topOfStack(editor).isEmpty());

            root.destroy();
            // Destroying the root takes the editor node with it, and the service stops tracking
            // it.
            assertTrue(service.getActiveEditorNodes().isEmpty());
        } finally {
            service.dispose();
            breakpoints.dispose();
        }
    }
}

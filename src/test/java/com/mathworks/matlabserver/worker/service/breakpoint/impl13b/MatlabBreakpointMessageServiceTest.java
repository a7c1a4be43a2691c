/*
 * Tests MatlabBreakpointMessageService against the real debugger from MatlabBreakpointUtils. The
 * Messages stub stands in for the message service: it delivers client messages to whatever
 * subscriber the service registered for a channel, and records every publication as "channel
 * data". Each test disposes the service in a finally block, because the debugger and breakpoint
 * data store are shared across tests.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl13b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageNative;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatlabBreakpointMessageServiceTest {
    /**
     * Holds the code files that breakpoints are set in, and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Hands a client's message to the subscribers of its channel and keeps what is published. */
    private static class Messages implements MessageService {
        /**
         * Keeps one subscriber per channel, so a later subscription to the same channel replaces
         * the earlier one.
         */
        final Map<String, Subscriber> subscribers = new HashMap<>();
        final List<String> published = new ArrayList<>();

        @Override
        public void subscribe(String channel, Subscriber subscriber) {
            subscribers.put(channel, subscriber);
        }

        @Override
        public void unsubscribe(String channel, Subscriber subscriber) {
            // Removes the channel's entry whichever subscriber is passed in.
            subscribers.remove(channel);
        }

        @Override
        public void publish(String channel, Object data) {
            published.add(channel + " " + data);
        }

        @Override
        public void handleMessage(Message message) {
        }

        void fromClient(String channel, Object data) {
            // Throws NullPointerException if the service has not subscribed to the channel, so
            // each channel used here must be subscribed in the constructor.
            subscribers.get(channel).handle(new MessageNative(channel, data));
        }
    }

    /**
     * The line number goes in as a double, the numeric type client data arrives with. The map's
     * toString later shows it as 4 for a value of 4.0.
     */
    private static Map<String, Object> breakpoint(File file, double zeroBasedLine) {
        Map<String, Object> data = new HashMap<>();
        data.put("fileName", file.getPath());
        data.put("zeroBasedLineNumber", zeroBasedLine);
        return data;
    }

    @Test
    public void clientRequestsSetListAndClearBreakpointsAndEachChangeIsPublished() throws Exception {
        File code = folder.newFile("demo.m");
        Messages messages = new Messages();
        // Building the service already publishes once, which is why the list is checked and
        // cleared before the client requests.
        MatlabBreakpointMessageService service = new MatlabBreakpointMessageService(MatlabBreakpointUtils.getDebugger(), messages);
        try {
            // The first publication is BREAKPOINTS_CLEARED with empty data, so only the channel
            // and a space appear.
            assertEquals("[" + MatlabBreakpointMessageServiceChannels.BREAKPOINTS_CLEARED + " ]", messages.published.toString());
            messages.published.clear();

            messages.fromClient(MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADD_REQUEST, breakpoint(code, 4.0));
            messages.fromClient(MatlabBreakpointMessageServiceChannels.GET_BREAKPOINTS_REQUEST, code.getPath());
            messages.fromClient(MatlabBreakpointMessageServiceChannels.BREAKPOINT_REMOVE_REQUEST, breakpoint(code, 4.0));

            assertEquals(3, messages.published.size());
            assertTrue(messages.published.get(0).startsWith(MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADDED + " [{"));
            // The added breakpoint is published as a list of maps whose line number appears as 4.
            assertTrue(messages.published.get(0).contains("zeroBasedLineNumber=4"));
            // The list request is answered with the same channel and text as the add, so it also
            // publishes on BREAKPOINT_ADDED.
            assertEquals(messages.published.get(0), messages.published.get(1));
            assertTrue(messages.published.get(2).startsWith(MatlabBreakpointMessageServiceChannels.BREAKPOINT_REMOVED + " [{"));
        } finally {
            // Runs even when an assertion fails, so the next test gets a fresh service.
            service.dispose();
        }
    }

    @Test
    public void aBreakpointTheDebuggerRefusesIsReportedAsErrored() {
        Messages messages = new Messages();
        MatlabBreakpointMessageService service = new MatlabBreakpointMessageService(MatlabBreakpointUtils.getDebugger(), messages);
        try {
            messages.published.clear();
            messages.fromClient(MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADD_REQUEST,
                    breakpoint(new File(folder.getRoot(), "missing.m"), 1.0));
            assertEquals(1, messages.published.size());
            // A refused breakpoint produces one BREAKPOINTS_ERRORED publication instead of an
            // added one.
            assertTrue(messages.published.get(0).startsWith(MatlabBreakpointMessageServiceChannels.BREAKPOINTS_ERRORED));
        } finally {
            service.dispose();
        }
    }

    @Test
    public void synchronizingAFileResetsTheBreakpointsTheDataStoreHoldsForIt() throws Exception {
        File code = folder.newFile("sync.m");
        Messages messages = new Messages();
        MatlabBreakpointMessageService service = new MatlabBreakpointMessageService(MatlabBreakpointUtils.getDebugger(), messages);
        try {
            Map<String, Object> entry = new HashMap<>();
            entry.put("breakpoints", new Object[] {breakpoint(code, 2.0)});
            // The data store is keyed by the file's absolute path, not the path the helper writes
            // into the breakpoint.
            com.mathworks.peermodel.PeerModelManagers.getInstance("/matlabbreakpointsdatastore").getRoot()
                    .setProperty(code.getAbsolutePath(), entry);
            messages.published.clear();
            // Synchronizing publishes BREAKPOINTS_FILE_REFRESHED and makes the debugger match the
            // data store entry.
            service.synchronizeBreakpoints(code);
            assertTrue(messages.published.get(0).startsWith(MatlabBreakpointMessageServiceChannels.BREAKPOINTS_FILE_REFRESHED));
            // The debugger now holds exactly the one stored breakpoint for the file.
            assertEquals(1, MatlabBreakpointUtils.getDebugger().getBreakpoints(code).size());
            // The line number arrives in the debugger as 2, taken from the stored double 2.0.
            assertEquals(2, MatlabBreakpointUtils.getDebugger().getBreakpoints(code).get(0).getZeroBasedLineNumber());
        } finally {
            service.dispose();
        }
    }
}

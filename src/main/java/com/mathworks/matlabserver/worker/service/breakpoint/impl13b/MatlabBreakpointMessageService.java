/*
 * Relays breakpoints between a MatlabDebugger and web clients over the message service. Client
 * add, remove and list requests come in on request channels; their paths are converted to server
 * form before the debugger is called. Debugger listener callbacks turn breakpoints into maps with
 * client paths and publish them. A peer model datastore, keyed by file path on its root, holds
 * client breakpoint lists; synchronizeBreakpoints pushes those into the debugger after refreshing
 * MATLAB's cache for the file. The path converter and user manager are fetched lazily from the
 * service registry, and until both are found, paths pass through unchanged.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl13b;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.debug.DebugListener;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.BreakpointSyncManager;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.mde.editor.breakpoints.DebugAdapter;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpoint;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mde.editor.breakpoints.MatlabDebugger;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;
import com.mathworks.peermodel.PeerNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This service will provide the necessary messaging required for
 * handling all aspects of matlab breakpoints.
 */
public class MatlabBreakpointMessageService implements BreakpointSyncManager<File>
{
    private final MatlabDebugger fDebugger;
    private final MessageService fMessageService;

    /**
     * Lazily filled from the service registry. If the registry returns null, it stays empty and
     * the lookup is retried on the next call.
     */
    private AtomicReference<FilenameConverter> fFilenameConverter = new AtomicReference<>();
    private final AtomicReference<UserManager> fUserManager       = new AtomicReference<>();

    private final Subscriber fAddBreakpointRequestSubscriber;
    private final Subscriber fRemoveBreakpointRequestSubscriber;
    private final Subscriber fGetBreakpointsRequestSubscriber;

    private final DebugListener<MatlabBreakpoint> fMatlabBreakpointsListener;
    /**
     * Peer model whose root properties map absolute file paths to breakpoint data; only
     * synchronizeBreakpoints reads it.
     */
    private final PeerModelManager fBreakpointsDataStore;

    public MatlabBreakpointMessageService()
    {
        this(MatlabBreakpointUtils.getDebugger(), MessageServiceFactory.getMessageService());
    }

    public MatlabBreakpointMessageService(final MatlabDebugger debugger, final MessageService messageService)
    {
        // The subscribers and listener read fDebugger and fMessageService only when they are
        // invoked, so building them before those fields are assigned still works.
        fAddBreakpointRequestSubscriber = createAddBreakpointRequestSubscriber();
        fRemoveBreakpointRequestSubscriber = createRemoveBreakpointRequestSubscriber();
        fGetBreakpointsRequestSubscriber = createGetBreakpointsRequestSubscriber();
        fMatlabBreakpointsListener = createMatlabBreakpointsListener();
        fDebugger = debugger;
        fMessageService = messageService;
        fBreakpointsDataStore = PeerModelManagers.getInstance("/matlabbreakpointsdatastore");
        // The datastore root is set before listeners are registered and the startup cleared
        // message is published.
        initializeBreakpointDataStore();
        initializeListeners();
    }

    private void initializeBreakpointDataStore()
    {
        // Sets the root to a fixed dummy value.
        fBreakpointsDataStore.setRoot("matlab_editor_breakpoint_store");
        fBreakpointsDataStore.setSyncEnabled(true);
    }

    /**
     * Required by BreakpointSyncManager; all setup happens in the constructor, so this does
     * nothing.
     */
    @Override
    public void initialize()
    {
    }

    private void initializeListeners()
    {
        fMessageService.subscribe(MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADD_REQUEST, fAddBreakpointRequestSubscriber);
        fMessageService.subscribe(MatlabBreakpointMessageServiceChannels.BREAKPOINT_REMOVE_REQUEST, fRemoveBreakpointRequestSubscriber);
        fMessageService.subscribe(MatlabBreakpointMessageServiceChannels.GET_BREAKPOINTS_REQUEST, fGetBreakpointsRequestSubscriber);
        fDebugger.addDebugListener(fMatlabBreakpointsListener);
        // Announces a cleared state at startup. This payload is an empty string, while the
        // listener's breakpointsCleared sends an empty map.
        fMessageService.publish(MatlabBreakpointMessageServiceChannels.BREAKPOINTS_CLEARED, "");
    }

    /**
     * Removes the three subscriptions and the debugger listener. The datastore root and sync
     * setting are left as they are.
     */
    public void dispose()
    {
        fMessageService.unsubscribe(MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADD_REQUEST, fAddBreakpointRequestSubscriber);
        fMessageService.unsubscribe(MatlabBreakpointMessageServiceChannels.BREAKPOINT_REMOVE_REQUEST, fRemoveBreakpointRequestSubscriber);
        fMessageService.unsubscribe(MatlabBreakpointMessageServiceChannels.GET_BREAKPOINTS_REQUEST, fGetBreakpointsRequestSubscriber);
        fDebugger.removeDebugListener(fMatlabBreakpointsListener);
    }

    public DebugListener<MatlabBreakpoint> getBreakpointListener()
    {
        return fMatlabBreakpointsListener;
    }

    private void clearAndSetBreakpoints(final String fileForBreakpoints, final Object[] breakpoints)
    {
        final List<MatlabBreakpoint> breakpointsToSet = new ArrayList<>();
        for(Object breakpoint : breakpoints){
            Map breakpointData = (Map) breakpoint;
            final int lineNumber = ((Double)breakpointData.get("zeroBasedLineNumber")).intValue();
            breakpointsToSet.add(MatlabBreakpoint.create(lineNumber, new File(fileForBreakpoints)));
        }

        // Ensure that we don't clear breakpoints if we have nothing to set.
        if(!breakpointsToSet.isEmpty()) {
            fDebugger.clearAndSet(
                    breakpointsToSet,
                    new File(fileForBreakpoints),
                    errorHandlerCompletionObserver());
        }
    }

    /**
     * Passes the client path through convertFilenameFromWorkerToServer with the current user's
     * token. If the converter or the user manager is unavailable, the path is returned unchanged.
     */
    private String convertPathToServer(final String clientPath){
        String serverPath = clientPath;
        if(getFileNameConverter() != null && getUserManager() != null) {
            serverPath = getFileNameConverter().convertFilenameFromWorkerToServer(getUserManager().getUserToken(), clientPath);
        }
        return serverPath;
    }

    /**
     * Mirror of convertPathToServer using convertFilenameFromServerToWorker, with the same
     * pass-through fallback.
     */
    private String convertPathToClient(final String serverPath){
        String clientPath = serverPath;
        if(getFileNameConverter() != null && getUserManager() != null) {
            clientPath = getFileNameConverter().convertFilenameFromServerToWorker(getUserManager().getUserToken(), serverPath);
        }
        return clientPath;
    }
    /**
     * The null check and the set are separate steps, so concurrent first callers may each query
     * the registry before one value is stored.
     */
    private FilenameConverter getFileNameConverter() {
        if (fFilenameConverter.get() == null) {
            RegistryService registry = ServiceRegistryFactory.getServiceRegistry();
            fFilenameConverter.set((FilenameConverter) registry.getService(FilenameConverter.class));
        }
        return fFilenameConverter.get();
    }

    private UserManager getUserManager() {
        if (fUserManager.get() == null) {
            RegistryService registry = ServiceRegistryFactory.getServiceRegistry();
            fUserManager.set((UserManager) registry.getService(UserManager.class));
        }
        return fUserManager.get();
    }

    /**
     * Forwards debugger events to clients. Added and removed breakpoints are converted through
     * createMatlabBreakpointDO, so their file names reach clients in client form.
     */
    private DebugAdapter<MatlabBreakpoint> createMatlabBreakpointsListener()
    {
        return new DebugAdapter<MatlabBreakpoint>(){
            @Override
            public void breakpointsAdded(final Collection<MatlabBreakpoint> matlabBreakpoints)
            {
                final List<Map<String, Object>> breakpointAddedData = convertBreakpointsToServerMessages(matlabBreakpoints);
                fMessageService.publish(MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADDED, breakpointAddedData);
            }

            private List<Map<String, Object>> convertBreakpointsToServerMessages(final Collection<MatlabBreakpoint> matlabBreakpoints) {
                final List<Map<String, Object>> breakpointAddedData = new ArrayList<>();
                for(MatlabBreakpoint breakpoint : matlabBreakpoints){
                    breakpointAddedData.add(MatlabBreakpointMessageService.this.createMatlabBreakpointDO(breakpoint));
                }
                return breakpointAddedData;
            }

            @Override
            public void breakpointsRemoved(final Collection<MatlabBreakpoint> matlabBreakpoints)
            {
                final List<Map<String, Object>> matlabBreakpointDOs = convertBreakpointsToServerMessages(matlabBreakpoints);
                fMessageService.publish(MatlabBreakpointMessageServiceChannels.BREAKPOINT_REMOVED, matlabBreakpointDOs);
            }

            @Override
            public void breakpointsCleared()
            {
                // Cleared events carry an empty map rather than a list of breakpoints.
                fMessageService.publish(MatlabBreakpointMessageServiceChannels.BREAKPOINTS_CLEARED, new HashMap<String, Object>());
            }
        };
    }

    /**
     * For this request, the payload is a plain path string, not a map. The reply goes out on
     * BREAKPOINT_ADDED, so clients handle it like an added event. A file with no breakpoints
     * produces an empty list.
     */
    private Subscriber createGetBreakpointsRequestSubscriber()
    {
        return new Subscriber(){
            @Override
            public void handle(final Message message)
            {
                final List<MatlabBreakpoint> breakpointsForFile = fDebugger.getBreakpoints(new File(convertPathToServer((String)message.getData())));
                final List<Map<String, Object>> breakpoints = new ArrayList<>();
                for(MatlabBreakpoint breakpoint: breakpointsForFile) {
                    breakpoints.add(MatlabBreakpointMessageService.this.createMatlabBreakpointDO(breakpoint));
                }
                fMessageService.publish(MatlabBreakpointMessageServiceChannels.BREAKPOINT_ADDED, breakpoints);
            }
        };
    }

    /**
     * The map keys match the MatlabBreakpointDO field names. The line number goes out as an
     * Integer, whereas client requests supply it as a Double.
     */
    public Map<String, Object> createMatlabBreakpointDO(final MatlabBreakpoint breakpoint)
    {
        final Map<String, Object> matlabBreakpointDO = new HashMap<>();
        matlabBreakpointDO.put("zeroBasedLineNumber", breakpoint.getZeroBasedLineNumber());
        matlabBreakpointDO.put("fileName", convertPathToClient(breakpoint.getFile().getAbsolutePath()));
        matlabBreakpointDO.put("expression", breakpoint.getExpression());
        matlabBreakpointDO.put("isEnabled", breakpoint.isEnabled());
        matlabBreakpointDO.put("anonymousIndex", breakpoint.getAnonymousIndex());

        return matlabBreakpointDO;
    }

    /**
     * The breakpoint is rebuilt from file and line alone. No completion observer is passed, so
     * failures here are not published on the error channel.
     */
    private Subscriber createRemoveBreakpointRequestSubscriber()
    {
        return new Subscriber(){
            @Override
            public void handle(final Message message)
            {
                final String fileName = getFileNameFromClientMessage(message);
                final int lineNumber = getLineNumberFromClientMessage(message);
                final MatlabBreakpoint breakpoint = MatlabBreakpoint.create(lineNumber, new File(fileName));
                fDebugger.clearBreakpoint(breakpoint);
            }
        };
    }

    /**
     * The payload must be a Map whose "zeroBasedLineNumber" is a Double; intValue truncates, so
     * 12.0 and 12.7 both give 12.
     */
    private static int getLineNumberFromClientMessage(final Message message)
    {
        return ((Double)((Map)message.getData()).get("zeroBasedLineNumber")).intValue();
    }

    private String getFileNameFromClientMessage(final Message message)
    {
        return convertPathToServer((String)((Map)message.getData()).get("fileName"));
    }

    /**
     * Failures are reported through errorHandlerCompletionObserver; nothing is published from here
     * on success.
     */
    private Subscriber createAddBreakpointRequestSubscriber()
    {
        return new Subscriber(){
            @Override
            public void handle(final Message message)
            {
                final String fileName = getFileNameFromClientMessage(message);
                final int lineNumber = getLineNumberFromClientMessage(message);
                final MatlabBreakpoint breakpoint = MatlabBreakpoint.create(lineNumber, new File(fileName));
                fDebugger.setBreakpoint(breakpoint, errorHandlerCompletionObserver());
            }
        };
    }

    /**
     * A fresh observer is created per call. A non-success status publishes MATLAB's result object
     * unchanged as the error payload.
     */
    private CompletionObserver errorHandlerCompletionObserver() {
        return new CompletionObserver(){
            @Override
            public void completed(final int status, final Object result)
            {
                if(!isExecutionStatusSuccess(status)) {
                    fMessageService.publish(MatlabBreakpointMessageServiceChannels.BREAKPOINTS_ERRORED, result);
                }
            }
        };
    }

    private boolean isExecutionStatusSuccess(final int status)
    {
        // Matlab.getExecutionStatus decodes the raw status, and only a decoded zero counts as
        // success.
        return Matlab.getExecutionStatus(status) == 0;
    }

    @Override
    public void synchronizeBreakpoints(File file)
    {
        // The properties of the datastore root are keyed by file path.
        final PeerNode root = fBreakpointsDataStore.getRoot();

        String filePath = file.getAbsolutePath();
        final Map breakpointData = (Map) root.getProperty(filePath);

        if(breakpointData == null){
            return;
        }

        // The entry must hold an Object[] under "breakpoints"; each element is read by
        // clearAndSetBreakpoints.
        final Object[] breakpoints = (Object[]) breakpointData.get("breakpoints");

        // Nothing is refreshed or set for an empty breakpoints list.
        if (breakpoints.length == 0) {
            return;
        }

        // The refresh runs before clearAndSet, so breakpoints are applied only after MATLAB has
        // been told the file changed and its function has been cleared.
        refreshMatlabCacheForFile(file);

        final Map<String, String> breakpointsRefreshed = new HashMap<>();
        breakpointsRefreshed.put("fileName", filePath);
        // The published path is the server-side absolute path; it is not converted to client form.
        fMessageService.publish(MatlabBreakpointMessageServiceChannels.BREAKPOINTS_FILE_REFRESHED, breakpointsRefreshed);

        clearAndSetBreakpoints(filePath, breakpoints);
    }

    private void refreshMatlabCacheForFile(final File file)
    {
        MatlabPath.callFSChange(file);
        MatlabPath.clearFunction(file);
    }
}

/*
 * Connects the desktop debugger to web clients through the message service. The constructor builds
 * one subscriber per client request channel, then registers debugger listeners, subscribes, and
 * publishes the current debugging flag. Transitions from DebuggerManager, debug-mode changes from
 * MatlabDebugServices and explicit state requests all republish a one-key map on the state-change
 * channel. Stop and up/down events open the reported file in the client editor service. The
 * debugging flag is static, so all instances share it, and dispose() undoes the registrations.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl13b;

import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFacade;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugObserver;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.widgets.debug.DebuggerManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 *  This class is used to facilitate the debug functionality in the web
 *  version of the MATLAB editor.  The state of any debugger in progress
 *  is broadcast to the user clients.  It is the responsibility of the
 *  client UI to properly disable/enable the UI controls based upon this
 *  debug information.  Furthermore, requests from the user client for
 *  continuing, stepping or exiting the debugger are passed on to the
 *  matching debugger actions.
 **/
public class DebuggerInstaller
{
    /**
     * Assigned in initializeListeners rather than at declaration; the constructor calls that
     * method, so it is set once construction finishes.
     */
    private MessageService fMessageService;

    private static final String DEBUGGER_STATE_CHANGE = "/editor/debugger/debugger-state-change";
    private static final String DEBUGGER_STATE_REQUEST = "/editor/debugger/debugger-state-request";
    private static final String DEBUG_CONTINUE  = "/editor/debugger/debug-continue";
    private static final String DEBUG_STEP      = "/editor/debugger/debug-step";
    private static final String DEBUG_STEP_IN   = "/editor/debugger/debug-step-in";
    private static final String DEBUG_STEP_OUT  = "/editor/debugger/debug-step-out";
    private static final String DEBUG_EXIT      = "/editor/debugger/debug-exit";

    /**
     * Field initializers run before the constructor body, so both listeners exist by the time
     * initializeListeners registers them.
     */
    private final DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener
            = createDebuggerManagerStateListener();
    private final MatlabDebugObserver fDebugStateListener = new DebugStateListener();
    /**
     * Guards initializeListeners so one instance does not register its listeners and subscriptions
     * twice; dispose() clears it again.
     */
    private boolean fInitialized;
    /**
     * Static and volatile: DebugStateListener writes it from debugger callbacks, and the static
     * isDebugging() reads it from any thread and for every instance.
     */
    private static volatile boolean sDebugging = false;
    
    private Subscriber fDebuggerStateRequestSubscriber;
    private Subscriber fDebugContinueSubscriber;
    private Subscriber fDebugStepSubscriber;
    private Subscriber fDebugStepInSubscriber;
    private Subscriber fDebugStepOutSubscriber;
    private Subscriber fDebugExitSubscriber;

    /**
     *  The default (and only) constructor
     **/
    public DebuggerInstaller()
    {
        // Every subscriber is built before initializeListeners subscribes it. Each action is
        // fetched from the DebuggerManager singleton once, here, and kept by its subscriber.
        fDebuggerStateRequestSubscriber = debuggerStateRequestSubscriber();
        fDebugContinueSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getContinueAction());
        fDebugStepSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepAction());
        fDebugStepInSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepInAction());
        fDebugStepOutSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepOutAction());
        fDebugExitSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getExitDebugAction());
        initializeListeners();
    }

    private void initializeListeners()
    {
        if(!fInitialized) {
            fMessageService = com.mathworks.messageservice.MessageServiceFactory.getMessageService();
            DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
            MatlabDebugServices.addDefaultObserverListener(fDebugStateListener);
            fMessageService.subscribe(DEBUGGER_STATE_REQUEST, fDebuggerStateRequestSubscriber);
            fMessageService.subscribe(DEBUG_CONTINUE, fDebugContinueSubscriber);
            fMessageService.subscribe(DEBUG_STEP, fDebugStepSubscriber);
            fMessageService.subscribe(DEBUG_STEP_IN, fDebugStepInSubscriber);
            fMessageService.subscribe(DEBUG_STEP_OUT, fDebugStepOutSubscriber);
            fMessageService.subscribe(DEBUG_EXIT, fDebugExitSubscriber);
            // Sends the current state right away, so clients do not have to wait for the next
            // transition or send a request.
            publishDebuggerChange();

            fInitialized = true;
        }
    }

    private Subscriber debuggerStateRequestSubscriber()
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                // The request payload is ignored; any message on the request channel republishes
                // the current state.
                publishDebuggerChange();
            }
        };
    }

    private void publishDebuggerChange() {
        final Map<String, Boolean> debuggerData = new HashMap<>();
        // The flag is true if either source reports debugging. For example, if
        // DebuggerManager.isDebugging() is false but the last doDebugMode call passed true,
        // clients receive {"isDebugging": true}.
        debuggerData.put("isDebugging", DebuggerManager.isDebugging() || DebuggerInstaller.isDebugging());
        fMessageService.publish(DEBUGGER_STATE_CHANGE, debuggerData);
    }

    private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener()
    {
        return new DebuggerManager.DebuggerManagerStateListener()
        {
            @Override
            public void stateUpdated(DebuggerManager.DebuggerTransition debuggerTransition,
                                     Class<? extends DebuggerActions> debuggerActionsClass)
            {
                // Transitions of the MATLAB debugger actions are not published from here.
                if (MatlabDebuggerActions.class.equals(debuggerActionsClass)) {
                    return;
                }

                publishDebuggerChange();
            }
        };
    }

    private Subscriber createDebuggerActionSubscriber(final Action debugAction)
    {
        return new Subscriber()
        {
            @Override
            public void handle(Message message)
            {
                // The message payload is ignored, and the action runs with a null event, so each
                // DebuggerManager action must accept a null ActionEvent.
                debugAction.actionPerformed(null);
            }
        };
    }

    /**
     * Reverses initializeListeners. Afterwards, client requests and debugger callbacks no longer
     * reach this instance, and fMessageService stays assigned. The static debugging flag keeps its
     * last value.
     */
    public void dispose()
    {
        MatlabDebugServices.removeDefaultObserverListener(fDebugStateListener);
        DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
        fMessageService.unsubscribe(DEBUGGER_STATE_REQUEST, fDebuggerStateRequestSubscriber);
        fMessageService.unsubscribe(DEBUGGER_STATE_REQUEST, fDebuggerStateRequestSubscriber);
        fMessageService.unsubscribe(DEBUG_CONTINUE, fDebugContinueSubscriber);
        fMessageService.unsubscribe(DEBUG_STEP, fDebugStepSubscriber);
        fMessageService.unsubscribe(DEBUG_STEP_IN, fDebugStepInSubscriber);
        fMessageService.unsubscribe(DEBUG_STEP_OUT, fDebugStepOutSubscriber);
        fMessageService.unsubscribe(DEBUG_EXIT, fDebugExitSubscriber);

        fInitialized = false;
    }

    /**
     * Receives MATLAB debug callbacks. Mode changes update the shared flag and republish it; stops
     * and stack moves only open the named file.
     */
    private class DebugStateListener extends MatlabDebugAdapter
    {
        @Override
        public void doDebugMode(boolean inDebugMode)
        {
            // The flag must be updated before publishing, because publishDebuggerChange reads it
            // through isDebugging().
            setInDebugMode(inDebugMode);
            publishDebuggerChange();
        }

        @Override
        public void doDBStop(String fileName, int line)
        {
            // The line number is not used here; only the file is opened.
            openFile(fileName);
        }

        @Override
        public void doDbupDbdownChange(String fileName, int line)
        {
            openFile(fileName);
        }

    }

    public static boolean isDebugging() {
        return sDebugging;
    }

    private static void setInDebugMode(boolean inDebugMode) {
        sDebugging = inDebugMode;
    }

    /**
     * Resolves the reported name to an absolute file through MFilePathUtil. Nothing happens if
     * that file does not exist, if no client registry facade is available, or if the facade has no
     * editor service.
     */
    private void openFile(String fileName)
    {
        final File file = new File(fileName);
        final AbsoluteFile absoluteFile = MFilePathUtil.accountForPFilesAndMakeAbsolute(file);
        if (absoluteFile.exists()) {
            final ClientServiceRegistryFacade facade = ClientServiceRegistryFactory.getClientServiceRegistryFacade();
            if(facade != null && facade.getEditorService() != null) {
                facade.getEditorService().createOrOpenFile(absoluteFile.getPath());
            }
        }
    }
}

/*
 * Bridges the MATLAB debugger and a message service used by the editor client. Construction
 * subscribes to a state-request channel and five action channels, each of which runs the matching
 * DebuggerManager action. It also listens for debugger-manager transitions and MATLAB debug
 * events. Each state change is answered by publishing an isDebugging flag on the state-change
 * channel, and MATLAB stops or stack moves open the stopped file in the client editor. dispose
 * removes the listeners and subscriptions.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl14b;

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

public class DebuggerInstaller {

   private MessageService fMessageService;

   private static final String DEBUGGER_STATE_CHANGE   = "/editor/debugger/debugger-state-change"; //$NON-NLS-1$
   private static final String DEBUGGER_STATE_REQUEST  = "/editor/debugger/debugger-state-request"; //$NON-NLS-1$
   private static final String DEBUG_CONTINUE          = "/editor/debugger/debug-continue"; //$NON-NLS-1$
   private static final String DEBUG_STEP              = "/editor/debugger/debug-step"; //$NON-NLS-1$
   private static final String DEBUG_STEP_IN           = "/editor/debugger/debug-step-in"; //$NON-NLS-1$
   private static final String DEBUG_STEP_OUT          = "/editor/debugger/debug-step-out"; //$NON-NLS-1$
   private static final String DEBUG_EXIT              = "/editor/debugger/debug-exit"; //$NON-NLS-1$

   private final DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener = createDebuggerManagerStateListener();
   private final MatlabDebugObserver fDebugStateListener = new DebugStateListener();
   private boolean fInitialized;
   /**
    * Static, so the MATLAB debug-mode flag is shared by all instances; volatile, so a write from
    * doDebugMode is visible to readers on other threads.
    */
   private static volatile boolean sDebugging = false;

   /**
    * Field initializers run before the constructor body, so every listener and subscriber exists
    * by the time initializeListeners registers them. The actions are fetched from DebuggerManager
    * once, here.
    */
   private Subscriber fDebuggerStateRequestSubscriber = debuggerStateRequestSubscriber();
   private Subscriber fDebugContinueSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getContinueAction());
   private Subscriber fDebugStepSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepAction());
   private Subscriber fDebugStepInSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepInAction());
   private Subscriber fDebugStepOutSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getStepOutAction());
   private Subscriber fDebugExitSubscriber = createDebuggerActionSubscriber(DebuggerManager.getInstance().getExitDebugAction());

   public DebuggerInstaller() {
      initializeListeners();
   }

   private void initializeListeners() {
      // The flag keeps a second call from subscribing the same subscribers twice.
      if (!fInitialized) {
         fMessageService = MessageServiceFactory.getMessageService();
         DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
         MatlabDebugServices.addDefaultObserverListener(fDebugStateListener);

         fMessageService.subscribe(DEBUGGER_STATE_REQUEST, fDebuggerStateRequestSubscriber);
         fMessageService.subscribe(DEBUG_CONTINUE, fDebugContinueSubscriber);
         fMessageService.subscribe(DEBUG_STEP, fDebugStepSubscriber);
         fMessageService.subscribe(DEBUG_STEP_IN, fDebugStepInSubscriber);
         fMessageService.subscribe(DEBUG_STEP_OUT, fDebugStepOutSubscriber);
         fMessageService.subscribe(DEBUG_EXIT, fDebugExitSubscriber);

         // Publishing once at setup gives the client the current state without waiting for a
         // request.
         publishDebuggerChange();

         fInitialized = true;
      }
   }

   private Subscriber debuggerStateRequestSubscriber() {
      return new Subscriber() {
         @Override
         public void handle(Message message) {
            publishDebuggerChange();
         }
      };
   }

   private void publishDebuggerChange() {
      final Map<String, Boolean> debuggerData = new HashMap<String, Boolean>();
      // Reports debugging when either the debugger manager or the MATLAB debug-mode flag says so;
      // for example, manager false and flag true publishes isDebugging true.
      debuggerData.put("isDebugging", DebuggerManager.isDebugging() || isDebugging()); //$NON-NLS-1$
      fMessageService.publish(DEBUGGER_STATE_CHANGE, debuggerData);
   }

   private DebuggerManager.DebuggerManagerStateListener createDebuggerManagerStateListener() {
      return new DebuggerManager.DebuggerManagerStateListener() {
         public void stateUpdated(DebuggerManager.DebuggerTransition transition, Class<? extends DebuggerActions> debuggerType) {
            if (MatlabDebuggerActions.class.equals(debuggerType)) {
               // Ignore transitions caused by MATLAB events.
               // An DEBUGGER_STATE_CHANGE message from DebuggerInstaller will be broadcasted
               // on the DebugStateListener callback.
               return;
            }
            // Transitions from every debugger type other than MatlabDebuggerActions are published
            // here directly.
            publishDebuggerChange();
         }
      };
   }

   private Subscriber createDebuggerActionSubscriber(final Action debugAction) {
      return new Subscriber() {
         @Override
         public void handle(Message message) {
            // The message content is ignored: any message on the channel runs the action once with
            // a null event.
            debugAction.actionPerformed(null /* ActionEvent */ );
         }
      };
   }

   /**
    * Unsubscribing uses the same subscriber instances that were subscribed. fMessageService is set
    * by initializeListeners, which the constructor always runs.
    */
   public void dispose() {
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

   private class DebugStateListener extends MatlabDebugAdapter {
      @Override
      public void doDebugMode(final boolean debugMode) {
         // The flag is set before publishing so that the published isDebugging includes the new
         // mode.
         setInDebugMode(debugMode);
         publishDebuggerChange();
      }

      @Override
      public void doDBStop(final String fileName, final int lineNumber) {
         // Both a stop and an up/down stack move open the reported file, so the client editor
         // shows the file where execution is.
         openFile(fileName);
      }

      @Override
      public void doDbupDbdownChange(final String fileName, final int lineNumber) {
         openFile(fileName);
      }
   }

   public static boolean isDebugging() {
      return sDebugging;
   }

   private static void setInDebugMode(boolean inDebugMode) {
      sDebugging = inDebugMode;
   }

   private void openFile(String fileName) {
      File file = new File(fileName);
      // The MATLAB file name is resolved to an absolute path, with P-file mapping, before the
      // existence check.
      AbsoluteFile absoluteFile = MFilePathUtil.accountForPFilesAndMakeAbsolute(file);

      if (absoluteFile.exists()) {
         ClientServiceRegistryFacade facade = ClientServiceRegistryFactory.getClientServiceRegistryFacade();
         // A nonexistent file, a missing registry facade or a missing editor service makes this
         // call do nothing, without any error.
         if (facade != null && facade.getEditorService() != null) {
            facade.getEditorService().createOrOpenFile(absoluteFile.getPath());
         }
      }
   }

}

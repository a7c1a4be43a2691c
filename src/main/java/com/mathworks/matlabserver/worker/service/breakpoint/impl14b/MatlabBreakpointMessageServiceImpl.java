/*
 * Adapts the shared MatlabBreakpointMessageService to BreakpointSyncManager for files: initialize
 * fetches the service, synchronizeBreakpoints forwards a file to it, and dispose disposes it.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl14b;

import com.mathworks.matlabserver.worker.desktopservices.BreakpointSyncManager;
import com.mathworks.mde.editor.plugins.matlab.MatlabBreakpointMessageService;

import java.io.File;

public class MatlabBreakpointMessageServiceImpl implements BreakpointSyncManager<File> {

   /**
    * Static and volatile, so all instances share one service, which getMessageService fetches
    * lazily under the class lock.
    */
   private static volatile MatlabBreakpointMessageService fMessageService = null;

   @Override
   public void initialize() {
      getMessageService();
   }

   public void dispose() {
      disposeMessageService();
   }

   @Override
   public void synchronizeBreakpoints(File file) {
      getMessageService().synchronizeBreakpoints(file);
   }

   private synchronized static MatlabBreakpointMessageService getMessageService() {
      if (null == fMessageService) {
         fMessageService = MatlabBreakpointMessageService.getInstance();
      }
      return fMessageService;
   }

   private synchronized static void disposeMessageService() {
      // Nothing is disposed if the service was never fetched.
      if (null != fMessageService) {
         fMessageService.dispose();
      }
   }

}

/*
 * Tracks, for one file, the line where MATLAB is stopped and that file's other call-stack lines,
 * and fires repaint events so listeners can redraw arrows. Setup happens only for a non-null file:
 * setFile resets state and applies the last stack snapshot, then one DebugInterests observer is
 * registered for debugger and stack events. Stop and continue updates run on the Swing event
 * thread, and dispose unregisters the observer.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl13b.executionarrow;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.EditorStartup;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.stack.StackInfoRegistry;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MExecutionDisplayAdapter;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOCase;

public class MatlabExecutionDisplayAdapter extends MExecutionDisplayAdapter {
   private File fFile;
   private DebugInterests fDebugObserver;

   /**
    * Constructs a new display adapter for the specified editor.
    */
   public MatlabExecutionDisplayAdapter(Editor editor) {
      // An editor with no storage location gives a null file, which leaves the adapter with no
      // file, no listeners and no stack data.
      this(editor.getStorageLocation() != null ? ((FileStorageLocation) editor.getStorageLocation()).getFile() : null);
   }

   public MatlabExecutionDisplayAdapter(final File file) {
      doBackingstoreInit(file);
   }

   private void doBackingstoreInit(final File file) {
      if (file != null) {
         setFile(file);
         registerMatlabListeners();
      }
   }

   void setFile(File theFile) {
      fFile = theFile;
      // Clearing to -1 first keeps an earlier file's arrow from surviving when the snapshot has no
      // current frame in this file.
      setCurrentLine(-1);
      stackReply(StackInfoRegistry.getLastStackInfo());
      firePaintNeededEvent();
   }

   private class DebugInterests extends MatlabDebugAdapter implements StackInfoRegistry.StackInfoChange {

      @Override
      public void doDBStop(final String fileName, final int lineNo) {
         MatlabExecutionDisplayAdapter.this.setCurrentLine(-1);
         // _Immediately_ clear any stale execution arrow from display.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               interestDebugStop(fileName, lineNo + 1);
            }
         });
      }

      @Override
      public void doDBCont() {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               setCurrentLine(-1);
               getStackLines().clear();
               firePaintNeededEvent();
            }
         });
      }

      @Override
      public void doDebugMode(boolean isDebugMode) {
         if (!isDebugMode) {
            doDBCont();
         }
      }

      @Override
      public void doDbupDbdownChange(String filename, int lineNo) {
         // Only the current-line arrow is cleared here; stack lines stay until the next snapshot
         // or continue.
         MatlabExecutionDisplayAdapter.this.setCurrentLine(-1);
      }

      public void stackChanged(MatlabDebugServices.StackInfo info) {
         MatlabExecutionDisplayAdapter.this.stackReply(info);
      }
   }

   private void interestDebugStop(final String filename, final int lineNum) {
      if (fFile == null) {
         return; // Not yet connected
      }
      final String jPath = MFilePathUtil.mFileToSystemPathWithPFileMapping(filename);
      // Paths are compared with the platform's filename case rule, so a stop in another file
      // clears the arrow instead of setting it.
      if (IOCase.SYSTEM.checkEquals(jPath, fFile.getPath())) {
         // Update the current line
         setCurrentLine(lineNum);
         if (getCurrentLine() < 0) {
            setCurrentLine(-getCurrentLine());
            setIsAfterLine(true);
         } else {
            setIsAfterLine(false);
         }
      } else {
         setCurrentLine(-1);
      }
      // Fire a repaint even if the line did not change.
      firePaintNeededEvent();
   }

   private void stackReply(MatlabDebugServices.StackInfo info) {
      // Without a snapshot or an attached file, the state stays as it is and no repaint fires.
      if (info != null && fFile != null) {
         getStackLines().clear();

         final String absPath = MFilePathUtil.getFullPathname(fFile.getPath());
         final File targetFile = new File(absPath);
         int currentStack = info.getCurrentEntryIndex();
         String[] filenames = info.getFullFilenames();
         int[] linenumbers = info.getLineNumbers();
         for (int i = 0; i < filenames.length; i++) {
            final String jPath = MFilePathUtil.mFileToSystemPathWithPFileMapping(filenames[i]);
            File entryFile = new File(jPath);
            // With frames a.m:10, b.m:20 and a.m:30, current index 0 and this file a.m, the
            // current line becomes 10 and the stack lines hold [30]. If the current frame is in
            // another file, the current line keeps its old value.
            if (targetFile.equals(entryFile)) {
               if (currentStack == i) {
                  setCurrentLine(linenumbers[i]);
               } else {
                  getStackLines().add(linenumbers[i]);
               }
            }
         }
         firePaintNeededEvent();
      }
   }

   private static synchronized void removeMatlabListeners(DebugInterests debugObserver) {
      if (debugObserver != null) {
         MatlabDebugServices.removeDefaultObserverListener(debugObserver);
         StackInfoRegistry.removeListener(debugObserver);
      }
   }

   private void registerMatlabListeners() {
      // Registration is skipped when MATLAB is unavailable or an observer already exists, so
      // repeated calls never add a second observer.
      if (Matlab.isMatlabAvailable() && fDebugObserver == null) {
         fDebugObserver = new DebugInterests();
         StackInfoRegistry.addListener(fDebugObserver);
         EditorStartup.addDebugObserver(fDebugObserver);
         stackReply(StackInfoRegistry.getLastStackInfo());
      }
   }

   @Override
   public void dispose() {
      super.dispose();
      if (fDebugObserver != null){
         removeMatlabListeners(fDebugObserver);
         fDebugObserver = null;
      }
   }
}

/*
 * Publishes, for one editor document, which lines carry MATLAB execution-stack arrows. The first
 * change with non-empty text maps the document id to a server file path and builds a
 * MatlabExecutionDisplayAdapter for that file. A repaint listener on that adapter then recomputes
 * the arrow data and pushes it through updateFeatureData whenever the adapter asks for a repaint.
 * The line count from the latest documentChanged bounds every scan, and dispose detaches the
 * listener and disposes the adapter.
 */
package com.mathworks.matlabserver.worker.service.breakpoint.impl13b.executionarrow;

import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.debug.LineDebugState;
import com.mathworks.matlabserver.editordataservice.Document;
import com.mathworks.matlabserver.editordataservice.EditorFeature;
import com.mathworks.matlabserver.editordataservice.EditorNode;
import com.mathworks.matlabserver.fileservices.util.FilenameConverter;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionArrowFeature extends EditorFeature {

   private String fFileName = "";
   /**
    * Latest line count from documentChanged; while it is still zero, any recomputation yields
    * three empty lists.
    */
   private int fCurrentNumberOfLines = 0;
   private ExecutionDisplayAdapter.RepaintListener fRepaintListener;
   private MatlabExecutionDisplayAdapter fDisplayAdaptor;

   public ExecutionArrowFeature(EditorNode node) {
      super(node);
   }

   /**
    * Reads fCurrentNumberOfLines at call time, so a repaint after an edit scans the new line count
    * rather than the count when the adapter was created.
    */
   void updateExecutionArrowData(MatlabExecutionDisplayAdapter displayAdapter) {
      final Map<String, Object> executionStackData = getExecutionArrowData(displayAdapter, fCurrentNumberOfLines);
      updateFeatureData(executionStackData);
   }

   public static Map<String, Object> getExecutionArrowData(MatlabExecutionDisplayAdapter displayAdapter, int numberOfLines) {
      final List<Integer> topOfStack = new ArrayList<>();
      final List<Integer> onStack = new ArrayList<>();
      final List<Integer> endOfStack = new ArrayList<>();

      // The display adapter uses 1-based line numbers; the reported lines are 0-based.
      for (int oneBasedLineNumber = 1; oneBasedLineNumber <= numberOfLines; oneBasedLineNumber++) {
         EnumSet arrowSet = displayAdapter.getLineDebugState(oneBasedLineNumber);
         int zeroBasedLineNumber = oneBasedLineNumber - 1;
         if (arrowSet.contains(LineDebugState.TOP_OF_STACK)) {
            topOfStack.add(zeroBasedLineNumber);
         }
         if (arrowSet.contains(LineDebugState.IN_STACK)) {
            onStack.add(zeroBasedLineNumber);
         }
         if (arrowSet.contains(LineDebugState.EXITING_STACK)) {
            endOfStack.add(zeroBasedLineNumber);
         }
      }
      final Map<String, Object> executionStackData = new HashMap<>();
      executionStackData.put(LineDebugState.TOP_OF_STACK.toString(), topOfStack);
      executionStackData.put(LineDebugState.IN_STACK.toString(), onStack);
      executionStackData.put(LineDebugState.EXITING_STACK.toString(), endOfStack);

      return executionStackData;
   }

   @Override
   public void documentChanged(Document document) {
      fCurrentNumberOfLines = document.getNumberOfLines();

      // Setup runs once: the file name stays empty until the first change with non-empty text, and
      // after it is set, later changes only refresh the line count.
      if (fFileName.isEmpty() && ! document.getText().isEmpty()) {
         RegistryService registry = ServiceRegistryFactory.getServiceRegistry();
         FilenameConverter fFilenameConverter = (FilenameConverter) registry.getService(FilenameConverter.class);
         // The worker-side document id is turned into the server file name using the current
         // user's token, and the adapter below is keyed to that path.
         fFileName = fFilenameConverter.convertFilenameFromWorkerToServer(this.getUserManager().getUserToken(), document.getUniqueId());
         initializeExecutionAdaptor();
      }
   }

   private void initializeExecutionAdaptor() {
      fDisplayAdaptor = new MatlabExecutionDisplayAdapter(new File(fFileName));
      fRepaintListener = createRepaintListener(fDisplayAdaptor);
      // The listener is attached before the first update so that later debugger events refresh the
      // data; the explicit update then publishes the state that already exists.
      fDisplayAdaptor.addListener(fRepaintListener);
      updateExecutionArrowData(fDisplayAdaptor);
   }

   private ExecutionDisplayAdapter.RepaintListener createRepaintListener(final MatlabExecutionDisplayAdapter displayAdapter) {
      return new ExecutionDisplayAdapter.RepaintListener() {
         @Override
         public void repaintNeeded() {
            updateExecutionArrowData(displayAdapter);
         }
      };
   }

   @Override
   public String getFeatureId() {
      return "matlab.debug.executionarrow"; //$NON-NLS-1$
   }

   public UserManager getUserManager() {
      RegistryService registry = ServiceRegistryFactory.getServiceRegistry();
      return (UserManager) registry.getService(UserManager.class);
   }

   @Override
   public void dispose() {
      // The adapter is null when no non-empty document ever arrived, and in that case nothing was
      // registered.
      if (fDisplayAdaptor != null) {
         fDisplayAdaptor.removeListener(fRepaintListener);
         fDisplayAdaptor.dispose();
      }
   }
}

/*
 * Writes a script file and a function file and registers the run-as-batch-job action in an
 * ActionRegistry. The action is listed but not offered in the file browser. For the function file
 * it is visible yet disabled and fails when run. For the script file it completes and passes the
 * file name to the engine.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.toolbox.distcomp.ui.EngineOutput;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunBatchJobActionProviderTest {
    /**
     * The folder and both files are deleted after the test.
     */
    @Rule
    public final TemporaryFolder fFolder = new TemporaryFolder();

    private static ActionInput input(File file) {
        return new ActionInput(Collections.singletonList(new FileSystemEntry(file)));
    }

    @Test
    public void aScriptRunsAsABatchJobAndAFunctionCannot() throws Exception {
        final File script = fFolder.newFile("analysis.m");
        // The script's code starts with a comment and a statement. The function file's first line
        // is a function declaration, which is what makes it a function.
        Files.write(script.toPath(), "% analysis\nx = rand(3)\n".getBytes());
        final File function = fFolder.newFile("twice.m");
        Files.write(function.toPath(), "function y = twice(x)\ny = 2*x;\n".getBytes());
        final RunBatchJobActionProvider provider = new RunBatchJobActionProvider();
        final ActionRegistry registry = new ActionRegistry();
        provider.configureActions(registry);
        Thread.sleep(300);
        // There is no licence of the toolbox here: the file browser does not offer the action.
        assertFalse(provider.isApplicable(new FileSystemEntry(script)));
        // The action's menu entry is the third one in the registry's order.
        assertEquals("Run Script as Batch Job", registry.getMenuOrder().get(2).getLabel());

        final ActionConfiguration action = registry.getAction("runAsBatchJob");
        // The action stays visible on a function's context menu but is disabled, and running it
        // anyway returns FAILED.
        assertTrue(action.isVisibleOnContextMenu(input(function)));
        assertFalse(action.isEnabled(input(function)));
        assertEquals(Status.FAILED, action.run(input(function)));
        try (EngineOutput engine = new EngineOutput()) {
            // Running it on the script completes and sends runAsBatchJob to the engine with the
            // file name "analysis.m".
            assertEquals(Status.COMPLETED, action.run(input(script)));
            assertTrue(engine.await("parallel.internal.ui.runAsBatchJob[analysis.m]"));
        }
    }
}

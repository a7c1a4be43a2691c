/*
 * Covers BasicProgressController and its tasks in three ways. A Swing overview panel must name the
 * running task and then mark it completed. A child JVM running the launcher must exit with status
 * 1 after a bad argument. Cancelling and closing tasks must follow fixed rules, with matching
 * listener events. Swing components are built, read and disposed only through invokeAndWait, while
 * task calls stay on the test thread.
 */
package com.mathworks.toolbox.shared.computils.progress;

import static com.mathworks.NamedComponents.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProgressTest {

    /**
     * The label is looked up by its component name and read on the event thread after a 100 ms
     * pause, which gives the panel time to react to task changes made on the test thread.
     */
    private static String text(ProgressOverviewPanel panel) throws Exception {
        Thread.sleep(100);
        final String[] text = new String[1];
        // A one-element array carries the text out of the lambda, which cannot assign a local
        // variable.
        SwingUtilities.invokeAndWait(() -> text[0] = ((JLabel) named(panel.getComponent(), "progress.overview.description")).getText());
        return text[0];
    }

    @Test
    public void theOverviewShowsTheRunningTaskAndThenThatItCompleted() throws Exception {
        final BasicProgressController controller = new BasicProgressController();
        final ProgressOverviewPanel[] panel = new ProgressOverviewPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = ProgressOverviewPanel.newInstance(controller));
        final MutableProgressTask task = controller.startTask(new DefinitionBuilder("Copying").create());
        task.setProgress(0.5);
        // The label shows only the definition name; the 0.5 progress does not appear in it.
        assertEquals("Copying", text(panel[0]));
        task.close();
        // After close, the same label gets " (completed)" appended.
        assertEquals("Copying (completed)", text(panel[0]));
        SwingUtilities.invokeAndWait(panel[0]::dispose);
    }

    @Test
    public void theJobEndsWithExitStatus1WhenItFailsAfterItsWindowIsOpen() throws Exception {
        // Starts a separate JVM from the running java.home, using the surefire.test.class.path
        // property if set and java.class.path otherwise. The last argument, "x", is not a number,
        // so a NumberFormatException is expected. redirectErrorStream merges stderr into the
        // stream read below, which lets the stack trace be checked.
        final Process job = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "host.Launcher", "progress", "Seals", "x").redirectErrorStream(true).start();
        try {
            // waitFor returns false if the child is still running after 30 seconds, which fails
            // the test instead of hanging.
            assertTrue(job.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, job.exitValue());
            final String printed = new String(job.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(printed, printed.contains("NumberFormatException: For input string: \"x\""));
        } finally {
            // destroyForcibly in finally kills a child that timed out; for one that already exited
            // it has no effect.
            job.destroyForcibly();
        }
    }

    @Test
    public void aTaskIsCancelledOnceAndOnlyWhenItCanBe() {
        final BasicProgressController controller = new BasicProgressController();
        final List<String> events = new ArrayList<>();
        controller.addListener(new ProgressTaskListener() {
            public void taskStarted(ProgressTask task) {
                events.add("started");
            }

            public void stateChanged(ProgressTask task) {
                events.add("changed");
            }

            public void taskCancelled(ProgressTask task) {
                events.add("cancelled");
            }

            public void taskFinished(ProgressTask task) {
                events.add("finished " + task.getState());
            }
        });
        final int[] cancels = new int[1];
        // The second argument is the task's cancel action, and it counts its runs; the plain task
        // gets none.
        final MutableProgressTask cancellable = controller.startTask(new DefinitionBuilder("a").create(), () -> cancels[0]++);
        final MutableProgressTask plain = controller.startTask(new DefinitionBuilder("b").create());
        // A task without a cancel action ignores cancel: it stays RUNNING and fires no event.
        plain.cancel();
        cancellable.cancel();
        // A repeated cancel must not run the action again, so the count stays 1 and only one
        // "cancelled" event appears.
        cancellable.cancel();
        assertEquals(ProgressTaskState.RUNNING, plain.getState());
        assertEquals(ProgressTaskState.CANCELLED, cancellable.getState());
        assertEquals(1, cancels[0]);
        cancellable.close();
        // Closing twice must produce only one "finished" event.
        cancellable.close();
        // The closed task leaves the current task list, and the plain one is still listed.
        assertEquals(List.of(plain), controller.getCurrentTasks());
        // No "changed" events fire in this sequence, and a task closed after cancellation still
        // reports state FINISHED to taskFinished.
        assertEquals(List.of("started", "started", "cancelled", "finished FINISHED"), events);
        // A definition built with setReported(false) is expected to be indefinite.
        assertTrue(new DefinitionBuilder("c").setReported(false).create().isIndefinite());
    }
}

/*
 * Builds a ParallelCommandWindow on the Swing event thread over AnsweringLabs, which answers each
 * command on a new thread with one output line and one status per lab. The test then checks what
 * the window shows once it stops being busy. One test covers each lab's output window, the command
 * history with its counts, retiling into one window for all labs, changing a window's sources, and
 * clearing. The other covers how IntSetTextField parses lab lists into an IntSet and keeps the old
 * value when the text does not parse.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ParallelCommandWindowTest {
    /** Labs that answer each command with a line a lab; a command with "error" fails. */
    private static final class AnsweringLabs implements Labs {
        private final int fNumLabs;

        AnsweringLabs(int numLabs) {
            fNumLabs = numLabs;
        }

        /**
         * Runs on a new thread, so evaluate returns at once. The observer gets the lab list first,
         * then each lab's output followed by its status.
         */
        public void eval(final String command, final LabsCompletionObserver observer) {
            new Thread(() -> {
                observer.handleLabList(getLabInstances());
                for (ProcessInstance lab : getLabInstances()) {
                    observer.handleOutput("lab " + lab.getLabIndex() + " ran " + command + "\n", lab);
                    // A command containing "error" gets the error flag in its status; all others
                    // get 0.
                    observer.handleExecStatus(Matlab.rawStatus(Matlab.BASE_PROMPT,
                            command.contains("error") ? Matlab.EXECUTION_ERROR : 0, 0), lab);
                }
            }).start();
        }

        public int getNumLabs() {
            return fNumLabs;
        }

        public List<ProcessInstance> getLabInstances() {
            return Arrays.asList(ProcessInstance.getAllLabs(fNumLabs));
        }

        public void interrupt() {
        }

        public void interrupt(LabsCompletionObserver observer) {
        }

        public void interruptAndRemovePendingCommands() {
        }

        public void interruptAndRemovePendingCommands(LabsCompletionObserver observer) {
        }
    }

    private static void awaitIdle(ParallelCommandWindow window) throws Exception {
        // An array, so the lambda run on the event thread can write the flag.
        final boolean[] busy = {true};
        // Polls at most 50 times, 100 ms apart, about 5 s. On timeout it returns quietly and
        // leaves the assertions to fail.
        for (int i = 0; i < 50 && busy[0]; i++) {
            Thread.sleep(100);
            // isBusy is read on the event thread, where the window's state changes.
            SwingUtilities.invokeAndWait(() -> busy[0] = window.isBusy());
        }
    }

    @Test
    public void eachLabsOutputShowsInItsWindowAndTheCommandsInTheHistory() throws Exception {
        // A one-element array, so the window created inside the lambda can be used after
        // invokeAndWait returns.
        final ParallelCommandWindow[] window = new ParallelCommandWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new ParallelCommandWindow(new AnsweringLabs(3));
            final JFrame frame = new JFrame("Parallel Command Window");
            frame.add(window[0]);
            frame.setSize(new Dimension(800, 600));
            frame.setVisible(true);
            // Three commands, the first two identical; the history below keeps them as two rows.
            window[0].evaluate(new String[] {"x = labindex", "x = labindex", "error('no')"});
        });
        awaitIdle(window[0]);
        SwingUtilities.invokeAndWait(() -> {
            final OutputOrganizer organizer = window[0].getOutputOrganizer();
            // Three labs: a window each, in one row.
            final OutputWindow lab2 = findWindow(organizer, new IntSet(2));
            assertEquals("x = labindex\nlab 2 ran x = labindex\nx = labindex\nlab 2 ran x = labindex\nerror('no')\nlab 2 ran error('no')",
                         lab2.getOutputText());
            final CommandHistoryTable history = window[0].getHistoryTable();
            // The repeated command shares one row holding 2, and the failed command's row holds
            // -1.
            assertEquals(2, history.getRowCount());
            assertEquals(2, history.getModel().getValueAt(0, 0));
            assertEquals(-1, history.getModel().getValueAt(1, 0));
            assertEquals("error('no')", history.getCommand(1));

            // All labs' output in one window.
            organizer.setTiling(new Dimension(1, 1));
            final OutputWindow all = findWindow(organizer, new IntSet(1, 3));
            assertTrue(all.getOutputText().contains("lab 1 ran error('no')\nlab 2 ran error('no')\nlab 3 ran error('no')"));
            // Narrowing the sources to lab 3 reshows only that lab's lines, commands included,
            // from output that was already shown.
            all.setSources(new IntSet(3));
            assertEquals("x = labindex\nlab 3 ran x = labindex\nx = labindex\nlab 3 ran x = labindex\nerror('no')\nlab 3 ran error('no')",
                         all.getOutputText());
            all.clear();
            assertEquals("", all.getOutputText());
        });
    }

    /**
     * Searches the component tree depth first for the first OutputWindow whose sources equal the
     * given set, and returns null if there is none.
     */
    private static OutputWindow findWindow(java.awt.Container container, IntSet sources) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof OutputWindow && ((OutputWindow) component).getSources().equals(sources)) {
                return (OutputWindow) component;
            }
            if (component instanceof java.awt.Container) {
                final OutputWindow found = findWindow((java.awt.Container) component, sources);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSetOfLabsIsTypedAsRangesAndBadTextKeepsTheValue() throws Exception {
        final IntSetTextField field = new IntSetTextField();
        field.setText("1, 3:5");
        // commitEdit parses the text now, so "1, 3:5" becomes 1, 3, 4 and 5.
        field.commitEdit();
        assertEquals(new IntSet(new int[] {1, 3, 4, 5}), field.getValue());
        field.setText("1;2");
        // "1;2" does not parse, so the action leaves the value unchanged; it prints back in
        // compact form as 1,3:5.
        field.postActionEvent();
        assertEquals("1,3:5", field.getValue().toString());
    }
}

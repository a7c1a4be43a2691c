/*
 * Lays out the command window and runs commands on the labs strictly one at a time. Commands that
 * are typed or passed in go into a first-in, first-out queue. runNext takes the head of the queue
 * only when no command is running, records it in the output collection with the current prompt and
 * target labs, and sends it to the labs. Completion callbacks count the labs down and post their
 * results to the Swing event thread. The last lab to finish clears the busy flag and calls runNext
 * again, so the queue drains; when the queue is empty, the idle listeners run.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * The Parallel Command Window: commands typed at its prompt run on all the labs of the pool at
 * once, one command after the other; the output of each lab shows in the output windows (tiled,
 * tabbed or one for all), and the commands in the history, where they can be run again. While
 * the labs run a command, commands typed wait their turn. Up and Down at the prompt go through
 * the history, to the commands that start with what is typed.
 */
public class ParallelCommandWindow extends MJPanel implements Actions.Contributor
{
    private final Labs fLabs;
    private final Actions fActions = new Actions();
    private final OutputCollection fOutputCollection = new OutputCollection();
    private final Prompt fPrompt;
    private final OutputOrganizer fOutputOrganizer;
    private final CommandHistoryTable fHistoryTable;
    private final MJTextField fCommandLine = new MJTextField();
    /**
     * Commands waiting to run, in the order given; the head runs next.
     */
    private final LinkedList<String> fPending = new LinkedList<String>();
    /**
     * Each listener runs every time runNext finds nothing running and nothing waiting.
     */
    private final List<Runnable> fIdleListeners = new CopyOnWriteArrayList<Runnable>();
    /**
     * True from the moment a command is sent until its last lab finishes; while it is true,
     * runNext leaves the queue alone.
     */
    private boolean fBusy;
    /**
     * Text that was in the command line when Up or Down was first pressed, used as the prefix for
     * every step of the recall. Null when no recall is under way; it is reset on Enter and when
     * Down steps past the newest match.
     */
    private String fTypedBeforeRecall;

    private final MJAbstractAction fCommandsInOutputAction = new MJAbstractAction(ParallelUI.sRes.getString("action.CommandsInOutput"))
    {
        public void actionPerformed(ActionEvent e)
        {
            // Toggles from the organizer's actual state, then sets the action's selected flag to
            // match.
            final boolean show = !fOutputOrganizer.isShowingCommandText();
            fOutputOrganizer.setShowCommandText(show);
            setSelected(show);
        }
    };

    private final MJAbstractAction fClearAllOutputAction = new MJAbstractAction(ParallelUI.sRes.getString("action.ClearAllOutput"))
    {
        public void actionPerformed(ActionEvent e)
        {
            fOutputOrganizer.clear();
        }
    };

    public ParallelCommandWindow(Labs labs)
    {
        super(new BorderLayout());
        fLabs = labs;
        fPrompt = new Prompt(labs.getNumLabs());
        fOutputCollection.setCommandWindow(this);
        // Set on the class, so every output text pane sizes its prompt column for the widest
        // prompt this pool can show.
        OutputTextPane.setLongestPrompt(Prompt.getLongestString(labs.getNumLabs()));
        // Starts checked; from then on actionPerformed keeps the flag in step with the organizer.
        fCommandsInOutputAction.setSelected(true);
        // Makes this window the provider of these two action types; getAction below returns them.
        fActions.registerContribution(Actions.Type.COMMANDS_IN_OUTPUT, this);
        fActions.registerContribution(Actions.Type.CLEAR_ALL_OUTPUT, this);

        fOutputOrganizer = new OutputOrganizer(labs, fOutputCollection, fActions);
        fHistoryTable = new CommandHistoryTable(this, fOutputCollection, fOutputOrganizer, fActions,
                                                labs.getNumLabs(), true);
        final PromptPanel promptPanel = new PromptPanel(labs, fPrompt, fHistoryTable);
        promptPanel.setAlignWithHistory(true);

        fCommandLine.setName("CommandLine");
        fCommandLine.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final String command = fCommandLine.getText();
                // Cleared before evaluating, so the field is ready for the next command while this
                // one waits or runs.
                fCommandLine.setText("");
                // Ends any history recall, so the next Up starts matching from whatever is typed
                // then.
                fTypedBeforeRecall = null;
                evaluate(new String[] {command});
            }
        });
        fCommandLine.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // The key is consumed, so the text field does not also act on Up or Down.
                if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
                {
                    recall(e.getKeyCode() == KeyEvent.VK_UP);
                    e.consume();
                }
            }
        });
        // In an output pane, printable characters typed without Ctrl or Meta move focus to the
        // command line and are inserted at its caret, so a command can be started from anywhere.
        // Shortcuts such as Ctrl+C stay with the pane.
        fOutputOrganizer.setKeyRedirector(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                if (!e.isControlDown() && !e.isMetaDown() && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
                {
                    fCommandLine.requestFocusInWindow();
                    fCommandLine.replaceSelection(String.valueOf(e.getKeyChar()));
                }
            }
        });

        final MJPanel commandRow = new MJPanel(new BorderLayout());
        commandRow.add(promptPanel, BorderLayout.WEST);
        commandRow.add(fCommandLine, BorderLayout.CENTER);
        final MJPanel lower = new MJPanel(new BorderLayout());
        final MJScrollPane historyScroller = new MJScrollPane(fHistoryTable);
        historyScroller.addMouseListener(fHistoryTable.getContextMouseListener());
        lower.add(historyScroller, BorderLayout.CENTER);
        lower.add(commandRow, BorderLayout.SOUTH);
        // Output on top; history and command line below. With a resize weight of 0.75, the output
        // gets three quarters of any extra height.
        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fOutputOrganizer, lower);
        split.setResizeWeight(0.75);
        add(split, BorderLayout.CENTER);
        setName("ParallelCommandWindow");
    }

    /**
     * Runs the commands on the labs, one after the other, after the commands still to run.
     */
    public void evaluate(String[] commands)
    {
        // New commands are queued after any that already wait. With an empty array nothing is
        // queued, but runNext still runs, so the idle listeners fire if nothing is running.
        for (String command : commands)
        {
            fPending.add(command);
        }
        runNext();
    }

    /** @return whether the labs run a command, or commands wait their turn */
    public boolean isBusy()
    {
        // Also true while commands only wait their turn, not just while one runs.
        return fBusy || !fPending.isEmpty();
    }

    /** The task runs when the labs have run all the commands given them. */
    void addIdleListener(Runnable task)
    {
        fIdleListeners.add(task);
    }

    Labs getLabs()
    {
        return fLabs;
    }

    Actions getActions()
    {
        return fActions;
    }

    OutputOrganizer getOutputOrganizer()
    {
        return fOutputOrganizer;
    }

    CommandHistoryTable getHistoryTable()
    {
        return fHistoryTable;
    }

    MJTextField getCommandLine()
    {
        return fCommandLine;
    }

    private void runNext()
    {
        // Nothing starts while a command runs or when the queue is empty. Only the case of an
        // empty queue with nothing running runs the idle listeners; for example, evaluate called
        // during a run just queues its commands and returns.
        if (fBusy || fPending.isEmpty())
        {
            if (!fBusy)
            {
                for (Runnable task : fIdleListeners)
                {
                    task.run();
                }
            }
            return;
        }
        // Set before the command is sent, so any evaluate call made meanwhile only queues.
        fBusy = true;
        // Paired with resumeEvaluation, which is called when the last lab finishes.
        fHistoryTable.suspendEvaluation();
        final String command = fPending.poll();
        // Records the prompt text and target labs as they are at send time, so a later change to
        // the prompt does not alter this record.
        fOutputCollection.addCommand(command, fPrompt.toString(), fPrompt.getTargetLabs());
        // Labs still running this command: set by handleLabList and decremented by each finish or
        // abort.
        final AtomicInteger running = new AtomicInteger();
        fLabs.eval(command, new LabsCompletionObserver()
        {
            public void handleLabList(List<ProcessInstance> labInstances)
            {
                running.set(labInstances.size());
            }

            public void handleOutput(final String output, final ProcessInstance lab)
            {
                // Posted to the Swing event thread, so the output collection is changed only on
                // that thread, in the order the callbacks arrive.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fOutputCollection.addOutput(lab.getLabIndex(), output);
                    }
                });
            }

            public void handleExecStatus(int status, ProcessInstance lab)
            {
                // Only a status that maps to an execution error marks the lab's run as failed; any
                // other status counts as success.
                finished(lab, Matlab.getExecutionStatus(status) == Matlab.EXECUTION_ERROR);
            }

            public void handleLabAborted(ProcessInstance lab)
            {
                // An aborted lab counts as finished and failed, so the command can still complete
                // when a lab dies.
                finished(lab, true);
            }

            private void finished(final ProcessInstance lab, final boolean failed)
            {
                // Decremented atomically on the calling thread, before posting, so that exactly
                // one of N finishes sees zero. With 3 labs the count goes 2, 1, 0, and only the
                // third finish is last.
                final boolean last = running.decrementAndGet() <= 0;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fOutputCollection.commandFinished(lab.getLabIndex(), failed);
                        // Only the last finish clears the busy flag and starts the next command,
                        // and it does so after recording its own lab's result.
                        if (last)
                        {
                            fBusy = false;
                            fHistoryTable.resumeEvaluation();
                            runNext();
                        }
                    }
                });
            }
        });
    }

    /** Puts the previous (or next) command of the history that starts with what was typed. */
    private void recall(boolean previous)
    {
        // On the first key of a recall, the text as typed becomes the prefix for every step until
        // the recall ends.
        if (fTypedBeforeRecall == null)
        {
            fTypedBeforeRecall = fCommandLine.getText();
        }
        // A negative row means there is no further match in that direction.
        final int row = previous ? fHistoryTable.rowOfPreviousMatch(fTypedBeforeRecall, true)
                                 : fHistoryTable.rowOfNextMatch(fTypedBeforeRecall, true);
        if (row >= 0)
        {
            fHistoryTable.getSelectionModel().setSelectionInterval(row, row);
            fCommandLine.setText(fHistoryTable.getCommand(row));
        }
        else if (!previous)
        {
            // Down past the newest match restores the typed text and ends the recall. Up past the
            // oldest match leaves the field and the selection as they are.
            fHistoryTable.clearSelection();
            fCommandLine.setText(fTypedBeforeRecall);
            fTypedBeforeRecall = null;
        }
    }

    // Actions.Contributor

    public Action getAction(Actions.Type actionType)
    {
        // Only the two types registered in the constructor are provided; any other type gets null.
        switch (actionType)
        {
            case COMMANDS_IN_OUTPUT:
                return fCommandsInOutputAction;
            case CLEAR_ALL_OUTPUT:
                return fClearAllOutputAction;
            default:
                return null;
        }
    }

    public Component getActionFocusComponent()
    {
        return null;
    }
}

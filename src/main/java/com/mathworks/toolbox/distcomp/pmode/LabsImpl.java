/*
 * Runs interactive commands on every connected lab one at a time, queuing any command issued while
 * another is still running. runCommand registers the command's sequence number with the results
 * handler and the state tracker, marks the labs busy, and sends the command to the current lab
 * list. Replies, aborts and the list of expected repliers are routed to the results handler, which
 * is built with the same tracker. The tracker calls the idle listener set in init, and that
 * callback clears the busy flag and starts the next queued command. Interrupts go to all labs,
 * while fevalOnLab targets a single lab and returns its replies through a blocking queue.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.AbstractRoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

/**
 * Provides a way to send commands to the labs.
 */
public class LabsImpl implements Labs, CommunicationObserver {
    /**
     * The group of lab instances that we are sending commands to.
     */
    private final RoleOutputGroup fOutGroup;

    /**
     * Keeps track of commands that have been issued whilst the labs are
     * still running a command. These commands are executed in FIFO order.
     */
    private final List<PendingCommand> fPendingQueue;
    /**
     * We have issued a command and are waiting for the results.
     */
    private final AtomicBoolean fLabsAreBusy;
    /**
     * Tracks labs state.
     */
    private final LabsStateTracker fLabsStateTracker;
    /**
     * Sends results of commands executed on the labs to their listeners.
     */
    private final RemoteResultsHandler fResultsHandler;
    /**
     * The lab instances that this LabsImpl has successfully connected to.
     */
    private final List<ProcessInstance> fLabInstances;
    /**
     * In charge of mapping instances to roles.
     */
    private final SessionRoleMapping fRoleMapping;

    /**
     * init must run before the instance is handed out so the idle listener is in place before any
     * command starts; the tracker asserts the listener is set only once.
     */
    public static LabsImpl create(final SessionService sessionSrv) {
        final LabsImpl instance = new LabsImpl(sessionSrv);
        instance.init();
        return instance;
    }

    /**
     * The lab list from the out group is passed as the same object to the state tracker and is
     * later changed in place by the communication callbacks; the tracker must exist before the
     * results handler, which takes it.
     */
    private LabsImpl(final SessionService sessSrv) {
        fOutGroup = sessSrv.getRoleCommGroup();
        // Synchronized because getNumPending reads the queue without holding this object's lock.
        fPendingQueue = Collections.synchronizedList(new LinkedList<PendingCommand>());
        fLabsAreBusy = new AtomicBoolean(false);
        fLabInstances = fOutGroup.getConnectedProcessInstances();
        fLabsStateTracker = new LabsStateTrackerImpl(sessSrv, fLabInstances);
        fResultsHandler = new RemoteResultsHandlerImpl(sessSrv, fLabsStateTracker);
        fRoleMapping = sessSrv.getRoleMapping();
    }

    private void init() {
        // LabsStateTrackerImpl runs this listener on the session's listener executor, so
        // onLabsAreIdle runs on a different thread from the one that delivered the last reply.
        final LabsStateListener idleObserver = new LabsStateListener() {
            @Override
            public void labsAreIdle() {
                onLabsAreIdle();
            }
        };
        fLabsStateTracker.setIdleListener(idleObserver);
    }

    public synchronized void eval(final String command) {
        eval(command, null);
    }

    /**
     * Evaluates the command on the labs and prints any console output
     * directly to System.out.
     *
     * @param command code to be evaluated on the labs
     */
    public synchronized void evalConsoleOutput(String command) {
        // Only console output is acted on: each lab's text is printed as it arrives, without
        // naming the lab, and status, abort and lab-list callbacks are dropped.
        eval(command, new LabsCompletionObserver() {
            @Override
            public void handleLabList(List<ProcessInstance> labList) {}

            @Override
            public void handleOutput(String output, ProcessInstance lab) {
                System.out.print(output);
            }

            @Override
            public void handleExecStatus(int rawStatus, ProcessInstance lab) {}

            @Override
            public void handleLabAborted(ProcessInstance lab) {}
        });
    }

    @Override
    public synchronized void eval(final String command,
                                  @Nullable final LabsCompletionObserver observer) {
        assert command != null : "M command string must not be null.";
        // Example: eval A starts A and sets busy; eval B while A runs queues B; when the tracker
        // reports idle, onLabsAreIdle clears busy and runs B. Both methods lock this object, so
        // the busy check and the queueing cannot interleave with the idle handling.
        if (fLabsAreBusy.get()) {
            // queue it up
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Adding command to pending queue: " + command);
            fPendingQueue.add(new PendingCommand(command, observer));
        } else {
            runCommand(command, observer);
        }
    }

    public synchronized BlockingQueue<ReturnMessage> fevalOnLab(
        final int labindex,
        final String function,
        final Object[] arguments,
        final int nLHS) {

        assert function != null : "Function string must not be null.";
        // labindex is 1-based and is checked, by assertion only, against the number of labs
        // connected at call time.
        assert labindex > 0 && labindex <= getNumLabs() :
            "labindex must be between 1 and numlabs.";
        assert nLHS >= 0 : "nlhs cannot be less than zero";

        // Unbounded, so put never waits for space on the messaging thread; every reply for this
        // feval, output or final result, is queued in arrival order for the caller to take.
        final BlockingQueue<ReturnMessage> messageQueue =
            new LinkedBlockingQueue<ReturnMessage>();
        // Return asks the lab to send its console output back rather than discard it.
        final MFevalCommand message = new MFevalCommand(function, arguments,
            nLHS, MFevalCommand.ConsoleOutput.Return);

        AbstractRoleMessageObserver
            observer = new AbstractRoleMessageObserver() {
            @Override
            public void completed(ReturnMessage returnMsg, ProcessInstance originProc) {
                try {
                    messageQueue.put(returnMsg);
                } catch (InterruptedException e) {
                    // not expecting to get interrupted - blocking queue is unbounded
                }
                // display console output if given any
                if (returnMsg instanceof CmdWinOutput) {
                    final CmdWinOutput output = (CmdWinOutput) returnMsg;
                    for (String string : output.getStrings()) {
                        System.out.print(string);
                    }
                }
            }
        };
        // Sent directly to one lab, leaving the busy flag and the pending queue untouched, so an
        // feval does not wait behind interactive commands.
        fOutGroup.sendTo(ProcessInstance.getLabInstance(labindex), message, observer);
        return messageQueue;
    }

    @Override
    public int getNumLabs() {
        // Counts the live list, which shrinks and grows with communicationLost and
        // communicationEstablished.
        return fLabInstances.size();
    }

    @Override
    public List<ProcessInstance> getLabInstances() {
        // A copy, so later changes to the live list do not show through and callers cannot alter
        // it.
        return new ArrayList<ProcessInstance>(fLabInstances);
    }

    public int getNumPending() {
        return fPendingQueue.size();
    }

    public boolean isRunningCommand() {
        return fLabsAreBusy.get();
    }

    @Override
    public synchronized void interrupt() {
        interrupt(null);
    }

    @Override
    public synchronized void interrupt(@Nullable final LabsCompletionObserver observer) {
        doInterrupt(observer);
    }

    @Override
    public synchronized void interruptAndRemovePendingCommands() {
        interruptAndRemovePendingCommands(null);
    }

    @Override
    public synchronized void interruptAndRemovePendingCommands(@Nullable final LabsCompletionObserver observer) {
        // Cleared first, so when the interrupted command ends and the labs go idle,
        // evalNextCommand finds nothing to run; plain interrupt leaves queued commands to start
        // afterwards.
        fPendingQueue.clear();
        doInterrupt(observer);
    }

    private void doInterrupt(@Nullable final LabsCompletionObserver interruptObserver) {
        final MInteractiveInterrupt interruptMsg = new MInteractiveInterrupt();
        // Tell the labs state tracker that an interrupt is coming in
        fLabsStateTracker.interruptStarting();
        // Without an observer the interrupt is sent with no reply handling.
        if (interruptObserver == null) {
            fOutGroup.sendTo(fLabInstances, interruptMsg);
        } else {
            final RoleMessageObserver observer =
                new RoleMessageObserver() {
                    public void completed(ReturnMessage msg, ProcessInstance labInstance) {
                        // Only interrupt results are reported, each with its lab; other reply
                        // types are ignored.
                        if (msg instanceof MInterruptResult) {
                            final MInterruptResult result = (MInterruptResult) msg;
                            interruptObserver
                                .handleExecStatus(result.getRawStatus(), labInstance);
                        }
                    }

                    public void aborted(long seqNo, ProcessInstance labInstance) {
                        interruptObserver.handleLabAborted(labInstance);
                    }

                    public void expectReturnsFrom(long seqNo, List<ProcessInstance> labInstances) {
                        interruptObserver.handleLabList(labInstances);
                    }
                };
            fOutGroup.sendTo(fLabInstances, interruptMsg, observer);
        }
    }

    private void evalNextCommand() {
        // On an empty queue nothing runs and the labs stay idle until the next eval; otherwise
        // only the oldest command is started, and the rest wait for later idle callbacks.
        if (!fPendingQueue.isEmpty()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Evaluating a pending command.");
            final PendingCommand command = fPendingQueue.remove(0);
            runCommand(command.fCommand, command.fObserver);
        }
    }

    /**
     * Sends a command to the labs to execute.
     *
     * @param command Command string
     */
    private void runCommand(final String command,
                            @Nullable final LabsCompletionObserver observer) {
        // Callers must hold this object's lock with busy false: eval checks it, and onLabsAreIdle
        // clears it just before.
        assert !fLabsAreBusy.get() : "In runCommand while labs are busy.";
        final MCommand message = new MInteractiveEvalCommand(command);
        final long seqNo = message.getSequenceNumber();
        // Tell the results handler that we expect results for this command
        fResultsHandler.setCurrentCommand(seqNo, observer);
        fLabsAreBusy.set(true);
        // Tell the labs state tracker that we are issuing a command
        fLabsStateTracker.cmdStarting(seqNo);
        final RoleMessageObserver observerRunCommand =
            new RoleMessageObserver() {
                public void completed(ReturnMessage msg, ProcessInstance labInstance) {
                    handleReturnMessage(msg, labInstance);
                }

                public void aborted(long seqNo, ProcessInstance labInstance) {
                    handleWorkerAborted(seqNo, labInstance);
                }

                public void expectReturnsFrom(long seqNo, List<ProcessInstance> labInstances) {
                    handleExpectReturns(seqNo, labInstances);
                }
            };
        // Goes to the labs connected at send time; a lab added later is not part of this command.
        fOutGroup.sendTo(fLabInstances, message, observerRunCommand);
    }

    private void handleReturnMessage(final ReturnMessage returnMessage,
                                     final ProcessInstance fromInstance) {
        // Output and execution results go to the results handler; any other reply type is ignored.
        if (returnMessage instanceof CmdWinOutput) {
            final CmdWinOutput output = (CmdWinOutput) returnMessage;
            fResultsHandler.handleOutput(output, fromInstance);
        } else if (returnMessage instanceof CmdExecResults) {
            if (fResultsHandler == null) {
                final String errorMsg = "Should not receive command execution results on the labs.";
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, errorMsg);
                assert false : errorMsg;
            }
            final CmdExecResults results = (CmdExecResults) returnMessage;
            fResultsHandler.handleExecStatus(results, fromInstance);
        }
    }

    private void handleWorkerAborted(long seqNo, ProcessInstance inst) {
        fResultsHandler.handleLabAborted(seqNo, inst);
    }

    private void handleExpectReturns(long seqNo, List<ProcessInstance> insts) {
        fResultsHandler.handleExpectReturns(seqNo, insts);
    }

    /**
     * Busy must be cleared before evalNextCommand because runCommand asserts it is false; with
     * nothing queued it stays false so the next eval runs at once.
     */
    private synchronized void onLabsAreIdle() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "LabsImpl informed us that labs became idle.");
        fLabsAreBusy.set(false);
        evalNextCommand();
    }

    /**
     * Forget the instance passed in and inform the status tracker.
     */
    @Override
    public synchronized void communicationLost(
        final Instance labInstance, final Throwable reason) {
        // Mapped to the lab's role, removed so later commands and interrupts skip it, and reported
        // to the tracker so a command still waiting on this lab can complete.
        final ProcessInstance labProcInst = fRoleMapping.instanceToRole(labInstance);
        fLabInstances.remove(labProcInst);
        fLabsStateTracker.communicationLost(labProcInst);
    }

    /**
     * Remember the instance passed in and inform the status tracker.
     */
    @Override
    public synchronized void communicationEstablished(
        final Instance labInstance) {
        final ProcessInstance labProcInst = fRoleMapping.instanceToRole(labInstance);
        // The contains check keeps a repeated notice from adding the lab twice or informing the
        // tracker again.
        if (!fLabInstances.contains(labProcInst)) {
            fLabInstances.add(labProcInst);
            fLabsStateTracker.communicationEstablished(labProcInst);
        }
    }

    /**
     * Holds a queued command with its possibly null observer until the labs become idle.
     */
    private static final class PendingCommand {
        private final String fCommand;
        private final LabsCompletionObserver fObserver;

        PendingCommand(final String command, final LabsCompletionObserver observer) {
            fCommand = command;
            fObserver = observer;
        }
    }
}

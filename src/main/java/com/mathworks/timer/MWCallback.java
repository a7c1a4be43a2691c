/*
 * Runs one timer callback on the MATLAB thread through MatlabWorker and reports each stage to
 * listeners as MyActionEvents whose id is a CALLBACK_ constant. asyncExecute is the entry point:
 * under the object lock it checks the enabled and disposed flags and applies the overrate action
 * against fPending. It then either fires DROPPED or OVERLAP at once, or counts the run as pending
 * and starts a worker. run checks the state again, counts the run, calls MATLAB, lowers the
 * pending count and disables the callback once the limit is reached. Listeners are always called
 * outside the lock.
 */
package com.mathworks.timer;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.types.MLArrayRef;

import java.awt.event.ActionEvent;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One callback property of a timer (TimerFcn, StartFcn, ...): runs its MATLAB callback on the
 * MATLAB thread when asked, and tells its listeners how each run went. Its overrate action says
 * what happens when a run is asked for while the previous one has not finished: 0 drops the new
 * run, 1 queues it and 2 reports an overlap.
 */
public class MWCallback
{
    /** A run has finished (whether or not the callback raised an error). */
    public static final int CALLBACK_FINISHED = 1;
    /** A run is starting. */
    public static final int CALLBACK_STARTED = 2;
    /** The callback raised an error; the event's action command is its message. */
    public static final int CALLBACK_ERROR = 3;
    /** A run was asked for while the previous one had not finished, and the overrate action is 2. */
    public static final int CALLBACK_OVERLAP = 4;
    /** The callback went from enabled to disabled. */
    public static final int CALLBACK_DISABLED = 5;
    /** A run was asked for while the previous one had not finished, and the overrate action is 0. */
    public static final int CALLBACK_DROPPED = 6;

    /**
     * Overrate actions are plain ints: 1 queues, 2 reports an overlap, and any other value, 0
     * included, drops the new run.
     */
    private static final int OVERRATE_QUEUE = 1;
    private static final int OVERRATE_ERROR = 2;

    /**
     * A listener type of its own, so only MyActionEvents from this class are delivered to it.
     */
    public interface MyActionListener extends EventListener
    {
        void actionPerformed(MyActionEvent e);
    }

    public static class MyActionEvent extends ActionEvent
    {
        /**
         * The id is a CALLBACK_ constant; the command carries an error message or is null.
         */
        public MyActionEvent(MWCallback source, int id, String command)
        {
            super(source, id, command);
        }
    }

    private final String fName;
    private final MatlabMCR fMatlabMCR;
    /**
     * Copy-on-write, so fire walks a snapshot and a listener may add or remove listeners while an
     * event is being delivered.
     */
    private final List<MyActionListener> fListeners = new CopyOnWriteArrayList<MyActionListener>();

    private MLArrayRef fCallbackFcn;
    /**
     * Starts disabled, so asyncExecute ignores every request until setEnabled(true) is called.
     */
    private boolean fEnabled = false;
    /**
     * Never cleared once set, so a disposed callback never runs again even if it is re-enabled.
     */
    private boolean fDisposed = false;
    private int fOverrateAction = OVERRATE_QUEUE;
    /** A negative count means no limit. */
    private long fMaxCallbacks = -1L;
    /**
     * Counts runs that got past the state check in run, whether or not the call raised an error;
     * this is the number compared with fMaxCallbacks.
     */
    private long fCallbackCount = 0L;
    /** Runs asked for and not yet finished. */
    private int fPending = 0;

    public MWCallback(String name, MatlabMCR matlabMCR)
    {
        fName = name;
        fMatlabMCR = matlabMCR;
    }

    public MWCallback(String name, MyActionListener listener, MatlabMCR matlabMCR)
    {
        this(name, matlabMCR);
        addActionListener(listener);
    }

    public String getName()
    {
        return fName;
    }

    public void addActionListener(MyActionListener listener)
    {
        fListeners.add(listener);
    }

    public void removeActionListener(MyActionListener listener)
    {
        fListeners.remove(listener);
    }

    public synchronized MLArrayRef getCallbackFcn()
    {
        return fCallbackFcn;
    }

    public synchronized void setCallbackFcn(MLArrayRef callbackFcn)
    {
        fCallbackFcn = callbackFcn;
    }

    public synchronized boolean isEmpty()
    {
        // A null or empty MLArrayRef counts as empty. run skips the MATLAB call for it but still
        // counts the run and fires STARTED and FINISHED.
        return fCallbackFcn == null || fCallbackFcn.isEmpty();
    }

    public synchronized boolean getEnabled()
    {
        return fEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        final boolean disabled;
        synchronized (this)
        {
            // Only a change from true to false fires DISABLED, and it fires after the lock is
            // released; disabling an already disabled callback is silent.
            disabled = fEnabled && !enabled;
            fEnabled = enabled;
        }
        if (disabled)
        {
            fire(CALLBACK_DISABLED, null);
        }
    }

    public synchronized int getOverrateAction()
    {
        return fOverrateAction;
    }

    public synchronized void setOverrateAction(int action)
    {
        // The value is not checked; anything other than 1 or 2 behaves like 0.
        fOverrateAction = action;
    }

    public synchronized long getMaxCallbacks()
    {
        return fMaxCallbacks;
    }

    public synchronized void setMaxCallbacks(long maxCallbacks)
    {
        // A negative value means no limit. 0 disables the callback after its first run, because
        // the check comes after counting: count 1 >= 0.
        fMaxCallbacks = maxCallbacks;
    }

    public synchronized long getCallbackCount()
    {
        return fCallbackCount;
    }

    public synchronized void resetCallbackCount()
    {
        // Resets only the count; fPending and the enabled flag stay as they are, so a callback
        // already disabled by its limit stays disabled.
        fCallbackCount = 0L;
    }

    public void asyncExecute(Object source)
    {
        asyncExecute(source, null, null);
    }

    /**
     * Asks for a run of the callback with the source and, for an ErrorFcn, the message and
     * identifier of the error. A disabled or empty callback does not run.
     */
    public void asyncExecute(final Object source, final String message, final String identifier)
    {
        int refused = 0;
        synchronized (this)
        {
            if (!fEnabled || fDisposed)
            {
                return;
            }
            // With a run still pending, queue mode accepts another request and the other modes
            // refuse it. For example, overrate 2 with fPending 1 fires CALLBACK_OVERLAP with the
            // TimerTaskException.ERROR_OVERLAP command, and no worker starts.
            if (fPending > 0 && fOverrateAction != OVERRATE_QUEUE)
            {
                refused = fOverrateAction == OVERRATE_ERROR ? CALLBACK_OVERLAP : CALLBACK_DROPPED;
            }
            else
            {
                // Counted here, before the worker starts, so a second request made before the
                // first reaches the MATLAB thread already sees it as pending.
                fPending++;
            }
        }
        if (refused != 0)
        {
            // Fired outside the lock, so a listener may call back into this object.
            fire(refused, refused == CALLBACK_OVERLAP ? TimerTaskException.ERROR_OVERLAP : null);
            return;
        }
        // Each accepted request starts its own MatlabWorker; nothing is done with the result on
        // the event thread.
        new MatlabWorker<Object>()
        {
            @Override
            public Object runOnMatlabThread()
            {
                run(source, message, identifier);
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result)
            {
            }
        }.start();
    }

    private void run(Object source, String message, String identifier)
    {
        final MLArrayRef callback;
        final long count;
        synchronized (this)
        {
            // Checked again because the callback may have been disabled or disposed while the
            // worker waited; the pending slot it took is still given back.
            if (!fEnabled || fDisposed)
            {
                fPending--;
                return;
            }
            // The function and the count are taken together under the lock, so the call below uses
            // one consistent pair even if setCallbackFcn runs meanwhile.
            callback = fCallbackFcn;
            count = ++fCallbackCount;
        }
        fire(CALLBACK_STARTED, null);
        if (callback != null && !callback.isEmpty())
        {
            try
            {
                final Object value = callback.getValue();
                // A string is evaluated as MATLAB code with eval and gets no arguments. Any other
                // value is called with feval as function(source, name), with the message and
                // identifier added when a message is given.
                if (value instanceof String)
                {
                    fMatlabMCR.mtFevalConsoleOutput("eval", new Object[]{value}, 0);
                }
                else if (message != null)
                {
                    fMatlabMCR.mtFevalConsoleOutput("feval", new Object[]{value, source, fName, message, identifier}, 0);
                }
                else
                {
                    fMatlabMCR.mtFevalConsoleOutput("feval", new Object[]{value, source, fName}, 0);
                }
            }
            catch (Exception e)
            {
                // The error is only reported: the run still finishes, stays counted and can reach
                // the limit.
                fire(CALLBACK_ERROR, e.getMessage());
            }
        }
        synchronized (this)
        {
            // Lowered before FINISHED is fired, so a listener that starts a new run from that
            // event is not refused as an overlap.
            fPending--;
        }
        fire(CALLBACK_FINISHED, null);
        final boolean lastRun;
        synchronized (this)
        {
            // With a limit of 3, the third run sees count 3 >= 3 and disables the callback; the
            // limit is read now, so a change made during the run takes effect at once.
            lastRun = fMaxCallbacks >= 0 && count >= fMaxCallbacks;
        }
        if (lastRun)
        {
            // Goes through setEnabled, so listeners get CALLBACK_DISABLED after FINISHED.
            setEnabled(false);
        }
    }

    private void fire(int id, String command)
    {
        // One event object is shared by every listener of this firing.
        final MyActionEvent event = new MyActionEvent(this, id, command);
        for (MyActionListener listener : fListeners)
        {
            listener.actionPerformed(event);
        }
    }

    /**
     * Stops all later runs and lets go of the callback.
     */
    public synchronized void dispose()
    {
        // Clearing fEnabled directly fires no DISABLED event, and a run already past its check
        // still finishes with the function it took.
        fDisposed = true;
        fEnabled = false;
        fCallbackFcn = null;
    }
}

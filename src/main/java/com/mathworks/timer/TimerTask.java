/*
 * Holds the properties of one timer object and drives its run cycle through five MWCallback
 * objects and a shared MWCallbackScheduler. Setters convert seconds to whole milliseconds. While
 * TimerFcn is enabled, which is what counts as running, the setters refuse changes to timing
 * properties. start enables the callbacks, queues StartFcn and then either runs TimerFcn at once
 * or hands it to the scheduler. Later runs for fixedSpacing and fixedDelay are rescheduled from
 * actionPerformed as TimerFcn reports events back to this listener. Every public accessor checks
 * isvalid first, so after dispose they throw instead of touching the released callbacks.
 */
package com.mathworks.timer;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.types.MLArrayRef;

import java.io.Serializable;

public class TimerTask implements Serializable, MWCallback.MyActionListener
{
    /**
     * Values for mode; TimerTaskBeanInfo maps them, in this order, to the names singleShot,
     * fixedSpacing, fixedDelay and fixedRate.
     */
    public static final int MODE_SINGLESHOT = 0;
    public static final int MODE_FIXEDSPACING = 1;
    public static final int MODE_FIXEDDELAY = 2;
    public static final int MODE_FIXEDRATE = 3;

    public static final int ERROR_NONE     = 0;
    public static final int ERROR_OVERLAP  = 1;
    public static final int ERROR_CALLBACK = 2;

    /**
     * Obtained once in the constructor from MWCallbackScheduler.getScheduler and released in
     * dispose.
     */
    private MWCallbackScheduler scheduler;

    /**
     * Only timerFcn's enabled state marks the timer as running; isRunning and every setter that is
     * read-only while running test it.
     */
    private MWCallback timerFcn;
    private MWCallback errorFcn;
    private MWCallback stopFcn;
    private MWCallback startFcn;
    private MWCallback deleteFcn;


    /**
     * Passed to each callback's constructor and used to issue the precision warnings through
     * mtFevalConsoleOutput.
     */
    private MatlabMCR fMatlabMCR;

    MLArrayRef userData = null;

    private String type = "timer";
    /**
     * Default name combines the prefix timer- with this object's identity hash code.
     */
    private String name = "timer-" + System.identityHashCode(this);
    private String tag  = "";

    /**
     * Timing values are kept as whole milliseconds; getStartDelay and getRate divide by 1000 to
     * report seconds, so the default rate of 1000 reads back as 1.0.
     */
    private int mode       = MODE_SINGLESHOT;
    private int startDelay = 0; //in milliseconds
    private int rate       = 1000; //in milliseconds


    private boolean visibility = true;

    
    /**
     * Cleared first thing in dispose, after which assertValidForPropertyAccess turns every guarded
     * access into a TimerTaskException.
     */
    private boolean isvalid    = true;


    /**
     * Run timestamps in epoch milliseconds, written by markRunTime and zeroed by resetMarks; a
     * firstRun of 0 means no run has been recorded yet.
     */
    private long    firstRun;
    private long    lastRun;
    private long    lastRun2;

    /**
     * Number of markRunTime calls since the last reset; both period getters need at least two.
     */
    private int     totalMarks;

    /**
     * Constructs the TimerTask object
     **/
    public TimerTask()

    {
        // Fetched before the callbacks are built because each MWCallback constructor receives it.
        fMatlabMCR = MatlabMCRFactory.getForCurrentMCR();


        
        MWCallback.MyActionListener listener = this;

        
        timerFcn = new MWCallback("TimerFcn" , listener , fMatlabMCR );
        // ErrorFcn is built without this object as listener; it is queued explicitly from
        // actionPerformed and callErrorFcn.
        errorFcn  = new MWCallback("ErrorFcn"  , fMatlabMCR);
        stopFcn   = new MWCallback("StopFcn"   , listener , fMatlabMCR );
        startFcn  = new MWCallback("StartFcn"  , listener , fMatlabMCR );
        deleteFcn = new MWCallback("DeleteFcn" , listener , fMatlabMCR );


        
        scheduler = MWCallbackScheduler.getScheduler();

        
        // BusyMode starts at 0, which TimerTaskBeanInfo names drop; TimerFcn starts disabled, so
        // the timer is not running and the timing setters are usable until start.
        timerFcn.setOverrateAction( 0 );
        timerFcn.setEnabled(false);
        // DeleteFcn is enabled from the outset so Asyncdelete can queue it whether or not the
        // timer was ever started.
        deleteFcn.setEnabled(true);
    }
    
    public void dispose() throws Throwable{
        
        // Set before anything is released so later property access fails with
        // ERROR_INVALID_PROPERTY_ACCESS rather than reaching a callback that is about to be
        // nulled.
        isvalid = false;
            // Each callback is disposed, then detached from this listener and dropped; once they
            // are gone, the accessors depend on the isvalid check above.
            timerFcn.dispose();
            errorFcn.dispose();
            stopFcn.dispose();
            deleteFcn.dispose();
            startFcn.dispose();

            timerFcn.removeActionListener(this);
            timerFcn = null;
            errorFcn.removeActionListener(this);
            errorFcn = null;
            stopFcn.removeActionListener(this);
            stopFcn = null;
            startFcn.removeActionListener(this);
            startFcn = null;
            deleteFcn.removeActionListener(this);
            deleteFcn = null;
        


        
         MWCallbackScheduler scheduler = this.scheduler;
            // Balances the getScheduler call made in the constructor.
            MWCallbackScheduler.releaseScheduler();
        
        // UserData is disposed here just as setUserData disposes a value it replaces.
        if (userData != null ){
            userData.dispose();
        }
        userData = null;
        
        System.runFinalization();
    }
    
    //Check the timer object validity
    
    private void assertValidForPropertyAccess() throws com.mathworks.timer.TimerTaskException{
         // Returns quietly while the object is valid; after dispose it throws with
         // ERROR_INVALID_PROPERTY_ACCESS.
         if (isvalid) {
            return;
         }
         else {
             throw new TimerTaskException(com.mathworks.timer.TimerTaskException.ERROR_INVALID_PROPERTY_ACCESS);
         }   
    }
    
    //----------------------------------------------
    //Accessors for all the callbacks
    //-----------------------------------------------
    public MLArrayRef getTimerFcn() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return timerFcn.getCallbackFcn( );
    }

    public void setTimerFcn(MLArrayRef val) throws TimerTaskException
    {
        assertValidForPropertyAccess();
        // An empty TimerFcn is refused only while running; when the timer is stopped it may be
        // cleared, and start then rejects the empty callback instead.
        if ( (timerFcn.getEnabled()) && (val.isEmpty()))
            throw new TimerTaskException( TimerTaskException.ERROR_RUNNING_NOTIMERFCN );
            
        timerFcn.setCallbackFcn(val);
    }

    
    public MLArrayRef getErrorFcn() throws TimerTaskException
    {
        assertValidForPropertyAccess();
        return errorFcn.getCallbackFcn( );
    }

    public void setErrorFcn(MLArrayRef val) throws TimerTaskException
    {
        assertValidForPropertyAccess();
        errorFcn.setCallbackFcn(val);
    }

    public MLArrayRef getStopFcn( ) throws TimerTaskException
    {
        assertValidForPropertyAccess();
        return stopFcn.getCallbackFcn( );
    }

    public void setStopFcn(MLArrayRef val) throws TimerTaskException
    {
        assertValidForPropertyAccess();
        stopFcn.setCallbackFcn(val);
    }

    public MLArrayRef getStartFcn( ) throws TimerTaskException
    {
        assertValidForPropertyAccess();
        return startFcn.getCallbackFcn( );
    }

    public void setStartFcn(MLArrayRef val) throws TimerTaskException
    {
        assertValidForPropertyAccess();
        startFcn.setCallbackFcn(val);
    }

    
    
    /**
     * DeleteFcn has no getter here; it is set through this method and run through Asyncdelete.
     */
    public void MakeDeleteFcn(MLArrayRef cbk) throws TimerTaskException 
    {
        assertValidForPropertyAccess();
        deleteFcn.setCallbackFcn(cbk);
    }

    
    //
    //  Stored by this class but not used by it.

    public MLArrayRef getUserData() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return userData;
    }

    public void setUserData( MLArrayRef val ) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        // The previous MLArrayRef is disposed before the new one is stored; passing null clears it
        // and leaves nothing to dispose on the next call.
        if ( userData != null )
            userData.dispose();
        userData = val;
    }

    public String getName() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return name;
    }

    public void setName(String val) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        name = val;
    }

    public String getTag() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return tag;
    }

    public void setTag(String val) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        tag = val;
    }

    public String getType() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return type;
    }

    /**
     * @return an int value to represent 'on' that can be used directly in underlying m-file code
     **/
    public int getVisibility() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return bool2int(visibility);
    }

    /**
     * @param inttruth an int value to represent 'on' to convert to boolean to store in a private variable
     **/
    public void setVisibility(int inttruth) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        // Only exactly 1 means on; 0, 2 or -1 all store false, and getVisibility then reports 0.
        visibility = (inttruth == 1);
    }

    public int getOverrateAction() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return timerFcn.getOverrateAction();
    }

    public void setOverrateAction( int action ) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        // The error text is the property name followed by the shared suffix, giving BusyMode
        // cannot be set while timer is running.
        if ( timerFcn.getEnabled() )
            throw new com.mathworks.timer.TimerTaskException( "BusyMode" + com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_READONLYWHILERUNNING );
        timerFcn.setOverrateAction( action );
    }

    public int getMode() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return mode;
    }

    public void setMode( int nm ) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        if ( timerFcn.getEnabled() )
            throw new com.mathworks.timer.TimerTaskException( "ExecutionMode" + com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_READONLYWHILERUNNING );
        mode = nm;
    }


    /**
     * Queues ErrorFcn with the failing command and an error identifier, then disables TimerFcn so
     * the timer stops.
     */
    public void callErrorFcn( String command , String identifier)
    {
        errorFcn.asyncExecute(this,  command , identifier  );
        _stop();
    }

    public double getStartDelay() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return startDelay / 1000.0;
    }

    public void setStartDelay( double sd ) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        if ( timerFcn.getEnabled() )
            throw new com.mathworks.timer.TimerTaskException("StartDelay cannot be set while timer is running.");

        // Values at or above this bound are refused before the seconds-to-milliseconds conversion;
        // the rest are rounded, e.g. 1.5 s becomes 1500 ms.
        if ( sd >= 2.14748375E06 )
            throw new com.mathworks.timer.TimerTaskException( com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_STARTDELAYTOOLARGE );
        int roundedstartDelay = (int) Math.round( sd * 1000.0 );

        // Rounding happens before the sign test, so -0.0004 s rounds to 0 and is accepted, while
        // -0.0006 s rounds to -1 and is refused.
        if ( roundedstartDelay < 0 )
            throw new com.mathworks.timer.TimerTaskException("StartDelay cannot be less than zero.");

        // Warns when rounding dropped sub-millisecond precision: 0.0015 s gives 1.5 ms, which
        // rounds to 2, and the lost 0.5 exceeds the tolerance of 2e-15, so the warning is issued
        // and 2 ms is stored. With a rounded value of 0 the tolerance is 0, so any lost fraction
        // warns.
        if ( Math.abs( sd * 1000.0 - (double) roundedstartDelay ) > 1e-15 * (double) roundedstartDelay )
        {
            // Cause a warning.
            Object[] rhs = new Object[2];
            rhs[0] = "MATLAB:TIMER:STARTDELAYPRECISION";
            rhs[1] = "StartDelay" + com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_PRECISIONLOST;
            try
            {
                fMatlabMCR.mtFevalConsoleOutput("warning", rhs, 0);
            }

            // A failure to issue the warning is ignored.
            catch ( Exception e )
            {};
        }

        // Stored only after all checks pass; a refused value leaves the old delay in place.
        startDelay = roundedstartDelay;
    }

    public double getRate() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return rate / 1000.0;
    }

    public void setRate( double nr ) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        if ( timerFcn.getEnabled() )
            throw new com.mathworks.timer.TimerTaskException("Period cannot be set while timer is running.");

        if ( nr >= 2.14748375E06 )
            throw new com.mathworks.timer.TimerTaskException( com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_PERIODTOOLARGE );
        int roundedrate = (int) Math.round( nr * 1000.0 );

        // The Period must round to at least 1 ms: 0.0004 s rounds to 0 and is refused, while
        // 0.0005 s rounds to 1 and is accepted with a precision warning.
        if ( roundedrate < 1 )
            throw new com.mathworks.timer.TimerTaskException( com.mathworks.timer.TimerTaskException.ERROR_RATE_TOO_SMALL );

        if ( Math.abs( nr * 1000.0 - (double) roundedrate ) > 1e-15 * (double) roundedrate )
        {
            // Cause a warning.
            Object[] rhs = new Object[2];
            rhs[0] = "MATLAB:TIMER:RATEPRECISION";
            rhs[1] = "Period" + com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_PRECISIONLOST;
            try
            {
                fMatlabMCR.mtFevalConsoleOutput("warning", rhs, 0);
            }
            // A failure to issue the warning is ignored.
            catch ( Exception e )
            {};
        }

        // As with startDelay, the old period stays in place when any check above throws.
        rate = roundedrate;
    }



    public double getTaskRepeat() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        // A negative maximum is the unlimited marker that setTaskRepeat writes for Inf, and it is
        // reported back as Inf.
        if ( timerFcn.getMaxCallbacks() < 0L )
            return Double.POSITIVE_INFINITY;
        return timerFcn.getMaxCallbacks( );
    }

    public void setTaskRepeat( double d ) throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        // Inf maps to -1 and values at or above Long.MAX_VALUE are refused. NaN fails the d >= 1
        // test and is refused as less than one. Other values are truncated, e.g. 2.7 sets a
        // maximum of 2.
        if ( d == Double.POSITIVE_INFINITY )
            timerFcn.setMaxCallbacks( -1L );
        else if (d>=Long.MAX_VALUE )
            throw new com.mathworks.timer.TimerTaskException( com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_REPEATTOOLARGE );
        else if (!(d>=1))
            throw new com.mathworks.timer.TimerTaskException( "TasksToExecute" + com.mathworks.timer.TimerTaskException.ERROR_PROPERTY_LESSTHANONE );
        else
            timerFcn.setMaxCallbacks((long) d);
    }

    public double getTasksExecuted() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return timerFcn.getCallbackCount( );
    }

    public double getInstantRate() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        // Needs two marks to have a gap; marks at t, t+1000 and t+2100 ms give an instant period
        // of (2100-1000)/1000 = 1.1 s.
        if ( totalMarks < 2 )
            return Double.NaN;
        return ( (double) (lastRun - lastRun2) ) / 1000.0;
    }

    public double getAverageRate() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        if ( totalMarks < 2 )
            return Double.NaN;
        // Mean spacing over totalMarks-1 gaps; with the same three marks this is 2100/2/1000 =
        // 1.05 s.
        return ( (double) (lastRun - firstRun) / (double) (totalMarks-1) ) / 1000.0;
    }

    public int isRunning() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        return bool2int( timerFcn.getEnabled() );
    }

    /**
     * Called by start so that periods from an earlier run are not mixed into the new one.
     */
    public synchronized void resetMarks()
    {
        firstRun = lastRun = lastRun2 = 0;
        totalMarks = 0;
    }

    /**
     * Called from actionPerformed on each TimerFcn event with id 2. lastRun moves into lastRun2
     * before it is overwritten, so the two most recent times stay available for getInstantRate.
     */
    public synchronized void markRunTime()
    {
        long now = System.currentTimeMillis();
        if ( firstRun == 0 )
           firstRun = now;
        lastRun2 = lastRun;
        lastRun = now;
        totalMarks++;
    }

    public void start() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        // Starting twice and starting without a TimerFcn are both refused before any state
        // changes.
        if ( timerFcn.getEnabled() )
            throw new com.mathworks.timer.TimerTaskException( com.mathworks.timer.TimerTaskException.ERROR_START_ALREADYRUNNING );
        if ( timerFcn.isEmpty()  )
            throw new com.mathworks.timer.TimerTaskException( com.mathworks.timer.TimerTaskException.ERROR_START_NOTIMERFCN );

        // Order matters: callbacks are enabled and the count and marks reset before StartFcn is
        // queued and before the first TimerFcn can run or be scheduled.
        timerFcn.setEnabled(true);
        errorFcn.setEnabled(true);
        startFcn.setEnabled(true);
        stopFcn.setEnabled(true);
        timerFcn.resetCallbackCount( );
        resetMarks();
        startFcn.asyncExecute(this);

        // Scheduling proceeds only if TimerFcn is still enabled after StartFcn was queued; if it
        // has been disabled meanwhile, nothing is scheduled.
        if ( timerFcn.getEnabled() )
        {
            // A delay under 1 ms runs TimerFcn at once; fixedRate then also schedules repeats with
            // first delay and period both equal to rate, e.g. 1000 ms. Other modes get their next
            // run from actionPerformed.
            if ( startDelay < 1 )
            {
                timerFcn.asyncExecute( this);

                if ( mode == MODE_FIXEDRATE )
                    scheduler.schedule( this, timerFcn, rate, rate);
            }
            else
            {
                // With a delay, fixedRate gets a repeating schedule starting after startDelay.
                // Every other mode gets one run after startDelay, and the repeats for fixedSpacing
                // and fixedDelay are scheduled later by actionPerformed.
                if ( mode == MODE_FIXEDRATE )
                    scheduler.schedule( this, timerFcn, startDelay, rate );
                else
                    scheduler.schedule( this, timerFcn, startDelay );
            }
        }
    }


    public void stop() throws com.mathworks.timer.TimerTaskException
    {
        assertValidForPropertyAccess();
        _stop();
    }

    /**
     * Only disables TimerFcn; StopFcn is not queued here but in actionPerformed, on an id 5 event
     * that arrives while TimerFcn is disabled.
     */
    private void _stop()
    {
        timerFcn.setEnabled( false );
    }

    public void Asyncdelete()
    {
        deleteFcn.asyncExecute( this);
    }


    private int bool2int( boolean truth )
    {
        return truth ? 1 : 0;
    }


    /**
     * Reacts only to events whose source is timerFcn; events from any other callback fall through
     * unhandled.
     */
    public void actionPerformed( MWCallback.MyActionEvent e )
    {
        int id = e.getID();
        if ( e.getSource() == timerFcn )
        {
            switch ( id )
            {
                case 4: // previous TimerFcn still running
                    errorFcn.asyncExecute(this, e.getActionCommand(), "MATLAB:timer:timerfcnoverlap");
                    break;
                // Records the run time, and for fixedDelay schedules the next run rate ms later
                // while the timer is still enabled.
                case 2:
                    markRunTime();
                    if ( mode == MODE_FIXEDDELAY && timerFcn.getEnabled() )
                        scheduler.schedule( this, timerFcn, rate );
                    break;
                case 3: // TimerFcn raised an error
                    errorFcn.asyncExecute(this, e.getActionCommand(), "MATLAB:timer:errorcallingtimercb");
                    break;
                // Non-singleShot modes keep running while enabled, and fixedSpacing schedules its
                // next run rate ms later; singleShot, or any mode once disabled, goes to _stop.
                case 1:
                    if ( timerFcn.getEnabled() && mode != MODE_SINGLESHOT )
                    {
                        if ( mode == MODE_FIXEDSPACING && timerFcn.getEnabled() )
                            scheduler.schedule( this, timerFcn, rate );
                    }
                    else
                        _stop();
                    break;
                // Acts only while disabled: it drops TimerFcn from the scheduler and queues
                // StopFcn.
                case 5:
                    if ( ! timerFcn.getEnabled() )
                    {
                        scheduler.removeCallback( timerFcn );
                        stopFcn.asyncExecute(this);
                    }
                    break;
                // fixedDelay and fixedSpacing schedule another run rate ms later while enabled;
                // fixedRate and singleShot do nothing here.
                case 6:
                    if ( ( mode == MODE_FIXEDDELAY || mode == MODE_FIXEDSPACING ) && timerFcn.getEnabled() )
                        scheduler.schedule( this, timerFcn, rate );
                    break;
                default:
            }
        }
    }
}

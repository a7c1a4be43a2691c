package com.mathworks.toolbox.distcomp.pmode;

import java.util.Calendar;
import java.util.Date;

/**
 * Immutable class which simply represents a summary of information about a
 * session.
 *
 * A session object shall keep an object of this class to represent the current
 * information about a session. An observer object then can create a copy of the
 * SessionInfo and keep it forever for information and comparison. Once the
 * information in the session changes, the session object will create a new
 * instance of the SessionInfo instead of modifying the old one. To get the
 * latest information of the session, the observer need to call
 * Session.getSessionInfo() to get the latest copy.
 *
 *
 *
 */
public final class SessionInfo {

    private final String fProfileName;
    private final String fClusterType;
    private final SessionState fState;
    private final int fSessionSize;
    private final int fNumWorkersBusy;
    /**
     * Epoch milliseconds from System.currentTimeMillis() at which the session last went idle. It
     * is EMPTY_IDLE_TIME (-1) in states where no idle countdown runs.
     */
    private final long fSessionIdleAt;
    /**
     * Seconds of idleness allowed before shutdown. getRemainingSecondsBeforeShutdown compares it
     * with elapsed milliseconds divided by 1000. NO_IDLE_SHUTDOWN_TIMEOUT disables the countdown.
     */
    private final long fIdleShutdownTimeout;
    /**
     * Date is mutable. The factory methods store only fresh dates or the clones returned by the
     * getters, and the getters clone again, so no caller shares these instances.
     */
    private final Date fStartTime;
    private final Date fFinishTime;
    private final String fError;
    private final boolean fRestartOnClusterChange;
    private final boolean fRestartOnPreferredNumWorkersChange;

    private static final String NO_CLUSTER_NAME = "";
    private static final String NO_CLUSTER_TYPE = "";
    private static final String NO_ERROR = "";
    private static final int WORKERS_NOT_BUSY = 0;
    /**
     * Size stays -1 until started() supplies the real pool size. aboutToStart and failedToStart
     * carry the current value forward.
     */
    private static final int UNKNOWN_CLUSTER_SIZE = -1;
    private static final long EMPTY_IDLE_TIME = -1;
    /**
     * Long.MAX_VALUE is also the "no timeout" result of getRemainingSecondsBeforeShutdown, which
     * returns it without computing elapsed time.
     */
    private static final long NO_IDLE_SHUTDOWN_TIMEOUT = Long.MAX_VALUE;
    private static final boolean NO_RESTART_ON_CLUSTER_CHANGE = false;
    private static final boolean NO_RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE = false;
    // Time to shutdown for session in certain situations, e.g. session about to start,
    // starting, failed to start.
    private static final long INVALID_TIME_TO_SHUTDOWN = -1;
    // The time to shutdown in second for session when it's in the state of shutting down.
    private static final long SHUTTING_DOWN_TIME_TO_SHUTDOWN = 0;
    
    // Marks a start or finish time that has not been set.
    private static final Date NO_DATE = null;
    
    /**
     * The factory asserts allow these transitions: NULL_SESSION_INFO to ABOUT_TO_START, STARTING
     * or FAILED_TO_START; ABOUT_TO_START to STARTING; STARTING to IDLE or FAILED_TO_START; IDLE
     * and BUSY to each other, BUSY to BUSY, and either to CLOSED.
     */
    public enum SessionState {
        ABOUT_TO_START
        , STARTING
        , FAILED_TO_START
        , BUSY
        , IDLE
        , CLOSED
    } // enum SessionState

    /**
     * This is the default value of a SessionInfo representing a session that the
     * corresponding session object is just created, i.e. the session is not started
     * yet. Note that this value never gets changed since SessionInfo is immutable.
     */
    public static final SessionInfo NULL_SESSION_INFO =
        new SessionInfo(NO_CLUSTER_NAME, NO_CLUSTER_TYPE, SessionState.CLOSED, UNKNOWN_CLUSTER_SIZE,
                        EMPTY_IDLE_TIME, NO_IDLE_SHUTDOWN_TIMEOUT, WORKERS_NOT_BUSY, NO_ERROR,
                        NO_RESTART_ON_CLUSTER_CHANGE, NO_RESTART_ON_PREFERRED_NUM_WORKERS_CHANGE,
                        NO_DATE, NO_DATE);

    /** 
     * Factory method producing a SessionInfo of starting state
     */
    static SessionInfo starting(SessionInfo origInfo,
                                String clusterType,
                                String profileName,
                                long idleShutdownTimeout,
                                boolean restartOnClusterChange,
                                boolean restartOnPreferredNumWorkersChange) {
        // SessionInfo does not override equals, so this is an identity test. Only the
        // NULL_SESSION_INFO instance itself passes, not any other CLOSED info. Asserts run only
        // when enabled with -ea.
        assert ((origInfo.getState().equals(SessionState.ABOUT_TO_START))
                || origInfo.equals(SessionInfo.NULL_SESSION_INFO))
               : "The session state should have been 'about to start' or NULL_SESSION_INFO."
                 + " But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before started. Found  " + origInfo.getError();
        // Because NULL_SESSION_INFO is used when the session closes it can be re-used,
        // but its start time must be reset so create a new value for the start time
        Date startTime = origInfo.getStartTime();
        // Identity check. An ABOUT_TO_START info keeps the start time that aboutToStart stamped.
        // NULL_SESSION_INFO has none, so one is taken now.
        if (origInfo == NULL_SESSION_INFO) {
            startTime = Calendar.getInstance().getTime();
        }
        
        return new SessionInfo(clusterType,
                               profileName,
                               SessionState.STARTING,
                               UNKNOWN_CLUSTER_SIZE,
                               EMPTY_IDLE_TIME,
                               idleShutdownTimeout,
                               WORKERS_NOT_BUSY,
                               NO_ERROR,
                               restartOnClusterChange,
                               restartOnPreferredNumWorkersChange,
                               startTime,
                               NO_DATE);
    }

    /**
     * Factory method producing a SessionInfo representing a started session
     */
    static SessionInfo started(SessionInfo origInfo, int newSize) {
        assert (origInfo.getState().equals(SessionState.STARTING))
               : "The session state should have been starting. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before started. Found  " + origInfo.getError();
        
        // Entering IDLE starts the idle shutdown countdown from this moment.
        long currentTime = System.currentTimeMillis();
        // The start time is replaced by the completion time, so the running duration excludes the
        // startup phase. The finish time carried over is still null.
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               SessionState.IDLE,
                               newSize,
                               currentTime,
                               origInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               origInfo.getError(),
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               Calendar.getInstance().getTime(),
                               origInfo.getFinishTime());
    }


    /**
     * Factory method producing a SessionInfo representing a failed-to-start session.
     */
    static SessionInfo failedToStart(SessionInfo origInfo, String error) {
        // This also accepts the NULL_SESSION_INFO instance, for a failure before aboutToStart. The
        // size carried over is then -1 and the start time null, while the finish time is stamped
        // now.
        assert (origInfo.getState().equals(SessionState.STARTING)
                || origInfo.equals(SessionInfo.NULL_SESSION_INFO))
               : "The session state should have been starting. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before failed to start. Found  " + origInfo.getError();
        
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               SessionState.FAILED_TO_START,
                               origInfo.getSize(),
                               EMPTY_IDLE_TIME,
                               origInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               error,
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               Calendar.getInstance().getTime());
    }

    /**
     * Factory method producing a SessionInfo representing a session about to be started.
     */
    static SessionInfo aboutToStart(SessionInfo origInfo, String clusterType, String profileName) {
        // When this holds, the size, timeout and restart flags copied below are
        // NULL_SESSION_INFO's defaults: -1, Long.MAX_VALUE and false. starting() keeps the start
        // time stamped here.
        assert (origInfo.equals(SessionInfo.NULL_SESSION_INFO))
               : "The session state should have been NULL_SESSION_INFO. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors. Found  " + origInfo.getError();
        
        return new SessionInfo(clusterType,
                               profileName,
                               SessionState.ABOUT_TO_START,
                               origInfo.getSize(),
                               EMPTY_IDLE_TIME,
                               origInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               NO_ERROR,
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               Calendar.getInstance().getTime(),
                               NO_DATE);
    }
    
    /**
     * Factory method producing a SessionInfo representing a busy session
     */
    static SessionInfo busy(SessionInfo origInfo, int numWorkersAcquired) {
        // BUSY to BUSY is allowed so the busy worker count can be updated. The count must be
        // positive, and the idle time is cleared to -1 while busy.
        assert (origInfo.getState().equals(SessionState.IDLE) || origInfo.getState().equals(SessionState.BUSY))
               : "The session state should have been idle or busy. But found " + origInfo.getState();
        assert numWorkersAcquired > 0 : "The number of workers should be greater than 0.";
        assert origInfo.getError().isEmpty() : "There should not be any errors before busy. Found  " + origInfo.getError();
        
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               SessionState.BUSY,
                               origInfo.getSize(),
                               EMPTY_IDLE_TIME,
                               origInfo.getIdleShutdownTimeout(),
                               numWorkersAcquired,
                               origInfo.getError(),
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               origInfo.getFinishTime());
    }

    /**
     * Factory method producing a SessionInfo representing an idle session
     */
    static SessionInfo idle(SessionInfo origInfo) {
        // Returning to IDLE restarts the countdown from now and resets the busy count to 0.
        assert (origInfo.getState().equals(SessionState.BUSY))
               : "The session state should have been busy. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before idle. Found  " + origInfo.getError();
        
        long currentTime = System.currentTimeMillis();
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               SessionState.IDLE,
                               origInfo.getSize(),
                               currentTime,
                               origInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               origInfo.getError(),
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               origInfo.getFinishTime());
    }

    /**
     * Factory method producing a SessionInfo representing a session whose
     * size has been changed
     */
    static SessionInfo sizeChanged(SessionInfo origInfo, int newSize) {
        // State, idle time and busy count are kept, so resizing an idle session does not restart
        // its countdown.
        assert (origInfo.getState().equals(SessionState.IDLE) || origInfo.getState().equals(SessionState.BUSY))
               : "The session state should have been idle or busy. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before size changed. Found  " + origInfo.getError();
        
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               origInfo.getState(),
                               newSize,
                               origInfo.getSessionIdleAt(),
                               origInfo.getIdleShutdownTimeout(),
                               origInfo.getNumWorkersBusy(),
                               origInfo.getError(),
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               origInfo.getFinishTime());
    }

    /**
     * Factory method producing a SessionInfo representing a session whose
     * idle timeout has been changed.
     */
    static SessionInfo timeoutChanged(SessionInfo origInfo, long newIdleShutdownTimeout) {
        assert (origInfo.getState().equals(SessionState.IDLE) || origInfo.getState().equals(SessionState.BUSY))
               : "The session state should have been idle or busy. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before timeout changed. Found  " + origInfo.getError();

        // When IDLE, the countdown restarts from now, so the new timeout is measured from the
        // change. When BUSY, the copied idle time is the -1 that busy() stored.
        long idleTime = System.currentTimeMillis();
        if (!origInfo.getState().equals(SessionState.IDLE)) {
            // copy the original idle time
            idleTime = origInfo.getSessionIdleAt();
        }
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               origInfo.getState(),
                               origInfo.getSize(),
                               idleTime,
                               newIdleShutdownTimeout,
                               origInfo.getNumWorkersBusy(),
                               origInfo.getError(),
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               origInfo.getFinishTime());
    }

    /* Factory method producing a SessionInfo representing a session whose
     * restart on cluster change property has been changed.
     */
    static SessionInfo restartOnClusterChanged(SessionInfo origInfo, boolean newRestartOnClusterChange) {
        // Only the cluster-change flag changes. The preferred-num-workers flag is carried over as
        // is.
        assert (origInfo.getState().equals(SessionState.IDLE) || origInfo.getState().equals(SessionState.BUSY))
               : "The session state should have been idle or busy. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before timeout changed. Found  " + origInfo.getError();

        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               origInfo.getState(),
                               origInfo.getSize(),
                               origInfo.getSessionIdleAt(),
                               origInfo.getIdleShutdownTimeout(),
                               origInfo.getNumWorkersBusy(),
                               origInfo.getError(),
                               newRestartOnClusterChange,
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               origInfo.getFinishTime());
    }

    /**
     * Factory method producing a SessionInfo representing a session whose
     * idle time has been changed.
     */
    static SessionInfo resetIdleAtTime(SessionInfo origInfo) {
        // Unlike timeoutChanged, this keeps the timeout and only moves the countdown start to now.
        // The session gets a full timeout of idleness again.
        assert (origInfo.getState().equals(SessionState.IDLE))
               : "The session state should have been idle. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before idle. Found  " + origInfo.getError();

        long currentTime = System.currentTimeMillis();
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               SessionState.IDLE,
                               origInfo.getSize(),
                               currentTime,
                               origInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               origInfo.getError(),
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               origInfo.getFinishTime());
    }

    /**
     * Factory method producing a SessionInfo representing a closed session
     */
    static SessionInfo close(SessionInfo origInfo) {
        // The finish time is stamped now, and the error carried over is the empty one asserted
        // above.
        assert (origInfo.getState().equals(SessionState.IDLE) || origInfo.getState().equals(SessionState.BUSY))
               : "The session state should have been busy or idle. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before close. Found  " + origInfo.getError();
        
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               SessionState.CLOSED,
                               origInfo.getSize(),
                               EMPTY_IDLE_TIME,
                               origInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               origInfo.getError(),
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               Calendar.getInstance().getTime());
    }

    /**
     * Factory method producing a SessionInfo representing a closed session due to an error
     */
    static SessionInfo closeDueToError(SessionInfo origInfo, String error) {
        // Same as close, except the given error is stored. CLOSED and FAILED_TO_START are the only
        // states that can hold an error, and every other factory asserts it is empty.
        assert (origInfo.getState().equals(SessionState.IDLE) || origInfo.getState().equals(SessionState.BUSY))
               : "The session state should have been busy or idle. But found " + origInfo.getState();
        assert origInfo.getError().isEmpty() : "There should not be any errors before close with errors. Found  " + origInfo.getError();
        
        return new SessionInfo(origInfo.getClusterType(),
                               origInfo.getProfileName(),
                               SessionState.CLOSED,
                               origInfo.getSize(),
                               EMPTY_IDLE_TIME,
                               origInfo.getIdleShutdownTimeout(),
                               WORKERS_NOT_BUSY,
                               error,
                               origInfo.getRestartOnClusterChange(),
                               origInfo.getRestartOnPreferredNumWorkersChange(),
                               origInfo.getStartTime(),
                               Calendar.getInstance().getTime());
    }

    /**
     * The default constructor should never be called outside this class. The other
     * factory methods should be used instead.
     *
     * @param startTime A {@code null} value means that the session has never been started
     * @param finishTime A {@code null} value means that the session is still running
     */
    private SessionInfo(String clusterType, String profileName, SessionState state,
                        int sessionSize, long sessionIdleAt,
                        long idleShutdownTimeout, int numWorkersBusy, String error,
                        boolean restartOnClusterChange, boolean restartOnPreferredNumWorkersChange,
                        Date startTime, Date finishTime) {
        // Arguments are stored as given, with no copying or validation. Only the factory methods
        // and NULL_SESSION_INFO call this.
        this.fProfileName = profileName;
        this.fClusterType = clusterType;
        this.fState = state;
        this.fSessionSize = sessionSize;
        this.fNumWorkersBusy = numWorkersBusy;
        this.fError = error;
        this.fSessionIdleAt = sessionIdleAt;
        this.fIdleShutdownTimeout = idleShutdownTimeout;
        this.fRestartOnClusterChange = restartOnClusterChange;
        this.fRestartOnPreferredNumWorkersChange = restartOnPreferredNumWorkersChange;
        this.fStartTime = startTime;
        this.fFinishTime = finishTime;
    }

    public SessionInfo.SessionState getState() { return fState; }
    public int getSize() { return fSessionSize; }
    public int getNumWorkersBusy() { return fNumWorkersBusy; }
    public String getError() { return fError; }
    public long getIdleShutdownTimeout() { return fIdleShutdownTimeout; }
    public long getSessionIdleAt() { return fSessionIdleAt; }
    public boolean getRestartOnClusterChange() { return fRestartOnClusterChange; }
    public boolean getRestartOnPreferredNumWorkersChange() { return fRestartOnPreferredNumWorkersChange; }
    /**
     * Seconds left before idle shutdown. Returns Long.MAX_VALUE when no timeout is set, -1 in any
     * state but IDLE, and otherwise a value clamped at 0. Example: timeout 600, idle since 125,500
     * ms ago, gives 600 - 125.5 = 474.5, truncated to 474.
     */
    public long getRemainingSecondsBeforeShutdown() {
        switch (fState) {
          case IDLE:
          {
              Date now = new Date();

              // Check for NO_IDLE_SHUTDOWN_TIMEOUT
              if (fIdleShutdownTimeout == NO_IDLE_SHUTDOWN_TIMEOUT) {
                  return NO_IDLE_SHUTDOWN_TIMEOUT;
              }

              // Using getTime returns now - epoch and fSessionIdleAt is a System.currentTimeInMillis() value
              double elapsedTimeInSecs = (now.getTime() - fSessionIdleAt) / 1000.0;
              // Allow memory of elapsed time since when it goes idle.
              long remainingTimeInSecs = (long)(fIdleShutdownTimeout - elapsedTimeInSecs);
              return Math.max(remainingTimeInSecs, 0); // Set to non-negative values
          }
          case ABOUT_TO_START:
          case STARTING:
          case FAILED_TO_START:
          case BUSY:
          case CLOSED:
               // in those states, return invalid value.
               return INVALID_TIME_TO_SHUTDOWN;
          // Unreachable while every enum constant is listed above. With assertions off it returns
          // -1.
          default:
              assert false : "Unknown session state found " + fState;
              // should never get here
              return INVALID_TIME_TO_SHUTDOWN;
        }

    }
    
    public String getProfileName() { return fProfileName; }
    public String getClusterType() { return fClusterType; }
    
    
    /**
     * @return The date/time that the session was started, or {@code null} if the
     *         session has never been started.
     */
    public Date getStartTime() {
        // Cloning keeps callers from mutating this instance's Date.
        return ((fStartTime == null) ? null : (Date) fStartTime.clone());
    }

    /**
     * @return The date/time that the session finished running, or {@code null} if
     *         the session is still running.
     */
    public Date getFinishTime() {
        return ((fFinishTime == null) ? null : (Date) fFinishTime.clone());
    }
    
    /**
     * @return The number of milliseconds that the session has been running for.  This
     *         should be called on the client side.
     */
    public long getRunningDurationMillis() {
        // Example: a start at 1,000,000 ms and a finish at 1,330,000 ms gives 330,000. A null
        // start gives 0 even when a finish time was stamped, as failedToStart does from
        // NULL_SESSION_INFO.
        if (fStartTime == NO_DATE) {
            return 0;
        } else if (fFinishTime != NO_DATE) {
            return fFinishTime.getTime() - fStartTime.getTime();
        } else {
            // The session is still running, so this is measured against the clock of the JVM
            // making the call.
            return Calendar.getInstance().getTimeInMillis() - fStartTime.getTime();
        }
    }


}

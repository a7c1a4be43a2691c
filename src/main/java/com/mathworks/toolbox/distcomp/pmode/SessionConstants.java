package com.mathworks.toolbox.distcomp.pmode;

/**
 * Limits, timeouts and MATLAB command strings shared by pmode sessions.
 * sMAX_OUTPUT_COMMANDS_PENDING is derived from the dispatch limit: 50 * 2 = 100.
 * sLAB_CONNECT_TIMEOUT is not final, so it can be reassigned at run time.
 */
public class SessionConstants {
    // Maximum length of a transmitted string.
    public static final int sMAX_STR_LENGTH_TRANSMITTED = 100000;
    
    // Maximum length of output stored per lab.
    public static final int sMAX_STORED_STR_LENGTH_PER_LAB = 1000000;
    
    // Maximum number of return message dispatches in progress at any one time.
    public static final int sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS = 50;
    
    // Maximum length of a string sent to the GUI.
    public static final int sMAX_STR_LENGTH_TO_GUI = 4000;
    
    // Maximum size of items that should be transferred as one block.
    public static final int sMAX_TRANSFER_SIZE_IN_ONE_BLOCK = 500000;
    
    // Throttle for output commands pending from labs; twice the limit for return
    // message dispatch.
    public static final int sMAX_OUTPUT_COMMANDS_PENDING = sMAX_RETURN_MESSAGE_DISPATCH_IN_PROGRESS * 2;
    
    /**
     * Breakpoints are cleared only outside deployed applications.
     */
    public static final String sDBCLEAR_COMMAND = "if ~isdeployed, dbclear all; end;";
    /**
     * dbquit runs only when MATLAB is in debug mode.
     */
    public static final String sDBQUIT_COMMAND = "if system_dependent('IsDebugMode'), dbquit all; end;";
    public static final String sUSE_MWMPI_COMMAND = "remoteParallelFunction([], [], true)";
    
    // Command that does nothing.
    public static final String sNULL_MATLAB_COMMAND = "disp('')";
    
    /** Command to stop an interactive worker. */
    public static final String sSTOP_WORKER_COMMAND = "parallel.internal.pool.stopInteractiveWorker;";

    /** Command to finish an interactive session. */
    public static final String sFINISH_INTERACTIVE_SESSION_COMMAND = "dctFinishInteractiveSession;";
    
    /** Amount of time to wait for a lab to finish its output (in millis) */
    public static final int sLAB_WAIT_BEFORE_CLOSING_IO = 2 * 1000; // 2 seconds for each lab
    /** Amount of time to wait for a lab to quit gracefully (e.g. after an abort command) */
    public static final int sLAB_WAIT_FOR_QUIT_BEFORE_SIGTERM = 2 * 60 * 1000; // 2 minutes for each lab
    /** Amount of time to wait for a lab to quit after SIGTERM */
    public static final int sLAB_WAIT_FOR_SIGTERMSIGKILL = 5 * 1000; // 5 seconds for each lab
    /** Amount of time to wait between forwardings of input messages */
    public static final int sSLEEP_BETWEEN_INPUT_DISPATCHES = 5;
    /** Amount of time to wait for an acknowledgement from a lab. */
    public static final int sMAX_WAIT_FOR_ACK = 60 * 1000; // 1 minute
    
    /** Amount of time to wait for the communication dispatcher to be set. */
    public static final long sTIME_FOR_SET_COMM_DISPATCHER_MILLIS = 60 * 1000; // 1 minute
    /** Number of milliseconds allowed for a lab to connect. */
    public static int sLAB_CONNECT_TIMEOUT = 2 * 60 * 1000; // 2 minutes for each lab

    /** Command that will leave the GUI open when exiting the pmode session. */
    public static final String sCLEANUP_PMODE_LEAVE_GUI_OPEN = "parallel.internal.pool.exitLeaveGuiOpen();";

    /** Command that will cleanup any stale pools */
    public static final String sCLEANUP_STALE_POOLS = "parallel.internal.pool.PoolArrayManager.cleanupStalePools();";
    
    /** Name of the inter-prompt function. */
    public static final String sINTER_PROMPT_FCN = "parallel.internal.pool.interPPromptFcn";
    
    /**
     * The logger name equals this package name.
     */
    public static final String sLOGGER = "com.mathworks.toolbox.distcomp.pmode";
    
    /** Name of the remote parallel function */
    public static final String sPARFOR_FUNCTION = "remoteParallelFunction";
    
    /** Number of args that are expected to be returned from the remote call */
    public static final int sPARFOR_FUNCTION_NLHS = 2;
    
    /** Number of milliseconds to wait for parfor initialization to have taken place. */
    public static final long sPARFOR_CREATION_TIMEOUT = 60 * 1000;
            
    /** Number of futures buffered waiting on each lab. */
    public static final int sFUTURE_WAITER_BACKLOG = 2;
    
    // =============================================
    // SPMD-related remote lang constants
    
    /** Name of the function that is called when trying to get the value of a composite from a lab */
    public static final String sSPMD_COMPOSITE_RETRIEVAL = "spmdlang.remoteRetrieval";
    
    /** Number of args that are expected to be returned from an SPMD composite retrieval */
    public static final int sSPMD_COMPOSITE_RETRIEVAL_NARGOUT = 2;
    
    /** Name of the function that is called when trying to send to a lab the value of a composite index */
    public static final String sSPMD_COMPOSITE_SEND = "spmdlang.remoteStore";
    
    /** Number of args that are expected to be returned from an SPMD composite send */
    public static final int sSPMD_COMPOSITE_SEND_NARGOUT = 2;
    
    /** Name of the function that is called to clear composites */
    public static final String sSPMD_REMOTE_CLEAR = "spmdlang.remoteClear";
    
    /** Number of args that are expected to be returned from the remote clear call */
    public static final int sSPMD_REMOTE_CLEAR_NARGOUT = 2;
    
    /** Name of the function that is called to run spmd block code. */
    public static final String sSPMD_BLOCK_EXECUTION = "spmdlang.remoteBlockExecution";
    
    /** Number of args that are expected to be returned from the spmd block remote call */
    public static final int sSPMD_BLOCK_BODY_NARGOUT = 2;
    
    /** Name of the local function that is called first to set up spmd block environment */
    public static final String sSPMD_BLOCK_PRELUDE_ARG = "prelude";

    /** Name of the local function that executes the spmd block body. */
    public static final String sSPMD_BLOCK_EXECUTION_ARG = "interruptibleExecution";
    
    /** Name of the local function that is called at end of spmd block to clean up spmd block environment */
    public static final String sSPMD_BLOCK_CLEANUP_ARG = "postlude";
}

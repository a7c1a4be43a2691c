package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Class to get the number of processors available on the machine.
 * Calls com.mathworks.toolbox.distcomp.util.NativeProcessorUtil's main() in a separate process.
 */
public class ProcessorUtil {

    // If everything fails, we'll return this value.
    private static final int DEFAULT_PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();

    // Cache the result.
    private static Integer sProcessorCount;
    
    // Constants to call jre
    private static final String JRE_CMD = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    // Constants to find com.mathworks.toolbox.distcomp.util.NativeProcessorUtil class and jars.
    private static final String TOOLBOX_ROOT_SYS_PROP = "com.mathworks.toolbox.distcomp.toolboxroot";
    /**
     * Read once at class load. If it is unset, every call falls back to availableProcessors.
     */
    private static final String MDCE_BASE = System.getProperty(TOOLBOX_ROOT_SYS_PROP);
    /**
     * The jars are looked up two directories above the toolbox root, under java/jar.
     */
    private static final String JAR_REL = File.separator + ".." + File.separator + ".." + File.separator + "java" + File.separator + "jar" + File.separator;
    private static final String DISTCOMP_JAR = "toolbox" + File.separator + "distcomp.jar";
    private static final String SERVICES_JAR = "services.jar";
    private static final String MVM_JAR = "mvm.jar";
    private static final String NATIVE_PROCESSOR_UTIL_CLASS = "com.mathworks.toolbox.distcomp.util.NativeProcessorUtil";

    // The time we block and wait for a response from NativeProcessorUtil.
    private static final long TIMEOUT_MSEC = 10000;

    // With the exception of INFO_LEVEL, these parameters are used when a exception is expected.
    // All of these will be logged with the message FAIL_MSG_PREFIX put in front.
    private static final Level ERROR_LEVEL = DistcompLevel.ONE;
    /**
     * Used for the start and success messages rather than for failures.
     */
    private static final Level INFO_LEVEL = DistcompLevel.THREE;
    private static final String FAIL_MSG_PREFIX = "ProcessorUtil.getNumberOfProcessors() failed: ";
    
    // Number of tries before giving up.
    private static final int NUM_TRIES_ALLOWED = 2;
    
    // The time (in msec) to wait before trying again.
    private static final int WAIT_BETWEEN_TRIES_MSEC = 1000;

    /**
     * Get the number of processors available on the machine.
     * This call will block until it gets the response or times out.
     * If anything fails trying to get the number of available
     * processors, this method will return Runtime.availableProcessors().
     */
    public synchronized static int getNumberOfProcessors() {
        // Computed once under the class lock. Later calls return the cached value without
        // launching a process, even when that value is the fallback.
        if (sProcessorCount == null) {
            sProcessorCount = callProcessorUtilMain();
        }
        return sProcessorCount;
    }


    /**
     * Runs NativeProcessorUtil in a child JVM and reads the count from its output. Every failure
     * path returns DEFAULT_PROCESSOR_COUNT instead of throwing.
     */
    private static int callProcessorUtilMain() {
        log(INFO_LEVEL, "Initial calling ProcessorUtil.getNumberOfProcessors()...");

        if (MDCE_BASE == null) {
            return logFailureAndGetDefaultValue("System property \"" + TOOLBOX_ROOT_SYS_PROP + "\" not set");
        }

        final String jarPath = MDCE_BASE + JAR_REL;
        
        final String distcompJarPath = jarPath + DISTCOMP_JAR;
        // Each jar is checked up front so that a missing one is reported by name instead of as a
        // failed child process.
        if ( ! new File(distcompJarPath).exists() ) {
            return logFailureAndGetDefaultValue("The jar \"" + distcompJarPath + "\" does not exist.");
        }

        final String servicesJarPath = jarPath + SERVICES_JAR;
        if ( ! new File(servicesJarPath).exists() ) {
            return logFailureAndGetDefaultValue("The jar \"" + servicesJarPath + "\" does not exist.");
        }

        final String mvmJarPath = jarPath + MVM_JAR;
        if ( ! new File(mvmJarPath).exists() ) {
            return logFailureAndGetDefaultValue("The jar \"" + mvmJarPath + "\" does not exist.");
        }

        final String classPath = distcompJarPath + File.pathSeparator + servicesJarPath + File.pathSeparator + mvmJarPath;
        final String[] callProcessorCommand = { JRE_CMD, "-cp", classPath, NATIVE_PROCESSOR_UTIL_CLASS };

        boolean processFailed = false;
        Exception lastFailure = null;

        // A single daemon executor is shared by both tries and shut down after the loop.
        final ExecutorService processExecutor = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory( ProcessorUtil.class.getSimpleName() + " processExecutor-", getLogger() ) );
        
        for (int tryNum = 0; tryNum < NUM_TRIES_ALLOWED; ++tryNum) {
            Process theProcess = null;
            try {
                theProcess = Runtime.getRuntime().exec(callProcessorCommand); 
                // The child writes the count as a binary int, which readInt decodes as four
                // big-endian bytes.
                final DataInputStream is = new DataInputStream(new BufferedInputStream(theProcess.getInputStream()));
                
                final Process callableProcess = theProcess; // Final reference to work with the Callable API
                // waitFor runs on the executor so the wait can be bounded by TIMEOUT_MSEC.
                final Future<Integer> processFuture = processExecutor.submit( new Callable<Integer>() {
                    @Override
                    public Integer call() throws InterruptedException {
                        callableProcess.waitFor();
                        return callableProcess.exitValue();
                    }
                });

                // Wait for the process to finish, and see if it finished OK.
                final int exitValue = processFuture.get( TIMEOUT_MSEC, TimeUnit.MILLISECONDS );
                // Only a positive exit code counts as failure here.
                if (exitValue > 0) {
                    // NativeProcessorUtil.main() failed.
                    processFailed = true;
                    // Sleeps 1000 ms even after the final try.
                    waitBetweenTries();
                    continue;
                }

                // NativeProcessorUtil ran OK (and it must have put an int in the input stream).
                // Read that int and return it.
                final int processorCount = is.readInt();
                log(INFO_LEVEL, "ProcessorUtil successful, returning " + processorCount);
                return processorCount;
            }
            catch (Exception e) {
                // Timeouts, I/O errors and an end-of-stream from readInt all land here. Only the
                // most recent exception is kept for the report.
                lastFailure = e;
                waitBetweenTries();
                continue;
            } finally {
                // Destroying the process on every path also kills a child that timed out.
                if (theProcess != null) {
                    // Clean up our hold on this process.
                    theProcess.destroy();
                }
            }
        }
        
        processExecutor.shutdown();

        // We get hereonly if something has failed. Return default and record error.
        if (processFailed) {
            // A non-zero exit on any try takes precedence over exceptions in the reported message.
            return logFailureAndGetDefaultValue(NATIVE_PROCESSOR_UTIL_CLASS + ".main() failed.");
        }
        else if (lastFailure instanceof TimeoutException) {
            return logFailureAndGetDefaultValue("Timed out.");
        }
        else {
            return logFailureAndGetDefaultValue("Unexpected failure", lastFailure);
        }
    }
    
    /**
     * Interruption during the pause is ignored, and the next try proceeds.
     */
    private static void waitBetweenTries() {
        try {
            Thread.sleep(WAIT_BETWEEN_TRIES_MSEC);
        }
        catch (InterruptedException ignore) {}
    }

    private static int logFailureAndGetDefaultValue(String message) {
        assert message != null : "message must not be null.";
        log(ERROR_LEVEL, FAIL_MSG_PREFIX + message);
        return DEFAULT_PROCESSOR_COUNT;
    }
    
    private static int logFailureAndGetDefaultValue(String message, Throwable cause) {
        assert message != null : "message must not be null.";
        assert cause != null : "error must not be null.";
        log(ERROR_LEVEL, FAIL_MSG_PREFIX + message, cause);
        return DEFAULT_PROCESSOR_COUNT;
    }

    private static void log(Level level, String message) {
        assert level != null : "level must not be null.";
        assert message != null : "message must not be null.";
        log(new LogRecord(level, message));
    }

    private static void log(Level level, String message, Throwable cause) {
        assert level != null : "level must not be null.";
        assert message != null : "message must not be null.";
        assert cause != null : "error must not be null.";
        LogRecord lr = new LogRecord(level, message);
        lr.setThrown(cause);
        log(lr);
    }

    /**
     * Records are dropped silently when no logger is available.
     */
    private static void log(LogRecord lr) {
        final Logger logger = getLogger();
        if (logger == null) {
            return;
        }
        lr.setSourceClassName(ProcessorUtil.class.getName());
        logger.log(lr);
    }

    private static Logger getLogger() {
        // Traverse the hierarchy to see if we have a handler somewhere, starting with the package logger
        Logger logger = PackageInfo.LOGGER;
        // The walk stops at the first logger that has handlers, or at one that does not pass
        // records to its parent.
        boolean handlerFound = logger.getHandlers().length > 0;
        while (logger != null && !handlerFound) {
            handlerFound = logger.getHandlers().length > 0;
            logger = logger.getUseParentHandlers() ? logger.getParent() : null;
        }

        // If we didn't find a handler, use the "net.jini" logger.
        return handlerFound ? PackageInfo.LOGGER : LogManager.getLogManager().getLogger("net.jini");
    }
}

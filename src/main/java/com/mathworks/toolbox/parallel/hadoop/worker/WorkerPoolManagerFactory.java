package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.hadoop.ClasspathManager;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Factory class used to construct {@link WorkerPoolManagerClient}.
 * <p>
 * A client will first attempt to discover an existing instance (from
 * another MATLAB client) of {@link WorkerPoolManager} and return it.
 * If no response is received, the factory will launch a new
 * {@link WorkerPoolManager} instance and then attempt to connect to it
 * a fixed number of times.
 */
public class WorkerPoolManagerFactory {
    /** Thrown if a client cannot be created. */
    public static class CannotCreateManagerException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private static final String JAVA_HOME_ENVIRONMENT_NAME = "JAVA_HOME";
    private static final String JAVA_OPTIONS_ENVIRONMENT_NAME = "ML_JAVA_OPTIONS";
    private static final String JAVA_CLASSPATH_ENVIRONMENT_NAME = "ML_JAVA_CLASSPATH";
    private static final String JAVA_LIBRARYPATH_ENVIRONMENT_NAME = "ML_JAVA_LIBRARYPATH";
    /**
     * Amount of time to wait for a reply to a ping message.  This is used
     * both when searching for an existing manager and after launching a
     * manager.
     */
    private static final long PING_TIMEOUT_IN_MILLISECONDS = 1000;
    /** Number of times to attempt to call the current worker manager. */
    private static final int NUM_CONNECTION_RETRIES = 10;
    /** Name of this manager. */
    private final String fName;
    /** Endpoint of the currently running WorkerPoolManager. */
    private final Endpoint fEndpoint;
    /** PCT version required to successfully execute the mapreduce. */
    private final String fRequiredPctVersion;
    /** Linux Exec Server flag. */
    private final String fLxeFlag;
    /** Directory where logging should occur. */
    private final File fLogFolder;
    /** MATLAB Distributed Computing Server root. */
    private final String fClusterMatlabRoot;
    /** MATLAB Distributed Computing Server architecture. */
    private final String fClusterArchitecture;
    /** Directory where MATLAB will be launched.  Temporary files of workers. */
    private final File fWorkingDirectory;
    /** Additional environment variables. */
    private final Map<String,String> fAdditionalEnvironment;
    /** Additional java options. */
    private final String fJavaOptions;
    /** Java classpath. */
    private final String fJavaClasspath;
    /** Used to obtain the PID of the current process. */
    private final ProcessManipulation fProcessManipulation = new ProcessManipulation();
    /**
     * Construct a client that can be used to communicate with the
     * long-running service instance.  It is not guaranteed that an
     * instance actually exists when this is returned.
     *
     * The main MATLAB process will construct this factory and provide
     * the necessary parameters.  Use of this object from within a
     * worker's MATLAB process will have undefined behaviour.
     *
     * @param params Parameters describing the configuration of the system.
     */
    public WorkerPoolManagerFactory(WorkerPoolManagerParams params) {
        fName = params.getName();
        // The endpoint is fixed here from the name and base folder alone. Two factories built with
        // equal values address the same manager.
        fEndpoint = createEndpoint(params.getName(), params.getWorkerBaseFolder());
        fRequiredPctVersion = params.getRequiredPctVersion();
        fLxeFlag = params.getLxeFlag();
        fLogFolder = params.getLogFolder();
        fClusterMatlabRoot = params.getClusterMatlabRoot();
        fClusterArchitecture = ClasspathManager.discoverClusterArchitecture("glnxa64");
        fWorkingDirectory = params.getWorkerBaseFolder();
        // The copy keeps later edits to the params map from reaching the launch environment. A
        // null map makes this constructor throw NullPointerException.
        fAdditionalEnvironment = new HashMap<String,String>(params.getAdditionalEnvironment());
        fJavaOptions = params.getJavaOptions();
        fJavaClasspath = createClasspathString(fClusterMatlabRoot);
    }
    /**
     * Create a client that will communicate with the currently
     * running WorkerPoolManager instance; If necessary, launch a new
     * instance first.
     *
     * @return A client which the user can use to communicate.
     * @throws CannotCreateManagerException if the manager could not be created.
     * @see WorkerPoolManager
     * @throws InterruptedException if interrupted while waiting for the launch to finish.
     */
    public WorkerPoolManagerClient createManager() throws CannotCreateManagerException, InterruptedException {
        // A manager started by another MATLAB client with the same name and worker base folder
        // shares this endpoint, so it is reused and nothing is launched.
        final WorkerPoolManagerClient existingClient = attemptConnection();
        if (existingClient != null) {
            return existingClient;
        } else {
            // Launch a new worker
            launchWorkerProcess();
            // Try to connect
            for (int ii=0; ii<NUM_CONNECTION_RETRIES; ++ii) {
                final WorkerPoolManagerClient newClient = attemptConnection();
                if (newClient != null) {
                    return newClient;
                }
            }
            throw new CannotCreateManagerException();
        }
    }
    /**
     * Retrieve the temporary folder which is accessible from the
     * currently running WorkerPoolManager.
     * @return Path to a folder which is created by and compatible with the current worker manager.
     * @see WorkerPoolManager
     */
    public File getSharedTempFolder() {
        // createAsClient makes no folders. The returned tmp folder exists only once the manager,
        // as owner, has created it.
        return WorkerPoolManagerFolder.createAsClient(fWorkingDirectory.toPath(), fName).getTempFolder().toFile();
    }
    // Attempt to connect to the server.
    private WorkerPoolManagerClient attemptConnection() {
        // Try to communicate with the existing process, if any is available.
        WorkerPoolManagerClient client;
        try {
            client = new WorkerPoolManagerClient(
                    fEndpoint,
                    WorkerPoolManagerFolder.createAsClient(fWorkingDirectory.toPath(), fName),
                    fProcessManipulation.getPID());
        } catch (IOException e) {
            // This is not a severe error.  An exception will be thrown when the
            // process doesn't already exist.
            Log.LOGGER.log(Level.WARNING, "WorkerPoolManagerFactory: Exception thrown when attempting to communicate with worker", e);
            // Failure to construct the client is treated the same as an unresponsive manager:
            // attemptConnection returns null and the caller may launch or retry.
            client = null;
        }
        // Is the process there, and is it responsive?
        if (client != null && client.ping(PING_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
            return client;
        } else {
            if (client != null) {
                // A client whose ping failed is closed here, so each failed attempt releases its
                // socket before the next one opens another.
                try {
                    client.close();
                } catch (IOException e) {
                    Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown when closing a WorkerPoolManagerClient", e);
                }
            }
            return null;
        }
    }
    // Launch a new WorkerPoolManager process.  This method will block until the launch
    // script has finished.
    private void launchWorkerProcess() throws CannotCreateManagerException, InterruptedException {
        // Start a new process.
        final ProcessBuilder builder = new ProcessBuilder(getLaunchScript(fClusterMatlabRoot, fClusterArchitecture),
                fName,
                fRequiredPctVersion,
                fLxeFlag,
                fLogFolder.getAbsolutePath());
        // mkdir creates only the last path level and returns false if the folder already exists.
        // An existing directory is accepted. A missing parent, or a plain file at that path, ends
        // the launch with CannotCreateManagerException.
        if ( (!fWorkingDirectory.mkdir()) && (!fWorkingDirectory.exists() || (!fWorkingDirectory.isDirectory())) ) {
            Log.LOGGER.severe("WorkerPoolManagerFactory: Could not ensure the current working directory of the workers exist.");
            throw new CannotCreateManagerException();
        }
        builder.directory(fWorkingDirectory);
        builder.environment().put(JAVA_HOME_ENVIRONMENT_NAME, getJavaHome(fClusterMatlabRoot, fClusterArchitecture));
        // The map from ProcessBuilder.environment() rejects null values with NullPointerException.
        // Java options, and every value in the additional environment, must therefore be non-null
        // before a launch.
        builder.environment().put(JAVA_OPTIONS_ENVIRONMENT_NAME, fJavaOptions);
        builder.environment().put(JAVA_CLASSPATH_ENVIRONMENT_NAME, fJavaClasspath);
        builder.environment().put(JAVA_LIBRARYPATH_ENVIRONMENT_NAME, getLibraryPath(fClusterMatlabRoot, fClusterArchitecture));
        // putAll runs after the four fixed variables, so an entry in the additional environment
        // with the same name, such as JAVA_HOME, replaces the value set above.
        builder.environment().putAll(fAdditionalEnvironment);
        try {
            final Process p = builder.start();
            // This blocks until the launch script exits. Its exit status is not read, so success
            // is judged only by the pings that follow.
            p.waitFor();
        } catch (IOException e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown while launching WorkerPoolManager process.", e);
            throw new CannotCreateManagerException();
        }
    }
    /**
     * Extract an endpoint for the specified name and directory.
     * @param name Name of the worker.
     * @param workerBaseFolder Absolute path.
     * @return An endpoint into which messages can be sent and received.
     */
    private static Endpoint createEndpoint(String name, File workerBaseFolder) {
        return WorkerPoolManagerFolder.createAsClient(workerBaseFolder.toPath(), name).getEndpoint();
    }
    /**
     * Generate this classpath that will be set as environment variable for the worker process.
     * @param matlabRoot Absolute path to $MATLABROOT.
     * @return String containing the classpath.
     */
    private static String createClasspathString(String matlabRoot) {
        final URL[] classpath = ClasspathManager.generateClasspath(matlabRoot);
        final StringBuilder classpathBuilder = new StringBuilder();
        // Entries are joined with File.pathSeparator, e.g. "/a.jar:/b.jar" on Unix. An empty
        // classpath yields an empty string.
        if(classpath.length > 0 )
            classpathBuilder.append(classpath[0].getPath());
        for(int i = 1; i < classpath.length; ++i)
            classpathBuilder.append(File.pathSeparator).append(classpath[i].getPath());
        return classpathBuilder.toString();
    }
    /**
     * Determine what is the absolute path to the launch script for the given architecture
     * @param matlabRoot Path to $MATLABROOT.
     * @param architecture Architecture of the worker (typically is 'glnxa64').
     * @return The absolute path to the launch script as a string.
     */
    private static String getLaunchScript(String matlabRoot, String architecture) {
        // Windows architectures fail with an unchecked UnsupportedOperationException, not
        // CannotCreateManagerException. It propagates out of launchWorkerProcess and
        // createManager.
        if(architecture.startsWith("win"))
            throw new UnsupportedOperationException();
        
        // For matlabRoot "/opt/m" this gives
        // "/opt/m/toolbox/distcomp/mapreduce/bin/launchworkermanager.sh". A relative root is
        // resolved against this JVM's current directory, not the worker directory.
        return Paths.get(matlabRoot, "toolbox", "distcomp", "mapreduce", "bin", "launchworkermanager.sh")
                .toAbsolutePath().toString();
    }
    /**
     * Get the absolute path to the Java home directory.
     * @param matlabRoot Path to $MATLABROOT.
     * @param architecture Architecture of the worker (typically is 'glnxa64').
     * @return The absolute path to the Java home directory as a string.
     */
    private static String getJavaHome(String matlabRoot, String architecture) {
        // For matlabRoot "/opt/m" and "glnxa64" this gives "/opt/m/sys/java/jre/glnxa64/jre".
        return Paths.get(matlabRoot, "sys", "java", "jre", architecture, "jre")
                .toAbsolutePath()
                .toString();
    }
    /**
     * Get the absolute path to the mathworks libraries.
     * @param matlabRoot Path to $MATLABROOT.
     * @param architecture Architecture of the worker (typically is 'glnxa64').
     * @return The absolute path to the mathworks libraries as a string.
     */
    private static String getLibraryPath(String matlabRoot, String architecture) {
        // For matlabRoot "/opt/m" and "glnxa64" this gives "/opt/m/bin/glnxa64".
        return Paths.get(matlabRoot, "bin", architecture).toAbsolutePath().toString();
    }
}

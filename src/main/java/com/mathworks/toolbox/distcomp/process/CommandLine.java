package com.mathworks.toolbox.distcomp.process;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class that makes it easier to specify the command line to start a {@link
 * Process}. Each values of the command is specified as a separate String, i.e.
 *
 * <pre>{@code
 *
 *      CommandLine cmdLine = new CommandLine("my cmd", "/arg", "\"space-
 *                                            separated\"", "to separate", "args");
 *
 * }</pre>
 *
 * Other common properties of a process can also be passed to the {@code
 * CommandLine} that are used when the {@code Process} is started, including:
 * <ul>
 *     <li> environment</li>
 *     <li> working directory</li>
 * </ul>
 * .
 */
public class CommandLine {

    /** The command and all its arguments */
    private List<String> fCommand = null;

    /** The working directory for the command */
    private File fDirectory = null;

    /** Whether the error stream should be redirected to the output stream */
    private boolean fRedirectErrorStream = false;

    private String fUser = null;

    private String fPassword = null;

    /**
     * Each instance takes its own copy of the current process environment when it is created.
     * Edits made through environment() reach only the child and never this JVM.
     */
    private Map<String, String> fEnvironment = copyCurrentEnvironment();

    private OutputStream fOutputRedirectStream = null;
    private OutputStream fErrorRedirectStream = null;


    /*-----------------------------------------------------------------------*
     *   Static Utility Methods
     *------------------------------------------------------------------------*/

    /**
     * Create a copy of the current environment that can be manipulated without
     * affecting the properties of the current process.
     *
     * @return Map representing a copy of the current environment's properties
     */
    private static Map<String, String> copyCurrentEnvironment() {

        // HashMap to delegate to; not synchronized.
        Map<String, String> newEnvironment = System.getenv();
        // System.getenv() returns an unmodifiable map, so it is copied into a map that can be
        // edited and whose put rejects null keys and values.
        newEnvironment = new NoNullsHashMap<String, String>(newEnvironment);
        return newEnvironment;

    }


    /*-----------------------------------------------------------------------*
     *   Constructors
     *------------------------------------------------------------------------*/

    /**
     * Constructor which takes the command line as a {@link List}
     *
     * @param command
     *            command to be executed
     */
    public CommandLine(List<String> command) {
        // The list is stored as given, not copied. Later changes by the caller change the command
        // that start() runs.
        this.fCommand = command;
    }

    /**
     * Varargs-style constructor that takes the command line as several elements
     * of a String array.
     *
     * @param elements
     *            command including all its arguments
     */
    public CommandLine(String... elements) {
        // The elements are copied into a new Vector so the command can grow or shrink. The
        // fixed-size Arrays.asList view cannot, and the copy is independent of the varargs array.
        this.fCommand = new Vector<String>(Arrays.asList(elements));
    }

    /**
     * Method that takes the command line as several elements, overwriting any
     * existing command.
     *
     * @param elements
     *            command including all its arguments
     * @return this, to allow easy chaining of calls
     */
    public CommandLine command(String... elements) {
        this.fCommand = new Vector<String>(Arrays.asList(elements));
        // Return this to allow easier chaining of calls.
        return this;
    }

    /**
     * Method to set the command line, overwriting any existing command with the
     * provided one. This function sets the command as a List object.
     *
     * @param command
     *            the new command which will completely replace any existing
     *            command
     * @return this, to allow easy chaining of calls
     */
    public CommandLine command(List<String> command) {
        // The list is stored as given, not copied, just like the List constructor.
        this.fCommand = command;
        return this;
    }

    /**
     * Method which returns the current command line that the process will
     * execute. This returns a {@link List}.
     *
     * @return current command line
     */
    public List<String> command() {
        // This returns the live list, so edits to it change what start() runs.
        return this.fCommand;
    }

    /**
     * Method to retrieve the current working directory for the fCommand
     *
     * @return current working directory
     */
    public File directory() {
        return fDirectory;
    }

    /**
     * Method to set the current working directory for the fCommand
     *
     * @param directory working directory in which to execute the cmd
     * @return this, to allow easy chaining of calls
     */
    public CommandLine directory(File directory) {
        this.fDirectory = directory;
        // Return this to allow easier chaining of calls.
        return this;
    }

    /**
     * Method to indicate whether the fErrorStream of the process should be
     * redirected to the fOutputStream. Calling this with {@code true} will
     * cause any output sent to the fErrorStream by the process to be sent to
     * its fOutputStream.
     *
     * @param redirect {@code true} if the fErrorStream should be redirected to
     *                 the fOutputStream
     * @return this, to allow easy chaining of calls
     */
    public CommandLine redirectErrorStream(boolean redirect) {
        this.fRedirectErrorStream = redirect;
        // Return this to allow easier chaining of calls.
        return this;
    }

    /**
     * Determines whether fErrorStream of the process should be redirected to
     * the fOutputStream.
     *
     * @return {@code true} if the fErrorStream of the process should be
     *         redirected to the fOutputStream
     */
    public boolean redirectErrorStream() {
        return this.fRedirectErrorStream;
    }

    /**
     * Returns a {@link Map} whose properties will be used to set the
     * environmental properties of the new process. This method returns a copy of
     * the current environment (set using {@link #copyCurrentEnvironment()}), so
     * that any changes made to the Map will set the relevant environmental
     * properties, but will not directly change the current environment.
     * <p/>
     * If the user wants the new process to only contain explicitly set
     * properties they must clear the current properties by calling {@link
     * Map#clear()} before adding the new ones.
     *
     * @return a {@link Map} whose contents will be used to setup the
     *         environment of the new process, and whose keys and values will
     *         both be {@link String}s
     */
    public Map<String, String> environment() {
        // This returns the live map, not a copy. Changes made before start() reach the child's
        // environment.
        return fEnvironment;
    }

    /**
     * Sets the fOutputStream redirect for the process
     *
     * @param outputStream the {@link java.io.OutputStream} to which the OUT pipe
     *                     is redirected
     */
    public CommandLine redirectOutput(OutputStream outputStream) {
        // When this is set, ProcessImpl feeds the child's stdout into this stream on a daemon
        // thread. getInputStream() then returns an empty stream instead of the pipe.
        this.fOutputRedirectStream = outputStream;
        return this;
    }

    /**
     * Sets the fErrorStream redirect for the process
     *
     * @param outputStream the {@link java.io.OutputStream} to which the ERROR pipe
     *                     is redirected
     */
    public CommandLine redirectError(OutputStream outputStream) {
        this.fErrorRedirectStream = outputStream;
        return this;
    }

    /**
     * Run the {@code CommandLine}'s command as the
     * provided user.
     *
     * @param user     the user to run the process as.
     * @param password the password for the user
     */
    public CommandLine user(String user, String password) {
        // The password is held in memory. toString() leaves it out, but equals() and hashCode()
        // include it.
        this.fUser = user;
        this.fPassword = password;
        return this;
    }

    /**
     * Method that should start a process and return a {@link Process} object
     * representing that process. Any of the run settings passed to this object
     * will be picked up and used in the construction of the new process.
     *
     * @return the running process
     */
    public Process start()
        throws IOException, InvalidUserOrPasswordException
    {

        // Every setting is read at call time. Changes made after start() have no effect on a
        // process that is already running.
        return startProcess(
            getCommandArray(),
            getProcessWorkingDirectory(),
            environment(),
            redirectErrorStream(),
            fUser,
            fPassword);
    }

    /**
     * Equivalent to {@link #start()} but retry on failure a set number of
     * times with a delay between each attempt.
     */
    public Process start(int attempts, long delayMS)
        throws IOException, InvalidUserOrPasswordException
    {
        // Only IOException is retried; InvalidUserOrPasswordException propagates on the first
        // failure. With attempts <= 1 there is exactly one try. With attempts = 3 and delayMS =
        // 500, there are up to three starts and two sleeps, about 1 s of delay.
        int                   remaining    = attempts;
        boolean               intInterrupt = false;
        
        try {
            while ( true ) {
                try {
                    return start();
                } catch ( IOException e ) {
                    if ( (--remaining) <= 0 ) {
                        throw e;
                    }
                    try {
                        Thread.sleep( delayMS );
                    } catch ( InterruptedException e1 ) {
                        // An interrupt only cuts that one delay short; retries continue. The flag
                        // is restored in finally so the caller still sees the interrupt.
                        intInterrupt = true;
                    }
                }
            }
        } finally {
            if ( intInterrupt ) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Protected method to actually start a process
     *
     * @param commandArray      command line, command and all arguments
     * @param directory         working directory for the process
     * @param environment        environmental properties to set
     * @param redirectErrorStream whether the fErrorStream should be redirected to
     *                          the fOutputStream
     * @return the running process
     */
    protected Process startProcess(String[] commandArray,
                                   File directory,
                                   Map<String, String> environment,
                                   boolean redirectErrorStream,
                                   String user,
                                   String password
    )
        throws IOException, InvalidUserOrPasswordException
    {
        // The redirect targets come from this object's fields, not from the parameters.
        ProcessImpl result = new ProcessImpl(fOutputRedirectStream, fErrorRedirectStream);
        // directory is never null here, because getProcessWorkingDirectory() substitutes user.dir.
        result.start(commandArray,
                directory.getAbsolutePath(),
                environment,
                redirectErrorStream,
                user,
                password);
        return result;
    }

    /**
     * Retrieve the directory in which to run the fCommand. If this property was set, it
     * will return that value, otherwise it will return the current working
     * directory.
     *
     * @return the directory in which to execute the fCommand
     */
    private File getProcessWorkingDirectory() {

        File dir = this.directory();
        // if null, set to the current working directory.
        if (dir == null) {
            // A null directory means the JVM's user.dir, resolved each time start() runs.
            dir = new File(System.getProperty("user.dir"));
        }
        return dir;

    }

    /**
     * Convenience method to retrieve the command which has been set, as a String
     * array rather than a List.
     *
     * @return command and arguments as a String[]
     */
    private String[] getCommandArray() {

        List<String> cmd = this.command();
        // A null command throws NullPointerException here, before any native call.
        return cmd.toArray(new String[cmd.size()]);

    }

    /**
     * A {@code HashMap} that disallows null keys or values.  If either are given
     * then a NullPointerException will be thrown.
     */
    static class NoNullsHashMap<K, V> extends HashMap<K, V> {

        /**
         * Only put is checked; entries copied in by this constructor are taken as given.
         */
        NoNullsHashMap(Map<? extends K, ? extends V> m) {
            super(m);
        }

        @Override
        public V put(K k, V v) {
            // A null key or value fails at the caller's put, rather than later when start() turns
            // the map into key and value arrays.
            if(k == null || v == null) {
                throw new NullPointerException();
            } else {
                return super.put(k, v);
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        // Comparing with getClass() means an instance of a subclass is never equal to a plain
        // CommandLine.
        if(o == null || getClass() != o.getClass()) return false;

        CommandLine that = (CommandLine) o;

        // Equality covers the command, directory, environment, user and password. The redirect
        // flag and the redirect streams are ignored.
        if (fCommand != null ? !fCommand.equals(that.fCommand) : that.fCommand != null)
        {
            return false;
        }
        if (fDirectory != null ? !fDirectory.equals(that.fDirectory) : that.fDirectory != null)
        {
            return false;
        }
        if (fEnvironment != null ? !fEnvironment.equals(that.fEnvironment) : that.fEnvironment != null)
        {
            return false;
        }
        if (fPassword != null ? !fPassword.equals(that.fPassword) : that.fPassword != null)
        {
            return false;
        }
        if (fUser != null ? !fUser.equals(that.fUser) : that.fUser != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // This hashes the same fields that equals() compares, so equal objects hash alike.
        int result = fCommand != null ? fCommand.hashCode() : 0;
        result = 31 * result + (fDirectory != null ? fDirectory.hashCode() : 0);
        result = 31 * result + (fUser != null ? fUser.hashCode() : 0);
        result = 31 * result + (fPassword != null ? fPassword.hashCode() : 0);
        result = 31 * result + (fEnvironment != null ? fEnvironment.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The password is deliberately absent from the text form.
        return "CommandLine{" +
                "fCommand=" + fCommand +
                ", fDirectory=" + fDirectory +
                ", fUser='" + fUser + '\'' +
                ", fEnvironment=" + fEnvironment +
                '}';
    }
}

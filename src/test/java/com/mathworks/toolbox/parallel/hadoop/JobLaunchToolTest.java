/*
 * Runs JobLaunchTool in a separate JVM against a small local input and checks what it leaves
 * behind. Before each test, two CSV files are written to an input folder and an empty output
 * folder is made. launch turns every setting into a -D property under the tool's prefix, adds the
 * parent process id and the cluster root folder, then the input and output URIs, and writes them
 * one per line to an args file. It then starts the tool on that file and a status file, sending
 * all output to run.log. The tests read the status file, the output folder and the logs to see
 * which engine calls ran, how a version mismatch is recorded, and how reused workers clean up
 * their folder.
 */
package com.mathworks.toolbox.parallel.hadoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.util.Version;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;

public class JobLaunchToolTest {

    /**
     * Every setting launch passes is prefixed with this, for example PREFIX + "ReuseWorker=true".
     */
    private static final String PREFIX = "mathworks.toolbox.parallel.hadoop.";

    private File fFolder;
    private File fInput;
    private File fOutput;

    @Before
    public void makeInputAndOutputFolders() throws Exception {
        fFolder = Files.createTempDirectory("hadoop").toFile();
        fInput = new File(fFolder, "in");
        fOutput = new File(fFolder, "out");
        // Both folders must be created, and && stops at the first mkdir that fails so the
        // assertion reports it.
        assertTrue(fInput.mkdir() && fOutput.mkdir());
        // "a,1\nb,2\n" is 8 bytes and "c,3\n" is 4, which gives the split ranges 0-8 and 0-4 the
        // log checks expect.
        Files.write(new File(fInput, "a.csv").toPath(), "a,1\nb,2\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(fInput, "b.csv").toPath(), "c,3\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the tool as the client does, on an args file with these settings; its output goes to run.log. */
    private int launch(final String... settings) throws Exception {
        final List<String> args = new ArrayList<>();
        for (final String setting : settings) {
            args.add("-D");
            args.add(PREFIX + setting);
        }
        args.add("-D");
        // Passes this JVM's pid as ParentMatlabPid.
        args.add(PREFIX + "ParentMatlabPid=" + ProcessHandle.current().pid());
        // The cluster installation's stand-in, in stubs/ of the project.
        final File classes = new File(JobLaunchTool.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        args.add("-D");
        args.add(PREFIX + "ClusterMatlabRoot=" + new File(classes.getParentFile().getParentFile(), "stubs/matlabroot"));
        args.add(fInput.toURI().toString());
        args.add(fOutput.toURI().toString());
        final File argsFile = new File(fFolder, "args.txt");
        Files.write(argsFile.toPath(), args, StandardCharsets.UTF_8);
        // The child JVM gets this JVM's native library path and the surefire test class path when
        // set, falling back to java.class.path otherwise.
        final Process process = new ProcessBuilder("java", "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                JobLaunchTool.class.getName(), argsFile.getPath(), new File(fFolder, "status.txt").getPath())
                .redirectErrorStream(true).redirectOutput(new File(fFolder, "run.log")).start();
        // Waits up to two minutes, and a false result fails the test here, before exitValue would
        // throw on a running process.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        return process.exitValue();
    }

    private List<String> lines(final File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void runsTheJobOnHadoopsLocalRunnerWithAnEngineForEachTask() throws Exception {
        assertEquals(0, launch("ClientVersionString=" + Version.VERSION_STRING));
        // The second and third status lines must show map and reduce progress at 1.0, and the
        // first line is not checked.
        assertEquals(Arrays.asList("MapProgress:1.0", "ReduceProgress:1.0"), lines(new File(fFolder, "status.txt")).subList(1, 3));
        assertTrue(new File(fOutput, "_SUCCESS").exists());
        final String log = String.join("\n", lines(new File(fFolder, "run.log")));
        // Each input file is one split, named by its URI and byte range, for example a.csv:0-8 for
        // its 8 bytes.
        assertTrue(log, log.contains("parallel.internal.hadoop.evaluateMapTask('" + new File(fInput, "a.csv").toURI() + ":0-8'"));
        assertTrue(log, log.contains("parallel.internal.hadoop.evaluateMapTask('" + new File(fInput, "b.csv").toURI() + ":0-4'"));
        // A folder's URI ends in a slash, which is removed to match the form the log shows.
        assertTrue(log, log.contains("parallel.internal.hadoop.evaluateConfigure('" + fOutput.toURI().toString().replaceAll("/$", "") + "', 1, 'REDUCE', 0, 0,"));
        assertTrue(log, log.contains("parallel.internal.hadoop.evaluateReduceTask("));
    }

    @Test
    public void aVersionMismatchFailsEachTaskAndIsRecordedInTheOutputFolder() throws Exception {
        // A client version other than the tool's own makes the whole run exit with 1.
        assertEquals(1, launch("ClientVersionString=1.0"));
        // Exactly one error file in .matlaberror may end with _m_000001_0.err.
        final File[] errors = new File(fOutput, ".matlaberror").listFiles((dir, name) -> name.endsWith("_m_000001_0.err"));
        assertEquals(1, errors.length);
        // One value per line, beginning with the message id and ending with the client's version
        // 1.0 and then the tool's own version.
        assertEquals(Arrays.asList("parallel:mapreduce:HadoopTaskVersionMismatch", "1", "MAP", "1", "1.0", Version.VERSION_STRING),
                     lines(errors[0]));
    }

    @Test
    public void withReusedWorkersTheTasksRunOnEnginesOfTheWorkerPoolManager() throws Exception {
        final File workers = new File(fFolder, "workers");
        final File logs = new File(fFolder, "logs");
        assertEquals(0, launch("ClientVersionString=" + Version.VERSION_STRING, "ReuseWorker=true",
                "WorkerBaseFolder=" + workers, "WorkerLogFolder=" + logs,
                "WorkerPoolManagerJavaOptions=-Xrs -Dmathworks.hadoop.workerpoolmanager.IdleProcessTimeout=1000"
                        + " -Dmathworks.hadoop.mvmpool.IdleMvmTimeout=1000"));
        // The manager's name ends in the current user name, and its log is that name plus .out in
        // WorkerLogFolder.
        final String name = "MatlabWorkerPool_" + System.getProperty("user.name");
        final String managerLog = String.join("\n", lines(new File(logs, name + ".out")));
        // The exchange files are in the folders of the manager's sessions.
        assertTrue(managerLog, managerLog.contains("parallel.internal.hadoop.evaluateMapTask('" + new File(fInput, "a.csv").toURI()
                + ":0-8', '" + new File(workers, name).getPath() + "/"));
        assertTrue(managerLog, managerLog.contains("parallel.internal.hadoop.evaluateReduceTask('" + new File(workers, name).getPath() + "/"));
        // Idle, the manager quits and removes its folder.
        for (int i = 0; i < 300 && new File(workers, name).exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(new File(fOutput, "_SUCCESS").exists());
        assertFalse(new File(workers, name).exists());
    }
}

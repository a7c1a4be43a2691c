/*
 * Runs the local scheduler's commands against small scripts from the project's stubs/bin folder,
 * which log one line per worker, and checks the logs and each command's final state. Every command
 * is started with submit and awaited with await, which returns true when it ends within the time
 * given. The main test also routes an mpiexec job through the SmpdDaemonManager singleton and
 * checks the config file written and the smpd file's removal. The other tests cover a failing exit
 * code, a job wider than the scheduler's maximum, and environment arrays that do not pair.
 */
package com.mathworks.toolbox.distcomp.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class LocalSchedulerTest {

    /** The stand-in executables of the host, in stubs/bin of the project. */
    private static String hostBin(final String name) throws Exception {
        // Resolves the folder the compiled classes were loaded from. Two parents up is taken as
        // the project root, so this lookup depends on how deep the classes folder sits.
        final File classes = new File(LocalScheduler.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new File(classes.getParentFile().getParentFile(), "stubs/bin/" + name).getPath();
    }

    private static List<String> runAndReadLog(final AbstractLocalCommand command, final File log) throws Exception {
        command.submit();
        // A false result from await fails the test before the log is read, so a hung command is
        // not mistaken for empty output.
        assertTrue(command.await(60_000));
        return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void startsTheWorkerProcessesOfATaskAConcurrentJobAndAnMpiexecJob() throws Exception {
        final File folder = Files.createTempDirectory("local").toFile();
        final String worker = hostBin("worker");

        final File taskLog = new File(folder, "task.log");
        // Names and values pair by index, here MDCE_LABINDEX=7 and MDCE_NUMLABS=9, which the
        // worker script logs as "lab 7 of 9".
        final TaskCommand task = TaskCommand.getNewInstance(new String[] {worker, "task1"}, new String[] {"MDCE_LABINDEX", "MDCE_NUMLABS"},
                                                            new String[] {"7", "9"}, taskLog.getPath());
        assertEquals(Arrays.asList("worker task1 (lab 7 of 9)"), runAndReadLog(task, taskLog));
        assertEquals("finished", task.getState());

        final File jobLog = new File(folder, "job.log");
        // With {3, 3}, exactly three workers start, each with its own lab index. The refusal test
        // below shows that the second entry is checked against the scheduler's maximum.
        final ConcurrentJobCommand job = ConcurrentJobCommand.getNewInstance(new String[] {worker, "job1"}, null, null,
                                                                             jobLog.getPath(), new int[] {3, 3});
        final List<String> jobLines = runAndReadLog(job, jobLog);
        // The workers run at the same time, so their lines can arrive in any order. Sorting makes
        // the comparison stable, and the [n] prefix keeps the sorted order equal to the lab order.
        jobLines.sort(null);
        assertEquals(Arrays.asList("[0]worker job1 (lab 1 of 3)", "[1]worker job1 (lab 2 of 3)", "[2]worker job1 (lab 3 of 3)"),
                     jobLines);
        assertEquals("finished", job.getState());

        final SmpdDaemonManager smpd = SmpdDaemonManager.getManager();
        final File smpdFile = new File(folder, "smpd.file");
        smpd.supplyLaunchInformation(new String[] {hostBin("smpd"), "-port", "27351", "-smpdfile", smpdFile.getPath()},
                                     null, null, smpdFile.getPath());
        final File mpiLog = new File(folder, "mpi.log");
        final MpiexecJobCommand mpi = MpiexecJobCommand.getNewInstance(new String[] {hostBin("mpiexec")}, new String[] {worker, "mpi job"},
                                                                       null, null, folder.getPath(), mpiLog.getPath(), new int[] {2, 2});
        final List<String> mpiLines = runAndReadLog(mpi, mpiLog);
        mpiLines.sort(null);
        assertEquals(Arrays.asList("worker mpi job (lab 1 of 2)", "worker mpi job (lab 2 of 2)"), mpiLines);
        // The exact text holds the port, one host with two processes, the worker path, the
        // argument quoted because it has a space, and two trailing spaces. Any change to how
        // arguments are joined breaks this match.
        assertEquals("-port 27351 -hosts 1 127.0.0.1 2 " + worker + " \"mpi job\"  ",
                     new String(Files.readAllBytes(new File(folder, "mpiexecconfig").toPath()), StandardCharsets.US_ASCII));
        assertFalse(smpd.isDaemonInUse());
        assertTrue(smpdFile.exists());
        smpd.stopSmpd();
        // The smpd file exists while the daemon runs, and stopSmpd removes it.
        assertFalse(smpdFile.exists());
    }

    @Test
    public void aWorkerThatExitsWithAnErrorLeavesItsTaskFailed() throws Exception {
        final File log = File.createTempFile("task", ".log");
        // sh exits with code 3, which leaves the state failed, while the echoed line still reaches
        // the log.
        final TaskCommand task = TaskCommand.getNewInstance(new String[] {"sh", "-c", "echo broken; exit 3"}, null, null, log.getPath());
        assertEquals(Arrays.asList("broken"), runAndReadLog(task, log));
        assertEquals("failed", task.getState());
    }

    @Test(expected = IllegalStateException.class)
    public void aJobNeedingMoreWorkersThanTheSchedulerHasIsRefused() throws Exception {
        // One more than the scheduler allows, so getNewInstance throws before anything runs.
        final int tooMany = LocalScheduler.getInstance().getMaximumNumberOfWorkers() + 1;
        ConcurrentJobCommand.getNewInstance(new String[] {"true"}, null, null, File.createTempFile("job", ".log").getPath(),
                                            new int[] {1, tooMany});
    }

    @Test(expected = IllegalArgumentException.class)
    public void environmentNamesAndValuesMustPair() throws Exception {
        // Two names against one value: the arrays must have the same length.
        TaskCommand.getNewInstance(new String[] {"true"}, new String[] {"A", "B"}, new String[] {"1"},
                                   File.createTempFile("task", ".log").getPath());
    }
}

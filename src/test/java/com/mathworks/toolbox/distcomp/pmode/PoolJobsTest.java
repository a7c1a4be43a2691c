/*
 * Runs whole pool scenarios through host.Launcher, with the first argument choosing the scenario,
 * and checks the printed transcript for expected lines. run calls the launcher's main in this JVM
 * with System.out captured. runAlone starts a fresh JVM on the same class path with its own
 * temporary folder, and afterwards requires that folder to be empty. Both echo the transcript to
 * the real output so a failing run can be read. assertPrinted only checks that each expected text
 * occurs somewhere, in any order.
 */
package com.mathworks.toolbox.distcomp.pmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The parallel pool jobs as the host starts them: a client in this process and its labs in processes of
 * their own, joined over loopback.
 */
public class PoolJobsTest {

    private static String run(final String... args) throws Exception {
        // The real stream is kept so the finally block can restore it even when main throws;
        // otherwise later tests would print into this buffer.
        final PrintStream out = System.out;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Auto-flush makes each println reach the buffer at once.
        System.setOut(new PrintStream(captured, true));
        try {
            host.Launcher.main(args);
        } finally {
            System.setOut(out);
        }
        final String printed = new String(captured.toByteArray(), StandardCharsets.UTF_8);
        // Echoed after the run, so the transcript still appears in the test log.
        out.print(printed);
        return printed;
    }

    /** Runs the job in a process of its own, with a temporary folder that the job must leave empty. */
    private static String runAlone(final String... args) throws Exception {
        final File tmp = Files.createTempDirectory("p4").toFile();
        // java.io.tmpdir points the child's temporary files at the fresh folder, which is the
        // folder the emptiness check below inspects.
        final List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.io.tmpdir=" + tmp, "-cp", System.getProperty("java.class.path"), "host.Launcher"));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the same stream, so error text also counts when matching
        // expected lines.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading to end of stream before waitFor keeps the child from blocking on a full pipe.
        final String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        System.out.print(printed);
        // An empty array is expected; tmp.list() names anything the job left behind, and the
        // folder is shown in the failure message.
        assertArrayEquals("left in " + tmp, new String[0], tmp.list());
        tmp.delete();
        return printed;
    }

    private static void assertPrinted(final String printed, final String... expected) {
        for (final String line : expected) {
            // contains, not equals: the expected text may be any part of a line, and lines from
            // several processes may interleave.
            assertTrue("missing " + line + " in\n" + printed, printed.contains(line));
        }
    }

    @Test
    public void aCommandRunsOnEveryLabOverEncryptedConnections() throws Exception {
        // SSLConnection in the transcript shows the connections were the encrypted kind.
        assertPrinted(run("pool", "2", "0", "ssl", "disp(labindex)"),
                      "SSLConnection", "lab 1: eval('disp(labindex)')", "lab 2: eval('disp(labindex)')",
                      "lab 1 finished disp(labindex) with status 0", "lab 2 finished disp(labindex) with status 0",
                      "shut down: true");
    }

    @Test
    public void parfevalRunsOnOneLabAndABroadcastOnEveryLab() throws Exception {
        final String printed = run("parfeval", "2", "magic", "4", "5");
        // Task 1 may finish on either lab, so only the prefix is checked; the broadcast task 2
        // must finish on both labs.
        assertPrinted(printed, "task 1 finished on lab ", "diary: parallel.internal.queue.evaluateRequest({'magic 4 5'})",
                      "task 2 finished on lab 1", "task 2 finished on lab 2", "shut down: true");
    }

    @Test
    public void anSpmdBlockRunsOnEveryLabAndACompositeOfALabOutsideThePoolIsRefused() throws Exception {
        assertPrinted(run("spmd-composite", "2", "2", "a", "b"), "block done: true, cleanup done: true",
                      "Lab 2: spmdlang.remoteBlockExecution('postlude')", "lab 2 stored b: true, key 1", "lab 2 read back: true, b\n",
                      "lab 2 read back after clearing key 1: true", "No composite value under the key 1.", "shut down: true");
        // Lab 9 is outside a pool of two, so the composite request is refused as not contactable.
        assertPrinted(run("spmd-composite", "2", "9", "a"), "refused: parallel:peermessaging:NotContactable: [Process: lab 9]");
    }

    @Test
    public void attachedFilesReachEveryLabAndChangesFollowThem() throws Exception {
        final File file = File.createTempFile("attached", ".m");
        Files.write(file.toPath(), "x = 1\n".getBytes(StandardCharsets.UTF_8));
        // The same file is passed twice, and the second addition is reported as already added. The
        // expected content holds literal backslash-n sequences, with the line 'changed' after the
        // original 'x = 1'.
        assertPrinted(runAlone("attached-files", "2", file.getPath(), file.getPath()), file + ": on every lab",
                      "lab 2: " + file + " is already added as a FileDependency",
                      "lab 1 has " + file.getName() + ": x = 1\\nchanged\\n", "shut down: true");
    }

    @Test
    public void theClientsPathChangesAndClearsReachTheLabs() throws Exception {
        // addpath and its arguments reach lab 1 through WorkerPathHelper, and the clear reaches
        // lab 2 as a plain engine command.
        assertPrinted(run("path-and-clear", "2", "addpath", "/tmp/p4a", "-begin", "clear", "x"),
                      "lab 1> [engine] parallel.pool.WorkerPathHelper.addpath[/tmp/p4a, -begin]",
                      "lab 2> [engine] clear x", "lab 2 finished path with status 0");
    }

    @Test
    public void dataGoesToALabInBlocksAndALabsSinkReachesAnotherLab() throws Exception {
        // The text goes to lab 1 in blocks, one of them 4 bytes, and is reassembled whole; the
        // words of the second argument are what lab 2 takes from lab 1's sink.
        assertPrinted(run("transfer", "hello over the pool", "alpha beta"), "lab 1 received a block of 4 bytes",
                      "lab 1 received: hello over the pool", "transfer finished on both sides: true true, error: null",
                      "lab 2 took: alpha", "lab 2 took: beta", "lab 1 flushed its sink to lab 2");
    }

    @Test
    public void peersInTwoProcessesExchangeMessagesAndAStrangeProtocolIsRefused() throws Exception {
        // The peer answers with the text reversed, 'hello' becoming 'olleh', and its lines come
        // back prefixed 'peer>'.
        assertPrinted(runAlone("peer-messaging", "hello"), "received: hello", "peer> reply: olleh",
                      "the other process exited with 0");
        // An unknown protocol name leaves the peer unable to connect, and the other process exits
        // with status 1.
        assertPrinted(run("peer-messaging", "-protocol", "winsc", "hello"), "peer> refused: Unable to connect",
                      "the other process exited with 1");
    }

    @Test
    public void anIdlePoolShutsDownAndALostLabEndsThePoolWithAnError() throws Exception {
        // An idle timeout ends the session normally with PoolTimeout, while losing lab 1 ends it
        // with LostCommunication on the client and an error on the remaining lab.
        assertPrinted(run("shutdown", "2", "idle", "1"), "parallel:lang:pool:PoolTimeout", "client: session closed",
                      "ended: true");
        assertPrinted(runAlone("shutdown", "2", "error"),
                      "client: session ended with an error: parallel:peermessaging:LostCommunication: [Process: lab 1]",
                      "lab 2> lab: session ended with an error: parallel:");
    }

    @Test
    public void storedJobsAndSchedulersKeepTheirIds() throws Exception {
        final String first = run("object-ids", "/shared/jobs", "MyMJS", "Job1.mat");
        assertPrinted(first, "Job1.mat (1): ", "same as a new proxy of it: true", "scheduler MyMJS: ");
        // Every line of the first run must appear in the second, so the ids printed for the same
        // job and scheduler stay the same across runs.
        assertPrinted(run("object-ids", "/shared/jobs", "MyMJS", "Job1.mat"), first.split("\n"));
        // Too few arguments print the usage text instead of running.
        assertPrinted(runAlone("object-ids", "/shared/jobs"),
                      "Usage: host.Launcher object-ids <storage location> <scheduler name> <entity location>...");
    }

    @Test
    public void eventsFromAnotherProcessReachTheHostsCallback() throws Exception {
        // After the callback is unexported, a further delivery fails with the RMI
        // NoSuchObjectException.
        assertPrinted(runAlone("event-listener", "jobQueued", "taskFinished"), "callback: job 1 event 1 jobQueued",
                      "callback: job 1 event 2 taskFinished", "delivered: true",
                      "after unexport: java.rmi.NoSuchObjectException");
    }
}

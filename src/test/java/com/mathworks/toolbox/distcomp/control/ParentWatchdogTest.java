/*
 * Checks the parent watchdog by launching host.Launcher in parent-watchdog mode through sh, in two
 * arrangements. In the first, the launching shell ends while the watched JVM is still running, and
 * the test waits on that JVM's pid through ProcessHandle. In the second, the parent stays alive
 * until the child ends on its own, and the test checks the exit status and the printed message.
 * Both tests read the output before waiting, so a full pipe cannot stall the child.
 */
package com.mathworks.toolbox.distcomp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The parent-watchdog job: a process with a watchdog ends once its parent process is gone, and
 * lives on while the parent does.
 */
public class ParentWatchdogTest {

    /**
     * The exec makes the JVM replace the shell instead of running under it. The classpath prefers
     * the surefire test path and falls back to java.class.path. The trailing space lets each test
     * append the number argument directly.
     */
    private static final String JAVA = "exec java -cp '" + System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")) + "' host.Launcher parent-watchdog ";

    @Test
    public void theWatchedProcessEndsWithItsParent() throws Exception {
        // The shell starts the watched process, prints its pid and ends after four seconds, once the watchdog is up.
        final Process shell = new ProcessBuilder("sh", "-c", "(" + JAVA + "60 > /dev/null) & echo $!; sleep 4").start();
        // The first line the shell prints is the background pid from echo $!; trim drops the
        // trailing whitespace before parsing.
        final long pid = Long.parseLong(new BufferedReader(new InputStreamReader(shell.getInputStream())).readLine().trim());
        // The shell ends by itself after its four-second sleep, so ten seconds is ample; a false
        // here means the shell hung.
        assertTrue(shell.waitFor(10, TimeUnit.SECONDS));
        final Optional<ProcessHandle> watched = ProcessHandle.of(pid);
        // ProcessHandle.of is empty when the pid has already gone, so waiting only makes sense
        // when it is present; get throws TimeoutException after 15 seconds.
        if (watched.isPresent()) {
            watched.get().onExit().get(15, TimeUnit.SECONDS);
        }
        // An absent handle maps to false, so a process that already vanished counts as ended.
        assertFalse(ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false));
    }

    @Test
    public void theWatchedProcessLivesWhileItsParentDoes() throws Exception {
        final Process process = new ProcessBuilder("sh", "-c", JAVA + "2").redirectErrorStream(true).start();
        // readAllBytes returns only at end of stream, that is, once the process closes its
        // combined output.
        final String output = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(output, 0, process.exitValue());
        assertTrue(output, output.contains("still alive after 2 s"));
    }
}

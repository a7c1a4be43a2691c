/*
 * Starts real shell commands through CommandLine on a Unix system and checks its merged and
 * redirected output, environment, working folder, input, exit codes, destruction and start
 * failures. readAll drains a process's output until end of stream.
 */
package com.mathworks.toolbox.distcomp.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class CommandLineTest {

    private static String readAll(final Process process) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        process.getInputStream().transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void runsTheCommandWithItsOutputAndErrorTogetherAndReturnsItsExitCode() throws Exception {
        // With error redirected into output, both lines arrive on one stream in the order the
        // shell wrote them.
        final Process process = new CommandLine("sh", "-c", "echo out; echo err >&2; exit 3").redirectErrorStream(true).start();
        assertEquals("out\nerr\n", readAll(process));
        // waitFor and exitValue both report the command's exit status 3.
        assertEquals(3, process.waitFor());
        assertEquals(3, process.exitValue());
    }

    @Test
    public void passesEnvironmentDirectoryAndInputAndRedirectsOutputToStreams() throws Exception {
        final File folder = Files.createTempDirectory("cmd").toFile();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final CommandLine commandLine = new CommandLine("sh", "-c", "read line; echo \"$line $GREETING $(pwd)\"; echo oops >&2")
                .directory(folder).redirectOutput(out).redirectError(err);
        // The environment map is changed after construction and before start, and the child sees
        // GREETING.
        commandLine.environment().put("GREETING", "hello");
        final Process process = commandLine.start();
        final OutputStream stdin = process.getOutputStream();
        stdin.write("input\n".getBytes(StandardCharsets.UTF_8));
        // Closing standard input lets the child finish its read and reach end of input.
        stdin.close();
        assertEquals(0, process.waitFor());
        // Compared with the canonical path because the shell's pwd may show the folder with links
        // resolved.
        assertEquals("input hello " + folder.getCanonicalPath() + "\n", out.toString(StandardCharsets.UTF_8.name()));
        assertEquals("oops\n", err.toString(StandardCharsets.UTF_8.name()));
        // Output went to the given stream, so the process's own input stream is already at its
        // end.
        assertEquals(-1, process.getInputStream().read());
    }

    @Test
    public void destroyEndsARunningProcess() throws Exception {
        final Process process = new CommandLine("sleep", "60").start();
        process.destroy();
        // 128 + 15 is the shell convention for a process ended by signal 15, and it is read
        // straight after destroy without a waitFor.
        assertEquals(128 + 15, process.exitValue());
    }

    @Test
    public void aMissingProgramIsAnIOException() throws Exception {
        try {
            // The IOException message must name the missing program.
            new CommandLine("no-such-program-here").start(2, 10);
            assertTrue("The start should fail", false);
        } catch (final IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no-such-program-here"));
        }
    }

    @Test(expected = InvalidUserOrPasswordException.class)
    public void startingAsAnotherUserIsRefusedHere() throws Exception {
        // Any start as another user fails with this exception in this environment.
        new CommandLine("true").user("someone", "password").start();
    }
}

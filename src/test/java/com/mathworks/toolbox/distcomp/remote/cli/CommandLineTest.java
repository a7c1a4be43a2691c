/*
 * Runs CommandLine.parseAndExecute end to end against one loopback SSH server, started once before
 * the class and closed after it. Every call is prefixed with quiet, port and identity-file
 * options. The output of the run is captured and returned with the exit status, so tests can check
 * both.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.remote.LoopbackSshServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote command line, as its main runs it, against this machine's SSH server on loopback.
 */
public class CommandLineTest {

    /**
     * Shared by every test in the class. It stays null if the server failed to start, which is why
     * stopServer checks it.
     */
    private static LoopbackSshServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new LoopbackSshServer();
    }

    @AfterClass
    public static void stopServer() {
        if (sServer != null) {
            sServer.close();
        }
    }

    /** Runs the command line quietly against the server; returns its exit status and output. */
    private static Object[] run(final String... args) {
        // The five fixed option words go first because options must come before the host list; the
        // caller's words are copied in after them.
        final String[] all = new String[args.length + 5];
        all[0] = "-quiet";
        all[1] = "-port";
        all[2] = Integer.toString(sServer.getPort());
        all[3] = "-identityfile";
        all[4] = sServer.getIdentityFile().getPath();
        System.arraycopy(args, 0, all, 5, args.length);
        final FactoryRegistry registry = new FactoryRegistry();
        registry.registerDefaultCommandFactories();
        final ResourceHandler handler = new ResourceHandler();
        handler.addDefaultResourceBundle();
        final PrintStream out = System.out;
        final ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // The buffer is read only after parseAndExecute returns, and the autoflush stream
            // means everything printed is already in it.
            final int status = CommandLine.parseAndExecute(all, registry, handler);
            return new Object[] {status, new String(captured.toByteArray(), StandardCharsets.UTF_8)};
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void runsTheShellCommandOnEachHostAndCopiesToAndFromThem() throws Exception {
        // Two names for the same machine, so the server is reached twice and each output line
        // carries its host's name.
        final Object[] shell = run("localhost,127.0.0.1", "echo", "hello");
        assertEquals(0, shell[0]);
        assertTrue((String) shell[1], ((String) shell[1]).contains("localhost out: hello"));
        assertTrue((String) shell[1], ((String) shell[1]).contains("127.0.0.1 out: hello"));

        final File folder = Files.createTempDirectory("cli").toFile();
        final File local = new File(folder, "local.txt");
        Files.write(local.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        final File remote = new File(folder, "remote.txt");
        assertEquals(0, run("-type", "copy", "localhost", local.getPath(), remote.getPath())[0]);
        assertEquals("text", new String(Files.readAllBytes(remote.toPath()), StandardCharsets.UTF_8));

        final File back = new File(folder, "back.txt");
        // Copying from two hosts into one local path would collide, so each copy gets its host
        // name appended, as the two checks below show.
        assertEquals(0, run("-type", "copy", "-direction", "from", "localhost,127.0.0.1", back.getPath(), remote.getPath())[0]);
        assertTrue(new File(folder, "back.txt.localhost").isFile());
        assertTrue(new File(folder, "back.txt.127.0.0.1").isFile());
    }

    @Test
    public void theExitStatusTellsHowManyHostsSucceeded() throws Exception {
        // The status is not the remote exit code passed on: a remote 'exit 3' on the only host
        // gives 2, one good and one unreachable host give 3, and a lone unreachable host gives 1.
        assertEquals(2, run("localhost", "exit 3")[0]);
        assertEquals(3, run("localhost,127.0.0.2", "true")[0]);
        assertEquals(1, run("127.0.0.2", "true")[0]);
    }
}

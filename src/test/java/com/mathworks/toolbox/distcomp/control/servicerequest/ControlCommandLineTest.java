/*
 * Runs ControlCommandLine's main in a separate JVM, against localhost through a LoopbackSshServer
 * and its identity file. The root folder under stubs/matlabroot supplies the mdce script that
 * actually runs. A single mdce_def.sh in a temporary folder points CHECKPOINTBASE at a folder
 * beside it, so the script writes only there. Each call returns the exit status and combined
 * output. The first test depends on its order: start, a refused second start, then stop.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.remote.LoopbackSshServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The control-cli job: the cluster control command line, as its main runs it, runs the
 * installation's mdce service script (the stand-in under stubs/matlabroot) on a host over this
 * machine's SSH server on loopback.
 */
public class ControlCommandLineTest {

    /**
     * One server serves every test; it is created before the tests and closed after them.
     */
    private static LoopbackSshServer sServer;
    private static File sMdceDef;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new LoopbackSshServer();
        final File folder = Files.createTempDirectory("mdce").toFile();
        sMdceDef = new File(folder, "mdce_def.sh");
        // The definition file holds just one CHECKPOINTBASE line.
        Files.write(sMdceDef.toPath(), ("CHECKPOINTBASE=" + new File(folder, "checkpoint") + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        // The server is null if its constructor threw during setup, so there is nothing to close.
        if (sServer != null) {
            sServer.close();
        }
    }

    /** Runs the command line's main on localhost with the arguments; returns its exit status and output. */
    private static Object[] mdce(final String... arguments) throws Exception {
        // The fixed options (type, quiet, SSH port, identity file, root) come first, then the
        // host. The tests append the action and its options after the host.
        final List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            ControlCommandLine.class.getName(), "-type", "mdce", "-quiet", "-port", Integer.toString(sServer.getPort()),
            "-identityfile", sServer.getIdentityFile().getPath(), "-matlabroot", new File("stubs/matlabroot").getAbsolutePath(),
            "localhost"));
        command.addAll(Arrays.asList(arguments));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is decoded as UTF-8 before waitFor, so a full pipe cannot block the child.
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // exitValue is boxed to Integer, so assertEquals(message, 0, result[0]) compares two
        // Integer objects.
        return new Object[] {process.exitValue(), output};
    }

    @Test
    public void startsAndStopsTheServiceThroughItsScript() throws Exception {
        final Object[] start = mdce("start", "-clean", "-mdcedef", sMdceDef.getPath());
        assertEquals((String) start[1], 0, start[0]);
        assertTrue((String) start[1], ((String) start[1]).contains("localhost out: Started the mdce service"));

        // The script refuses a second start: the host did not succeed.
        final Object[] again = mdce("start", "-mdcedef", sMdceDef.getPath());
        // When the script refuses the second start, the command line ends with status 2 and passes
        // the script's message through.
        assertEquals((String) again[1], 2, again[0]);
        assertTrue((String) again[1], ((String) again[1]).contains("already running"));

        final Object[] stop = mdce("stop", "-clean", "-mdcedef", sMdceDef.getPath());
        assertEquals((String) stop[1], 0, stop[0]);
        assertTrue((String) stop[1], ((String) stop[1]).contains("localhost out: Stopped the mdce service"));
    }

    @Test
    public void anArgumentTheScriptDoesNotTakeFailsOnTheHost() throws Exception {
        // An action the script does not accept fails on the host in the same way, with status 2
        // and the script's own message.
        final Object[] restart = mdce("restart");
        assertEquals((String) restart[1], 2, restart[0]);
        assertTrue((String) restart[1], ((String) restart[1]).contains("unknown argument 'restart'"));
    }
}

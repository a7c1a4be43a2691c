/*
 * Starts WorkerPoolManagerServer in its own JVM and talks to it through WorkerPoolManagerClient.
 * The server publishes an endpoint file in its manager folder, and the client waits for that file,
 * pings the server, opens an engine session, makes calls whose results it polls with tryJoin, and
 * then closes the session. A second server with the same name must exit at once with 0. The first
 * server must quit on its own after the short idle timeouts and remove its folder. A server
 * started for another version must exit with 1 without writing an endpoint.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class WorkerPoolManagerServerTest {

    /** Starts the server as the launch script does: in the folder, with the four arguments. */
    private static Process start(final File folder, final String name, final String version) throws Exception {
        // The two 1000 ms idle timeouts let an idle server and its engines end quickly, which the
        // exit checks rely on, and all output goes to name.out in the folder.
        return new ProcessBuilder("java", "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dmathworks.hadoop.workerpoolmanager.IdleProcessTimeout=1000", "-Dmathworks.hadoop.mvmpool.IdleMvmTimeout=1000",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                WorkerPoolManagerServer.class.getName(), name, version, "-interpreter", new File(folder, "log").getPath())
                .directory(folder).redirectErrorStream(true).redirectOutput(new File(folder, name + ".out")).start();
    }

    /**
     * Polls every 50 ms until the future leaves NOT_DONE, with no upper bound on the number of
     * polls.
     */
    private static TryJoinResponse join(final WorkerPoolManagerClient client, final RemoteFutureId future) throws Exception {
        TryJoinResponse response;
        while ((response = client.tryJoin(new TryJoinRequest().withFutureId(future))).getState() == TryJoinResponse.State.NOT_DONE) {
            Thread.sleep(50);
        }
        return response;
    }

    @Test
    public void servesEnginesToItsClientsAloneAndQuitsWhenIdle() throws Exception {
        final File folder = Files.createTempDirectory("pool").toFile();
        // The pid in the name keeps this run's manager apart from managers of other processes.
        final String name = "pool" + ProcessHandle.current().pid();
        final Process server = start(folder, name, Version.VERSION_STRING);
        final WorkerPoolManagerFolder managerFolder = WorkerPoolManagerFolder.createAsClient(folder.toPath(), name);
        // Waits up to 200 times 50 ms, about 10 seconds, for the endpoint file that the client
        // reads to connect.
        for (int i = 0; i < 200 && !new File(managerFolder.getPath().toFile(), "endpoint").exists(); i++) {
            Thread.sleep(50);
        }
        try (WorkerPoolManagerClient client = new WorkerPoolManagerClient(managerFolder.getEndpoint(), managerFolder,
                (int) ProcessHandle.current().pid())) {
            assertTrue(client.ping(5, TimeUnit.SECONDS));

            // A second server of the same name leaves at once.
            final Process second = start(folder, name, Version.VERSION_STRING);
            // Started while the first server is still running, with the same folder and name, it
            // must finish within 30 seconds with exit code 0.
            assertTrue(second.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, second.exitValue());

            // Future ids are made from a session id, so the session id comes first, and the
            // initialization future then reports when the session is ready.
            final RemoteMvmSessionId session = client.createRemoteMvmSessionId();
            final RemoteFutureId started = client.createRemoteFutureId(session);
            client.openMvmSession(new OpenMvmSessionRequest().withMvmSessionId(session).withInitializationFutureId(started));
            assertEquals(TryJoinResponse.State.SUCCESS, join(client, started).getState());
            // Once initialization succeeds, the session has its own folder.
            assertTrue(client.getSessionFolder(session).isDirectory());

            final RemoteFutureId called = client.createRemoteFutureId(session);
            // feval's SUCCESS only means the call was accepted, and its outcome comes later
            // through tryJoin on the same future.
            assertEquals(FevalResponse.State.SUCCESS, client.feval(new FevalRequest().withMvmSessionId(session)
                    .withFutureId(called).withFunction("parallel.internal.hadoop.evaluateMapTask").withArguments(new Object[] {"a.csv:0-8"}))
                    .getState());
            assertEquals(TryJoinResponse.State.SUCCESS, join(client, called).getState());
            final RemoteFutureId failed = client.createRemoteFutureId(session);
            // The feval state is not checked here, because the error shows up only when the future
            // is joined, carrying the engine's message.
            client.feval(new FevalRequest().withMvmSessionId(session).withFutureId(failed).withFunction("1nonsense").withArguments(new Object[0]));
            final TryJoinResponse failure = join(client, failed);
            assertEquals(TryJoinResponse.State.FAILURE, failure.getState());
            assertEquals("Undefined function '1nonsense'.", failure.getException().getMessage());

            // After the session closes, its earlier futures are unknown and new calls to it are
            // refused.
            client.closeMvmSession(new CloseMvmSessionRequest().withMvmSessionId(session).withReusableFlag(true));
            assertEquals(TryJoinResponse.State.INVALID_FUTURE_ID, join(client, called).getState());
            assertEquals(FevalResponse.State.INVALID_SESSION_ID, client.feval(new FevalRequest().withMvmSessionId(session)
                    .withFutureId(client.createRemoteFutureId(session)).withFunction("f").withArguments(new Object[0])).getState());
        }
        // With the client closed and the session gone, the server must quit on its own within a
        // minute, exit with 0 and remove its manager folder.
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
        assertFalse(managerFolder.getPath().toFile().exists());
        // The server's output records the call and its argument, which shows that an engine
        // actually ran it.
        assertTrue(new String(Files.readAllBytes(new File(folder, name + ".out").toPath()))
                .contains("parallel.internal.hadoop.evaluateMapTask('a.csv:0-8')"));
    }

    @Test
    public void refusesToServeForAnotherVersion() throws Exception {
        final File folder = Files.createTempDirectory("pool").toFile();
        final String name = "other" + ProcessHandle.current().pid();
        // 1.0 differs from this build's Version.VERSION_STRING, so the server refuses to serve.
        final Process server = start(folder, name, "1.0");
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, server.exitValue());
        assertFalse(new File(folder, name + "/endpoint").exists());
    }
}

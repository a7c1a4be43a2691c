/*
 * Starts a throwaway PostgreSQL cluster in a temp folder once for the class, with password login
 * for one user, and stops it at the end. Each test opens the storage stack through open, builds
 * queued jobs with putQueuedJob, then removes its jobs and closes the storage. External commands
 * go through run, which throws with their logged output when one exits nonzero.
 */
package com.mathworks.toolbox.distcomp.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.mjs.client.GDSClientJobAccess;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The job-storage job: the database storage on a PostgreSQL server that this test starts on
 * loopback, under the job manager's work unit cache and initializer; the queue, the cache's
 * rules and the data items, read by the client straight from the storage.
 */
public class DatabaseStorageTest {

    private static File sDirectory;
    private static String sUrl;

    /**
     * As root, the command is run as the postgres user through runuser, because initdb and the
     * server refuse to run as root.
     */
    private static void run(final String... command) throws Exception {
        final List<String> line = new ArrayList<>();
        if ("root".equals(System.getProperty("user.name"))) {
            line.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
        }
        line.addAll(Arrays.asList(command));
        final Process process = new ProcessBuilder(line).redirectErrorStream(true)
                .redirectOutput(new File(sDirectory, "out.log")).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", line) + ": "
                    + new String(Files.readAllBytes(new File(sDirectory, "out.log").toPath()), StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the program from the first versioned folder under /usr/lib/postgresql, in listing
     * order, that has it executable. Otherwise it returns the bare name for ProcessBuilder to find
     * on the PATH.
     */
    private static String bin(final String name) {
        final File[] versions = new File("/usr/lib/postgresql").listFiles();
        if (versions != null) {
            for (final File version : versions) {
                if (new File(version, "bin/" + name).canExecute()) {
                    return new File(version, "bin/" + name).getPath();
                }
            }
        }
        return name;
    }

    @BeforeClass
    public static void startDatabase() throws Exception {
        sDirectory = Files.createTempDirectory("mjs-db").toFile();
        // The folder, password file and log are opened to all users because the commands may run
        // as the postgres user rather than the test's user.
        sDirectory.setWritable(true, false);
        sDirectory.setExecutable(true, false);
        final File password = new File(sDirectory, "password");
        Files.write(password.toPath(), "secret\n".getBytes(StandardCharsets.UTF_8));
        password.setReadable(true, false);
        new File(sDirectory, "out.log").createNewFile();
        new File(sDirectory, "out.log").setWritable(true, false);
        final int port;
        // A free port is found by binding port 0 and releasing it before the server starts on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // md5 makes the server ask user mjs for the password taken from the password file, which
        // the last test relies on.
        run(bin("initdb"), "-D", sDirectory + "/data", "-U", "mjs", "-A", "md5", "--pwfile=" + password);
        run(bin("pg_ctl"), "-D", sDirectory + "/data", "-w", "-l", sDirectory + "/server.log",
                "-o", "-c listen_addresses=127.0.0.1 -p " + port + " -k " + sDirectory, "start");
        sUrl = "jdbc:postgresql://127.0.0.1:" + port + "/postgres";
    }

    @AfterClass
    public static void stopDatabase() throws Exception {
        // Fast mode ends open sessions instead of waiting for clients to disconnect.
        run(bin("pg_ctl"), "-D", sDirectory + "/data", "-w", "-m", "fast", "stop");
    }

    /** The storage as the job manager opens it; its initializer hands each work unit the storage. */
    private static DatabaseStorage open(final List<String> initialized) throws Exception {
        // A one-element array lets the initializer, created before the storage exists, refer to
        // the outermost layer. The slot is filled before any work unit is initialized.
        final DatabaseStorage[] storage = new DatabaseStorage[1];
        // The initializer layer wraps the cache layer, which wraps the database storage over a
        // connection pool; the 10 is given to the cache layer.
        storage[0] = new DatabaseStorageWithWorkUnitInitializer(new DatabaseStorageWithWorkUnitCache(
                new DatabaseStorageImpl(new DatabaseConnectionPoolImpl(sUrl, "mjs", "secret".toCharArray())), 10),
                new WorkUnitInitializer() {
                    @Override
                    public void initializeJob(final JobImpl job) {
                        // Every call is recorded, so a test can count how often each unit was
                        // initialized.
                        initialized.add(job.getName());
                        job.setDataStorage(storage[0]);
                    }

                    @Override
                    public void initializeTask(final TaskImpl task) {
                        initialized.add(task.getName());
                        task.setDataStorage(storage[0]);
                    }
                });
        return storage[0];
    }

    private static JobImpl putQueuedJob(final DatabaseStorage storage, final String name) throws Exception {
        // The job and its one task are stored first. Then the job is moved to queued and updated,
        // and only then added to the queue.
        final JobImpl job = new JobImpl(UuidFactory.generate(), "independent", name);
        storage.putJob(job);
        storage.putTask(new TaskImpl(UuidFactory.generate(), job.getID(), name + " task"));
        job.setState(WorkUnitImpl.STATE_QUEUED);
        storage.updateWorkUnit(job);
        storage.addToQueue(job.getID());
        return job;
    }

    @Test(timeout = 60000)
    public void jobsWaitInTheQueueInOrderAndMoveInIt() throws Exception {
        final List<String> initialized = new ArrayList<>();
        final DatabaseStorage storage = open(initialized);
        final Uuid a = putQueuedJob(storage, "a").getID();
        final Uuid b = putQueuedJob(storage, "b").getID();
        final Uuid c = putQueuedJob(storage, "c").getID();
        // putQueuedJob initialized each job and its task once, in the order they were put.
        assertEquals(Arrays.asList("a", "a task", "b", "b task", "c", "c task"), initialized);
        storage.promoteJob(c);
        storage.demoteJob(a);
        // Promote and demote each move a job by one place. a, b, c becomes a, c, b after promoting
        // c, then c, a, b after demoting a.
        assertArrayEquals(new Uuid[] {c, a, b}, storage.readJobsByState(WorkUnitImpl.STATE_QUEUED));
        storage.promoteJob(c);
        // c is already first, so promoting it again leaves the order unchanged.
        assertEquals(c, storage.readFirstJobByState(WorkUnitImpl.STATE_QUEUED));
        storage.removeFromQueue(b);
        try {
            // b's state is still queued, yet it cannot be moved, because the check is on queue
            // membership.
            storage.promoteJob(b);
            fail();
        } catch (final DatabaseStorageImpl.JobNotQueuedException e) {
            assertEquals("Job " + b + " is not in the queue.", e.getMessage());
        }
        // a's one task never ran, so it counts as before the finished state.
        assertEquals(1, storage.countTasksByJobIDAndBeforeState(a, WorkUnitImpl.STATE_FINISHED));
        for (final Uuid job : new Uuid[] {a, b, c}) {
            // The jobs are removed because the database is shared by every test in the class.
            storage.removeJob(job);
        }
        storage.close();
    }

    @Test(timeout = 60000)
    public void readWorkUnitsAreCachedUntilTheirJobIsRemoved() throws Exception {
        final List<String> initialized = new ArrayList<>();
        final DatabaseStorage storage = open(initialized);
        final JobImpl job = putQueuedJob(storage, "j");
        final Uuid task = storage.readTasksByJobID(job.getID())[0];
        final WorkUnitImpl read = storage.readWorkUnit(task);
        // The second read returns the very same object, served from the cache.
        assertSame(read, storage.readWorkUnit(task));
        // After putQueuedJob's two entries, the calls that followed added two more 'j task'
        // entries.
        assertEquals(Arrays.asList("j", "j task", "j task", "j task"), initialized);
        // Updating a task that was never stored changes nothing and returns 0 rather than
        // throwing.
        assertEquals(0, storage.updateWorkUnit(new TaskImpl(UuidFactory.generate(), job.getID(), "unknown")));
        assertEquals(2, storage.getCacheSize());
        storage.removeJob(job.getID());
        // Removing the job empties the cache, so the read below cannot return a stale unit.
        assertEquals(0, storage.getCacheSize());
        assertNull(storage.readWorkUnit(task));
        storage.close();
    }

    @Test(timeout = 60000)
    public void dataItemsArePutAppendedCopiedAndRemovedWithTheirJob() throws Exception {
        final DatabaseStorage storage = open(new ArrayList<>());
        final JobImpl job = putQueuedJob(storage, "d");
        final Uuid item = UuidFactory.generate();
        // The last argument is the stream's byte count, 3 for 'abc'. Appending 'def' makes 6, the
        // size given to the DataItem below.
        storage.putJobData(item, job.getID(), new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)), 3);
        storage.appendToData(item, new ByteArrayInputStream("def".getBytes(StandardCharsets.UTF_8)), 3);
        // copyData returns a new ID for an item holding the same bytes.
        final Uuid copy = storage.copyData(item);
        assertEquals("abcdef", new String(storage.readData(copy), StandardCharsets.UTF_8));
        job.setJobScopeData(new WorkUnitImpl.DataItem(copy, 6));
        storage.updateWorkUnit(job);
        // The client reads the job-scope data through GDSClientJobAccess straight from the
        // storage, following the job's DataItem to the copied bytes.
        final ByteBufferItem read = (ByteBufferItem) new GDSClientJobAccess(storage).getJobScopeData(new Uuid[] {job.getID()})[0];
        read.rewind();
        assertEquals("abcdef", new String(read.getData(6), StandardCharsets.UTF_8));
        // Removing the job also removes the copied item, so reading it throws
        // DataNotFoundException with the storage's message ID.
        storage.removeJob(job.getID());
        try {
            storage.readData(copy);
            fail();
        } catch (final DataNotFoundException e) {
            assertEquals("parallel:cluster:storage:DataNotFoundError", e.getMessageID());
        }
        storage.close();
    }

    @Test(timeout = 60000)
    public void aWrongPasswordDoesNotOpenTheStorage() {
        try {
            // Opening the storage with a wrong password fails in the constructor with
            // StorageInitException, whose message names the URL.
            new DatabaseStorageImpl(new DatabaseConnectionPoolImpl(sUrl, "mjs", "wrong".toCharArray()));
            fail();
        } catch (final StorageInitException e) {
            assertEquals("Could not open the database " + sUrl + ".", e.getMessage());
        }
    }
}

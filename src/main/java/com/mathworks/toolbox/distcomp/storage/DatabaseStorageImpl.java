/*
 * Keeps jobs, tasks and data items in three tables, through prepared statements that all run on
 * the single connection taken from the pool when the storage is made and handed back by close. A
 * job or task row holds the Java-serialized object in record, next to the columns that queries
 * filter on; readWorkUnit deserializes the record and attaches this storage to it. The queue is
 * the queue_position column of mjs_job: null for a job not queued, otherwise a number that orders
 * the queue. Ids are stored as UUID strings and parsed back into Uuid values on reading.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * The job manager's storage of jobs, tasks, the job queue and their data in a SQL database,
 * over one connection of the pool. The tables are made when missing; a job or task is kept
 * serialized in its row, with the columns it is looked up by. Jobs and tasks come back in the
 * order they were put; queued jobs in queue order.
 */
public class DatabaseStorageImpl implements DatabaseStorage {

    /**
     * Run in order at construction; mjs_task references mjs_job, so the job table must come first.
     * seq numbers the rows as they are inserted and gives the ORDER BY seq reading order. Deleting
     * a job deletes its task rows by cascade; mjs_data has no such reference, so its rows are
     * removed by explicit deletes.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS mjs_job (seq BIGSERIAL, uuid VARCHAR(36) PRIMARY KEY, ml_type VARCHAR(64) NOT NULL,"
            + " name VARCHAR(256), state INTEGER NOT NULL, queue_position BIGINT, record BYTEA NOT NULL)",
        "CREATE TABLE IF NOT EXISTS mjs_task (seq BIGSERIAL, uuid VARCHAR(36) PRIMARY KEY,"
            + " job_uuid VARCHAR(36) NOT NULL REFERENCES mjs_job(uuid) ON DELETE CASCADE, name VARCHAR(256), state INTEGER NOT NULL,"
            + " record BYTEA NOT NULL)",
        "CREATE TABLE IF NOT EXISTS mjs_data (uuid VARCHAR(36) PRIMARY KEY, job_uuid VARCHAR(36), task_uuid VARCHAR(36),"
            + " content BYTEA NOT NULL)"
    };

    private final DatabaseConnectionPool fPool;
    /**
     * Shared by every Sql statement of this storage, so switching its auto-commit in swapInQueue
     * affects all of them until it is restored.
     */
    private final Connection fConnection;
    private UserCredentials fCredentials;

    /**
     * queue_position is left null, so a newly put job is not queued.
     */
    private final Sql fPutJob = new Sql("INSERT INTO mjs_job (uuid, ml_type, name, state, record) VALUES (?, ?, ?, ?, ?)");
    private final Sql fRemoveJob = new Sql("DELETE FROM mjs_job WHERE uuid = ?");
    /**
     * Places the job after the last queued one: with positions 3 and 7 in use it gets 8; with
     * none, it gets 1. Positions are never renumbered, so removing a job leaves a gap, and adding
     * a job that is already queued moves it to the end.
     */
    private final Sql fAddToQueue = new Sql("UPDATE mjs_job SET queue_position ="
            + " (SELECT COALESCE(MAX(queue_position), 0) + 1 FROM mjs_job) WHERE uuid = ?");
    private final Sql fRemoveFromQueue = new Sql("UPDATE mjs_job SET queue_position = NULL WHERE uuid = ?");
    private final Sql fQueuePosition = new Sql("SELECT queue_position FROM mjs_job WHERE uuid = ?");
    /**
     * The nearest lower position, not the position minus one, so gaps left by removed jobs are
     * skipped; fJobAfter finds the nearest higher one the same way.
     */
    private final Sql fJobBefore = new Sql("SELECT uuid, queue_position FROM mjs_job WHERE queue_position < ?"
            + " ORDER BY queue_position DESC LIMIT 1");
    private final Sql fJobAfter = new Sql("SELECT uuid, queue_position FROM mjs_job WHERE queue_position > ?"
            + " ORDER BY queue_position LIMIT 1");
    private final Sql fSetQueuePosition = new Sql("UPDATE mjs_job SET queue_position = ? WHERE uuid = ?");
    private final Sql fJobsAndTypes = new Sql("SELECT uuid, ml_type FROM mjs_job ORDER BY seq");
    private final Sql fJobsAndTypesByState = new Sql("SELECT uuid, ml_type FROM mjs_job WHERE state = ? ORDER BY seq");
    /**
     * Queued jobs come first, in queue order, then the unqueued ones in the order they were put.
     */
    private final Sql fJobsByState = new Sql("SELECT uuid FROM mjs_job WHERE state = ? ORDER BY queue_position NULLS LAST, seq");
    /**
     * Jobs in the first state that have at least one task in the second state.
     */
    private final Sql fJobsWithTasksInState = new Sql("SELECT uuid FROM mjs_job j WHERE state = ? AND EXISTS"
            + " (SELECT 1 FROM mjs_task t WHERE t.job_uuid = j.uuid AND t.state = ?) ORDER BY seq");
    private final Sql fUpdateJob = new Sql("UPDATE mjs_job SET name = ?, state = ?, record = ? WHERE uuid = ?");
    private final Sql fReadJob = new Sql("SELECT record FROM mjs_job WHERE uuid = ?");

    private final Sql fPutTask = new Sql("INSERT INTO mjs_task (uuid, job_uuid, name, state, record) VALUES (?, ?, ?, ?, ?)");
    private final Sql fRemoveTask = new Sql("DELETE FROM mjs_task WHERE uuid = ?");
    private final Sql fTasksByJob = new Sql("SELECT uuid FROM mjs_task WHERE job_uuid = ? ORDER BY seq");
    private final Sql fTasksByJobAndState = new Sql("SELECT uuid FROM mjs_task WHERE job_uuid = ? AND state = ? ORDER BY seq");
    /**
     * Tasks in either of two states, returned as one list.
     */
    private final Sql fTasksByJobAndStates = new Sql("SELECT uuid FROM mjs_task WHERE job_uuid = ? AND state IN (?, ?) ORDER BY seq");
    /**
     * Compares state numbers, so "before" means a smaller number; the count of tasks before a
     * state does the same.
     */
    private final Sql fTasksByJobBeforeState = new Sql("SELECT uuid FROM mjs_task WHERE job_uuid = ? AND state < ? ORDER BY seq");
    private final Sql fTasksByState = new Sql("SELECT uuid FROM mjs_task WHERE state = ? ORDER BY seq");
    private final Sql fCountTasks = new Sql("SELECT COUNT(*) FROM mjs_task WHERE job_uuid = ?");
    private final Sql fCountTasksInState = new Sql("SELECT COUNT(*) FROM mjs_task WHERE job_uuid = ? AND state = ?");
    private final Sql fCountTasksBeforeState = new Sql("SELECT COUNT(*) FROM mjs_task WHERE job_uuid = ? AND state < ?");
    private final Sql fUpdateTask = new Sql("UPDATE mjs_task SET name = ?, state = ?, record = ? WHERE uuid = ?");
    private final Sql fReadTask = new Sql("SELECT record FROM mjs_task WHERE uuid = ?");

    private final Sql fPutData = new Sql("INSERT INTO mjs_data (uuid, job_uuid, task_uuid, content) VALUES (?, ?, ?, ?)");
    private final Sql fUpdateData = new Sql("UPDATE mjs_data SET content = ? WHERE uuid = ?");
    /**
     * Concatenates in the database, so the stored content is not read back in order to append.
     */
    private final Sql fAppendData = new Sql("UPDATE mjs_data SET content = content || ? WHERE uuid = ?");
    private final Sql fReadData = new Sql("SELECT content FROM mjs_data WHERE uuid = ?");
    /**
     * Copies the content and the owning job and task into a new row under the first id; inserts
     * nothing when the second id has no row.
     */
    private final Sql fCopyData = new Sql("INSERT INTO mjs_data (uuid, job_uuid, task_uuid, content)"
            + " SELECT ?, job_uuid, task_uuid, content FROM mjs_data WHERE uuid = ?");
    private final Sql fRemoveData = new Sql("DELETE FROM mjs_data WHERE uuid = ?");
    private final Sql fRemoveTaskData = new Sql("DELETE FROM mjs_data WHERE task_uuid = ?");
    /**
     * Task data rows carry their job's id too, since putTaskData sets both, so this removes the
     * data of the job and of all its tasks.
     */
    private final Sql fRemoveJobData = new Sql("DELETE FROM mjs_data WHERE job_uuid = ?");

    /**
     * Opens the storage on a connection of the pool, making the tables that are missing.
     */
    public DatabaseStorageImpl(final DatabaseConnectionPool pool) throws StorageInitException {
        fPool = pool;
        // The connection is held for the life of this storage and given back only by close.
        fConnection = pool.openConnectionToDatabase();
        try (Statement statement = fConnection.createStatement()) {
            for (final String table : SCHEMA) {
                statement.execute(table);
            }
        } catch (SQLException e) {
            // A failure of any schema statement is reported as an open error.
            throw new StorageInitException(JobStorageErrorCode.OpenDatabaseError, e, SCHEMA[0]);
        }
    }

    /** A statement of this storage, prepared once on its connection. */
    private final class Sql extends CachedPreparedStatement {
        Sql(final String sql) {
            super(sql);
        }

        /** Runs the update with the values given and returns the count of rows changed. */
        int update(final Object... values) throws SQLException {
            final PreparedStatement statement = bind(values);
            // The bound statement is released in finally, also when execution throws.
            try {
                return statement.executeUpdate();
            } finally {
                releaseStatement(statement);
            }
        }

        /** Runs the query with the values given and returns the first column of each row. */
        List<Object> column(final Object... values) throws SQLException {
            final PreparedStatement statement = bind(values);
            try (ResultSet rows = statement.executeQuery()) {
                final List<Object> result = new ArrayList<Object>();
                while (rows.next()) {
                    result.add(rows.getObject(1));
                }
                return result;
            } finally {
                releaseStatement(statement);
            }
        }

        /** Runs the query with the values given and returns its rows. */
        List<Object[]> rows(final Object... values) throws SQLException {
            final PreparedStatement statement = bind(values);
            try (ResultSet rows = statement.executeQuery()) {
                final List<Object[]> result = new ArrayList<Object[]>();
                // The column count comes from the result metadata, so each array holds every
                // selected column: two for the uuid and ml_type query and for the neighbour
                // queries.
                final int columns = rows.getMetaData().getColumnCount();
                while (rows.next()) {
                    final Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rows.getObject(i + 1);
                    }
                    result.add(row);
                }
                return result;
            } finally {
                releaseStatement(statement);
            }
        }

        private PreparedStatement bind(final Object... values) throws SQLException {
            final PreparedStatement statement = getStatement(fConnection);
            for (int i = 0; i < values.length; i++) {
                // A Uuid is bound as its string form to match the VARCHAR id columns; other
                // values, null included, go to setObject unchanged. JDBC parameters are numbered
                // from 1.
                final Object value = values[i] instanceof Uuid ? values[i].toString() : values[i];
                statement.setObject(i + 1, value);
            }
            return statement;
        }
    }

    /**
     * Each value must be a UUID string, as bind stores ids; UuidFactory.create parses it back.
     */
    private static Uuid[] uuids(final List<Object> column) {
        final Uuid[] result = new Uuid[column.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = UuidFactory.create((String) column.get(i));
        }
        return result;
    }

    private static int count(final List<Object> column) {
        // A COUNT query yields one row; its value is read through Number because the driver may
        // return a long.
        return ((Number) column.get(0)).intValue();
    }

    /**
     * Reads exactly length bytes, looping because read may return fewer than asked: for length 10,
     * reads of 4 then 6 fill the array. A stream that ends first raises IOException; length 0
     * returns an empty array without reading.
     */
    private static byte[] bytes(final InputStream source, final int length) throws IOException {
        final byte[] content = new byte[length];
        int read = 0;
        while (read < length) {
            final int n = source.read(content, read, length - read);
            if (n < 0) {
                throw new IOException("The data ended after " + read + " of " + length + " bytes");
            }
            read += n;
        }
        return content;
    }

    /**
     * Raised when an update, append, read or copy finds no row for the data id.
     */
    private static final class DataItemNotFoundException extends DataNotFoundException {
        private static final long serialVersionUID = 1L;

        DataItemNotFoundException(final Uuid dataGUID) {
            super(DataStorageErrorCode.DataNotFoundError, dataGUID);
        }
    }

    /** A job that is not in the queue can't be moved in it. */
    public static final class JobNotQueuedException extends WorkUnitStateException {
        private static final long serialVersionUID = 1L;

        private final Uuid fJob;

        JobNotQueuedException(final Uuid job) {
            fJob = job;
        }

        @Override
        public String getMessage() {
            return "Job " + fJob + " is not in the queue.";
        }
    }

    // Data

    @Override
    public void updateData(final Uuid dataGUID, final InputStream dataSource, final int length) throws StorageException {
        final int updated;
        try {
            // The whole content is read into memory first and replaces the stored content.
            updated = fUpdateData.update(bytes(dataSource, length), dataGUID);
        } catch (SQLException | IOException e) {
            throw new DataStorageException(DataStorageErrorCode.UpdateDataError, e, dataGUID);
        }
        // No row changed means that no data item has this id.
        if (updated == 0) {
            throw new DataItemNotFoundException(dataGUID);
        }
    }

    @Override
    public int readData(final Uuid dataGUID, final OutputStream destination, final int length) throws StorageException {
        final byte[] content = readData(dataGUID);
        // Writes at most length bytes: for stored content of 100 bytes, length 40 writes and
        // returns 40, and length 200 writes and returns 100.
        final int written = Math.min(length, content.length);
        try {
            destination.write(content, 0, written);
        } catch (IOException e) {
            throw new DataStorageException(DataStorageErrorCode.ReadDataError, e, dataGUID);
        }
        return written;
    }

    @Override
    public byte[] readData(final Uuid dataGUID) throws StorageException {
        final List<Object> content;
        try {
            content = fReadData.column(dataGUID);
        } catch (SQLException e) {
            throw new DataStorageException(DataStorageErrorCode.ReadDataError, e, dataGUID);
        }
        // No row means the id is unknown; this is raised rather than returning null.
        if (content.isEmpty()) {
            throw new DataItemNotFoundException(dataGUID);
        }
        return (byte[]) content.get(0);
    }

    @Override
    public void removeData(final Uuid guid) throws StorageException {
        try {
            // An unknown id changes no row and raises nothing.
            fRemoveData.update(guid);
        } catch (SQLException e) {
            throw new DataStorageException(DataStorageErrorCode.WorkUnitDataRemoveError, e, guid);
        }
    }

    @Override
    public Uuid copyData(final Uuid dataGUID) throws StorageException {
        // A fresh id for the copy; the source item stays as it is.
        final Uuid copy = UuidFactory.generate();
        final int copied;
        try {
            copied = fCopyData.update(copy, dataGUID);
        } catch (SQLException e) {
            throw new DataStorageException(DataStorageErrorCode.CopyDataError, e, dataGUID);
        }
        // The insert-select copied no row, so the source id is unknown.
        if (copied == 0) {
            throw new DataItemNotFoundException(dataGUID);
        }
        return copy;
    }

    @Override
    public void appendToData(final Uuid dataGUID, final InputStream dataSource, final int length) throws StorageException {
        final int appended;
        try {
            // Appends the bytes to the stored content in place.
            appended = fAppendData.update(bytes(dataSource, length), dataGUID);
        } catch (SQLException | IOException e) {
            throw new DataStorageException(DataStorageErrorCode.AppendDataError, e, dataGUID);
        }
        if (appended == 0) {
            throw new DataItemNotFoundException(dataGUID);
        }
    }

    @Override
    public void putTaskData(final Uuid dataGUID, final Uuid jobID, final Uuid taskID, final InputStream dataSource,
                            final int length) throws StorageException {
        try {
            // A second put under an id that is already stored fails on the primary key and is
            // raised as PutDataError.
            fPutData.update(dataGUID, jobID, taskID, bytes(dataSource, length));
        } catch (SQLException | IOException e) {
            throw new DataStorageException(DataStorageErrorCode.PutDataError, e, dataGUID);
        }
    }

    @Override
    public void putJobData(final Uuid dataGUID, final Uuid jobID, final InputStream dataSource, final int length)
        throws StorageException {
        try {
            // task_uuid is null, so this item is removed with its job or by its id, never by
            // removeTask.
            fPutData.update(dataGUID, jobID, null, bytes(dataSource, length));
        } catch (SQLException | IOException e) {
            throw new DataStorageException(DataStorageErrorCode.PutDataError, e, dataGUID);
        }
    }

    @Override
    public void removeDataForJobAndTasks(final Uuid jobID) throws StorageException {
        try {
            fRemoveJobData.update(jobID);
        } catch (SQLException e) {
            throw new DataStorageException(DataStorageErrorCode.JobDataRemoveError, e, jobID);
        }
    }

    // Jobs and the queue

    @Override
    public Uuid putJob(final JobImpl job) throws StorageException {
        try {
            // record serializes the job before the insert, so a job that fails to serialize raises
            // PutWorkUnitError and no row is written.
            fPutJob.update(job.getID(), job.getMLType(), job.getName(), job.getState(), record(job));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.PutWorkUnitError, e, job.getID());
        }
        return job.getID();
    }

    @Override
    public void removeJob(final Uuid jobGUID) throws StorageException {
        // Data first, then the job row, whose delete also removes its task rows; if the data
        // delete throws, the job row stays.
        removeDataForJobAndTasks(jobGUID);
        try {
            fRemoveJob.update(jobGUID);
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.RemoveWorkUnitError, e, jobGUID);
        }
    }

    @Override
    public void addToQueue(final Uuid job) throws StorageException {
        try {
            // An unknown job changes no row and raises nothing.
            fAddToQueue.update(job);
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.QueueError, e, job);
        }
    }

    @Override
    public void removeFromQueue(final Uuid job) throws StorageException {
        try {
            // Sets the position to null; the job row itself stays.
            fRemoveFromQueue.update(job);
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.QueueError, e, job);
        }
    }

    @Override
    public void promoteJob(final Uuid job) throws StorageException, WorkUnitStateException {
        // Towards the front: swaps with the job at the nearest lower position.
        swapInQueue(job, fJobBefore);
    }

    @Override
    public void demoteJob(final Uuid job) throws StorageException, WorkUnitStateException {
        // Towards the back: swaps with the job at the nearest higher position.
        swapInQueue(job, fJobAfter);
    }

    /** Swaps the queued job with its neighbour; a job at the end it moves towards stays. */
    private synchronized void swapInQueue(final Uuid job, final Sql neighbourQuery) throws StorageException, WorkUnitStateException {
        try {
            // The reads and both updates run under this storage's lock, so two swaps through it
            // don't interleave.
            final List<Object> position = fQueuePosition.column(job);
            // No row means there is no such job; a null position means the job is stored but not
            // queued. Both raise JobNotQueuedException.
            if (position.isEmpty() || position.get(0) == null) {
                throw new JobNotQueuedException(job);
            }
            final List<Object[]> neighbour = neighbourQuery.rows(position.get(0));
            // No neighbour on that side: the job is already first (promote) or last (demote), and
            // it stays there.
            if (neighbour.isEmpty()) {
                return;
            }
            // Both updates must land together, or a failure between them would leave two jobs at
            // one position.
            fConnection.setAutoCommit(false);
            try {
                // Example: the job is at 5 and the neighbour found is at 3, so the job gets 3 and
                // the neighbour gets 5.
                fSetQueuePosition.update(neighbour.get(0)[1], job);
                fSetQueuePosition.update(position.get(0), neighbour.get(0)[0]);
                fConnection.commit();
            } catch (SQLException e) {
                // Undoes a first update that succeeded before rethrowing.
                fConnection.rollback();
                throw e;
            } finally {
                // Restored so that later statements on the shared connection commit one by one
                // again.
                fConnection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.QueueError, e, job);
        }
    }

    @Override
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        try {
            return jobsAndTypes(fJobsAndTypes.rows());
        } catch (SQLException e) {
            // No single job is concerned, so the error carries an empty id.
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, "");
        }
    }

    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(final int[] states) throws StorageException {
        final JobIDAndMLType[][] result = new JobIDAndMLType[states.length][];
        try {
            for (int i = 0; i < states.length; i++) {
                // One query per state; result[i] lists the jobs in states[i], and is empty when
                // there are none.
                result[i] = jobsAndTypes(fJobsAndTypesByState.rows(states[i]));
            }
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, "");
        }
        return result;
    }

    private static JobIDAndMLType[] jobsAndTypes(final List<Object[]> rows) {
        final JobIDAndMLType[] result = new JobIDAndMLType[rows.size()];
        for (int i = 0; i < result.length; i++) {
            // Column 0 is the id string and column 1 the ml_type.
            result[i] = new JobIDAndMLType(UuidFactory.create((String) rows.get(i)[0]), (String) rows.get(i)[1]);
        }
        return result;
    }

    @Override
    public Uuid[] readJobsByState(final int state) throws StorageException {
        try {
            return uuids(fJobsByState.column(state));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, "");
        }
    }

    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(final int jobState, final int taskState) throws StorageException {
        try {
            return uuids(fJobsWithTasksInState.column(jobState, taskState));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, "");
        }
    }

    @Override
    public Uuid readFirstJobByState(final int state) throws StorageException {
        final Uuid[] jobs = readJobsByState(state);
        // The first job in fJobsByState order, which is the front of the queue when any job in
        // that state is queued; null when no job is in that state.
        return jobs.length == 0 ? null : jobs[0];
    }

    // Tasks

    @Override
    public Uuid putTask(final TaskImpl task) throws StorageException {
        try {
            // The job row must already exist: job_uuid references it, so otherwise the insert
            // fails and PutWorkUnitError is raised.
            fPutTask.update(task.getID(), task.getJobID(), task.getName(), task.getState(), record(task));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.PutWorkUnitError, e, task.getID());
        }
        return task.getID();
    }

    @Override
    public void removeTask(final Uuid taskGUID) throws StorageException {
        try {
            // The task's data rows first, then its row; unknown ids remove nothing and raise
            // nothing.
            fRemoveTaskData.update(taskGUID);
            fRemoveTask.update(taskGUID);
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.RemoveWorkUnitError, e, taskGUID);
        }
    }

    @Override
    public Uuid[] readTasksByJobID(final Uuid job) throws StorageException {
        try {
            return uuids(fTasksByJob.column(job));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, job);
        }
    }

    @Override
    public Uuid[][] readTasksByJobID(final Uuid[] jobs) throws StorageException {
        final Uuid[][] result = new Uuid[jobs.length][];
        for (int i = 0; i < jobs.length; i++) {
            // One query per job; result[i] goes with jobs[i], and the first failure stops the
            // rest.
            result[i] = readTasksByJobID(jobs[i]);
        }
        return result;
    }

    @Override
    public Uuid[][] readTasksByJobIDAndState(final Uuid job, final int[] states) throws StorageException {
        final Uuid[][] result = new Uuid[states.length][];
        try {
            for (int i = 0; i < states.length; i++) {
                // result[i] holds the job's tasks in states[i].
                result[i] = uuids(fTasksByJobAndState.column(job, states[i]));
            }
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, job);
        }
        return result;
    }

    @Override
    public Uuid[][][] readTasksByJobIDAndState(final Uuid[] jobs, final int[][] statesList) throws StorageException {
        final Uuid[][][] result = new Uuid[jobs.length][][];
        for (int i = 0; i < jobs.length; i++) {
            // statesList[i] applies to jobs[i], so statesList needs at least as many entries as
            // jobs.
            result[i] = readTasksByJobIDAndState(jobs[i], statesList[i]);
        }
        return result;
    }

    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(final Uuid jobUuid, final int state) throws MJSException {
        try {
            return uuids(fTasksByJobBeforeState.column(jobUuid, state));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, jobUuid);
        }
    }

    @Override
    public Uuid[] readTasksByState(final int state) throws StorageException {
        try {
            return uuids(fTasksByState.column(state));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, "");
        }
    }

    @Override
    public Uuid[] readTasksByJobIDAndState(final Uuid job, final int state1, final int state2) throws StorageException {
        try {
            // Both states are bound to IN (?, ?), giving one list of the tasks in either state.
            return uuids(fTasksByJobAndStates.column(job, state1, state2));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, job);
        }
    }

    @Override
    public int countTasksByJobID(final Uuid job) throws StorageException {
        try {
            // Zero for an unknown job, since COUNT still returns a row.
            return count(fCountTasks.column(job));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, job);
        }
    }

    @Override
    public int countTasksByJobIDAndState(final Uuid job, final int state) throws StorageException {
        try {
            return count(fCountTasksInState.column(job, state));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, job);
        }
    }

    @Override
    public int countTasksByJobIDAndBeforeState(final Uuid job, final int state) throws StorageException {
        try {
            return count(fCountTasksBeforeState.column(job, state));
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, job);
        }
    }

    // Work units

    @Override
    public int updateWorkUnit(final WorkUnitImpl impl) throws StorageException {
        try {
            // The table is chosen by runtime type: a JobImpl is updated in mjs_job and anything
            // else in mjs_task. Only name, state and record are rewritten; returns 0 when no row
            // has the id.
            return (impl instanceof JobImpl ? fUpdateJob : fUpdateTask).update(impl.getName(), impl.getState(), record(impl), impl.getID());
        } catch (SQLException e) {
            throw new StorageException(JobStorageErrorCode.UpdateWorkUnitError, e, impl.getID());
        }
    }

    /**
     * The job or task stored under the id, with this storage to read its large data items from;
     * null when none is.
     */
    @Override
    public WorkUnitImpl readWorkUnit(final Uuid uuid) throws StorageException {
        try {
            // The jobs table is tried first, then the tasks table.
            List<Object> record = fReadJob.column(uuid);
            if (record.isEmpty()) {
                record = fReadTask.column(uuid);
            }
            if (record.isEmpty()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) record.get(0)))) {
                final WorkUnitImpl result = (WorkUnitImpl) in.readObject();
                // Lets the work unit read its data items through this storage.
                result.setDataStorage(this);
                return result;
            }
        } catch (SQLException | IOException | ClassNotFoundException e) {
            throw new StorageException(JobStorageErrorCode.ReadWorkUnitError, e, uuid);
        }
    }

    /** The work unit as it is kept in its row: serialized. */
    private static byte[] record(final WorkUnitImpl workUnit) throws StorageException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The whole object graph must be serializable; otherwise the IOException is raised as
            // PutWorkUnitError, also when this is called from updateWorkUnit.
            out.writeObject(workUnit);
        } catch (IOException e) {
            throw new StorageException(JobStorageErrorCode.PutWorkUnitError, e, workUnit.getID());
        }
        return bytes.toByteArray();
    }

    @Override
    public WorkUnitImpl[] readWorkUnit(final Uuid[] uuids) throws StorageException {
        final WorkUnitImpl[] result = new WorkUnitImpl[uuids.length];
        for (int i = 0; i < uuids.length; i++) {
            // Entries for unknown ids stay null.
            result[i] = readWorkUnit(uuids[i]);
        }
        return result;
    }

    @Override
    public void updateCredentials(final UserCredentials userCreds) {
        fCredentials = userCreds;
    }

    @Override
    public int getCacheSize() {
        // Work units are not cached: every read goes to the database.
        return 0;
    }

    @Override
    public void close() throws StorageException {
        // The pool may keep this connection and hand it to another caller, so this storage must
        // not be used after close.
        fPool.closeConnection(fConnection);
    }
}

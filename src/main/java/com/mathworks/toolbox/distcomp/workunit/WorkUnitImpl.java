/*
 * Base record shared by jobs and tasks: identity, a numeric state, timestamps, owner and
 * authorised users, with subclasses adding their large data items as DataItem references. setState
 * stamps the start and finish times that getRunningDuration reads. readData resolves a DataItem
 * through the storage given by setDataStorage. That field is transient, so it must be set again
 * after the object is deserialized.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.storage.ReadOnlyDataStorage;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * The job manager's record of a job or task: its id, name, state, times and users. States are
 * ordered as a work unit goes through them. Its large data items are kept in the storage under
 * their own ids; the storage that holds them is handed to the work unit when it is read back.
 */
public abstract class WorkUnitImpl implements Identifiable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATE_PENDING = 0;
    public static final int STATE_QUEUED = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FINISHED = 3;

    private final Uuid fID;
    private String fName;
    /**
     * A new unit is pending, and no start or finish time is recorded until setState moves it to
     * RUNNING or FINISHED.
     */
    private int fState = STATE_PENDING;
    private long fNum;
    /**
     * Nothing in this class writes it after construction, so getTimeout reports this value.
     */
    private long fTimeout = Long.MAX_VALUE;
    /**
     * Stamped when the object is built and carried through serialization, so a unit read back
     * keeps its first creation time.
     */
    private final Date fCreateTime = new Date();
    private Date fStartTime;
    private Date fFinishTime;
    private String fUserName;
    /**
     * Empty rather than null, so getAuthorisedUsers can clone it without a null check.
     */
    private String[] fAuthorisedUsers = new String[0];
    /**
     * Transient: after deserialization this is null until setDataStorage is called, and readData
     * throws for any set item meanwhile.
     */
    private transient ReadOnlyDataStorage fDataStorage;

    protected WorkUnitImpl(final Uuid id, final String name) {
        fID = id;
        fName = name;
    }

    /**
     * A large data item of a work unit: the id it is stored under and its size.
     */
    public static final class DataItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Uuid fDataID;
        private final int fSize;

        public DataItem(final Uuid dataID, final int size) {
            fDataID = dataID;
            fSize = size;
        }

        public Uuid getDataID() {
            return fDataID;
        }

        public int getSize() {
            return fSize;
        }
    }

    @Override
    public Uuid getID() {
        return fID;
    }

    public String getName() {
        return fName;
    }

    public void setName(final String name) {
        fName = name;
    }

    public int getState() {
        return fState;
    }

    /** Sets the state, and the start or finish time when the unit starts running or finishes. */
    public void setState(final int state) {
        fState = state;
        // The null checks keep the first timestamp, so setting RUNNING a second time does not move
        // the start. Setting FINISHED without ever RUNNING leaves the start null.
        if (state == STATE_RUNNING && fStartTime == null) {
            fStartTime = new Date();
        } else if (state == STATE_FINISHED && fFinishTime == null) {
            fFinishTime = new Date();
        }
    }

    public long getNum() {
        return fNum;
    }

    public void setNum(final long num) {
        fNum = num;
    }

    public long getTimeout() {
        return fTimeout;
    }

    public Date getCreateTime() {
        return fCreateTime;
    }

    public Date getStartTime() {
        return fStartTime;
    }

    public Date getFinishTime() {
        return fFinishTime;
    }

    /** @return milliseconds from the start to the finish, or to now while running; 0 before the start */
    public long getRunningDuration() {
        // No start means no base time; a unit that finished without running also reports 0.
        if (fStartTime == null) {
            return 0;
        }
        // Example: started at 1000 ms and finished at 4500 ms gives 3500. While running, the end
        // is the current clock, so the value grows between calls.
        return (fFinishTime == null ? System.currentTimeMillis() : fFinishTime.getTime()) - fStartTime.getTime();
    }

    public String getUserName() {
        return fUserName;
    }

    public void setUserName(final String userName) {
        fUserName = userName;
    }

    public String[] getAuthorisedUsers() {
        // Returns a copy, so callers can't change the stored list through the array.
        return fAuthorisedUsers.clone();
    }

    /** Hands the work unit the storage that holds its large data items. */
    public void setDataStorage(final ReadOnlyDataStorage dataStorage) {
        fDataStorage = dataStorage;
    }

    protected static int getSize(final DataItem item) {
        // An unset item counts as 0 bytes, matching readData writing nothing for it.
        return item == null ? 0 : item.getSize();
    }

    /** Writes up to size bytes of the item to the stream; an item never set has no bytes. */
    protected void readData(final DataItem item, final OutputStream outputStream, final int size) throws MJSException {
        if (item == null) {
            return;
        }
        // Tested after the null item, so a unit whose items are all unset reads as empty even
        // without storage.
        if (fDataStorage == null) {
            throw new NullLargeDataInvokerException();
        }
        fDataStorage.readData(item.getDataID(), outputStream, size);
    }

    @Override
    public String toString() {
        // Shows the state as its number, for example "TaskImpl t1 (id), state 2" for a running
        // task.
        return getClass().getSimpleName() + " " + fName + " (" + fID + "), state " + fState;
    }
}

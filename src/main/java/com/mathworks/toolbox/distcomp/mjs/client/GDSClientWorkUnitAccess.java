/*
 * Answers a client's read-only questions about work units by reading whole units from the job
 * manager's database storage and picking out one field per unit. Every method makes its own
 * storage read of all the ids, so reading several fields costs several reads. Results keep the
 * order and length of the array the storage returns.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * A client's read-only access to work units that reads them straight from the job manager's
 * storage, one answer per id, in the order of the ids.
 */
public class GDSClientWorkUnitAccess implements ReadOnlyClientWorkUnitAccess {

    /**
     * This is the only state; every answer comes from this storage, and nothing is cached between
     * calls.
     */
    private final DatabaseStorage fDatabaseStorage;

    public GDSClientWorkUnitAccess(final DatabaseStorage databaseStorage) {
        fDatabaseStorage = databaseStorage;
    }

    @Override
    public String[] getName(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final String[] result = new String[units.length];
        for (int i = 0; i < units.length; i++) {
            // An id without a work unit yields a null name here rather than an exception.
            result[i] = units[i] == null ? null : units[i].getName();
        }
        return result;
    }

    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] ids) throws RemoteException, MJSException {
        // Small-item info is not trimmed here; it is the same full info that getWorkUnitInfo
        // returns.
        return getWorkUnitInfo(ids);
    }

    /** The info of each work unit; null for an id that no work unit has. */
    @Override
    public WorkUnitInfo[] getWorkUnitInfo(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final WorkUnitInfo[] result = new WorkUnitInfo[units.length];
        for (int i = 0; i < units.length; i++) {
            result[i] = units[i] == null ? null : new WorkUnitInfo(units[i]);
        }
        return result;
    }

    @Override
    public long[] getTimeout(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final long[] result = new long[units.length];
        for (int i = 0; i < units.length; i++) {
            // Unlike getName and getWorkUnitInfo, this getter and the ones after it dereference
            // every unit, so each id must name an existing work unit or a NullPointerException is
            // thrown.
            result[i] = units[i].getTimeout();
        }
        return result;
    }

    @Override
    public long[] getNum(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final long[] result = new long[units.length];
        for (int i = 0; i < units.length; i++) {
            // The number is read straight from each unit; as above, an id with no unit throws.
            result[i] = units[i].getNum();
        }
        return result;
    }

    @Override
    public int[] getState(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final int[] result = new int[units.length];
        for (int i = 0; i < units.length; i++) {
            // The state is handed back as the stored int, with no conversion.
            result[i] = units[i].getState();
        }
        return result;
    }

    @Override
    public Date[] getCreateTime(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final Date[] result = new Date[units.length];
        for (int i = 0; i < units.length; i++) {
            result[i] = units[i].getCreateTime();
        }
        return result;
    }

    @Override
    public Date[] getStartTime(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final Date[] result = new Date[units.length];
        for (int i = 0; i < units.length; i++) {
            result[i] = units[i].getStartTime();
        }
        return result;
    }

    @Override
    public Date[] getFinishTime(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final Date[] result = new Date[units.length];
        for (int i = 0; i < units.length; i++) {
            result[i] = units[i].getFinishTime();
        }
        return result;
    }

    @Override
    public long[] getRunningDuration(final Uuid[] ids) throws RemoteException, MJSException {
        final WorkUnitImpl[] units = fDatabaseStorage.readWorkUnit(ids);
        final long[] result = new long[units.length];
        for (int i = 0; i < units.length; i++) {
            // The duration is taken from each unit as stored, not computed here from the start and
            // finish times.
            result[i] = units[i].getRunningDuration();
        }
        return result;
    }
}

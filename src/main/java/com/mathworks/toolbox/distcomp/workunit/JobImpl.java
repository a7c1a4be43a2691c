/*
 * Extends WorkUnitImpl with a job's settings and three large data items. The settings start at
 * fixed values until set: empty arrays and tags, auto attach on, minimum workers 1, maximum
 * workers Integer.MAX_VALUE, execution mode 0 and no worker restart. The submit time is taken the
 * first time the job is queued. Setters store the given arrays themselves, and getters return
 * those same arrays, so changes a caller makes to an array show in the job. The sizes and reads of
 * the data items go to the inherited getSize and readData helpers.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.OutputStream;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * The job manager's record of a job, with the type by which the client knows it, its settings
 * (as a new job has them until they are set), and its large data items: the job scope data, the attached file paths
 * and the file dependencies.
 */
public class JobImpl extends WorkUnitImpl implements Job {

    /**
     * A fixed serial version keeps the serialized form compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String fMLType;
    private String fTag = "";
    private boolean fAutoAttachFiles = true;
    private String[] fFileDepPathList = new String[0];
    private String[] fAutoAttachedFileList = new String[0];
    private int fMATLABExecutionMode = 0;
    /**
     * The minimum and maximum workers are set separately, and the setters do not check that the
     * minimum is no greater than the maximum.
     */
    private int fMaxWorkers = Integer.MAX_VALUE;
    private int fMinWorkers = 1;
    private String[] fPathList = new String[0];
    private byte[] fProductList = new byte[0];
    private String fApiTag = "";
    private boolean fRestartWorker = false;
    /**
     * Null until the job is first queued.
     */
    private Date fSubmitTime;
    /**
     * The three data items stay null until their setters run.
     */
    private DataItem fJobScopeData;
    private DataItem fAttachedFilePaths;
    private DataItem fFileDepData;

    public JobImpl(final Uuid id, final String mlType, final String name) {
        super(id, name);
        fMLType = mlType;
    }

    public String getMLType() {
        return fMLType;
    }

    /** Queues the job: it is submitted now. */
    @Override
    public void setState(final int state) {
        // Only the first move to queued records the time. A later queued state keeps the original
        // submit time, and so does any other state.
        if (state == STATE_QUEUED && fSubmitTime == null) {
            fSubmitTime = new Date();
        }
        // The time is recorded before the state changes in WorkUnitImpl.
        super.setState(state);
    }

    @Override
    public boolean getAutoAttachFiles() {
        return fAutoAttachFiles;
    }

    public void setAutoAttachFiles(final boolean value) {
        fAutoAttachFiles = value;
    }

    @Override
    public String[] getFileDepPathList() {
        return fFileDepPathList;
    }

    /**
     * The array is stored as given, with no copy and no null check.
     */
    public void setFileDepPathList(final String[] value) {
        fFileDepPathList = value;
    }

    @Override
    public String[] getAutoAttachedFileList() {
        return fAutoAttachedFileList;
    }

    public void setAutoAttachedFileList(final String[] value) {
        fAutoAttachedFileList = value;
    }

    @Override
    public int getMATLABExecutionMode() {
        return fMATLABExecutionMode;
    }

    public void setMATLABExecutionMode(final int value) {
        fMATLABExecutionMode = value;
    }

    @Override
    public int getMaxWorkers() {
        return fMaxWorkers;
    }

    public void setMaxWorkers(final int value) {
        fMaxWorkers = value;
    }

    @Override
    public int getMinWorkers() {
        return fMinWorkers;
    }

    public void setMinWorkers(final int value) {
        fMinWorkers = value;
    }

    @Override
    public String[] getPathList() {
        return fPathList;
    }

    public void setPathList(final String[] value) {
        fPathList = value;
    }

    @Override
    public byte[] getProductList() {
        return fProductList;
    }

    /**
     * The product list is held as raw bytes and stored as given.
     */
    public void setProductList(final byte[] value) {
        fProductList = value;
    }

    @Override
    public Date getSubmitTime() {
        return fSubmitTime;
    }

    @Override
    public String getTag() {
        return fTag;
    }

    public void setTag(final String tag) {
        fTag = tag;
    }

    @Override
    public String getApiTag() {
        return fApiTag;
    }

    public void setApiTag(final String value) {
        fApiTag = value;
    }

    @Override
    public boolean isRestartWorker() {
        return fRestartWorker;
    }

    public void setRestartWorker(final boolean value) {
        fRestartWorker = value;
    }

    public void setJobScopeData(final DataItem item) {
        fJobScopeData = item;
    }

    public int getJobScopeDataSize() {
        // The size comes from the inherited helper applied to the item, which may still be null if
        // it was never set.
        return getSize(fJobScopeData);
    }

    public void getJobScopeData(final OutputStream outputStream, final int size) throws MJSException {
        // The job scope data's bytes are written to the caller's stream for the size the caller
        // gives, and MJSException passes through.
        readData(fJobScopeData, outputStream, size);
    }

    public void setAttachedFilePaths(final DataItem item) {
        fAttachedFilePaths = item;
    }

    public int getAttachedFilePathsSize() {
        return getSize(fAttachedFilePaths);
    }

    public void getAttachedFilePaths(final OutputStream outputStream, final int size) throws MJSException {
        // This reads the attached file paths item in the same way as the job scope data.
        readData(fAttachedFilePaths, outputStream, size);
    }

    public void setFileDepData(final DataItem item) {
        fFileDepData = item;
    }

    public int getFileDepDataSize() {
        return getSize(fFileDepData);
    }

    public void getFileDepData(final OutputStream outputStream, final int size) throws MJSException {
        // This reads the file dependency item in the same way as the job scope data.
        readData(fFileDepData, outputStream, size);
    }
}

/*
 * A read-only view of a job's settings. JobImpl implements it and adds setters and the large data
 * items.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.util.Date;

/**
 * What the client reads of a job besides what every work unit has.
 */
public interface Job {

    boolean getAutoAttachFiles();

    String[] getFileDepPathList();

    String[] getAutoAttachedFileList();

    int getMATLABExecutionMode();

    int getMaxWorkers();

    int getMinWorkers();

    String[] getPathList();

    byte[] getProductList();

    Date getSubmitTime();

    String getTag();

    String getApiTag();

    boolean isRestartWorker();
}

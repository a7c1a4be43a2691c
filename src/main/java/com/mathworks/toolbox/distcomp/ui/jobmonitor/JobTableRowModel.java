package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A model of the data backing each row of the job monitor
 * table.
 *
 */
public final class JobTableRowModel {

    // The job type is an enumeration to represent all possible types of jobs in the table
    
    private final int fJobID;
    private final String fDescription; // Description may be text string entered by user.
    private final String fUsername;
    private final String fSubmitTime;
    private final String fFinishTime;
    private final JobStateModel fJobStateModel;
    private final JobType fJobType;
    private final List<JobCorruptionInfo> fCorruptionInfo;

    /**
     * Constructor for healthy job
     * 
     */
    public JobTableRowModel(
        int jobID,
        String description, String username,
        String submitTime,
        String finishTime,
        JobStateModel jobStateModel,
        JobType jobType
        )
    {
        // Delegates with an empty array, so a healthy row ends up with an empty corruption list
        // and isHealthy returns true.
        this(jobID,
              description, username,
              submitTime,
              finishTime,
             jobStateModel,
             jobType,
             new JobCorruptionInfo[0]);
    }

    /**
     * Constructor for corrupt job
     * 
     * @param corruptionInfo details for a corrupt job (may be {@code null})
     */
    public JobTableRowModel(
        int jobID,
        String description,String username,
        String submitTime,
        String finishTime,
        JobStateModel jobStateModel,
        JobType jobType,
        JobCorruptionInfo corruptionInfo)
    {
        // A null corruptionInfo becomes an empty array, so passing null here builds a healthy row
        // rather than failing.
        this(jobID,
              description, username,
              submitTime,
              finishTime,
              jobStateModel,
              jobType,
              (corruptionInfo == null ?
               new JobCorruptionInfo[0] :
               new JobCorruptionInfo[] { corruptionInfo }));
    }    
    
    /**
     * Constructor for multiply corrupt job.
     *
     * @param corruptionInfo array of corrupt job reasons (may be {@code null})
     */
    public JobTableRowModel(int jobID,
                             String description, String username,
                             String submitTime,
                             String finishTime,
                             JobStateModel jobStateModel,
                             JobType jobType,
                             JobCorruptionInfo[] corruptionInfo) {
        fJobID = jobID;
        fDescription = description;
        fUsername = username;
        fSubmitTime  = submitTime;
        fFinishTime  = finishTime;
        fJobStateModel = jobStateModel;
        fJobType = jobType;

        // Null becomes an empty list. Otherwise Arrays.asList wraps the caller's array in a
        // fixed-size list backed by that array.
        fCorruptionInfo = (corruptionInfo == null ?
                           new ArrayList<JobCorruptionInfo>() :
                           Arrays.asList(corruptionInfo));
    }

    public int getJobID() {
        return fJobID;
    }

    public String getDescription() {
        return fDescription;
    }

    public String getUsername() {
        return fUsername;
    }
    
    
    public String getSubmitTime() {
        return fSubmitTime;
    }
    
    public String getFinishTime() {
        return fFinishTime;
    }

    public JobStateModel getJobStateModel() {
        return fJobStateModel;
    }

    /**
     * Reads through the state model, so a null jobStateModel given to the constructor only fails
     * here.
     */
    public int getNumTasks() {
        return fJobStateModel.getTotalTasks();
    }

    public JobType getJobType() {
        return fJobType;
    }
    
    /**
     * @return whether this model represents a healthy job
     */
    public boolean isHealthy() {
        // Healthy means no corruption entries. An array holding only null elements still makes the
        // row count as corrupt.
        return fCorruptionInfo.isEmpty();
    }

    public Iterator<JobCorruptionInfo> getCorruptionInfoIterator() {
        return fCorruptionInfo.iterator();
    }
}

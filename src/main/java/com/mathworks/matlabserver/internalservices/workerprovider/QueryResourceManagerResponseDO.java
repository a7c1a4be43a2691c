/*
 * Gathers a full snapshot for a resource manager query into one response: the rules configuration,
 * machines, workers, machine-worker pairs, pending and past cloud tasks, and status messages. The
 * constructor fills every field with a default rules object or an empty LinkedList, so a caller
 * can append to the returned lists straight away. Setters replace those lists with the caller's
 * own references and getters hand back the live lists, so changes made through either are seen by
 * equals and hashCode. Equality and hashing cover all seven fields and ignore any state inherited
 * from the response superclass.
 */
package com.mathworks.matlabserver.internalservices.workerprovider;

import com.mathworks.matlabserver.internalservices.cloudservices.CloudTask;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.LinkedList;
import java.util.List;

/**
 * Represent the full state of what the worker provider Manager is tracking.
 *
 */
public class QueryResourceManagerResponseDO extends AbstractResponseMessageDO
{
    private static final long serialVersionUID = 1L;

    private WorkerProviderRulesDO config;
    private List<MachineInfoDO> machines;
    private List<WorkerInfoDO> workers;
    private List<MachineWorkerInfoDO> machineWorkerInfo;
    private List<CloudTask> pendingCloudTasks;
    private List<CloudTask> cloudTaskHistory;
    private List<StatusMessageDO> statusMessages;

    /**
     * Field defaults are created here rather than at declaration; a setter given null makes that
     * field null, which equals and hashCode still accept.
     */
    public QueryResourceManagerResponseDO()
    {
        this.config = new WorkerProviderRulesDO();
        machines = new LinkedList<>();
        workers = new LinkedList<>();
        machineWorkerInfo = new LinkedList<>();
        pendingCloudTasks = new LinkedList<>();
        cloudTaskHistory = new LinkedList<>();
        statusMessages = new LinkedList<>();
    }

    public List<StatusMessageDO> getStatusMessages()
    {
        return statusMessages;
    }

    public void setStatusMessages(List<StatusMessageDO> statusMessages)
    {
        this.statusMessages = statusMessages;
    }

    public List<CloudTask> getCloudTaskHistory()
    {
        return cloudTaskHistory;
    }

    public List<MachineWorkerInfoDO> getMachineWorkerInfo()
    {
        return machineWorkerInfo;
    }

    public void setMachineWorkerInfo(List<MachineWorkerInfoDO> machineWorkerInfo)
    {
        this.machineWorkerInfo = machineWorkerInfo;
    }

    public void setCloudTaskHistory(List<CloudTask> cloudTaskHistory)
    {
        this.cloudTaskHistory = cloudTaskHistory;
    }

    public List<CloudTask> getPendingCloudTasks()
    {
        return pendingCloudTasks;
    }

    public void setPendingCloudTasks(List<CloudTask> pendingCloudTasks)
    {
        this.pendingCloudTasks = pendingCloudTasks;
    }

    public WorkerProviderRulesDO getConfig()
    {
        return config;
    }

    public void setConfig(WorkerProviderRulesDO config)
    {
        this.config = config;
    }

    public List<WorkerInfoDO> getWorkers()
    {
        return workers;
    }

    public void setWorkers(List<WorkerInfoDO> workers)
    {
        this.workers = workers;
    }

    public List<MachineInfoDO> getMachines()
    {
        return machines;
    }

    public void setMachines(List<MachineInfoDO> machines)
    {
        this.machines = machines;
    }

    /**
     * Fields are compared in a different order than hashCode combines them, but both use the same
     * seven fields, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryResourceManagerResponseDO that = (QueryResourceManagerResponseDO) o;

        // List.equals is order-sensitive, so two responses holding the same machines or tasks in a
        // different order are unequal.
        if (cloudTaskHistory != null ? !cloudTaskHistory.equals(that.cloudTaskHistory) : that.cloudTaskHistory != null)
            return false;
        if (config != null ? !config.equals(that.config) : that.config != null) return false;
        if (machineWorkerInfo != null ? !machineWorkerInfo.equals(that.machineWorkerInfo) : that.machineWorkerInfo != null)
            return false;
        if (machines != null ? !machines.equals(that.machines) : that.machines != null) return false;
        if (pendingCloudTasks != null ? !pendingCloudTasks.equals(that.pendingCloudTasks) : that.pendingCloudTasks != null)
            return false;
        if (statusMessages != null ? !statusMessages.equals(that.statusMessages) : that.statusMessages != null)
            return false;
        if (workers != null ? !workers.equals(that.workers) : that.workers != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0 while an empty list contributes 1, so a freshly built
        // response and one whose lists were all set to null generally hash differently.
        int result = config != null ? config.hashCode() : 0;
        result = 31 * result + (machines != null ? machines.hashCode() : 0);
        result = 31 * result + (workers != null ? workers.hashCode() : 0);
        result = 31 * result + (machineWorkerInfo != null ? machineWorkerInfo.hashCode() : 0);
        result = 31 * result + (pendingCloudTasks != null ? pendingCloudTasks.hashCode() : 0);
        result = 31 * result + (cloudTaskHistory != null ? cloudTaskHistory.hashCode() : 0);
        result = 31 * result + (statusMessages != null ? statusMessages.hashCode() : 0);
        return result;
    }
}

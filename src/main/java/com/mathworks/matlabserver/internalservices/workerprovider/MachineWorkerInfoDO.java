/*
 * Pairs one machine record with a flag saying whether that machine has workers in use, as a
 * serializable value whose equality and hash cover both parts.
 */
package com.mathworks.matlabserver.internalservices.workerprovider;

import java.io.Serializable;

/**
 * Contains a MachineInfoDO and indicates if that machine has any workers in use.
 *
 */
public class MachineWorkerInfoDO implements Serializable
{
    private static final long serialVersionUID = 1L;

    private MachineInfoDO machineInfo;
    
    /**
     * Defaults to false until set, including on a freshly constructed instance.
     */
    private boolean machineHasWorkersInUse;
    
    public MachineWorkerInfoDO()
    {
        
    }

    public MachineInfoDO getMachineInfo()
    {
        return machineInfo;
    }

    public void setMachineInfo(MachineInfoDO machineInfo)
    {
        this.machineInfo = machineInfo;
    }

    public boolean isMachineHasWorkersInUse()
    {
        return machineHasWorkersInUse;
    }

    public void setMachineHasWorkersInUse(boolean machineHasWorkersInUse)
    {
        this.machineHasWorkersInUse = machineHasWorkersInUse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MachineWorkerInfoDO that = (MachineWorkerInfoDO) o;

        if (machineHasWorkersInUse != that.machineHasWorkersInUse) return false;
        // Two null machine records count as equal; otherwise MachineInfoDO.equals decides.
        if (machineInfo != null ? !machineInfo.equals(that.machineInfo) : that.machineInfo != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: a null machine with the flag set hashes to 31*0+1 = 1, and with the flag clear
        // to 0.
        int result = machineInfo != null ? machineInfo.hashCode() : 0;
        result = 31 * result + (machineHasWorkersInUse ? 1 : 0);
        return result;
    }
}

/*
 * A serializable value object describing a worker machine: its id, its IP address and one of three
 * states. equals and hashCode cover all three fields null-safely, so a machine whose state changes
 * becomes a different value, which matters while an instance sits in a hash-based set or map.
 */
package com.mathworks.matlabserver.internalservices.workerprovider;

import java.io.Serializable;

/**
 * A machine that runs workers.
 */
public class MachineInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String machineId;
    private String ipaddress;
    private MachineState state;

    /**
     * The three states a machine can be in; equals on an enum constant is identity, so the
     * comparison below is exact.
     */
    public enum MachineState { ACTIVE, SICK, PARKED }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public MachineState getState() {
        return state;
    }

    public void setState(MachineState state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MachineInfoDO that = (MachineInfoDO) o;

        if (machineId != null ? !machineId.equals(that.machineId) : that.machineId != null) return false;
        if (ipaddress != null ? !ipaddress.equals(that.ipaddress) : that.ipaddress != null) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the three field hashes in order as 31 times the running result plus the next hash,
        // with null counting as 0.
        int result = (machineId != null ? machineId.hashCode() : 0);
        result = 31 * result + (ipaddress != null ? ipaddress.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }
}

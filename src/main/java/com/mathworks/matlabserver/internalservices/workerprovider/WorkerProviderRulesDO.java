package com.mathworks.matlabserver.internalservices.workerprovider;

import com.mathworks.matlabserver.internalservices.common.VersionedModel;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serializable set of scaling and worker-lifecycle rules with a version counter. Only some setters
 * reject out-of-range input, and they do so silently, keeping the previous value.
 * WorkerProviderRulesUtils.isValidValues checks limits across several fields.
 */
public class WorkerProviderRulesDO implements Serializable, VersionedModel {
    
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    /** Describes whether the worker provider is stateless. */
    private boolean isStateless = false;

    /** Whether the service should automatically adjust the number of machines. */
    private boolean activateDynamicScalability = false;

    /** Minimum number of free machines. The algorithm tries to satisfy that value. */
    private int freeMachineBufferSize = 1;

    /** Increment used to create new free machines. */
    private int incrementSize = 1;

    /** Maximum number of machines. The number of free machines can never be more than
        this value. */
    private int maxMachineCount = 5;

    /** Maximum number of sick machines that the service can absorb. */
    private int maxSickMachineSize = 1;

    /** The worker timeout that is the minimum time a worker is kept alive in case of failure. */
    private int workerTimeoutMinutes = 10;

    /** Worker per machine default value. */
    private int workerPerMachine = 1;
    
    /** Number of consecutive requests before the circuit break opens */
    private int sickMachineCircuitBreaker = 10;
    
    /** Enables or disables the worker Medic Timeout Guard */
    private boolean workerMedicEnableTimeoutGuard = true;
    
    /** Worker Medic timeout guard in seconds */
    private int workerMedicTimeoutGuardSeconds = 30;
    
    /** Worker Medic canTerminateInUse */
    private boolean workerMedicCanTerminateInUse = true;

    /** Maximum number of reserved machines that can be held in reserve, ready to be
        reused. */
    private int maxReservedMachineBufferSize = 1;

    /** Max time in minutes that a reserved machine can be kept in reserve, for later use.
        After this time, the machine is destroyed. */
    private int reservedMachineIdleTimeoutMinutes = 60;

    /** Machine maximum age. Once the machine is older than this value, it is destroyed. Value in hours, the default is two weeks. */
    private int maxMachineAgeInHours = 14 * 24;

    /** Cool-down period applied before a machine is destroyed. Value in minutes. */
    private int coolDownPeriodMinutes = 15;

    /** Decrement size of free machines. */
    private int decrementSize = 1;

    public enum WorkerDestroyStrategy {
        TERMINATE_HOST,
        EXIT_MATLAB,
        STOP_CONTAINER;
    }

    /** The worker destroy strategy. */
    private WorkerDestroyStrategy workerDestroyStrategy;

    /**
     * Model version.
     */
    private AtomicLong version = new AtomicLong();

    public boolean isWorkerMedicEnableTimeoutGuard() {
        return workerMedicEnableTimeoutGuard;
    }

    public void setWorkerMedicEnableTimeoutGuard(boolean workerMedicEnableTimeoutGuard) {
        this.workerMedicEnableTimeoutGuard = workerMedicEnableTimeoutGuard;
    }

    public int getWorkerMedicTimeoutGuardSeconds() {
        return workerMedicTimeoutGuardSeconds;
    }

    public void setWorkerMedicTimeoutGuardSeconds(int workerMedicTimeoutGuardSeconds) {
        this.workerMedicTimeoutGuardSeconds = workerMedicTimeoutGuardSeconds;
    }

    public boolean isWorkerMedicCanTerminateInUse() {
        return workerMedicCanTerminateInUse;
    }

    public void setWorkerMedicCanTerminateInUse(boolean workerMedicTimeoutDoNotTerminateInUse) {
        this.workerMedicCanTerminateInUse = workerMedicTimeoutDoNotTerminateInUse;
    }
    
    public int getSickMachineCircuitBreaker() {
        return sickMachineCircuitBreaker;
    }
    
    public void setSickMachineCircuitBreaker(int sickMachineCircuitBreaker) {
        // Stored unchecked. isValidValues requires at least 1.
        this.sickMachineCircuitBreaker = sickMachineCircuitBreaker;
    }
    
    public int getMaxSickMachineSize() {
        return maxSickMachineSize;
    }
    
    public void setMaxSickMachineSize(int maxSickMachineSize) {
        // Stored unchecked. isValidValues needs 0 to 1000, and no more than maxMachineCount.
        this.maxSickMachineSize = maxSickMachineSize;
    }
    
    /**
     * @return the incrementSize
     */
    public int getIncrementSize() {
        return incrementSize;
    }

    /**
     * @param incrementSize the incrementSize to set
     */
    public void setIncrementSize(int incrementSize) {
        // Stored unchecked. isValidValues requires 1 to 1000.
        this.incrementSize = incrementSize;
    }

    public int getMaxReservedMachineBufferSize() {
        return maxReservedMachineBufferSize;
    }

    /**
     * Negative values are ignored and the previous value is kept. 0 is stored here, although
     * isValidValues rejects it.
     */
    public void setMaxReservedMachineBufferSize(int maxReservedMachineBufferSize) {
        if (maxReservedMachineBufferSize >= 0) {
            this.maxReservedMachineBufferSize = maxReservedMachineBufferSize;
        }
    }

    public int getWorkerTimeoutMinutes() {
        return workerTimeoutMinutes;
    }

    /**
     * Negative values are ignored and the previous value is kept. 0 is stored here but fails
     * isValidValues.
     */
    public void setWorkerTimeoutMinutes(int workerTimeoutMinutes) {
        if (workerTimeoutMinutes >= 0) {
            this.workerTimeoutMinutes = workerTimeoutMinutes;
        }
    }

    public int getReservedMachineIdleTimeoutMinutes() {
        return reservedMachineIdleTimeoutMinutes;
    }

    /**
     * Negative values are ignored and the previous value is kept.
     */
    public void setReservedMachineIdleTimeoutMinutes(int maxReservedMachineIdleTimeHours) {
        if (maxReservedMachineIdleTimeHours >= 0) {
            this.reservedMachineIdleTimeoutMinutes = maxReservedMachineIdleTimeHours;
        }
    }

    public boolean isStateless() {
        return isStateless;
    }

    public void setStateless(boolean stateless) {
        isStateless = stateless;
    }

    /**
     * @return the freeMachineBufferSize
     */
    public int getFreeMachineBufferSize() {
        return  freeMachineBufferSize;
    }

    /**
     * @param freeMachineBufferSize the freeMachineBufferSize to set
     */
    public void setFreeMachineBufferSize(int freeMachineBufferSize) {
        // Stored unchecked. isValidValues requires 1 to 1000.
        this.freeMachineBufferSize = freeMachineBufferSize;
    }

    public int getWorkerPerMachine() {
        return workerPerMachine;
    }

    public void setWorkerPerMachine(int workerPerMachine) {
        this.workerPerMachine = workerPerMachine;
    }

    /**
     * @return the activateDynamicScalability
     */
    public boolean isActivateDynamicScalability() {
        return activateDynamicScalability;
    }

    /**
     * @param activateDynamicScalability the activateDynamicScalability to set
     */
    public void setActivateDynamicScalability(boolean activateDynamicScalability) {
        this.activateDynamicScalability = activateDynamicScalability;
    }

    /**
     * @return the maxMachineCount
     */
    public int getMaxMachineCount() {
        return maxMachineCount;
    }

    /**
     * @param maxMachineCount the maxMachineCount to set
     */
    public void setMaxMachineCount(int maxMachineCount) {
        // Zero and negative values are ignored, so the count is always at least 1 (default 5).
        if (maxMachineCount > 0) {
            this.maxMachineCount = maxMachineCount;
        }
    }

    /**
     * Returns null until a strategy is set, because the field has no default.
     */
    public WorkerDestroyStrategy getWorkerDestroyStrategy() {
        return workerDestroyStrategy;
    }

    public void setWorkerDestroyStrategy(WorkerDestroyStrategy workerDestroyStrategy) {
        this.workerDestroyStrategy = workerDestroyStrategy;
    }

    /**
     * The version counter is not compared, so two models that differ only in version are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkerProviderRulesDO that = (WorkerProviderRulesDO) o;

        if (activateDynamicScalability != that.activateDynamicScalability) return false;
        if (freeMachineBufferSize != that.freeMachineBufferSize) return false;
        if (incrementSize != that.incrementSize) return false;
        if (isStateless != that.isStateless) return false;
        if (maxMachineCount != that.maxMachineCount) return false;
        if (maxReservedMachineBufferSize != that.maxReservedMachineBufferSize) return false;
        if (maxSickMachineSize != that.maxSickMachineSize) return false;
        if (reservedMachineIdleTimeoutMinutes != that.reservedMachineIdleTimeoutMinutes) return false;
        if (sickMachineCircuitBreaker != that.sickMachineCircuitBreaker) return false;
        if (workerMedicEnableTimeoutGuard != that.workerMedicEnableTimeoutGuard) return false;
        if (workerMedicCanTerminateInUse != that.workerMedicCanTerminateInUse) return false;
        if (workerMedicTimeoutGuardSeconds != that.workerMedicTimeoutGuardSeconds) return false;
        if (workerPerMachine != that.workerPerMachine) return false;
        if (workerTimeoutMinutes != that.workerTimeoutMinutes) return false;
        if (maxMachineAgeInHours != that.maxMachineAgeInHours) return false;
        if (coolDownPeriodMinutes != that.coolDownPeriodMinutes) return false;
        if (decrementSize != that.decrementSize) return false;
        if (workerDestroyStrategy != null ? !workerDestroyStrategy.equals(that.workerDestroyStrategy) : that.workerDestroyStrategy != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. A field added to one must go into the other so that
        // equal objects keep equal hashes.
        int result = (isStateless ? 1 : 0);
        result = 31 * result + (activateDynamicScalability ? 1 : 0);
        result = 31 * result + freeMachineBufferSize;
        result = 31 * result + incrementSize;
        result = 31 * result + maxMachineCount;
        result = 31 * result + maxSickMachineSize;
        result = 31 * result + workerTimeoutMinutes;
        result = 31 * result + workerPerMachine;
        result = 31 * result + sickMachineCircuitBreaker;
        result = 31 * result + (workerMedicEnableTimeoutGuard ? 1 : 0);
        result = 31 * result + workerMedicTimeoutGuardSeconds;
        result = 31 * result + (workerMedicCanTerminateInUse ? 1 : 0);
        result = 31 * result + maxReservedMachineBufferSize;
        result = 31 * result + reservedMachineIdleTimeoutMinutes;
        result = 31 * result + maxMachineAgeInHours;
        result = 31 * result + coolDownPeriodMinutes;
        result = 31 * result + decrementSize;
        // An enum hashCode is identity based, so once a strategy is set this value can differ
        // between JVM runs. Use it only within one process.
        result = 31 * result + (workerDestroyStrategy != null ? workerDestroyStrategy.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "WorkerProviderRulesDO{" +
                "isStateless=" + isStateless +
                ", activateDynamicScalability=" + activateDynamicScalability +
                ", freeMachineBufferSize=" + freeMachineBufferSize +
                ", incrementSize=" + incrementSize +
                ", maxMachineCount=" + maxMachineCount +
                ", maxSickMachineSize=" + maxSickMachineSize +
                ", workerTimeoutMinutes=" + workerTimeoutMinutes +
                ", workerPerMachine=" + workerPerMachine +
                ", sickMachineCircuitBreaker=" + sickMachineCircuitBreaker +
                ", workerMedicEnableTimeoutGuard=" + workerMedicEnableTimeoutGuard +
                ", workerMedicTimeoutGuardSeconds=" + workerMedicTimeoutGuardSeconds +
                ", workerMedicCanTerminateInUse=" + workerMedicCanTerminateInUse +
                ", maxReservedMachineBufferSize=" + maxReservedMachineBufferSize +
                ", reservedMachineIdleTimeoutMinutes=" + reservedMachineIdleTimeoutMinutes +
                ", version=" + version.get() +
                ", workerDestroyStrategy=" + workerDestroyStrategy +
                '}';
    }

    /**
     * Backed by an AtomicLong, so reads and writes of the version are atomic without locking.
     */
    @Override
    public long getVersion() {
        return version.get();
    }

    @Override
    public void setVersion(long version) {
        this.version.set(version);
    }

    /**
     * The default is 14 * 24 = 336 hours. The setter stores any value without a range check.
     */
    public int getMaxMachineAgeInHours() {
        return maxMachineAgeInHours;
    }

    public void setMaxMachineAgeInHours(int maxMachineAgeInHours) {
        this.maxMachineAgeInHours = maxMachineAgeInHours;
    }

    public int getCoolDownPeriodMinutes() {
        return coolDownPeriodMinutes;
    }

    public void setCoolDownPeriodMinutes(int coolDownPeriodMinutes) {
        this.coolDownPeriodMinutes = coolDownPeriodMinutes;
    }

    public int getDecrementSize() {
        return decrementSize;
    }

    public void setDecrementSize(int decrementSize) {
        this.decrementSize = decrementSize;
    }
}

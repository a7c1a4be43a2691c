package com.mathworks.matlabserver.internalservices.workerprovider;

public class WorkerProviderRulesUtils {
    /** Upper limit for valid values; larger values are invalid */
    private static final int MAX = 1000;

    /**
     * Utility function that verifies if some specific values of the WorkerProviderRulesDO are valid values.
     * @param prm - The rules to check
     * @return true if the values are valid values
     */
    public static boolean isValidValues(WorkerProviderRulesDO prm) {
        // Passing null throws NullPointerException. The defaults pass every check, for example
        // sick 1 out of at most 5 machines.
        boolean retval = true;
        // Bounds are free and increment 1 to 1000, sick 0 to 1000, reserved 1 to 1000, and timeout
        // and breaker at least 1.
        if (prm.getFreeMachineBufferSize() <= 0 || prm.getFreeMachineBufferSize() > MAX
                || prm.getIncrementSize() <= 0 || prm.getIncrementSize() > MAX
                || prm.getMaxSickMachineSize() < 0 || prm.getMaxSickMachineSize() > MAX
                || prm.getMaxSickMachineSize() > prm.getMaxMachineCount()
                || prm.getWorkerTimeoutMinutes() <= 0
                || prm.getSickMachineCircuitBreaker() <= 0
                || prm.getMaxReservedMachineBufferSize() <= 0
                || prm.getMaxReservedMachineBufferSize() > MAX) {
            retval = false;
        }
        return retval;
    }
}

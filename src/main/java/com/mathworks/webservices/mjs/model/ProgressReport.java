/*
 * A mutable pair of completed and total units; the constructor sets both, and the setters allow
 * either to change later.
 */
package com.mathworks.webservices.mjs.model;

/**
 * How far a vectorized operation has got: units completed out of the total.
 */
public class ProgressReport {
    private long unitsCompleted;
    private long totalUnits;

    /**
     * No check keeps unitsCompleted within 0..totalUnits; e.g. 3 of 10 is stored exactly as given.
     */
    public ProgressReport(long unitsCompleted, long totalUnits) {
        this.unitsCompleted = unitsCompleted;
        this.totalUnits = totalUnits;
    }

    public long getUnitsCompleted() {
        return unitsCompleted;
    }

    public void setUnitsCompleted(long unitsCompleted) {
        this.unitsCompleted = unitsCompleted;
    }

    public long getTotalUnits() {
        return totalUnits;
    }

    public void setTotalUnits(long totalUnits) {
        this.totalUnits = totalUnits;
    }
}

/*
 * Records a start time; each step then appends its name and the milliseconds since the previous
 * step to a text buffer. end records one last step and fixes the total as the span from start to
 * that step.
 */
package com.mathworks.matlabserver.workercommon.util;

/**
 * Times one measurement: its start, named steps and end, in milliseconds.
 */
public class PerfTimer {
    private final StringBuilder steps = new StringBuilder();
    private String name = "";
    private long startTime;
    private long lastTime;
    private long totalTime;

    public void start(String message) {
        name = message;
        steps.setLength(0);
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        totalTime = 0;
    }

    public void step(String message) {
        long now = System.currentTimeMillis();
        // E.g. a start at 1000 followed by a step named parse at 1030 appends ", parse: 30 ms".
        steps.append(", ").append(message).append(": ").append(now - lastTime).append(" ms");
        lastTime = now;
    }

    public void end(String message) {
        step(message);
        totalTime = lastTime - startTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /** The total and the time of each step. */
    public String getFullReport() {
        return getShortReport() + steps;
    }

    /** The total only. */
    public String getShortReport() {
        return name + ": " + totalTime + " ms";
    }
}

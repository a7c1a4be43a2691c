/*
 * A callback typed by its report subclass, so a job-update reporter accepts only
 * JobUpdateProgressReport; it answers CONTINUE or ABORT.
 */
package com.mathworks.webservices.mjs.model;

/**
 * Told of the progress of a vectorized operation after each part of it; its answer lets the
 * operation go on or aborts it.
 *
 * @param <T> the kind of report
 */
public interface ProgressReporter<T extends ProgressReport> {

    enum ProgressResponse {
        CONTINUE,
        ABORT
    }

    ProgressResponse reportStatus(T progressReport);
}

/*
 * One finding of validation; isError separates findings that stop a build from those that do not.
 */
package com.mathworks.project.api;

/**
 * A problem that validating a configuration found: its text, the parameter it concerns and
 * whether it stops a build.
 */
public interface ValidationMessage {
    String getMessage();

    String getParamName();

    boolean isError();
}

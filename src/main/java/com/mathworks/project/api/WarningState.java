/*
 * The three states a single warning in a warnings parameter can take.
 */
package com.mathworks.project.api;

/**
 * Whether a warning of a warnings parameter is shown, hidden or treated as an error.
 */
public enum WarningState {
    ON,
    OFF,
    ERROR
}

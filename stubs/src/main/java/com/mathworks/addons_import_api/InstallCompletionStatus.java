/*
 * Stand-in for the host's add-on import tool interface: how an install ended.
 */
package com.mathworks.addons_import_api;

public enum InstallCompletionStatus {
    SUCCESS,
    FAILURE
}

package com.mathworks.webservices.mjs;

/**
 * Access to the data of the service's jobs and tasks.
 */
public interface CloudMJSDataAccess {
}

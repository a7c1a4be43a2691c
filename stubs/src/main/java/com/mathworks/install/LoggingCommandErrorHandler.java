/*
 * Stand-in for the installer's command error handler that only logs errors.
 */
package com.mathworks.install;

public class LoggingCommandErrorHandler {
}

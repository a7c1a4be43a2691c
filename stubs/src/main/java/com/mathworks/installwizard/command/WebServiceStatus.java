/*
 * Stand-in for the installer wizard's state of its web services (online, up).
 */
package com.mathworks.installwizard.command;

public class WebServiceStatus {
}

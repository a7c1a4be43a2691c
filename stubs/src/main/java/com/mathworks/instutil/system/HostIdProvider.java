/*
 * Stand-in for the installer's host ids of this machine (the licensing service's view of it).
 */
package com.mathworks.instutil.system;

public interface HostIdProvider {
}

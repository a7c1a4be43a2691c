/*
 * Stand-in for the installer's file installation key, the licence key of an installation: the key
 * that the installer's licensing service validates.
 */
package com.mathworks.install;

public interface ValidatedFik {
    /** The key given, or null when none was. */
    String getFik();
}

/*
 * Stand-in for the installer's source: the folder it was started from.
 */
package com.mathworks.wizard;

public interface SourcePathProvider {
    String getSourcePath();
}

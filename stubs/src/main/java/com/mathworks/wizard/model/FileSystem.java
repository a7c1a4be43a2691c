/*
 * Stand-in for the installer wizard's view of the disk that a folder is on.
 */
package com.mathworks.wizard.model;

public class FileSystem {
}

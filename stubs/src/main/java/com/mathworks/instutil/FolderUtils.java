/*
 * Stand-in for the installer's folder utilities.
 */
package com.mathworks.instutil;

public class FolderUtils {
}

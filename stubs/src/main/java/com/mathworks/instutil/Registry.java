/*
 * Stand-in for the installer's view of the Windows registry.
 */
package com.mathworks.instutil;

public class Registry {
}

/*
 * Stand-in for what the installer requires of the machine.
 */
package com.mathworks.install;

public class InstallerRequirements {
}

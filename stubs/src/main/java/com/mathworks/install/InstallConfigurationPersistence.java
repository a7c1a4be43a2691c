/*
 * Stand-in for the installer's store of install configurations.
 */
package com.mathworks.install;

public class InstallConfigurationPersistence {
}

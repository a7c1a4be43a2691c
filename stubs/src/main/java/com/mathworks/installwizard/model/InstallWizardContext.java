/*
 * Stand-in for the installer wizard's context: what the wizard knows of the installation so far.
 */
package com.mathworks.installwizard.model;

public class InstallWizardContext {
}

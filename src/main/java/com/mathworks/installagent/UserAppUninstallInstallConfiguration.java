package com.mathworks.installagent;

/**
 * The install configuration written beside an installed application for its uninstaller: the
 * runtime's, without the steps that install the application.
 */
final class UserAppUninstallInstallConfiguration extends MCRInstallConfiguration {
}

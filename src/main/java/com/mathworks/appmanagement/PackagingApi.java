/*
 * Operations on app package files and installed apps that the app management API builds on. Every
 * method may throw any Exception, so callers must handle failures generically.
 */
package com.mathworks.appmanagement;

import java.io.File;

/**
 * Reads app packages and installs, runs and removes their apps.
 */
interface PackagingApi {
    void extract(File source, File destination) throws Exception;

    void run(String entryPoint, File installationFolder) throws Exception;

    void uninstall(File appFile, File codeFolder) throws Exception;

    AppMetadata getAppMetadata(File appFile) throws Exception;

    String getAppGuid(File appFile) throws Exception;

    /**
     * The folder name to install an app of this name under.
     */
    String getAppPathName(String appName) throws Exception;
}

/*
 * Abstract entry point for project operations, held as one static instance that must be installed
 * through setInstance before getInstance is called. Through it a project file is checked for
 * format, opened into a writable configuration, saved, validated against a project directory, and
 * turned into build or package processes.
 */
package com.mathworks.project.api;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class ProjectApi {
    private static ProjectApi sInstance;

    /**
     * Throws IllegalStateException while no instance is installed, so code that may run before
     * installation should check hasInstance first.
     */
    public static ProjectApi getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("The ProjectApi implementation has not been installed.");
        }
        return sInstance;
    }

    /**
     * Passing null uninstalls the implementation, after which hasInstance returns false and
     * getInstance throws.
     */
    public static void setInstance(ProjectApi api) {
        sInstance = api;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    public abstract boolean isNonStandardProjectFormat(File file) throws IOException, InvalidFormatException, UnavailableTargetException;

    public abstract WritableConfiguration openProject(File prjFile) throws IOException, InvalidFormatException, UnavailableTargetException;

    public abstract void saveProject(ReadableConfiguration conf, File prjFile) throws IOException;

    public abstract List<ValidationMessage> validate(ReadableConfiguration conf, File prjDir, boolean prereq);

    public abstract DeploymentProcess createBuildProcess(ReadableConfiguration conf, File prjDir) throws InvalidProjectException;

    public abstract DeploymentProcess createPackageProcess(ReadableConfiguration conf, File prjDir, String type, File outputDir, Callable<Boolean> isCanceled) throws InvalidProjectException;
}

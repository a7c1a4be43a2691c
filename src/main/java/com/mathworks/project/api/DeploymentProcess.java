package com.mathworks.project.api;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A build or packaging run of a configuration.
 */
public interface DeploymentProcess {
    /**
     * Runs the process to its end and returns the files it made.
     */
    List<File> run() throws IOException;
}

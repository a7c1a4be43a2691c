package com.mathworks.installagent.command;

import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.command.Command;
import com.mathworks.wizard.model.Model;

import java.io.File;
import java.util.List;

/**
 * Makes the commands that install the user's application.
 */
public interface UserAppInstallationCommandFactory {
    /**
     * A command that unpacks the bundle's files into the install location, except its manifest and
     * the files the installer itself uses.
     */
    Command createDeployUserApplicationCommand(File bundle, Model<File> installLocation,
                                               ArchiveInputStreamExtractor extractor, String manifestName,
                                               List<String> filesUsedByInstallAgent);
}

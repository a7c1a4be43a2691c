/*
 * Each call builds a new DeployUserApplicationCommand from its arguments, unchanged. Nothing is
 * unpacked until the returned command's execute runs, and only then is the install location model
 * read.
 */
package com.mathworks.installagent.command;

import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.command.Command;
import com.mathworks.wizard.model.Model;

import java.io.File;
import java.util.List;

public final class UserAppInstallationCommandFactoryImpl implements UserAppInstallationCommandFactory {
    public Command createDeployUserApplicationCommand(File bundle, Model<File> installLocation,
                                                      ArchiveInputStreamExtractor extractor, String manifestName,
                                                      List<String> filesUsedByInstallAgent) {
        return new DeployUserApplicationCommand(bundle, installLocation, extractor, manifestName, filesUsedByInstallAgent);
    }
}

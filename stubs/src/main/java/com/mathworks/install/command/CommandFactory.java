/*
 * Stand-in for the installer's command factory: the machine changes it makes (system path,
 * assemblies, registered libraries, shortcuts, the uninstaller's registration, copies) are shown
 * when a command runs, not made.
 */
package com.mathworks.install.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.LoggingCommandErrorHandler;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Each command built here only prints a line that describes the change, and several arguments are
 * ignored: the path to insert after, the file filter, the error handler, and the commands' own
 * running. The installer's real commands carry the change out on the machine instead of printing
 * it.
 */
public class CommandFactory {
    private static Command command(final String description) {
        return new Command() {
            public void execute() {
                System.out.println("[installer] " + description);
            }

            @Override
            public String toString() {
                return description;
            }
        };
    }

    public Command createInsertPathIntoSystemPathCommand(String path, String after) {
        return command("add to the system path: " + path);
    }

    public Command createInstallAssemblyFilesCommand(String folder, String[] files) {
        return command("install assemblies " + Arrays.toString(files) + " from " + folder);
    }

    public Command createRegisterAssemblyFolderCommand(String name, String folder) {
        return command("register assembly folder " + name + ": " + folder);
    }

    public Command createAssemblyFrameworkCommand(String warning, LoggingCommandErrorHandler handler, Command[] commands) {
        return command("assembly framework " + Arrays.toString(commands));
    }

    public Command createRegisterDllsWithPathsCommand(String folder, List<String> paths, String[] dlls) {
        return command("register " + Arrays.toString(dlls) + " in " + folder + " with " + paths);
    }

    public Command createCopyFilesToInstallationCommand(String from, String to, IOFileFilter filter) {
        return command("copy files " + from + " to " + to);
    }

    public Command createWriteInstallConfigurationCommandToLocation(InstallConfigurationPersistence persistence,
                                                                    InstallConfiguration configuration, File location) {
        return command("write " + configuration.getClass().getSimpleName() + " to " + location);
    }

    public Command createCopyFileToDirectoryCommand(File file, String folder, String name) {
        return command("copy " + file + " to " + folder + File.separator + name);
    }

    public Command createRegisterUninstallerForUserAppCommand(String name, String publisher, String version, String icon,
                                                             String uninstaller, String location, String comment) {
        return command("register uninstaller of " + name + " " + version + " (" + publisher + "): " + uninstaller);
    }

    public Command createDesktopShortcutCommand(String folder, String target, String name, String arguments,
                                                String description, boolean allUsers) {
        return command("desktop shortcut " + name + ": " + target);
    }

    public Command createStartMenuShortcutCommand(String folder, String target, String name, String arguments,
                                                  String icon, String description, boolean allUsers) {
        return command("start menu shortcut " + name + ": " + target);
    }
}

/*
 * Stand-in for the installer's install configuration: what an installation of a product family
 * does beyond copying its files.
 */
package com.mathworks.install;

import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.util.Properties;

public interface InstallConfiguration {
    Command[] getAdditionalPostInstallCommands(String arch, Product[] products, CommandFactory cf, ServiceFactory sf,
                                               IO io, Properties platformProperties);

    void activateInstallation(String[] values);

    void deactivateInstallation(String root, Product[] products, String[] values);

    Command[] createStartMenuShortcutCommands(CommandFactory cf, InstallerRequirements req, Platform platform);

    Command[] createDesktopShortcutCommands(String optionsPath, CommandFactory cf, InstallerRequirements req);
}

/*
 * Overrides the base configuration so that installing the runtime adds no commands of its own. The
 * post-install and shortcut hooks return empty arrays, and activation and deactivation fail at
 * once.
 */
package com.mathworks.installagent;

import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.Product;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.installwizard.AbstractMathworksInstallConfiguration;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.util.Properties;

/**
 * The install configuration of the runtime: nothing beyond its files is installed, no shortcuts
 * are made, and it is neither activated nor deactivated.
 */
public class MCRInstallConfiguration extends AbstractMathworksInstallConfiguration {
    /**
     * Returns a new empty array and ignores every argument.
     */
    public Command[] getAdditionalPostInstallCommands(String root, Product[] productsFromFik, CommandFactory cf,
                                                      ServiceFactory sf, IO io, Properties platformProperties) {
        return new Command[0];
    }

    public void activateInstallation(String[] values) {
        // Throws on every call, whatever the values; UserAppUninstallInstallConfiguration inherits
        // this behaviour.
        throw new UnsupportedOperationException("Can't activate the runtime");
    }

    public void deactivateInstallation(String root, Product[] products, String[] values) {
        // As with activation, every call throws, so no deactivation step runs through this hook.
        throw new UnsupportedOperationException("Can't deactivate the runtime");
    }

    /**
     * Start menu and desktop shortcuts alike come out as empty command arrays, whatever the
     * platform or requirements.
     */
    public Command[] createStartMenuShortcutCommands(CommandFactory cf, InstallerRequirements req, Platform platform) {
        return new Command[0];
    }

    public Command[] createDesktopShortcutCommands(String optionsPath, CommandFactory cf, InstallerRequirements req) {
        return new Command[0];
    }
}

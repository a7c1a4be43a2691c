/*
 * Builds the install agent's post-install and shortcut commands from the runtime root and optional
 * user-app installation properties. Guice calls the optional setters before use:
 * setUserAppInstallProperties turns on the user-app branch and fixes the shortcut target, and
 * setPlatform allows an uninstall configuration to be written on Windows.
 * getAdditionalPostInstallCommands appends commands in a fixed order: Windows runtime registration
 * first, then the injected post-install commands, then user-app file copies and uninstaller
 * registration. Activation and deactivation are refused with UnsupportedOperationException.
 */
package com.mathworks.installagent;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mathworks.install.InstallConfigurationPersistence;
import com.mathworks.install.InstallableProduct;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.LoggingCommandErrorHandler;
import com.mathworks.install.Product;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.installwizard.AbstractMathworksInstallConfiguration;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public final class InstallAgentInstallConfiguration extends MCRInstallConfiguration {
    /**
     * Defaults to an empty list so getAdditionalPostInstallCommands can add it without a check
     * when no "PostInstallCommands" binding is injected.
     */
    private List<Command> postInstallCommandList = Collections.emptyList();
    private UserAppInstallationProperties userAppInstallationProperties;
    private InstallConfigurationPersistence installConfigurationPersistence;
    /**
     * Only setUserAppInstallProperties sets this to true; it gates the whole user-app branch,
     * which dereferences userAppInstallationProperties.
     */
    private boolean installingUserApp = false;
    /**
     * Becomes true only when an injected Platform reports Windows; it stays false if setPlatform
     * is never called.
     */
    private boolean createUninstallFolder = false;
    /**
     * Passed to both shortcut builders; it stays null unless user-app properties were injected.
     */
    private String shortcutTarget;
    /**
     * File name given to the bundle when it is copied into the "uninstall" folder of the user-app
     * install location.
     */
    private static final String INSTALLBUNDLE_NAME_FOR_UNINSTALLER = "installbundle.zip";

    /**
     * With optional injection, a missing binding skips this call, which leaves installingUserApp
     * false and shortcutTarget null.
     */
    @Inject(optional = true)
    public void setUserAppInstallProperties(UserAppInstallationProperties userAppInstallProperties) {
        this.userAppInstallationProperties = userAppInstallProperties;
        this.installingUserApp = true;
        this.shortcutTarget = userAppInstallProperties.getShortCutPath();
    }

    @Inject(optional = true)
    public void setPostInstallCommandList(@Named("PostInstallCommands") List<Command> postInstallCommandList) {
        this.postInstallCommandList = postInstallCommandList;
    }
    @Inject(optional = true)
    public void setInstallConfigurationPersistence(InstallConfigurationPersistence installConfigurationPersistence) {
        this.installConfigurationPersistence = installConfigurationPersistence;
    }
    @Inject(optional = true)
    public void setPlatform(Platform platform) {
        if (platform.isWindows()) {
            this.createUninstallFolder = true;
        }
    }

    @Override
    public final Command[] getAdditionalPostInstallCommands(String root,
                                                            Product[] productsFromFik, CommandFactory cf, ServiceFactory sf,
                                                            IO io, Properties platformProperties) {
        // ArrayList keeps insertion order, so the returned array lists the commands in the order
        // they are added below.
        Collection<Command> ret = new ArrayList<Command>();

        String binPath = buildPath("bin", root);
        String runtimePath = buildPath("runtime", root);
        // This one-element list is the search path passed to both DLL registrations: the runtime
        // COM DLLs and the user app's own DLL.
        List<String> runtimePathAsList = new ArrayList<String>();
        runtimePathAsList.add(runtimePath);
        // On Windows with the runtime base product: update the system path and register the .NET assemblies and COM DLLs.
        if (checkIfOnWindowsAndAllConditionsSatisfied(root, Arrays.asList(productsFromFik), AbstractMathworksInstallConfiguration.MatlabRuntimeProductConditions.MATLAB_Runtime_Base_Product)) {
            // Update Path
            Command paths = cf.createInsertPathIntoSystemPathCommand(runtimePath, "");
            ret.add(paths);
            // Deploy the Arries to Dotnet assembly cache.
            Collection<Command> dotNetCommand = new ArrayList<Command>();
            final String srcDotNetBuilderFolder = buildPath("toolbox", "dotnetbuilder", "bin", root, "v2.0");
            Command installAssemblies =
                    cf.createInstallAssemblyFilesCommand(srcDotNetBuilderFolder,
                            new String[]{"MWArray.dll", "WebFiguresService.dll"});
            dotNetCommand.add(installAssemblies);

            Command registerAssemblies =
                    cf.createRegisterAssemblyFolderCommand("DotNetBuilder",
                            srcDotNetBuilderFolder);
            dotNetCommand.add(registerAssemblies);
            // Errors from these commands are only logged by our own command error handler.
            ret.add(
                    cf.createAssemblyFrameworkCommand(InstallAgentResourceKeys.DOT_NET_BUILDER_MCR_WARNING.getString(),
                            new LoggingCommandErrorHandler(),
                            dotNetCommand.toArray(new Command[dotNetCommand.size()])));
            // Register Server DLLs.
            ret.add(cf.createRegisterDllsWithPathsCommand(binPath, runtimePathAsList, new String[]{"mwcomutil.dll",
                    "mwcommgr.dll"}));
        }
        // Injected commands, such as the deploy command built by the installer module, sit after
        // the Windows runtime steps and before the user-app copy steps.
        ret.addAll(postInstallCommandList);
        if (this.installingUserApp) {
            IOFileFilter dllAndOcxFileFilter =
                    FileFilterUtils.fileFileFilter();
            // Every user-app destination path is built from the install location model's current
            // value, so that location must be set before this method runs.
            final String destBinPath = userAppInstallationProperties.getUserAppInstallLocationModel().get().getAbsolutePath();
            // Copy sources come from the "root" platform property rather than the root parameter;
            // root is still used when building the bin paths.
            final String srcFolder = platformProperties.getProperty("root");

            // Only files whose names end in .ocx or .dll are copied from the source bin folder
            // into uninstall/bin.
            Command copyDllAndOcxBinFilesCommand = cf.createCopyFilesToInstallationCommand(
                    buildPath(srcFolder, "bin", root),
                    buildPath(destBinPath, "uninstall", "bin", root),
                    org.apache.commons.io.filefilter.FileFilterUtils.orFileFilter(
                            FileFilterUtils.suffixFileFilter(".ocx"),
                            FileFilterUtils.suffixFileFilter(".dll")));
            ret.add(copyDllAndOcxBinFilesCommand);

            // dllAndOcxFileFilter is a plain fileFileFilter, so every regular file in
            // utils/uninstall/bin is copied, whatever its suffix.
            Command copyUtilityBinFilesCommand = cf.createCopyFilesToInstallationCommand(
                    buildPath(srcFolder, "utils", "uninstall", "bin", root),
                    buildPath(destBinPath, "uninstall", "bin", root),
                    dllAndOcxFileFilter);
            ret.add(copyUtilityBinFilesCommand);

            // The java and sys trees are copied with trueFileFilter, which accepts every entry.
            Command copyJavaFilesCommand = cf.createCopyFilesToInstallationCommand(
                    buildPath(srcFolder, "java"),
                    buildPath(destBinPath, "uninstall", "java"),
                    FileFilterUtils.trueFileFilter());
            ret.add(copyJavaFilesCommand);

            Command copySysFilesCommand = cf.createCopyFilesToInstallationCommand(
                    buildPath(srcFolder, "sys"),
                    buildPath(destBinPath, "sys"),
                    FileFilterUtils.trueFileFilter());
            ret.add(copySysFilesCommand);

            // Only on Windows (see setPlatform) is a UserAppUninstallInstallConfiguration written
            // to the install location through the injected persistence object.
            if(createUninstallFolder) {
                Command writeWinWrapperFile = cf.createWriteInstallConfigurationCommandToLocation(installConfigurationPersistence, new UserAppUninstallInstallConfiguration(), this.userAppInstallationProperties.getUserAppInstallLocationModel().get());
                ret.add(writeWinWrapperFile);
            }

            // CopyBundle to dest
            Command copyBundle = cf.createCopyFileToDirectoryCommand(userAppInstallationProperties.getBundle(), buildPath(destBinPath, "uninstall"), INSTALLBUNDLE_NAME_FOR_UNINSTALLER);
            ret.add(copyBundle);

            // The uninstall.exe path points into the uninstall/bin folder filled above, and the
            // icon path is resolved against the install location.
            Command registerUninstallerForCurrentWindows =
                    cf.createRegisterUninstallerForUserAppCommand(
                            userAppInstallationProperties.getApplicationName(),
                            userAppInstallationProperties.getAuthorOrganizationText(),
                            userAppInstallationProperties.getVersion(),
                            buildPath(this.userAppInstallationProperties.getUserAppInstallLocationModel().get().getAbsolutePath(),
                                    userAppInstallationProperties.getAddRemoveProgramIcon()),
                            buildPath(this.userAppInstallationProperties.getUserAppInstallLocationModel().get().getAbsolutePath(), "uninstall", "bin", root,
                                    "uninstall.exe"),
                            this.userAppInstallationProperties.getUserAppInstallLocationModel().get().getAbsolutePath(),
                            userAppInstallationProperties.getSummaryText());
            ret.add(registerUninstallerForCurrentWindows);
            // An empty register-DLL path skips this step; otherwise that single DLL is registered
            // from the destination folder, with the runtime folder as its search path.
            if (!userAppInstallationProperties.getRegisterDllPath().isEmpty()) {
                Command registerDLl = cf.createRegisterDllsWithPathsCommand(destBinPath, runtimePathAsList, new String[]{this.userAppInstallationProperties.getRegisterDllPath()});
                ret.add(registerDLl);
            }
        }
        return ret.toArray(new Command[ret.size()]);
    }
    /**
     * Creates a desktop shortcut in the install location, using the application name for two of
     * its text arguments; the empty string and false go through unchanged.
     */
    private Command getCreateDesktopShortcutCommand(CommandFactory cf, String shortcutTarget){
        return cf.createDesktopShortcutCommand(
                this.userAppInstallationProperties.getUserAppInstallLocationModel().get().getAbsolutePath(),
                shortcutTarget,
                userAppInstallationProperties.getApplicationName(),
                "",
                userAppInstallationProperties.getApplicationName(),
                false);
    }
    /**
     * Mirrors the desktop shortcut builder but passes two empty strings before the second copy of
     * the application name.
     */
    private Command getCreateStartMenuShortcutCommand(CommandFactory cf, String shortCutTarget){
        return cf.createStartMenuShortcutCommand(
                this.userAppInstallationProperties.getUserAppInstallLocationModel().get().getAbsolutePath(),
                shortCutTarget,
                userAppInstallationProperties.getApplicationName(),"","",
                userAppInstallationProperties.getApplicationName(),false);
    }

    @Override
    public final void deactivateInstallation(String root, Product[] products, String[] values) {
        // Always throws, so no caller can deactivate an installation made by this installer.
        throw new UnsupportedOperationException("Can't deactivate this installer");
    }

    @Override
    public final void activateInstallation(String[] values) {
        throw new UnsupportedOperationException("Can't activate this installer");
    }

    /**
     * Returns true for every input, including an empty or null array.
     */
    public boolean shouldAddCommandsForOptions(InstallableProduct[] products) {
        return true;
    }

    @Override
    public Command[] createStartMenuShortcutCommands(
            CommandFactory cf, InstallerRequirements req, Platform platform) {
        ArrayList<Command> commands = new ArrayList<Command>();
        // The start menu shortcut is added only on Windows; on other platforms an empty array is
        // returned.
        if (platform.isWindows()) {
            Command shortcutCommand = getCreateStartMenuShortcutCommand(cf, this.shortcutTarget);
            commands.add(shortcutCommand);
        }

        return commands.toArray(new Command[commands.size()]);
    }
    @Override
    public Command[] createDesktopShortcutCommands(final String optionsPath,
                                                   CommandFactory cf, InstallerRequirements req) {
        // Unlike the start menu case, this ignores the platform and always returns exactly one
        // desktop shortcut command.
        return new Command[]{getCreateDesktopShortcutCommand(cf, this.shortcutTarget)};
    }
}

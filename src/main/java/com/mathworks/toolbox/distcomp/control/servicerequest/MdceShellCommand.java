package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.PackageInfo;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates an MDCS shell command, built in a platform-dependent way.
 * 
 */
public final class MdceShellCommand
    implements ShellCommand {

    /**
     * The integer value that is returned by an {@link MdceShellCommand} endpoint when it
     * has successfully executed MDCS.
     */
    public static final int EXIT_STATUS_SUCCESSFUL = 0;
    
    private static final String CLEAN_FLAG = "-clean";
    private static final String NOPROMPT_FLAG = "-noprompt";
    private static final String MDCEDEFFILE_FLAG = "-mdcedef";
    
    private static final String VERSION_FLAG = "-version";
    private static final String INFO_FLAG = "-info";
    private static final String START_CMD = "start";
    private static final String STOP_CMD = "stop";
    private static final String INSTALL_CMD = "install";
    private static final String UNINSTALL_CMD = "uninstall";

    private static final long serialVersionUID = 5369325327222125057L;
    
    /**
     * Layout: executable path, then -noprompt, then the action's arguments, then any QE arguments
     * in effect at construction. For example, a start on a Unix platform with root "/opt/m" and
     * def file "d.sh" gives [/opt/m/toolbox/distcomp/bin/mdce, -noprompt, start, -mdcedef, d.sh].
     * The list is filled only in the constructor.
     */
    private final List<String> fCommand = new LinkedList<String>();
    
    /**
     * Shared by all instances and read only when a command is constructed. Setting or resetting it
     * does not change commands already built.
     */
    private static List<String> sQEArguments;

    /**
     * @param installRootOnRemote The installRoot on the remote machine/platform
     * @param commandLineArguments
     * @param platform
     */
    private MdceShellCommand(final String installRootOnRemote,
                             final List<String> commandLineArguments,
                             final PathUtils.Platform platform) {
        fCommand.add(createPathToRemoteMdceExecutable(installRootOnRemote, platform));
        // Always immediately after the executable, before any action arguments.
        fCommand.add(NOPROMPT_FLAG);
        fCommand.addAll(commandLineArguments);
        // QE arguments always go last. A null value means none are added.
        if (sQEArguments != null) {
            fCommand.addAll(sQEArguments);   
        }
    }

    /**
     * Creates an {@link MdceShellCommand} object.
     * 
     * @param installRootOnRemote The path to the MATLAB on the remote machine/platform
     * @param commandLineArguments The arguments list to pass to the process
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createMdceShellCommand(final String installRootOnRemote,
                                                          final List<String> commandLineArguments,
                                                          final PathUtils.Platform platform) {
        return new MdceShellCommand(installRootOnRemote, commandLineArguments, platform);
    }
    
    /**
     * Creates an {@link MdceShellCommand} representing an mdce call requesting
     * usage of a particular mdcedef file.
     * 
     * @param installRootOnRemote The path to the MATLAB on the remote machine/platform
     * @param mdcedefFile The mdce shell file to use
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createInstallMdceShellCommand(final String installRootOnRemote,
                                                                 final String mdcedefFile,
                                                                 final PathUtils.Platform platform) {
        final List<String> arguments = new ArrayList<String>();
        arguments.add(INSTALL_CMD);
        arguments.add(MDCEDEFFILE_FLAG);
        arguments.add(mdcedefFile);
        return new MdceShellCommand(installRootOnRemote, arguments, platform);
    }
    
    /**
     * Creates an {@link MdceShellCommand} representing a clean mdce uninstall call
     * requesting usage of a particular mdcedef file.
     * 
     * @param installRootOnRemote The path to the MATLAB on the remote machine/platform
     * @param mdcedefFile The mdce shell file to use
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createUninstallMdceShellCommand(final String installRootOnRemote,
                                                                   final String mdcedefFile,
                                                                   final PathUtils.Platform platform) {
        final List<String> arguments = new ArrayList<String>();
        arguments.add(UNINSTALL_CMD);
        // Uninstall puts -clean before -mdcedef: [uninstall, -clean, -mdcedef, file].
        arguments.add(CLEAN_FLAG);
        arguments.add(MDCEDEFFILE_FLAG);
        arguments.add(mdcedefFile);
        return new MdceShellCommand(installRootOnRemote, arguments, platform);
    }
    
    /**
     * Creates an {@link MdceShellCommand} representing an mdce start call
     * requesting usage of a particular mdcedef file.
     * 
     * @param installRootOnRemote The path to the MATLAB on the remote machine/platform
     * @param mdcedefFile The mdce shell file to use
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createStartMdceShellCommand(final String installRootOnRemote,
                                                               final String mdcedefFile,
                                                               final PathUtils.Platform platform) {
        final List<String> arguments = new ArrayList<String>();
        arguments.add(START_CMD);
        arguments.add(MDCEDEFFILE_FLAG);
        arguments.add(mdcedefFile);
        return new MdceShellCommand(installRootOnRemote, arguments, platform);
    }
    
    /**
     * Creates an {@link MdceShellCommand} representing an mdce stop process call
     * requesting usage of a particular mdcedef file.
     * 
     * @param installRootOnRemote The path to the MATLAB on the remote machine/platform
     * @param mdcedefFile The mdce shell file to use
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createStopMdceShellCommand(final String installRootOnRemote,
                                                              final String mdcedefFile,
                                                              final PathUtils.Platform platform) {
        final List<String> arguments = new ArrayList<String>();
        arguments.add(STOP_CMD);
        arguments.add(MDCEDEFFILE_FLAG);
        arguments.add(mdcedefFile);
        return new MdceShellCommand(installRootOnRemote, arguments, platform);
    }
    
    /**
     * Creates an {@link MdceShellCommand} representing an mdce stop clean call
     * requesting usage of a particular mdcedef file.
     * 
     * @param installRootOnRemote The path to the MATLAB on the remote machine/platform
     * @param mdcedefFile The mdce shell file to use
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createDestroyMdceShellCommand(final String installRootOnRemote,
                                                                 final String mdcedefFile,
                                                                 final PathUtils.Platform platform) {
        final List<String> arguments = new ArrayList<String>();
        arguments.add(STOP_CMD);
        // Destroy is stop with -clean; that flag is the only difference from
        // createStopMdceShellCommand.
        arguments.add(CLEAN_FLAG);
        arguments.add(MDCEDEFFILE_FLAG);
        arguments.add(mdcedefFile);
        return new MdceShellCommand(installRootOnRemote, arguments, platform);
    }
    
    /**
     * @param installRootOnRemote The path to MATLAB on the remote machine/platform
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createVersionMdceShellCommand(final String installRootOnRemote,
                                                                 final PathUtils.Platform platform) {
        final List<String> arguments = new ArrayList<String>();
        // Version and info queries take no def file, only their single flag.
        arguments.add(VERSION_FLAG);
        return new MdceShellCommand(installRootOnRemote, arguments, platform);        
    }

    /**
     * @param installRootOnRemote The path to MATLAB on the remote machine/platform
     * @param platform The platform presumably of the remote
     * @return The resulting {@link MdceShellCommand}
     */
    public static MdceShellCommand createInfoMdceShellCommand(final String installRootOnRemote,
                                                              final PathUtils.Platform platform) {
        final List<String> arguments = new ArrayList<String>();
        arguments.add(INFO_FLAG);
        return new MdceShellCommand(installRootOnRemote, arguments, platform);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getCommand() {
        // A read-only view; callers cannot add or remove arguments.
        return Collections.unmodifiableList(fCommand);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fCommand;
    }
    
    /**
     * Creates the path to the mdce executable on the remote machine
     * @param installRootOnRemote Path to MATLAB on remote machine/platform
     * @param remotePlatform Remote machine platform... presumably!
     * @return The remote path + mdce exec
     */
    private static String createPathToRemoteMdceExecutable(final String installRootOnRemote,
		                                                   final PathUtils.Platform remotePlatform) {
    	
    	// Determine the separator used to build the path, falling back to the
    	// local platform's separator if the given platform has none.
        PathUtils.Separator clientSeparator = remotePlatform.getSeparator();
        // The separator comes from the given platform, or from the local platform when the given
        // platform has none.
        PathUtils.Separator effectiveClientSeparator =
        	(clientSeparator != null) ? clientSeparator : PathUtils.Platform.getLocal().getSeparator();
    	    	
        // Determine the platform type of the dest machine, falling back to the local
        // platform type.  This selects the executable name.
        PathUtils.PlatformType remotePlatformType = remotePlatform.getPlatformType();
        // Resolved separately from the separator, so each may fall back to the local platform
        // independently. Only the platform type picks the executable name.
        PathUtils.PlatformType effectiveRemotePlatformType =
        	(remotePlatformType != null) ? remotePlatformType : PathUtils.Platform.getLocal().getPlatformType();

        StringBuilder pathToMdce = new StringBuilder();
        // With a null install root, only the bare executable name is returned, i.e. "mdce" or
        // "mdce.bat".
        if (installRootOnRemote != null) {
        // fill up the bin directory path
        	pathToMdce.append(
        		effectiveClientSeparator.convertSeparators(installRootOnRemote));
        	if (!installRootOnRemote.endsWith(effectiveClientSeparator.toString())) {
        		pathToMdce.append(effectiveClientSeparator);
        	}
        	// For example, root "/opt/m" with separator "/" gives "/opt/m/toolbox/distcomp/bin/"
        	// before the executable name is appended.
        	pathToMdce.append("toolbox")
                .append(effectiveClientSeparator)
                .append("distcomp")
                .append(effectiveClientSeparator)
                .append("bin")
                .append(effectiveClientSeparator);
        }
        // Determine the OS, and then append the executable name        
        if (effectiveRemotePlatformType.isWindows()) {
        	// we're on Windows so we need mdce.bat
        	pathToMdce.append("mdce.bat");
        }
        else {
        	// otherwise we need the mdce shell script
        	pathToMdce.append("mdce");
        }               
		return pathToMdce.toString();
    }
    
    /**
     * Sets extra arguments that are appended to every subsequently created
     * {@link MdceShellCommand}.
     * @param QEArguments
     */
    public static void setQEArguments(List<String> QEArguments) {
    	// The list is stored as given and copied into each command only when it is constructed.
    	// Contents present at that moment, including later additions to the passed list, appear in
    	// commands created afterwards.
    	PackageInfo.LOGGER.log(DistcompLevel.THREE, "QE added arguments to the MDCE Shell Command. Arguments = " + QEArguments);
    	sQEArguments = QEArguments;
    }

    public static void resetQEArguments() {
    	PackageInfo.LOGGER.log(DistcompLevel.THREE, "Reset the arguments to the MDCE Shell Command as null.");
    	// Null means commands created from now on get no extra arguments.
    	sQEArguments = null;
    }
 }

/*
 * Command-line entry point for the control tool: it initializes the XML message system from the
 * matlabroot system property and sets up logging, registers the default command factories plus
 * MdceShellCommandFactory, and loads the default and control resource bundles before parsing and
 * running the arguments. The process exits with the code returned by CommandLine.parseAndExecute,
 * or with -1 when the command line is canceled or an internal i18n state error occurs; only the
 * latter prints its stack trace.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.toolbox.distcomp.remote.cli.CommandLine;
import com.mathworks.toolbox.distcomp.remote.cli.CommandLineCanceledException;
import com.mathworks.toolbox.distcomp.remote.cli.FactoryRegistry;
import com.mathworks.toolbox.distcomp.remote.cli.I18nInternalStateException;
import com.mathworks.toolbox.distcomp.remote.cli.ResourceHandler;

/**
 * Main class for the parallel control interface.
 * 
 */
public final class ControlCommandLine {
    
    private static final String RESOURCE_BASENAME = "com.mathworks.toolbox.distcomp.control.resources.RES_control";
    
    /**
     * Main command-line entry point.
     * 
     * @param args Command-line arguments
     */
    public static void main(String[] args) {
        XMLMessageSystem.initializeXMLMessageSystem(System.getProperty("matlabroot"));
        CommandLine.setupLogging();
        
        FactoryRegistry registry = new FactoryRegistry();
        registry.registerDefaultCommandFactories();
        registry.registerCommandFactory(new MdceShellCommandFactory());
        
        ResourceHandler resourceHandler = new ResourceHandler();
        resourceHandler.addDefaultResourceBundle();
        resourceHandler.addResourceBundle(RESOURCE_BASENAME);
        
        try {
            // Registry and resource handler must be fully populated before this call, since
            // parsing looks up commands and messages in them.
            System.exit(CommandLine.parseAndExecute(args, registry, resourceHandler));
        } catch (CommandLineCanceledException e) {
            System.exit(-1);
        } catch (I18nInternalStateException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }
}

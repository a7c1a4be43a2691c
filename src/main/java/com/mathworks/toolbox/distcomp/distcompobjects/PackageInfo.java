package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    /**
     * The logger associated with this package.
     */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize the logger exported to the other classes in this package.
     * 
     * @return a logger to use for package-wide logging.
     */
	private static Logger initializeLogger() {
		// Runs before the package logger is looked up and configured.
		RootLog.init();
		
		// Initialize and return the logger object for MDCE Client Entity classes.
		final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
		// Level ALL lets every record through this logger. What actually gets written depends on
		// the handlers.
		logger.setLevel(DistcompLevel.ALL);
		return logger;
	}
}

package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Service for controlling the separate MATLAB processes that are used to evaluate tasks.
 */
public final class PackageInfo
{
   /**
    * Initialised once when the class loads. Every class in this package logs through this logger.
    */
   public static final Logger LOGGER = initializeLogger();

   private static Logger initializeLogger()
   {
      // Runs before the logger is fetched so the root logging setup is in place first.
      RootLog.init();
      final Logger log = Logger.getLogger(PackageInfo.class.getPackage().getName());
      // With ALL on this logger, only the handlers' levels decide what gets filtered.
      log.setLevel(DistcompLevel.ALL);
      return log;
   }

}

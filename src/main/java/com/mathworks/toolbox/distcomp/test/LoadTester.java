/*
 * A timer task that, on Unix only, runs the uptime command, waits for it to exit and logs the
 * first line of its output at level FOUR. Any failure is logged at level TWO instead of escaping
 * from run. On other platforms each run does nothing.
 */
package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.TimerTask;

/**
 * Periodically report the load on the system, when available.
 */
public class LoadTester extends TimerTask {

    private final String sLogString = "uptime log" ;

    @Override
    public void run() {

        if(PlatformInfo.isUnix()) {

            ProcessBuilder pb = new ProcessBuilder("uptime");
            pb.redirectErrorStream();
            try {
                Process process = pb.start();
                process.waitFor();
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), Charset.forName("US-ASCII")));

                // Only the first output line is read. If the command wrote nothing, readLine
                // returns null and the string null is logged.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, sLogString + "   " + br.readLine());

            } catch (InterruptedException ie) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, sLogString + " InterruptedException", ie);
            } catch (IOException ioe) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, sLogString + " IOException", ioe);
            } catch (Throwable t) {
                // Catching Throwable keeps any failure from leaving run, because a task that
                // throws stops a java.util.Timer thread and every task scheduled on it.
                PackageInfo.LOGGER.log(DistcompLevel.TWO, sLogString + " Throwable", t);
            }
        }
    }

}

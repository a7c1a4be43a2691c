package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;

import java.io.OutputStream;

/**
 * Static helpers only; cannot be instantiated.
 */
final class ProcessUtilities {
    private ProcessUtilities() {
    }

    /**
     * Waits for the specified process to terminate, redirecting all of its output to
     * {@code redirectTo}, and decorated with the specified {@code prefix}.
     *
     * @param process    the process to wait for
     * @param redirector redirector for io
     * @param redirectTo a {@link OutputStream} to which output is written
     * @param prefix     the prefix to apply to each line of output from {@code process}
     * @return the value returned by {@link Process#exitValue()} from {@code process}
     * @throws InterruptedException if the current thread has been signalled of interruption
     */
    static int waitForProcessWithRedirection(Process process, StreamRedirector redirector, OutputStream redirectTo, String prefix)
            throws InterruptedException {
        StreamRedirector.RedirectionPair inToken = redirector.addRedirect(process.getInputStream(), redirectTo, prefix);
        // Standard output and standard error go to the same stream with the same prefix, so their
        // lines may interleave.
        StreamRedirector.RedirectionPair errToken = redirector.addRedirect(process.getErrorStream(), redirectTo, prefix);
        try {
            process.waitFor();
            // Cannot throw IllegalThreadStateException here because waitFor has returned.
            return process.exitValue();
        } finally {
            // Redirects are removed in reverse order of adding, even if waitFor is interrupted.
            redirector.removeRedirect(errToken);
            redirector.removeRedirect(inToken);
        }
    }

}

package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import java.util.regex.Pattern;

/**
 * Simple class that stores MATLAB version details for a plug-in.  This is structured as part of
 * <code>CloudConsoleClusterInfo</code> and is immutable.
 */
public class MatlabVersionInformation {
    
    private final String fMatlabVersion;
    
    public MatlabVersionInformation(String matlabVersion) {
        fMatlabVersion = matlabVersion;
    }

    /**
     * Get the MATLAB toolbox version in its whole form (<b>e.g.</b> <code>2012a SP1</code>).
     */
    public String getMatlabVersion() {
        return fMatlabVersion;
    }

    /**
     * Check whether the <code>MATLABVersion</code> instance is compatible with given <code>version</code>.  This
     * currently involves checking that fMatlabVersion begins with <code>version</code>.  This will need
     * changing if the structure of <code>fMatlabVersion</code> changes.
     *
     * @param version MATLAB version used to check current instance (<b>e.g.</b> <code>2012a</code>).
     */
    public boolean isCompatibleWith(String version) {
        // Pattern.quote makes the argument match literally, so regex characters in it have no
        // special meaning. A null argument becomes "null". Prefix match: "2012a SP1" is compatible
        // with "2012a" and also with "2012".
        String versionRegex = "^" + Pattern.quote(String.valueOf(version)) + ".*";
        return fMatlabVersion.matches(versionRegex);
    }

    @Override
    public String toString() {
        return fMatlabVersion;
    }
    
}

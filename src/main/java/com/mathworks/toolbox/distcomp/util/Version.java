package com.mathworks.toolbox.distcomp.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Version
{   
    
    // Must be initialized before the version strings below, which look it up.
    private static final Map<Integer, VersionReleasePair> VERSION_NUMBER_AND_STRING_MAP = createVersionNumberStringMap();
    
    /**
     * The version number of this version.
     * 
     * When incrementing the version number you must add a line to
     * VERSION_NUMBER_AND_STRING_MAP as well.
     */
    // CHECKSTYLE:OFF
    public static final int VERSION_NUM = 22;

    public static final String VERSION_STRING = getVersionStringFromNumber(VERSION_NUM);
    
    /**
     * Together with VERSION_NUM, this sets the inclusive client range checked by
     * isCompatibleClientVersion, currently 21 to 22.
     */
    public static final int MINIMUM_COMPATIBLE_VERSION_NUM = 21;
    
    public static final String MINIMUM_COMPATIBLE_VERSION_STRING = getVersionStringFromNumber(MINIMUM_COMPATIBLE_VERSION_NUM);
    
    public static final String CURRENT_VERSION_IDENTIFIER = "current";
    
    // CHECKSTYLE: ON
    /**
     * Prints the version string.
     */
    public static void main(final String[] args)
    {
        // No newline is printed, so the output is exactly the version string, e.g. "6.7".
        System.out.print(VERSION_STRING);
    }
    
    /**
     * Is a server of the given version compatible with us?
     * @param versionNumber the version to check for compatibility with this one.
     * @return true if compatible, false if not.
     */
    public static boolean isCompatibleServerVersion(final int versionNumber) 
    {
        // A server passes if its number is at least ours. With 22, servers 22 and 23 pass and 21
        // fails.
        return (VERSION_NUM <= versionNumber);
    }
    
    /**
     * Is a server of the given version compatible with us?
     * @param serverVersionNumber the server's version, which must be at least this one.
     * @param serverMinimumCompatibleVersionNumber the oldest version the server accepts, which must be at most this one.
     * @return true if compatible, false if not.
     */
    public static boolean isCompatibleServerVersion(final int serverVersionNumber, final int serverMinimumCompatibleVersionNumber) 
    {
        return VERSION_NUM <= serverVersionNumber && 
               VERSION_NUM >= serverMinimumCompatibleVersionNumber;
    }

    /**
     * <p> Is a client of the given version compatible with us? </p>
     * 
     * <p> This method defines the range of compatible clients for this running
     * version. This needs to be updated in code when a new version is released
     * so as to define the minimum and maximum compatible clients. </p>
     * 
     * @param versionNumber the version of this client to check for compatibility  
     * with this one.
     * 
     * @return true if compatible, false if not.
     */
    public static boolean isCompatibleClientVersion(final int versionNumber)
    {
        // The range is inclusive at both ends. With 21 and 22, clients 21 and 22 pass, while 20
        // and 23 fail.
        return (versionNumber <= VERSION_NUM && versionNumber >= MINIMUM_COMPATIBLE_VERSION_NUM);
    }
    
    
    /**
     * Get the short version string associated with a particular version number.
     * @param versionNumber the version number to get the string for.
     * @return the version string or the empty string if the supplied version number is not valid.
     */
    public static String getVersionStringFromNumber(final int versionNumber) 
    {
        // Unknown numbers, e.g. 1 or 23, give the empty string rather than throwing. The map
        // lookup happens twice.
        return VERSION_NUMBER_AND_STRING_MAP.containsKey(versionNumber) ?
                VERSION_NUMBER_AND_STRING_MAP.get(versionNumber).getVersion() 
                : "";
    }
    
    
    /**
     * Get the release associated with a particular version number or the empty 
     * string if the version number is not known.
     * @param versionNumber the version number to get the string for.
     * @return the release string or the empty string if the supplied version number is not valid.
     */
    public static String getReleaseStringFromNumber(final int versionNumber)
    {
        return VERSION_NUMBER_AND_STRING_MAP.containsKey(versionNumber) ?
                VERSION_NUMBER_AND_STRING_MAP.get(versionNumber).getRelease() 
                : "";
    }
    
    
    /**
     * Get the version number given a version string.
     * @param s the version string to get the number for.
     * @return the version number or 0 if the string is not a valid one
     */
    public static int getVersionNumberFromVersionString(final String s) {
        // 0 is never a key in the map, so it cannot be mistaken for a real version. A null or
        // unknown string also yields 0.
        int versionNumber = 0;
        for (final Integer num : VERSION_NUMBER_AND_STRING_MAP.keySet()) {
            // Version strings are unique, so HashMap iteration order does not change the result.
            // For example, "6.6" gives 21.
            if (VERSION_NUMBER_AND_STRING_MAP.get(num).getVersion().equals(s)) {
                versionNumber = num.intValue(); 
                break;
            }
        }
        return versionNumber;
    }
    
    /**
     * Create the map from version numbers to version and release strings
     * @return the filled map
     */
    private static Map<Integer, VersionReleasePair> createVersionNumberStringMap() 
    {
        // Keys run without gaps from 2 to 22. Each new VERSION_NUM needs its own entry here.
        final Map<Integer, VersionReleasePair> map =  new HashMap<Integer, VersionReleasePair>();

        map.put(2, 
                new VersionReleasePair("2.0", "R14SP3"));
        map.put(3, 
                new VersionReleasePair("2.0.1", "R2006a"));
        map.put(4, 
                new VersionReleasePair("3.0", "R2006b"));
        map.put(5, 
                new VersionReleasePair("3.1", "R2007a"));
        map.put(6, 
                new VersionReleasePair("3.2", "R2007b"));
        map.put(7, 
                new VersionReleasePair("3.3", "R2008a"));
        map.put(8, 
                new VersionReleasePair("4.0", "R2008b"));
        map.put(9, 
                new VersionReleasePair("4.1", "R2009a"));
        map.put(10, 
                new VersionReleasePair("4.2", "R2009b"));
        map.put(11, 
                new VersionReleasePair("4.3", "R2010a"));
        map.put(12, 
                new VersionReleasePair("5.0", "R2010b"));
        map.put(13, 
                new VersionReleasePair("5.1", "R2011a"));
        map.put(14, 
                new VersionReleasePair("5.2", "R2011b"));
        map.put(15, 
                new VersionReleasePair("6.0", "R2012a"));
        map.put(16, 
                new VersionReleasePair("6.1", "R2012b"));
        map.put(17, 
                new VersionReleasePair("6.2", "R2013a"));
        map.put(18, 
                new VersionReleasePair("6.3", "R2013b"));
        map.put(19, 
                new VersionReleasePair("6.4", "R2014a"));
        map.put(20, 
                new VersionReleasePair("6.5", "R2014b"));
        map.put(21, 
                new VersionReleasePair("6.6", "R2015a"));
        map.put(22, 
                new VersionReleasePair("6.7", "R2015b"));
        
        // The map is wrapped read-only, so no caller can change it after class initialisation.
        return Collections.unmodifiableMap(map);
    }
    
    /**
     * A pair consisting of a version and the release related to it.
     */
    private static final class VersionReleasePair {
        private final String fVersion;
        private final String fRelease;
        
        VersionReleasePair(final String version, final String release) {
            fVersion = version;
            fRelease = release;
        }
        
        public String getVersion() {
            return fVersion;
        }
        
        public String getRelease() {
            return fRelease;
        }
    }
}

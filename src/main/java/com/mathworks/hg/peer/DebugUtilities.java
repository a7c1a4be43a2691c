/*
 * Filters debug messages by a bit mask read once from a system property.
 */
package com.mathworks.hg.peer;

/**
 * Debug output of the figure peers. Each message belongs to one or more categories (bits); the
 * categories in the system property hg.peer.debug (a number) are printed to standard error.
 */
public final class DebugUtilities
{
    public static final int ERRORS = 1;
    /** The GL canvases' context life: init, reshape, display, tiles. */
    public static final int GL_CONTEXT = 32768;

    /**
     * Read once at class load; an unset or non-numeric value gives ERRORS only. For example,
     * -Dhg.peer.debug=32769 turns on both ERRORS and GL_CONTEXT.
     */
    private static final int sCategories = Integer.getInteger("hg.peer.debug", ERRORS);

    private DebugUtilities()
    {
    }

    public static boolean isLogging(int category)
    {
        return (sCategories & category) != 0;
    }

    public static void logMessage(int category, String message, Object source)
    {
        if (isLogging(category))
        {
            // The source, when given, is appended through its toString.
            System.err.println("[hg] " + message + (source == null ? "" : "  (" + source + ")"));
        }
    }
}

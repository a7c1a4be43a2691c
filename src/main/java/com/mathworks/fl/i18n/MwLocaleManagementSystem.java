package com.mathworks.fl.i18n;

import java.util.Locale;

/**
 * The manager of the MathWorks' locale management system.  All manipulation of
 * the MathWorks' locale management system should be done through this
 * interface.
 */
public class MwLocaleManagementSystem
{
    
    /**
     * The locale categories that the MathWorks locale management system 
     * maintains separate globals for.
     */
    public enum MwLocaleCategory
    {
        /**
         * The explicit numbers, not ordinal(), are what getValue() hands to the native calls, so
         * each constant must keep its number even if the list is reordered.
         */
        ctype(0),
        collate(1),
        time(2),
        numeric(3),
        monetary(4),
        messages(5);
        
        private int value;
        
        private MwLocaleCategory(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    static
    {
        // Runs once when the class is first used, before any native method can be called; if the
        // library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("nativei18n");
    }

    /**
     * Initialize the MathWorks locale management system. All attempts to access
     * globals or system defaults should occur after calling this
     * method.
     * @return true iff the initialization was successful
     */
    public static boolean initializeMwLocaleSystem()
    {
        // Call this first and check the result before relying on the other accessors.
        return nativeInitializeMwLocaleSystem();
    }

    /**
     * Access routine for the given category of current global locale.
     * @param category A locale information category for which the current
     *                 global is to be returned. 
     * @return A <code>java.util.Locale</code> object which represents the
     *         current global for the given locale information category.
     */
    public static Locale getGlobalLocale(MwLocaleCategory category)
    {
        // A null category throws NullPointerException here, before the native code is reached.
        return nativeGetMwGlobalLocale(category.getValue());
    }

    /**
     * Access routine for the given category of configured system locale.
     * @param category A locale information category for which the system
     *                 default is to be returned. 
     * @return A <code>java.util.Locale</code> object which represents the
     *         system default for the given locale information category.
     */
    public static Locale getSystemLocale(MwLocaleCategory category)
    {
        return nativeGetMwSystemLocale(category.getValue());
    }

    /**
     * Returns the character encoding associated with the current global locale.
     * @return a string designating the encoding of the global locale.
     */
    public static String getEncoding()
    {
        return nativeGetEncoding();
    }

    private static native boolean nativeInitializeMwLocaleSystem();
    private static native Locale nativeGetMwGlobalLocale(int category);
    private static native Locale nativeGetMwSystemLocale(int category);
    private static native String nativeGetEncoding();
}

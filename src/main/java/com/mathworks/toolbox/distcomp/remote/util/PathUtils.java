/*
 * Holds platform and path helpers for remote commands. PlatformType and Separator tell Windows
 * from UNIX-style hosts. Platform pairs the two and fixes this JVM's platform once, from os.name.
 * The installation root is either suggested by MatlabRootParameter, fixed when that class loads,
 * or found by findMatlabRoot, which reads the matlabroot property anew on every call.
 */
package com.mathworks.toolbox.distcomp.remote.util;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;

/**
 * Paths and platforms of the hosts that remote commands run on.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The kinds of operating system, as far as remote commands tell them apart.
     */
    public enum PlatformType {
        /**
         * Only two kinds: every platform that is not Windows is treated as UNIX.
         */
        WINDOWS, UNIX;

        public boolean isWindows() {
            return this == WINDOWS;
        }
    }

    /**
     * The file separators of the platforms.
     */
    public enum Separator {
        FORWARD_SLASH('/'), BACKSLASH('\\');

        private final char fChar;

        Separator(final char separatorChar) {
            fChar = separatorChar;
        }

        /**
         * @return the path with every separator of the other kind replaced by this one.
         */
        public String convertSeparators(final String path) {
            // Replaces the opposite separator with this one. For example, BACKSLASH turns a/b\c
            // into a\b\c, and FORWARD_SLASH turns it into a/b/c.
            final char other = (this == FORWARD_SLASH) ? BACKSLASH.fChar : FORWARD_SLASH.fChar;
            return path.replace(other, fChar);
        }

        @Override
        public String toString() {
            // A one-character string, so a separator can be concatenated straight into a path.
            return String.valueOf(fChar);
        }
    }

    /**
     * A host's platform: its type and its file separator.
     */
    public static final class Platform {
        /**
         * Decided once, at class load. A missing os.name counts as not Windows, so the JVM is then
         * taken as UNIX with forward slashes.
         */
        private static final Platform LOCAL = System.getProperty("os.name", "").startsWith("Windows")
            ? new Platform(PlatformType.WINDOWS, Separator.BACKSLASH)
            : new Platform(PlatformType.UNIX, Separator.FORWARD_SLASH);

        private final PlatformType fPlatformType;
        private final Separator fSeparator;

        public Platform(final PlatformType platformType, final Separator separator) {
            fPlatformType = platformType;
            fSeparator = separator;
        }

        /**
         * @return the platform of this JVM.
         */
        public static Platform getLocal() {
            return LOCAL;
        }

        public PlatformType getPlatformType() {
            return fPlatformType;
        }

        public Separator getSeparator() {
            return fSeparator;
        }
    }

    /**
     * The installation folder of the product on the host that a command runs on.
     */
    public static class MatlabRootParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 1L;

        private enum Key implements Parameter.PersistentKey {
            MATLAB_ROOT
        }

        /**
         * Suggests the local installation folder (the {@code matlabroot} system property) where
         * this JVM knows it.
         */
        public static final Parameter<String> MATLAB_ROOT = System.getProperty("matlabroot") == null
            ? new MatlabRootParameter<String>(Key.MATLAB_ROOT, false, String.class)
            : new MatlabRootParameter<String>(Key.MATLAB_ROOT, false, String.class, System.getProperty("matlabroot"));

        /**
         * Used when the matlabroot property is unset, so the parameter has no suggested value.
         */
        private MatlabRootParameter(final PersistentKey key, final boolean required, final Class<V> valueClass) {
            super(key, required, valueClass);
        }

        private MatlabRootParameter(final PersistentKey key, final boolean required, final Class<V> valueClass,
                                    final V suggestedValue) {
            super(key, required, valueClass, suggestedValue);
        }

        @Override
        protected String getSimpleName() {
            return MatlabRootParameter.class.getSimpleName();
        }
    }

    /**
     * @param matlabRoot the installation folder given, or null.
     * @return the folder given, else that of this JVM (the {@code matlabroot} system property).
     * @throws MatlabRootUnknownException if neither is known.
     */
    public static String findMatlabRoot(final String matlabRoot) throws MatlabRootUnknownException {
        // An empty string counts as not given, so "" falls through to the system property.
        if (matlabRoot != null && !matlabRoot.isEmpty()) {
            return matlabRoot;
        }
        final String localRoot = System.getProperty("matlabroot");
        // An empty property is treated the same as an unset one.
        if (localRoot == null || localRoot.isEmpty()) {
            throw new MatlabRootUnknownException();
        }
        return localRoot;
    }
}

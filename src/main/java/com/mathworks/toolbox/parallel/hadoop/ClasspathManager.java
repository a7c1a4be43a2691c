/*
 * Holds one process-wide class loader built from a cluster install root and an architecture name,
 * so that implementation classes can be loaded and instantiated from the jars listed in a bundled
 * resource. initialize must run before get returns anything but null, and later calls leave the
 * first instance in place. The constructor reads the resource through generateClasspath, resolving
 * each listed entry against the root, and pairs those URLs with a single native library folder,
 * root/bin/arch. create then loads a class by name through that loader, checks it against the
 * requested type and calls its no-argument constructor.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Paths;

public final class ClasspathManager {
    private static final String CLASSPATH_RESOURCE_FILE = "hadoop_mdcs_classpath.txt";

    /**
     * Built once in the constructor; every create call loads through it, with the loader of this
     * class passed as its parent.
     */
    private final ClassLoader fClassLoader;

    // Singleton
    private static ClasspathManager sInstance = null;

    private final String fMatlabroot;

    private final String fClusterArchitecture;

    /**
     * Synchronized together with get, so the instance published here is visible to other threads.
     * A second call never rebuilds the loader; with assertions enabled it fails if the root or
     * architecture differ from those of the first call.
     */
    public static synchronized void initialize(final String clusterMatlabRoot,
                                               final String clusterArcit) throws IOException {
        assert (clusterMatlabRoot != null);
        assert (clusterArcit != null);
        if (sInstance == null) {
            // Create new when ClasspathManager has not been initialized.
            sInstance = new ClasspathManager(clusterMatlabRoot, clusterArcit);
        } else {
            // Same process will be handled through out, so ClasspathManager object will remain same.
            assert clusterMatlabRoot.equals(sInstance.fMatlabroot);
            assert clusterArcit.equals(sInstance.fClusterArchitecture);
        }
    }

    /**
     * Derives the name from the JVM's own os.name and os.arch properties: e.g. "Windows 10" with
     * "amd64" gives "win64", "Linux" gives "glnxa64", and "Mac OS X" gives "maci". Only an
     * unrecognised OS name falls through to the supplied default.
     */
    public static String discoverClusterArchitecture(final String defaultProvidedClusterArchitecture) {
        final String jvmOsName = System.getProperty("os.name").toLowerCase();
        if (jvmOsName.contains("win")) {
            if (System.getProperty("os.arch").toLowerCase().contains("64")) {
                return "win64";
            } else {
                return "win32";
            }
        } else if (jvmOsName.contains("linux")) {
            return "glnxa64";
        } else if (jvmOsName.contains("mac")) {
            return "maci";
        }
        // No support available to identify cluster architecture.
        return defaultProvidedClusterArchitecture;
    }

    public static boolean isInstantiated() {
        return get() != null;
    }

    public static synchronized ClasspathManager get() {
        return sInstance;
    }

    /**
     * asSubclass throws ClassCastException when the loaded class is not assignable to contract,
     * and newInstance needs an accessible no-argument constructor.
     */
    public <T> T create(final String implementationClass,
                        final Class<T> contract) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        return fClassLoader.loadClass(implementationClass).asSubclass(contract).newInstance();
    }

    private ClasspathManager(final String clusterMatlabRoot,
                             final String clusterArch) throws IOException {
        assert (clusterMatlabRoot != null);
        assert (clusterArch != null);
        fMatlabroot = clusterMatlabRoot;
        fClusterArchitecture = clusterArch;
        fClassLoader = new NativeURLClassLoader(generateClasspath(fMatlabroot), getLibraryPath(fMatlabroot,
                fClusterArchitecture), ClasspathManager.class.getClassLoader());
    }

    /**
     * Reads only the first line of the resource and splits it on single spaces; each token becomes
     * a file URL under matlabroot, e.g. root "/opt/m" and token "java/a.jar" give
     * file:/opt/m/java/a.jar. Any IOException is rethrown unchecked.
     */
    public static URL[] generateClasspath(final String matlabroot) {
        try {

            final InputStream input = ClasspathManager.class.getClassLoader()
                    .getResourceAsStream(CLASSPATH_RESOURCE_FILE);
            assert (input != null);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
                final String[] classpathElements = reader.readLine().split(" ");
                final URL[] result = new URL[classpathElements.length];
                for (int i = 0; i < classpathElements.length; i++) {
                    result[i] = new File(matlabroot, classpathElements[i]).toURI().toURL();
                }
                return result;
            }
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * One entry only, e.g. root "/opt/m" and arch "glnxa64" give "/opt/m/bin/glnxa64" on a
     * Unix-style file system.
     */
    private static String[] getLibraryPath(final String matlabRoot, final String clusterArch) {
        final String libraryPath = Paths.get(matlabRoot, "bin", clusterArch).toString();
        return new String[] { libraryPath };
    }
}

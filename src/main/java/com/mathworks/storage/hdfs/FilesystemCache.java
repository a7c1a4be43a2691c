/*
 * Maps each authority of one URI scheme to a runner that wraps a FileSystem created on first
 * request and reused after that. The cache's own lock guards the map. Each runner's lock makes
 * tasks on the same FileSystem run one after another, while tasks for different authorities can
 * run at the same time.
 */
package com.mathworks.storage.hdfs;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;

/**
 * Keeps one Hadoop FileSystem per authority of a scheme, such as one per name node of hdfs, each
 * behind a runner that lends it to one task at a time.
 */
public final class FilesystemCache {

    /**
     * Work done with a FileSystem of the cache.
     */
    public interface FilesystemTask<T> {
        /**
         * May throw any exception; runTask passes it to the caller unchanged.
         */
        T run(FileSystem fs) throws Exception;
    }

    /**
     * Runs tasks on one FileSystem, one at a time.
     */
    public static final class FilesystemTaskRunner {
        private final FileSystem fFileSystem;

        private FilesystemTaskRunner(FileSystem fs) {
            fFileSystem = fs;
        }

        /**
         * Synchronized on the runner, so a long task blocks other tasks for the same authority but
         * not those for other authorities.
         */
        public synchronized <T> T runTask(FilesystemTask<T> task) throws Exception {
            return task.run(fFileSystem);
        }
    }

    private final String fScheme;
    private final Map<String, FilesystemTaskRunner> fRunners = new HashMap<String, FilesystemTaskRunner>();

    public FilesystemCache(String scheme) {
        fScheme = scheme;
    }

    /**
     * The runner for the IRI's authority, made with a new FileSystem on first use.
     *
     * @throws IllegalArgumentException if the IRI is not of this cache's scheme
     */
    public synchronized FilesystemTaskRunner getTaskRunnerForIRI(String iri) throws Exception {
        final URI uri = new URI(iri);
        if (!fScheme.equalsIgnoreCase(uri.getScheme())) {
            throw new IllegalArgumentException("Not a " + fScheme + " IRI: " + iri);
        }
        final String authority = uri.getAuthority() == null ? "" : uri.getAuthority();
        FilesystemTaskRunner runner = fRunners.get(authority);
        if (runner == null) {
            runner = new FilesystemTaskRunner(
                    FileSystem.newInstance(new URI(fScheme, authority, "/", null, null), new Configuration()));
            fRunners.put(authority, runner);
        }
        return runner;
    }
}

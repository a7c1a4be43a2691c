/*
 * Tracks on disk the services that the local daemon has started, with one folder per service named
 * name_type inside the folder given by a system property. start writes the configuration file and
 * then a running marker, stop removes only the marker, and clean deletes the whole folder.
 * getServices rebuilds instances by scanning the folder names, and getLastAssignedNumber scans
 * them for the highest numbered worker.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.jini.config.ConfigurationException;

/**
 * The checkpoint folder of a service that the cluster daemon of this host has started: the folder
 * {@code <serviceName>_<serviceType>} in the daemon's checkpoint folder (the system property
 * {@link SystemPropertyNames#CHECKPOINT_DIR}). It keeps the service configuration that the service
 * was started with, and whether the service runs; it stays when the service stops, until its
 * checkpoint information is cleaned.
 */
public final class CheckpointDirInfo {

    private static final String SERVICE_NAME = "serviceName";
    private static final String SERVICE_TYPE = "serviceType";
    private static final String CONFIGURATION_FILE = "service.config";
    private static final String RUNNING_FILE = "running";

    private final String fServiceName;
    private final String fServiceType;
    private final File fDir;

    private CheckpointDirInfo(final String serviceName, final String serviceType) {
        fServiceName = serviceName;
        fServiceType = serviceType;
        // For example, service "w1" of type "worker" maps to the folder w1_worker. The system
        // property is read at this point, so it must be set or the constructor throws.
        fDir = new File(getCheckpointDir(), serviceName + "_" + serviceType);
    }

    /**
     * @return the checkpoint folder of the service that the service configuration describes (its
     *         entries serviceName and serviceType).
     */
    public static CheckpointDirInfo forService(final ConfigFileWrapper serviceConfiguration) throws ConfigurationException {
        // Throws a ConfigurationException when either entry is missing or empty.
        return new CheckpointDirInfo(serviceConfiguration.getNonEmptyStringEntry(SERVICE_NAME),
                                     serviceConfiguration.getNonEmptyStringEntry(SERVICE_TYPE));
    }

    /**
     * @return the checkpoint folders of all services that the daemon has started, in order of name.
     */
    public static List<CheckpointDirInfo> getServices() {
        final List<CheckpointDirInfo> services = new ArrayList<CheckpointDirInfo>();
        // File.list returns null when the folder does not exist or cannot be read, and the method
        // then returns an empty list.
        final String[] names = getCheckpointDir().list();
        if (names != null) {
            // Sorting the names gives the result in name order.
            Arrays.sort(names);
            for (final String name : names) {
                // The split is at the last underscore, so "my_w1_worker" gives name "my_w1" and
                // type "worker". Names that start with '_' or hold no '_' give a value of 0 or
                // less and are skipped.
                final int separator = name.lastIndexOf('_');
                // Only folders that hold a configuration file count, so a folder never passed to
                // start is ignored.
                if (separator > 0 && new File(getCheckpointDir(), name + File.separator + CONFIGURATION_FILE).isFile()) {
                    services.add(new CheckpointDirInfo(name.substring(0, separator), name.substring(separator + 1)));
                }
            }
        }
        return services;
    }

    /**
     * Worker names are made of a base name and a number with at least two digits: the base name
     * alone counts as number 0.
     *
     * @return the highest number given to a worker with the base name, or 0 when there is none.
     */
    public static int getLastAssignedNumber(final String basename) {
        // The base name is quoted, so characters such as '.' match only themselves. Any run of
        // digits after it is accepted, whatever its length.
        final Pattern workerName = Pattern.compile(Pattern.quote(basename) + "(\\d*)");
        int last = 0;
        for (final CheckpointDirInfo service : getServices()) {
            final Matcher matcher = workerName.matcher(service.fServiceName);
            // The type is matched against WORKER case-insensitively. The bare base name has an
            // empty group, is skipped, and so leaves the result at its start value of 0.
            if (ServiceType.WORKER.name().equalsIgnoreCase(service.fServiceType) && matcher.matches()
                    && !matcher.group(1).isEmpty()) {
                // For example, with base "worker", folders worker03_worker and worker12_worker
                // give 12. A digit run too large for an int makes parseInt throw
                // NumberFormatException.
                last = Math.max(last, Integer.parseInt(matcher.group(1)));
            }
        }
        return last;
    }

    private static File getCheckpointDir() {
        // Read on every call rather than cached, so a change to the property takes effect at once.
        // When it is unset, an IllegalStateException is thrown.
        final String checkpointDir = System.getProperty(SystemPropertyNames.CHECKPOINT_DIR);
        if (checkpointDir == null) {
            throw new IllegalStateException("System property not defined: " + SystemPropertyNames.CHECKPOINT_DIR);
        }
        return new File(checkpointDir);
    }

    public String getServiceName() {
        return fServiceName;
    }

    public String getServiceType() {
        return fServiceType;
    }

    public boolean isRunning() {
        // Running means only that the marker file exists. Its contents are never read.
        return new File(fDir, RUNNING_FILE).isFile();
    }

    /**
     * Keeps the service configuration (the configuration file, then its override entries) and
     * marks the service as running.
     */
    public void start(final String[] serviceConfiguration) throws IOException {
        // Succeeds when the folder already exists.
        Files.createDirectories(fDir.toPath());
        // Replaces any earlier configuration, writing one array entry per line in UTF-8.
        Files.write(new File(fDir, CONFIGURATION_FILE).toPath(), Arrays.asList(serviceConfiguration), StandardCharsets.UTF_8);
        // The marker is written after the configuration, so a running marker never appears without
        // a configuration file.
        Files.write(new File(fDir, RUNNING_FILE).toPath(), new byte[0]);
    }

    public void stop() throws IOException {
        // Calling this again once the marker is gone does nothing.
        Files.deleteIfExists(new File(fDir, RUNNING_FILE).toPath());
    }

    /**
     * Removes the checkpoint folder with all that it holds.
     */
    public void clean() throws IOException {
        if (fDir.exists()) {
            final List<Path> paths = new ArrayList<Path>();
            // The try-with-resources block closes the walk's file handles before anything is
            // deleted.
            try (Stream<Path> walk = Files.walk(fDir.toPath())) {
                walk.forEach(paths::add);
            }
            // A folder's path is a prefix of the paths inside it, so it sorts before them.
            // Reversing the order deletes the contents first, and each folder is empty by the time
            // its turn comes.
            paths.sort(Comparator.reverseOrder());
            for (final Path path : paths) {
                Files.delete(path);
            }
        }
    }

    /**
     * @return the service configuration that the service was last started with.
     */
    public ConfigFileWrapper getServiceConfiguration() throws IOException, ConfigurationException {
        // Reads back the lines that start wrote. A folder without that file throws an IOException.
        final List<String> lines = Files.readAllLines(new File(fDir, CONFIGURATION_FILE).toPath(), StandardCharsets.UTF_8);
        return new ConfigFileWrapper(lines.toArray(new String[lines.size()]));
    }
}

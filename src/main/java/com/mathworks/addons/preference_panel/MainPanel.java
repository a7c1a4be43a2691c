/*
 * Connects the Add-Ons preference section to the preference dialog through three static entry
 * points that share the most recently created panel. createPrefsPanel builds it on the event
 * dispatch thread, validatePrefsPanel delegates to the folder panel's checks, and
 * commitPrefsChanges stores the new folder on a background thread. Committing then removes MATLAB
 * path entries that lie under the previous folder, appends entries listed in two files inside the
 * folder, and refreshes the gallery.
 */
package com.mathworks.addons.preference_panel;

import com.mathworks.addons.util.PathFileName;
import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.appmanagement.AppManagementApiBuilder;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

import org.apache.commons.compress.utils.Charsets;

/**
 * Create a MATLAB preference panel for Add-Ons
 * <p/>
 * Used by the MATLAB preference dialog box for getting settings from and returning them to preference panels.
 */
public final class MainPanel extends MJPanel {

    // the most recently created panel
    private static MainPanel mainPanel = null;
    /**
     * Created once per MainPanel and read by the static methods through mainPanel.
     */
    private final InstallationFolderPanel installationFolderPanel;

    private MainPanel() throws InterruptedException, SettingException, ExecutionException, IOException {
        // Use border layout
        this.setLayout(new BorderLayout());

        // Insert components
        installationFolderPanel = InstallationFolderPanel.getInstance();
        this.add(getInstallationFolderPanel(), BorderLayout.NORTH);

        // Name the panel so it would be easy to identify if needed
        this.setName("Add-Ons preference panel");
    }

    // Create the preference panel
    public static synchronized MJPanel createPrefsPanel() {
        verifyOnEdt();
        try {
            // If construction throws, the exception is logged and the previously created panel, or
            // null, is returned instead.
            mainPanel = new MainPanel();
        } catch (InterruptedException | SettingException | ExecutionException | IOException e) {
            Log.logException(e);
        }
        return mainPanel;
     }

    public static synchronized boolean validatePrefsPanel() {
        // Assumes createPrefsPanel has already set mainPanel.
        return mainPanel.getInstallationFolderPanel().isTextFieldContentValid();
    }

    public static synchronized void commitPrefsChanges(boolean okOrApply) {
        // Nothing is stored when the dialog was cancelled or no panel was ever built.
        if (!okOrApply || mainPanel == null) {
            return;
        }

        // A single daemon thread keeps the file and path work off the event dispatch thread and
        // does not stop the JVM from exiting.
        ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("UpdateAddOnsSettingAndMatlabPath");
        executorService.submit(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                        Path newInstallationFolder = mainPanel.getInstallationFolderPanel().getInstallationFolder();
                        // Must be read before setInstallationFolder, otherwise it would return the
                        // new folder and the old path entries would never be found.
                        Path prevInstallationFolder = InstallationFolderUtils.getInstallationFolder();

                        InstallationFolderUtils.setInstallationFolder(newInstallationFolder);

                        updateMatlabPath(prevInstallationFolder);
                        AppManagementApiBuilder.getAppManagementApi().updateGallery();

                        return null;
                        } catch (Exception e) {
                            Log.logException(e);
                            // Rethrown only into the Future returned by submit, which is
                            // discarded, so the log entry is the only visible trace of a failure.
                            throw e;
                        }
                    }
                }
        );
        // shutdown lets the already submitted task finish and then releases the thread; it does
        // not cancel the task.
        executorService.shutdown();
    }

    private static void verifyOnEdt() {
        // Throw an unchecked exception if not called on the EDT.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new UnsupportedOperationException("Must run on the EDT.");
        }
    }

    /**
     * Old entries are removed before new ones are appended, so entries under a folder that is both
     * old and new end up present once.
     */
    private static void updateMatlabPath(Path prevInstallationFolder) throws Exception {
        // 1. remove path entries from prev installation folder
        // 2. add new path entries

        removePathEntriesFromPrevInstallationFolder(prevInstallationFolder);

        addPathEntriesFrom(PathFileName.FOR_TOOLBOXES.toString());
        addPathEntriesFrom(PathFileName.FOR_ZIPS.toString());
    }

    /**
     * Asks InstallationFolderUtils for the folder when called instead of taking a parameter, so
     * running it after setInstallationFolder decides which folder it reads.
     */
    private static void addPathEntriesFrom(final String fileName) throws Exception {
        // the file lists path entries relative to the installation folder
        Path installationFolder = InstallationFolderUtils.getInstallationFolder();
        Path pathFilePath = installationFolder.resolve(fileName);
        // A missing file, or a path that is not a regular file, adds nothing.
        if (Files.isRegularFile(pathFilePath)) {
            final List<String> restoredPathEntries = Files.readAllLines(pathFilePath, Charsets.UTF_8);
            final String[] pathEntriesAsArray = new String[restoredPathEntries.size()];
            for (int i = 0; i < restoredPathEntries.size(); i++) {
                // Each line is resolved against the folder, for example "toolboxes/x" under
                // /home/u/AddOns becomes /home/u/AddOns/toolboxes/x; an absolute line is kept
                // unchanged by Path.resolve.
                pathEntriesAsArray[i] = installationFolder.resolve(restoredPathEntries.get(i)).toString();
            }
            // An empty file makes no append call.
            if (pathEntriesAsArray.length > 0) {
                MatlabPath.append(pathEntriesAsArray, new DefaultCompletionObserver());
            }
        }
    }

    private static void removePathEntriesFromPrevInstallationFolder(Path prevInstallationFolder) {
        // remove path references to the previous installation folder
        final List<MatlabPath.PathEntry> currentPathEntries = MatlabPath.getPathEntries();
        final List<MatlabPath.PathEntry> matlabPathEntriesToRemove = new ArrayList<>();
        for (final MatlabPath.PathEntry matlabPathEntry : currentPathEntries) {
            try {
                // Comparing real paths without following links removes entries reached through
                // different spellings of the same folder; Path.startsWith compares whole name
                // elements, so /a/AddOns2 does not count as inside /a/AddOns.
                if (matlabPathEntry.getCurrentlyResolvedPath().toPath().toRealPath(LinkOption.NOFOLLOW_LINKS).startsWith(prevInstallationFolder.toRealPath(LinkOption.NOFOLLOW_LINKS))) {
                    matlabPathEntriesToRemove.add(matlabPathEntry);
                }
            } catch (NoSuchFileException e) {
                // the path entry or the folder doesn't exist; compare the paths without resolving them
                if (matlabPathEntry.getCurrentlyResolvedPath().toPath().startsWith(prevInstallationFolder)) {
                    matlabPathEntriesToRemove.add(matlabPathEntry);
                }
            } catch (IOException e) {
                // For any other I/O error the entry is logged and kept on the path.
                Log.logException(e);
            }
        }
        // All matches go out in one remove call, and none is made when nothing matched.
        if (!matlabPathEntriesToRemove.isEmpty()) {
            DefaultCompletionObserver removePathsCallback = new DefaultCompletionObserver();
            MatlabPath.remove(matlabPathEntriesToRemove, removePathsCallback);
        }
    }

    InstallationFolderPanel getInstallationFolderPanel() {
        return installationFolderPanel;
    }

    /**
     * Ignores status and result, so the append and remove calls are fire-and-forget and their
     * outcome is not checked.
     */
    private static class DefaultCompletionObserver implements CompletionObserver {
        public void completed(int status, Object result) {
        }
    }
}

/*
 * Splits a file containing conflict markers into two files by reading it twice, once through a
 * mine stream and once through a theirs stream, and copying each filtered byte stream to its
 * target. extract checks that the two outputs differ, chooses where to write, runs both passes and
 * then moves the results into place. If either output is the conflicted file itself, both are
 * written into a temporary folder first, because writing straight over the input would corrupt
 * what the second pass still has to read. The stream factories are static, so replacing one
 * affects every instance until they are reset.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import com.mathworks.toolbox.shared.computils.file.ComparisonsTempFolder;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.diffreader.DiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.diffreader.LeftDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.diffreader.RightDiffAwareInputStream;
import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.shared.computils.tasks.CancellationStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class ConflictMarkerExtractor {

    /**
     * Wraps the buffered conflicted-file stream in a stream that yields one side of the conflict;
     * extractTo copies whatever this stream returns until it reads -1.
     */
    public interface DiffAwareInputStreamFactory {
        DiffAwareInputStream generateFor(InputStream inputStream);
    }

    private final ConflictExtractionParameters fConflictExtractionParameters;
    private final CancellationStatus fCancellationStatus;
    /**
     * Static and volatile, so a factory set from one thread is seen by extractions running on any
     * other; the static initializer fills both with the left and right defaults.
     */
    private static volatile DiffAwareInputStreamFactory sMineInputStreamFactory;
    private static volatile DiffAwareInputStreamFactory sTheirsInputStreamFactory;

    static {
        resetInputStreamFactories();
    }

    public ConflictMarkerExtractor(ConflictExtractionParameters conflictExtractionParameters,
                                   CancellationStatus cancellationStatus) {
        fConflictExtractionParameters = conflictExtractionParameters;
        fCancellationStatus = cancellationStatus;
    }

    public void extract() throws IOException {
        // File.equals compares paths, so only mine and theirs paths that are equal are rejected
        // here.
        assertTargetsAreSensible();

        File mineFile = fConflictExtractionParameters.getMineFile();
        File theirsFile = fConflictExtractionParameters.getTheirsFile();
        final File mineTarget;
        final File theirsTarget;
        final CleanUp cleanUp;
        // Example: if mine is the conflicted file, both sides go to temp-folder files with the
        // same names and are moved over their real paths afterwards, so the conflicted file is
        // replaced only after both passes have finished reading it.
        if (doesTargetSetIncludeSource()) {
            final ComparisonsTempFolder tempFolder = new ComparisonsTempFolder();
            mineTarget = new File(tempFolder, mineFile.getName());
            theirsTarget = new File(tempFolder, theirsFile.getName());
            cleanUp = new CleanUpTempFolder(tempFolder);
        } else {
            mineTarget = mineFile;
            theirsTarget = theirsFile;
            cleanUp = new NoCleanUpNecessary();
        }

        // Mine is extracted before theirs, and each pass reopens the conflicted file from its
        // start.
        extractTo(mineTarget, sMineInputStreamFactory);
        extractTo(theirsTarget, sTheirsInputStreamFactory);

        // With no temp folder the source and destination are the same file, so move returns
        // without doing anything.
        move(mineTarget, mineFile);
        move(theirsTarget, theirsFile);
        cleanUp.perform();
    }

    private static void move(File source, File destination) throws IOException {
        // Returning here keeps the delete below from removing the file that was just written.
        if (FileUtil.areFilesTheSame(source, destination)) {
            return;
        }

        if (destination.exists()) {
            // Commons IO moveFile refuses an existing destination, so the old file is deleted
            // first.
            FileDeleter.deleteFile(destination);
        }

        FileUtils.moveFile(source, destination);
    }

    private interface CleanUp {
        void perform() throws IOException;
    }

    private static class NoCleanUpNecessary implements CleanUp {
        @Override
        public void perform() throws IOException {
        }
    }

    /**
     * Removes the temporary folder once both results have been moved out of it.
     */
    private static class CleanUpTempFolder implements CleanUp {

        private final ComparisonsTempFolder iTempFolder;

        private CleanUpTempFolder(ComparisonsTempFolder tempFolder) {
            iTempFolder = tempFolder;
        }

        @Override
        public void perform() throws IOException {
            iTempFolder.cleanUp();
        }
    }

    private boolean doesTargetSetIncludeSource() {
        return isTargetSource(fConflictExtractionParameters.getMineFile()) ||
                isTargetSource(fConflictExtractionParameters.getTheirsFile());
    }

    /**
     * If the identity check itself fails with an IOException, plain path equality is used instead
     * so the decision still completes.
     */
    private boolean isTargetSource(final File file) {
        final File conflictedFile = fConflictExtractionParameters.getConflictedFile();
        try {
            return FileUtil.areFilesTheSame(file, conflictedFile);
        } catch (IOException ioException) {
            return file.equals(fConflictExtractionParameters.getConflictedFile());
        }
    }

    private void assertTargetsAreSensible() throws FileException {
        final File mineFile = fConflictExtractionParameters.getMineFile();
        File theirsFile = fConflictExtractionParameters.getTheirsFile();
        if (mineFile.equals(theirsFile)) {
            throw new FileException("exception.conflictExtractor.mineFileEqualsTheirsFile",
                    mineFile.getAbsolutePath(), theirsFile.getAbsolutePath());
        }
    }

    public static void setMineInputStreamFactory(DiffAwareInputStreamFactory mineInputStreamFactory) {
        ConflictMarkerExtractor.sMineInputStreamFactory = mineInputStreamFactory;
    }

    /**
     * Replaces the theirs factory for every instance until resetInputStreamFactories is called.
     */
    public static void setsTheirsInputStreamFactory(DiffAwareInputStreamFactory theirsInputStreamFactory) {
        ConflictMarkerExtractor.sTheirsInputStreamFactory = theirsInputStreamFactory;
    }

    /**
     * Restores the left and right stream defaults; the static initializer also runs this once.
     */
    public static void resetInputStreamFactories() {
        sMineInputStreamFactory = new DefaultMineInputStreamFactory();
        sTheirsInputStreamFactory = new DefaultTheirsInputStreamFactory();
    }

    protected void extractTo(File target, DiffAwareInputStreamFactory diffAwareInputStreamFactory) throws IOException {
        // Try-with-resources closes in reverse order, so the output is flushed and closed before
        // the input streams.
        try (FileInputStream inputStream = openConflictedFile();
             BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
             InputStream diffAwareInputStream = diffAwareInputStreamFactory.generateFor(bufferedInputStream);
             BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(target))) {
            while (true) {
                // Checked before each byte so that a cancellation stops the copy in the middle of
                // the file.
                checkCancellationStatus();

                final int next = diffAwareInputStream.read();
                if (next == -1) {
                    break;
                }

                outputStream.write(next);
            }
        } catch (IOException ioException) {
            // Any IOException from opening, reading or writing is rethrown as a FileException that
            // keeps the original as its cause and repeats its message.
            throw new FileException("exception.conflictExtractor.extractionFailure", ioException, ioException.getMessage());
        }
    }

    private void checkCancellationStatus() throws IOException {
        if (fCancellationStatus.isCancelled()) {
            throw new CancelledException();
        }
    }

    private FileInputStream openConflictedFile() throws IOException {
        File conflictedFile = fConflictExtractionParameters.getConflictedFile();
        // Reports a missing conflicted file by its absolute path before any attempt to open it.
        if (!conflictedFile.exists()) {
            throw new FileException("exception.conflictExtractor.noConflictedFile", conflictedFile.getAbsolutePath());
        }
        return new FileInputStream(conflictedFile);
    }

    private static class DefaultMineInputStreamFactory implements DiffAwareInputStreamFactory {
        @Override
        public DiffAwareInputStream generateFor(InputStream inputStream) {
            return new LeftDiffAwareInputStream(inputStream);
        }
    }

    private static class DefaultTheirsInputStreamFactory implements DiffAwareInputStreamFactory {
        @Override
        public DiffAwareInputStream generateFor(InputStream inputStream) {
            return new RightDiffAwareInputStream(inputStream);
        }
    }
}

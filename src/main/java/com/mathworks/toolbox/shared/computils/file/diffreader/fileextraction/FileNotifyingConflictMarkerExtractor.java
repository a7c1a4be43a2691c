/*
 * Extends the extractor so that each written target is announced to the platform's file system
 * notifier: as a change when the file already existed, and as a creation otherwise.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import com.mathworks.toolbox.shared.computils.tasks.CancellationStatus;
import com.mathworks.util.FileSystemNotifier;
import com.mathworks.util.FileSystemUtils;

import java.io.File;
import java.io.IOException;

public class FileNotifyingConflictMarkerExtractor extends ConflictMarkerExtractor {

    private final FileSystemNotifier fFileSystemNotifier;

    public FileNotifyingConflictMarkerExtractor(ConflictExtractionParameters conflictExtractionParameters,
                                                CancellationStatus cancellationStatus) {
        super(conflictExtractionParameters, cancellationStatus);
        fFileSystemNotifier = FileSystemUtils.getFileSystemNotifier();
    }

    @Override
    protected void extractTo(File target, DiffAwareInputStreamFactory diffAwareInputStreamFactory) throws IOException {
        // Existence must be read before the write, because once the output stream has opened the
        // target it exists.
        boolean fileExists = target.exists();

        // When extract used a temporary folder, the target named in the notification is the
        // temporary file, not the final destination.
        super.extractTo(target, diffAwareInputStreamFactory);

        if (fileExists) {
            fFileSystemNotifier.changed(target);
        } else {
            fFileSystemNotifier.created(target);
        }
    }
}

/*
 * Scans a file byte by byte for a conflict-marker region by feeding each byte to a
 * ConflictMarkerDetectingDiffReader. It answers true as soon as one region is confirmed as a
 * conflict, and false once the end of the file is reached. The cancellation status is polled
 * before every byte, so a long scan can be stopped part way.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.detection;

import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;
import com.mathworks.toolbox.shared.computils.tasks.CancellationStatus;
import com.mathworks.toolbox.shared.computils.tasks.MutableCancellationStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ConflictMarkerDetector {

    private final File fFileToAnalyze;
    private final CancellationStatus fCancellationStatus;

    public ConflictMarkerDetector(File fileToAnalyze) {
        this(fileToAnalyze, new MutableCancellationStatus());
    }

    public ConflictMarkerDetector(File fileToAnalyze,
                                  CancellationStatus cancellationStatus) {
        fFileToAnalyze = fileToAnalyze;
        fCancellationStatus = cancellationStatus;
    }

    public boolean detectConflicts() throws IOException {
        ConflictMarkerDetectingDiffReader reader = new ConflictMarkerDetectingDiffReader();
        try (final FileInputStream fileInputStream = new FileInputStream(fFileToAnalyze);
             BufferedInputStream bufferedFileInputStream = new BufferedInputStream(fileInputStream)) {
            while (true) {
                checkCancellationStatus();
                final int next = bufferedFileInputStream.read();
                if (next == -1) {
                    break;
                }
                // When add reports true the reader has finished a region, and wasConflictDetected
                // then decides the answer; otherwise a new reader restarts the search from the
                // following byte, so each region is judged on its own.
                if (reader.add(next)) {
                    if (reader.wasConflictDetected()) {
                        return true;
                    } else {
                        reader = new ConflictMarkerDetectingDiffReader();
                    }
                }
            }

            return false;
        }
    }

    private void checkCancellationStatus() throws IOException {
        if (fCancellationStatus.isCancelled()) {
            throw new CancelledException();
        }
    }
}

/*
 * Serves one side of a stream that contains conflict markers. It feeds the wrapped stream to a
 * fresh DiffReader for each block until the reader reports the block complete. It then queues the
 * data that getSide picks and hands those values out one per read.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Reads a file with conflict markers as one of its sides: text outside the conflict blocks
 * passes through, and each block gives the data of the chosen side.
 */
public abstract class DiffAwareInputStream extends InputStream {
    private final InputStream fInputStream;
    private final Deque<Integer> fPending = new ArrayDeque<>();

    protected DiffAwareInputStream(InputStream inputStream) {
        fInputStream = inputStream;
    }

    /**
     * The data of this stream's side of a block that the reader has finished.
     */
    protected abstract List<Integer> getSide(DiffReader reader);

    @Override
    public int read() throws IOException {
        // Loops while the queue is empty, so a block whose chosen side is empty yields no value
        // and the next block is read.
        while (fPending.isEmpty()) {
            int next = fInputStream.read();
            // End of stream is reported only between blocks.
            if (next == -1) {
                return -1;
            }
            final DiffReader reader = new DiffReader();
            while (!reader.add(next)) {
                next = fInputStream.read();
            }
            fPending.addAll(getSide(reader));
        }
        return fPending.poll();
    }

    @Override
    public void close() throws IOException {
        fInputStream.close();
    }
}

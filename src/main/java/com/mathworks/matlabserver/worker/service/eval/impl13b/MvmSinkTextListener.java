/*
 * Collects non-error command-window text into one in-memory buffer for later reading and keeps it
 * bounded. Once the text grows past maxBufferSize, it is cut back to its most recent half and a
 * truncated flag is raised. clearBuffer resets both the text and the flag.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.SinkTextEvent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class MvmSinkTextListener implements MvmListener<SinkTextEvent> {

    private final static Logger logger = Logger.getLogger(MvmSinkTextListener.class.getName());

    private final StringBuilder textBuffer;

    private final int maxBufferSize;

    private final int truncationSize;

    private final AtomicBoolean truncated;

    public MvmSinkTextListener(int maxBufferSize) {
        this.textBuffer = new StringBuilder();
        this.truncated = new AtomicBoolean(false);

        this.maxBufferSize = maxBufferSize;
        // Integer half of the limit, so the default of 44100 gives 22050.
        this.truncationSize = maxBufferSize / 2;
    }

    public MvmSinkTextListener() {
        this(44100);
    }

    public void clearBuffer() {
        try {
            truncated.set(false);
            synchronized (textBuffer) {
                textBuffer.delete(0, textBuffer.length());
            }
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }
    }

    public String getBuffer() {
        return textBuffer.toString();
    }

    public boolean isTruncated() {
        return truncated.get();
    }

    @Override
    public void mvmChanged(SinkTextEvent sinkTextEvent) {
        if (null == sinkTextEvent) {
            return;
        }
        String text = sinkTextEvent.getText();
        SinkTextEvent.StreamTypeEnum type = sinkTextEvent.getStreamType();
        // Error-stream text is never buffered here.
        if (type != SinkTextEvent.StreamTypeEnum.ERROR_STREAM) {
            if (text != null && text.length() > 0) {
                synchronized (textBuffer) {
                    textBuffer.append(text);

                    // With the default limit, a buffer of 44090 chars plus 20 new ones gives
                    // 44110. Then delete(0, 44110 - 22050) removes 22060 chars and leaves the last
                    // 22050.
                    if (textBuffer.length() > maxBufferSize) {
                        truncated.set(true);
                        textBuffer.delete(0, textBuffer.length() - truncationSize);
                    }
                }
            }
        }
    }

}

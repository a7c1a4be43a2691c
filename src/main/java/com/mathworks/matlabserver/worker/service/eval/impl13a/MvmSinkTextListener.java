package com.mathworks.matlabserver.worker.service.eval.impl13a;

import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.SinkTextEvent;

import java.util.logging.Logger;

/**
 * A listener that stores MCode output produced from using disp() or by not adding a semicolon at the end of a statement.
 * Text from the error stream is not collected.
 */
public class MvmSinkTextListener implements MvmListener<SinkTextEvent> {

	private static final Logger logger = Logger.getLogger(MvmSinkTextListener.class.getName());

	/**
	 * Events append here while the eval thread clears and reads, so a synchronized buffer is used.
	 */
	private final StringBuffer textBuffer = new StringBuffer();

	public MvmSinkTextListener() { }

	/**
	 * Called at the start of each authoring eval so the buffer holds only that eval's output.
	 */
	public void clearBuffer() {
        try {
            textBuffer.setLength(0);
        }
        catch(Exception e) {
            logger.warning(e.getMessage());
        }
	}

	public String getBuffer() {
		return textBuffer.toString();
	}

	@Override
	public void mvmChanged(SinkTextEvent sinkTextEvent) {

        if (sinkTextEvent == null) {
            return;
        }

        String text = sinkTextEvent.getText();
        SinkTextEvent.StreamTypeEnum type = sinkTextEvent.getStreamType();

        // A null stream type is not ERROR_STREAM, so its text is kept.
        if (type != SinkTextEvent.StreamTypeEnum.ERROR_STREAM) {
            if (text != null && text.length() > 0) {
                textBuffer.append(text);
            }
        }
	}
}

package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/** Forwards the command window output of a running command to its requester. */
class MResultsHandler implements MatlabOutputWriters.MatlabOutputListener {
    /**
     * -1 means no command is active. While it holds, stdout and stderr drop whatever text reaches
     * them.
     */
    private long fSequenceNum = -1;
    private Instance fRequester = null;
    private ReturnGroup fOut;

    public MResultsHandler(ReturnGroup out) {
        fOut = out;
    }

    /**
     * Must not be called again until deadlockDetectionCompleted has reset both fields, as the
     * asserts require.
     */
    public void commandAboutToStart(long sequenceNum, Instance requester) {
        assert fSequenceNum == -1 : "commandAboutToStart called with existing active sequence";
        assert fRequester == null : "commandAboutToStart called with existing active requester";
        // The state is set before the pending-output flush and before this listener is added.
        // Output left from before the command therefore reaches no requester through this handler.
        fSequenceNum = sequenceNum;
        fRequester = requester;
        // Flush any pending starting output
        MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
        // Start hooking up the output
        MatlabOutputWriters.getInstance().addOutputListener(this);
    }

    public void commandCompleted(long sequenceNumber, String expression) {
        assert fSequenceNum == sequenceNumber : "commandCompleted called with a non-matching sequence number";
    }

    /**
     * The flush and listener removal happen here, not in commandCompleted. All command output is
     * thus sent back before the exec result, and output after that point is no longer forwarded.
     */
    public void deadlockDetectionCompleted(long seqNum, int result, String expression) {
        assert fSequenceNum == seqNum : "commandCompleted called with a non-matching sequence number";

        // Ensure output is sent back before results (and get rid of pending output)
        MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
        // Stop hooking up the output
        MatlabOutputWriters.getInstance().removeOutputListener(this);

        // Write the exec results out
        CmdExecResults results = new CmdExecResults(result, seqNum);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Exec result: " + results);
        // Sent only after the flush above, so the requester receives output first and results
        // last.
        fOut.returnTo(fRequester, results);

        // Finally, after everything has been done, reset our state
        fSequenceNum = -1;
        fRequester = null;
    }

    // -- MatlabOutputWriters.MatlabOutputListener implementation --
    public void stdout(String out) {
        // Output arriving between commands, while no sequence number is active, is discarded.
        if (fSequenceNum != -1) {
            sendCommandOutput(fSequenceNum, out);
        }
    }

    public void stderr(String err) {
        if (fSequenceNum != -1) {
            sendCommandOutput(fSequenceNum, err);
        }
    }
    // --- End MatlabOutputWriters.MatlabOutputListener implementation ---

    private void sendCommandOutput(long seqNum, String textData) {
        assert fRequester != null : "sendCommandOutput called with no valid requester";
        MatlabOutputWriters.returnCommandOutput(textData, fOut, seqNum, fRequester);
    }
}

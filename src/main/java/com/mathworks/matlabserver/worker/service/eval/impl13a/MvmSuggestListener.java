package com.mathworks.matlabserver.worker.service.eval.impl13a;

import com.mathworks.jmi.typocorrection.TypoSuggestionEvent;
import com.mathworks.mvm.eventmgr.MvmListener;

import java.util.logging.Logger;

//Class which keeps track of MVM events which occur when a command has been typed which is similar to a known MATLAB command when an error occurs
public class MvmSuggestListener implements MvmListener<TypoSuggestionEvent> {

    private static final Logger logger = Logger.getLogger(MvmSuggestListener.class.getName());
    /**
     * Suggestions append rather than replace, so several events in one eval are joined until
     * clearSuggestion().
     */
    private final StringBuffer suggestion = new StringBuffer();

    public MvmSuggestListener() {
    }

    public void clearSuggestion() {
        try {
            suggestion.setLength(0);
        }
        catch(Exception e) {
            logger.warning(e.getMessage());
        }
    }

    public String getSuggestion() {
        return suggestion.toString();
    }

    @Override
    //Callback for whenever suggestion events occur
    public void mvmChanged(TypoSuggestionEvent typoSuggestionEvent) {

        try {
            // A null suggestion is appended as the text "null" by StringBuffer.
            suggestion.append(typoSuggestionEvent.getSuggestion());
        }
        catch(Exception e) {
            // A failing event is logged and dropped; the eval keeps whatever was gathered.
            logger.warning(e.getMessage());
        }
    }
}

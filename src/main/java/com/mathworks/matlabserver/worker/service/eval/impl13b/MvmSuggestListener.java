/*
 * Gathers typo suggestions into one buffer, each appended after the last, until clearSuggestion
 * empties it. getSuggestion returns a snapshot of what has been gathered so far.
 */
package com.mathworks.matlabserver.worker.service.eval.impl13b;

import com.mathworks.jmi.typocorrection.TypoSuggestionEvent;
import com.mathworks.mvm.eventmgr.MvmListener;

import java.util.logging.Logger;

public class MvmSuggestListener implements MvmListener<TypoSuggestionEvent> {
    private final static Logger logger = Logger.getLogger(MvmSuggestListener.class.getName());
    /**
     * StringBuffer's methods are synchronized, so no extra lock is used around it.
     */
    private final StringBuffer suggestion;

    public MvmSuggestListener() {
        this.suggestion = new StringBuffer();
    }

    public void clearSuggestion() {
        try {
            suggestion.setLength(0);
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }
    }

    public String getSuggestion() {
        return suggestion.toString();
    }

    @Override
    public void mvmChanged(TypoSuggestionEvent typoSuggestionEvent) {
        // Any exception, such as one from a null event, is logged as a warning and that event is
        // skipped.
        try {
            suggestion.append(typoSuggestionEvent.getSuggestion());
        } catch (Exception e) {
            logger.warning(e.getMessage());
        }
    }

}

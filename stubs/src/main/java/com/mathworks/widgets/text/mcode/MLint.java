/*
 * Stand-in for the host editor's code analyzer (the analyzer is native and not here): it finds
 * nothing to report.
 */
package com.mathworks.widgets.text.mcode;

import java.util.ArrayList;
import java.util.List;

public final class MLint {
    private MLint() {
    }

    /** A message about the code, at a one-based line and columns. */
    public interface Message {
        String getMessage();

        int getSeverity();

        int getLineNumber();

        int getStartColumn();

        int getEndColumn();
    }

    public static List<Message> getMessages(String code, String fileName) {
        return new ArrayList<Message>();
    }
}

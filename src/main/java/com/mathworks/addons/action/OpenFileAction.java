/*
 * Opens the file at the event's absoluteFilePath in MATLAB by evaluating uiopen with the path as a
 * quoted string.
 */
package com.mathworks.addons.action;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class OpenFileAction implements Action {
    private final Map<String, Object> eventData;

    OpenFileAction(Map<String, Object> eventData) {
        this.eventData = new HashMap(eventData);
    }

    public void perform() throws Exception {
        this.openFile((String)this.eventData.get(OpenFileFields.FULL_FILE_PATH.toString()));
    }

    private void openFile(String fullFilePath) {
        // Single quotes in the path are escaped so the MATLAB string literal stays intact; a path
        // containing an apostrophe stays inside the literal.
        String cmd = "uiopen('" + StringUtils.quoteSingleQuotes(fullFilePath) + "',1)";
        (new MatlabMCR()).evalNoOutput(cmd);
    }
}

/*
 * Wraps a StatusRequestResponse and renders it as text, one line per service info, with no
 * warnings and no post-run description.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.StatusRequestResponse;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * The results of a {@link StatusCommand} to display: a line for each service found, the host's
 * cluster daemon first.
 */
public final class StatusResults implements DisplayableResults {

    private static final long serialVersionUID = 1L;

    private final StatusRequestResponse fResponse;

    StatusResults(final StatusRequestResponse response) {
        fResponse = response;
    }

    @Override
    public String getOutputForDisplay() {
        final StringBuilder output = new StringBuilder();
        for (final ServiceInfo serviceInfo : fResponse.getServiceInfos()) {
            // A separator goes before every line but the first, so there is no trailing newline; a
            // response with no service infos gives empty output.
            output.append(output.length() > 0 ? System.lineSeparator() : "").append(serviceInfo);
        }
        return output.toString();
    }

    @Override
    public WarningAndNoteInfo getWarnings() {
        // DisplayableResults allows null, and here it means no warnings or notes.
        return null;
    }

    @Override
    public String getPostRunDescription() {
        return "";
    }
}

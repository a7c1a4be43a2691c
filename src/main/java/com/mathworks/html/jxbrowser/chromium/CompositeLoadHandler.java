/*
 * Lets a browser with one LoadHandler slot use several. Both callbacks ask the components in
 * constructor order and return true at the first that returns true, or false if none does or the
 * list is empty.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Composite of several load handlers; the first one that handles an event wins.
 */
public class CompositeLoadHandler implements LoadHandler {

    private final List<LoadHandler> fComponentLoadHandlers;

    public CompositeLoadHandler(final LoadHandler... handlers) {
        fComponentLoadHandlers = new ArrayList<>();
        // The varargs array is copied into a new list, so later changes to the caller's array
        // leave the order unchanged.
        fComponentLoadHandlers.addAll(Arrays.asList(handlers));
    }

    @Override
    public boolean onLoad(final LoadParams loadParams) {
        for (LoadHandler loadHandler : fComponentLoadHandlers) {
            if (loadHandler.onLoad(loadParams)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCertificateError(final CertificateErrorParams certificateErrorParams) {
        for (LoadHandler loadHandler : fComponentLoadHandlers) {
            if (loadHandler.onCertificateError(certificateErrorParams)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always true, whatever the component handlers are.
     */
    public boolean canNavigateOnBackspace() {
        return true;
    }

}

/*
 * Stand-in for the host's desktop: the windows it closes when it closes, by their closers.
 */
package com.mathworks.widgets.desk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DTWindowRegistry {
    private final List<DTWindowCloser> closers = new CopyOnWriteArrayList<>();

    public void addCloser(DTWindowCloser closer) {
        closers.add(closer);
    }
}

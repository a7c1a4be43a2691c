/*
 * The operations the command window needs from an output view: toggling command lines, showing a
 * given CommandRecord's output, clearing, forwarding typed keys, and exposing the Swing component
 * to lay out.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * A component that shows the output of the labs: whether it shows the commands among the
 * output, finding the output of a command, clearing, and where the keys typed in it go.
 */
interface OutputComponent
{
    void setShowCommandText(boolean show);

    boolean isShowingCommandText();

    void showCorrespondingOutput(OutputCollection.CommandRecord record);

    void clear();

    /** Keys typed in the output go to this listener (the command line). */
    void setKeyRedirector(KeyListener keyRedirector);

    JComponent getComponent();
}

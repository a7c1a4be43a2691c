/*
 * Keeps a label that shows which labs one output window shows, and opens a chooser of labs when
 * the label is pressed. The label listens for changes to the window's sources and rewrites its
 * text on each change, so it follows choices made here or anywhere else. A choice is written back
 * through the window's setSources, which then notifies this selector, so the label is updated by
 * the same path as any other change.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tells which labs an output window shows and, when clicked, lets the user choose others: all the
 * labs, one, or some of them (see {@link IntSetPopup}). It serves as the title bar of a tiled
 * window, and in the tool bar for the window when there is only one (or for the selected tab).
 */
class OutputSelector extends MJPanel implements OutputWindow.SourcesListener
{
    private final Labs fLabs;
    private final MJLabel fLabel = new MJLabel("", Utilities.DOWN_ARROW_ICON, SwingConstants.LEFT);
    /**
     * Null leaves the label empty and disabled, and choose then does nothing.
     */
    private OutputWindow fWindow;

    OutputSelector(Labs labs, OutputWindow window)
    {
        super(new BorderLayout());
        fLabs = labs;
        fLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        fLabel.setName("OutputSelector");
        add(fLabel, BorderLayout.WEST);
        fLabel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                choose();
            }
        });
        // Called last, after the label is added, because it calls update, which writes the label.
        setSelectorFor(window);
    }

    /** Shows and chooses the labs of this window (none: the selector is empty). */
    void setSelectorFor(OutputWindow window)
    {
        fWindow = window;
        if (window != null)
        {
            // A window this selector showed before keeps it as a listener; sourcesChanged ignores
            // that window because it compares against fWindow.
            window.addSourcesListener(this);
        }
        update();
    }

    public void sourcesChanged(OutputWindow window)
    {
        if (window == fWindow)
        {
            update();
        }
    }

    /** @return the text shown: the labs of the window */
    String getText()
    {
        return fLabel.getText();
    }

    private void update()
    {
        // The all-labs range comes from Utilities.allLabs, so with 4 labs a window whose sources
        // equal {1..4} gets the all-labs text.
        fLabel.setText(fWindow == null ? "" : Utilities.labsToString(fWindow.getSources(), Utilities.allLabs(fLabs)));
        fLabel.setEnabled(fWindow != null);
    }

    /** Shows the choice of labs below the selector. */
    void choose()
    {
        if (fWindow == null)
        {
            return;
        }
        // Captured so the popup's listener writes to the window that was shown when the popup
        // opened, even if setSelectorFor moves the selector to another window before the choice is
        // made.
        final OutputWindow window = fWindow;
        // The offered range is 1 to getNumLabs, the same range that update's all-labs test uses.
        final IntSetPopup popup = new IntSetPopup(1, fLabs.getNumLabs(), ParallelUI.sRes.getString("label.ThisLab"),
                                                  ParallelUI.sRes.getString("title.SelectTargetLabs"));
        popup.setValue(window.getSources());
        // Placed at the label's left edge and at y equal to its height, so the popup opens just
        // below the selector.
        popup.show(fLabel, 0, fLabel.getHeight(), new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Each change is written to the window at once, and the window then notifies this
                // selector.
                window.setSources(popup.getValue());
            }
        });
    }
}

/*
 * Builds a figure's frame around its axis component, then relays input events and notifications to
 * registered listeners. Input events pass through deliver, which can drop them while listeners are
 * disabled, but notifications always reach every listener. Frame creation and showing are sent to
 * the event dispatch thread, while setPosition acts on the calling thread.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.utils.FigureEventSilencer;
import com.mathworks.mwswing.MJFrame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * The Java side of a figure: its window, the component that draws its axes, and the figure's
 * listeners, which hear the window's input events once they are enabled.
 */
public class FigurePeer implements WindowRectHandlerImpl.FigureClient
{
    private final MJFrame fFrame;
    private final FigureComponent fAxisComponent;
    /**
     * Copy-on-write, so listeners can be added while events are being relayed.
     */
    private final List<FigureListener> fListeners = new CopyOnWriteArrayList<FigureListener>();
    /**
     * Volatile, so a change made on one thread is seen by the thread delivering events; starts
     * false.
     */
    private volatile boolean fListenersEnabled = false;

    /**
     * Hears what happens in a figure.
     */
    public interface FigureListener
    {
        void figureEvent(AWTEvent event);

        void figureNotification(FigureNotification notification);
    }

    /**
     * Makes the figure's window (not shown yet) around its axis component; the window is made on
     * the event dispatch thread.
     */
    public FigurePeer(final String name, final FigureComponent axisComponent)
    {
        fAxisComponent = axisComponent;
        // One-element holder, since the anonymous Runnable can't assign a local variable.
        final MJFrame[] frame = new MJFrame[1];
        com.mathworks.util.FactoryUtils.invokeAndWait(new Runnable()
        {
            public void run()
            {
                frame[0] = new MJFrame(name);
                frame[0].getContentPane().add(axisComponent.getComponent(), BorderLayout.CENTER);
            }
        });
        // Holds what the runnable stored, so it is set only if the runnable has finished when the
        // call returns.
        fFrame = frame[0];
    }

    public MJFrame getFrame()
    {
        return fFrame;
    }

    public Component getAxisComponent()
    {
        return fAxisComponent.getComponent();
    }

    public void addFigureListener(FigureListener listener)
    {
        fListeners.add(listener);
    }

    public boolean isListenersEnabled()
    {
        return fListenersEnabled;
    }

    public void setListenersEnabled(boolean enabled)
    {
        fListenersEnabled = enabled;
    }

    /**
     * Shows or hides the window on the event dispatch thread.
     */
    public void setVisible(final boolean visible)
    {
        // Returns at once; the window may not yet be shown or hidden when this returns.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fFrame.setVisible(visible);
            }
        });
    }

    /**
     * Hands an input event that reached the figure to its listeners; while its listeners are
     * disabled and the event silencer is on, the event is dropped.
     */
    void deliver(AWTEvent event)
    {
        // Events are dropped only when both conditions hold; with the silencer off they pass even
        // while listeners are disabled.
        if (!fListenersEnabled && FigureEventSilencer.isEnabled())
        {
            return;
        }
        for (FigureListener listener : fListeners)
        {
            listener.figureEvent(event);
        }
    }

    public void setPosition(Rectangle outerBounds)
    {
        fFrame.setBounds(outerBounds);
    }

    public void handleNotification(FigureNotification notification)
    {
        for (FigureListener listener : fListeners)
        {
            listener.figureNotification(notification);
        }
    }
}

/*
 * A Runnable that hands one AWT event to its target component and then to the figure peer.
 */
package com.mathworks.hg.peer;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * Delivers an input event to the component it is for and then to the figure's listeners; run on
 * the event dispatch thread.
 */
public class NotificationEvent implements Runnable
{
    private final AWTEvent fEvent;
    private final Component fComponent;
    private final FigurePeer fFigure;

    public NotificationEvent(AWTEvent event, Component component, FigurePeer figure)
    {
        fEvent = event;
        fComponent = component;
        fFigure = figure;
    }

    public void run()
    {
        // The component gets the event first, so the figure's listeners see whatever state the
        // component's own handlers left.
        fComponent.dispatchEvent(fEvent);
        fFigure.deliver(fEvent);
    }
}

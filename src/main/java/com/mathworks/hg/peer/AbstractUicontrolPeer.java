/*
 * Keeps a control's listeners and calls each of them, in the order added, when an action is fired;
 * subclasses supply the component.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;

import java.awt.Component;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Java side of a uicontrol: its Swing component, once made, and the listeners of its action.
 */
public abstract class AbstractUicontrolPeer
{
    /**
     * Copy-on-write, so adding a listener during a firing doesn't disturb it, because the loop
     * walks the list as it was; duplicates are kept.
     */
    private final List<UicontrolListener> fListeners = new CopyOnWriteArrayList<UicontrolListener>();

    public interface UicontrolListener extends EventListener
    {
        void uicontrolAction(UicontrolEvent event);
    }

    /**
     * The control's component, or null while it has not been made.
     */
    public abstract Component getComponentPeer();

    public void addUicontrolListener(UicontrolListener listener)
    {
        fListeners.add(listener);
    }

    public void fireUicontrolAction(UicontrolEvent event)
    {
        // Runs on the caller's thread; an exception from one listener stops the rest.
        for (UicontrolListener listener : fListeners)
        {
            listener.uicontrolAction(event);
        }
    }
}

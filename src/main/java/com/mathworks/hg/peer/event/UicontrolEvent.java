/*
 * Pairs the source given to EventObject with the AWT component behind the action, so listeners can
 * reach that component directly.
 */
package com.mathworks.hg.peer.event;

import java.awt.Component;
import java.util.EventObject;

/**
 * An action of a uicontrol (a press, an edited text), with the component it came from.
 */
public class UicontrolEvent extends EventObject
{
    private final Component fComponent;

    public UicontrolEvent(Object source, Component component)
    {
        super(source);
        fComponent = component;
    }

    public Component getComponent()
    {
        return fComponent;
    }
}

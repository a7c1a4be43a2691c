/*
 * Lets the figure hold whatever draws its contents, lightweight or heavyweight, through one
 * interface.
 */
package com.mathworks.hg.peer;

import java.awt.Component;

/**
 * The component that draws a figure's contents, as its native side sees it.
 */
public interface FigureComponent
{
    /**
     * Whether the component is a Swing (lightweight) one; the native side expects heavyweight
     * canvases to say false.
     */
    boolean isComponentLightweight();

    /**
     * FigurePeer puts this into the centre of its frame.
     */
    Component getComponent();
}

/*
 * A static factory that cannot be instantiated; it builds the see-through panel that holds a
 * figure's Java components on a lightweight canvas, using the layout the caller passes in.
 */
package com.mathworks.hg.peer;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Makes the containers that hold a figure's Java panels, for heavyweight and lightweight figure
 * canvases.
 */
public final class HeavyweightLightweightContainerFactory
{
    private HeavyweightLightweightContainerFactory()
    {
    }

    public static FigurePanelContainerLight createLightweightContainer(LayoutManager layout)
    {
        return new FigurePanelContainerLight(layout);
    }

    /**
     * The container of a figure's panels when the figure draws with a lightweight canvas.
     */
    public static class FigurePanelContainerLight extends JPanel
    {
        public FigurePanelContainerLight(LayoutManager layout)
        {
            super(layout);
            // Non-opaque, so whatever lies beneath shows through wherever the panel's children
            // leave space empty.
            setOpaque(false);
        }
    }
}

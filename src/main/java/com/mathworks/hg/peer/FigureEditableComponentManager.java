/*
 * One shared, static slot holding the edit text peer last marked as current.
 */
package com.mathworks.hg.peer;

/**
 * Which edit text of the figures is being edited, so that its value is taken when the figure
 * acts on another control.
 */
public final class FigureEditableComponentManager
{
    /**
     * Shared by all figures; synchronized access makes the latest set visible to every thread, and
     * null clears it.
     */
    private static EditTextPeer sCurrent;

    private FigureEditableComponentManager()
    {
    }

    public static synchronized void setCurrentEditableComponent(EditTextPeer peer)
    {
        sCurrent = peer;
    }

    public static synchronized EditTextPeer getCurrentEditableComponent()
    {
        return sCurrent;
    }
}

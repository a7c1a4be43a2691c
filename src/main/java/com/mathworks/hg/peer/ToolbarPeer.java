/*
 * Owns one Swing toolbar, created with the peer and returned as the same instance on every call.
 */
package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJToolBar;

/**
 * The Java side of a figure's toolbar (uitoolbar): its Swing toolbar.
 */
public class ToolbarPeer
{
    private final MJToolBar fToolBar = new MJToolBar();

    public MJToolBar getComponentPeer()
    {
        return fToolBar;
    }
}

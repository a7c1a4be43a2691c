/*
 * Contract for an HG canvas: expose requests, its GLAutoDrawable, and its AWT Component.
 */
package com.mathworks.hg.peer;

import java.awt.Component;

import javax.media.opengl.GLAutoDrawable;

public interface HGCanvasPeer
{
    void causeExpose();
    GLAutoDrawable getGLAutoDrawable();
    Component getComponent();
}

/*
 * Receives an Animator's calls in order: animationStart once, then setAnimationLocation on each
 * tick, then animationComplete.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.Point;

/**
 * Something moved across a gallery popup by an Animator.
 */
interface AnimationTarget {
    void animationStart();

    void setAnimationLocation(Point location);

    void animationComplete();
}

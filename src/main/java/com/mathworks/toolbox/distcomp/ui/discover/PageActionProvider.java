/*
 * Lets the wizard run a page's cancel, next and finish handling, and get the callback that resumes
 * the engine's side.
 */
package com.mathworks.toolbox.distcomp.ui.discover;

import com.mathworks.jmi.Callback;

/**
 * A page of the Discover Clusters wizard: what it does when the wizard's buttons are pressed on
 * it, and the callback by which it lets the engine's side of the wizard go on.
 */
interface PageActionProvider {
    void doCancel();

    void doNext();

    void doFinish();

    Callback getCallback();
}

/*
 * Callback interface whose single method signals a state change.
 */
package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

public interface StateChangeListener {
    void update();
}

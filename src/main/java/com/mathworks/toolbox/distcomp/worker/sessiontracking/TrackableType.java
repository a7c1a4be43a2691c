/*
 * Marker type for the category tag that each trackable carries.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

public interface TrackableType {
}

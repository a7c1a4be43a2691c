/*
 * The three states a progress task reports through getState.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * The life of a progress task: running, then finished, possibly cancelled in between.
 */
public enum ProgressTaskState
{
  RUNNING,
  CANCELLED,
  FINISHED
}

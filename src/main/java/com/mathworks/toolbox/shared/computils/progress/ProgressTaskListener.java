/*
 * Receives a callback for each start, change, cancel and finish of a controller's task.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * Told of the tasks of a progress controller, on the thread that changed them.
 */
public interface ProgressTaskListener
{
  void taskStarted(ProgressTask task);

  void stateChanged(ProgressTask task);

  void taskCancelled(ProgressTask task);

  void taskFinished(ProgressTask task);
}

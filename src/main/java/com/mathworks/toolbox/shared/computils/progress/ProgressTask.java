/*
 * The read side of a task: state, message, progress and definition, plus a cancel request for
 * observers.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * A long running task as its observers see it.
 */
public interface ProgressTask
{
  ProgressTaskState getState();

  boolean isCancellable();

  String getMessage();

  /**
   * The fraction done, from 0 to 1.
   */
  double getProgress();

  ProgressTaskDefinition getDefinition();

  void cancel();
}

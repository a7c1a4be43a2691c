/*
 * Starts tasks from definitions, with or without a Cancellable for their work, lists the current
 * tasks and manages the listeners for their events.
 */
package com.mathworks.toolbox.shared.computils.progress;

import java.util.List;

/**
 * Starts progress tasks and tells its listeners about them.
 */
public interface ProgressController
{
  /**
   * The running tasks in the order they started.
   */
  List<ProgressTask> getCurrentTasks();

  MutableProgressTask startTask(ProgressTaskDefinition definition);

  MutableProgressTask startTask(ProgressTaskDefinition definition, Cancellable cancellable);

  void addListener(ProgressTaskListener listener);

  void removeListener(ProgressTaskListener listener);
}

package com.mathworks.toolbox.shared.computils.progress;

/**
 * The definition of a long running task with the potential to report progress.
 */
public interface ProgressTaskDefinition
{
  String getDescription();

  boolean isBackground();

  /**
   * ProgressTaskPanel hides its bar for indefinite tasks until progress rises above zero.
   */
  boolean isIndefinite();

  /**
   * Only reported tasks are shown as completed by ProgressOverviewPanel.
   */
  boolean isReported();
}

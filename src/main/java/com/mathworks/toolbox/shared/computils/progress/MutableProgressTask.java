/*
 * Adds to the observed task the calls the running work makes: message, progress and close.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * A progress task as the work that it stands for sees it: it reports its message and progress
 * and closes the task when done.
 */
public interface MutableProgressTask extends ProgressTask
{
  void close();

  void setMessage(String message);

  void setProgress(double progress);
}

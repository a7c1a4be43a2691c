/*
 * Lets a progress task ask its underlying work to stop.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * The work behind a progress task that can be asked to stop.
 */
public interface Cancellable
{
  void cancel();
}

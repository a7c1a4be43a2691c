package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/*
 * Create a single use Process Builder with the given command and environment,
 * and the log file for the Process.
 */
public abstract class AbstractExecutableCommand extends AbstractLocalCommand {

  /*
   * ------------------
   *  Data Members
   * ------------------
   */
  /** Single use process builder */
  protected final ProcessBuilder fProcessBuilder;

  /*
   * The log for the Process.
   */
  protected final File fLogFile;

  /*
   * ------------------
   *  Methods
   * ------------------
   */
  /** Constructor. */
  protected AbstractExecutableCommand(final String[] climb,
                                      final String[] env_keys,
                                      final String[] env_values,
                                      final String log,
                                      final int min_required,
                                      final int max_required) throws IOException {
      super(min_required, max_required);

      // Single use process.
      fProcessBuilder = new ProcessBuilder(climb);

      // The environment is changed only when both arrays are given; if either is null, both are
      // ignored.
      if ((env_keys != null) && (env_values != null)) {

          if ( env_keys.length != env_values.length) {
              throw new IllegalArgumentException("Number of names must be the same as the number of values");
          }

          final Map<String, String> env = fProcessBuilder.environment();
          for(int i = 0; i < env_keys.length; ++i) {
              /* Put into env. Cannot put null keys or values. */
              if( env_keys[i] != null && env_values[i] != null) {
                  env.put(env_keys[i], env_values[i]);
              }
          }
      }

      // Always run the process w.r.t. to some console log.
      fLogFile = new File(log);
      // createNewFile leaves an existing log untouched, so earlier content is kept.
      fLogFile.createNewFile();
  }

    /**
     * Create a new process from the already configured ProcessBuilder. This method synchronizes on the object
     * because ProcessBuilder is not thread safe.
     *
     * @return the new Process instance created
     * @throws IOException
     */
  final synchronized Process createProcessFromBuilderWithRetry(@Nullable final Map<String, String> extraEnvVars) throws IOException, InterruptedException {
      assert fProcessBuilder != null;

      if (extraEnvVars != null) {
          // Extra variables go into the builder itself, so they stay set for every later process
          // created from it.
          fProcessBuilder.environment().putAll(extraEnvVars);
      }

      // Delegates the retry loop to ProcessBuilderUtils; the lock is held for all attempts.
      return ProcessBuilderUtils.createProcessFromBuilderWithRetry(fProcessBuilder,
              ProcessBuilderUtils.nullDelayer(), 5, 500);
  }

    final Process createProcessFromBuilderWithRetry() throws IOException, InterruptedException {
        return createProcessFromBuilderWithRetry(null);
    }
}

/*
 * Holds where the "mine" and "theirs" sides of a conflicted file are extracted to, each defaulting
 * to the conflicted file's name with a postfix added by FileUtil. Three mode methods choose
 * whether one side is written over the conflicted file or the conflicted file is kept. They mark
 * which side is fixed, and move any other side that points at the conflicted file back to its
 * default path. Each path change goes through the setters, which notify the registered listeners
 * at once on the calling thread.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ui;

import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction.ConflictExtractionParameters;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserDefinedConflictExtractionParameters implements ConflictExtractionParameters
{
  private static final String MINE_POSTFIX = "mine"; //$NON-NLS-1$

  private static final String THEIRS_POSTFIX = "theirs"; //$NON-NLS-1$

  private final File fConflictedFile;

  /**
   * Volatile so a path set on one thread is seen by readers on another.
   */
  private volatile File fMineFile;

  private volatile File fTheirsFile;

  /**
   * The fixed flags are changed only by the three mode methods; the plain setters leave them as
   * they are.
   */
  private volatile boolean fMineFixed;

  private volatile boolean fTheirsFixed;

  /**
   * A copy-on-write list lets a listener be added while a broadcast is running; the running loop
   * keeps iterating its earlier snapshot.
   */
  private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

  public UserDefinedConflictExtractionParameters(final File conflictedFile)
  {
    fConflictedFile = conflictedFile;
    // The defaults can only be computed after fConflictedFile is assigned, because both are
    // derived from it.
    fMineFile = getDefaultMineFile();
    fTheirsFile = getDefaultTheirsFile();
  }

  private File getDefaultMineFile()
  {
    return FileUtil.addPostfixToFileName(MINE_POSTFIX, fConflictedFile);
  }

  private File getDefaultTheirsFile()
  {
    return FileUtil.addPostfixToFileName(THEIRS_POSTFIX, fConflictedFile);
  }

  public void setMineFile(final File mineFile)
  {
    fMineFile = mineFile;
    broadcastConfigChange();
  }

  public void setTheirsFile(final File theirsFile)
  {
    fTheirsFile = theirsFile;
    broadcastConfigChange();
  }

  public void add(final Listener listener)
  {
    fListeners.add(listener);
  }

  /**
   * Calls each listener on the caller's thread in the order they were added; an exception from one
   * listener propagates and the later listeners are not called.
   */
  public void broadcastConfigChange()
  {
    for (final Listener listener : fListeners)
    {
      listener.configChange();
    }
  }

  @Override
  public File getConflictedFile()
  {
    return fConflictedFile;
  }

  @Override
  public File getMineFile()
  {
    return fMineFile;
  }

  public boolean isMineFileFixed()
  {
    return fMineFixed;
  }

  public boolean isTheirsFileFixed()
  {
    return fTheirsFixed;
  }

  @Override
  public File getTheirsFile()
  {
    return fTheirsFile;
  }

  /**
   * Example: after setToExtractTheirsOverConflicted, theirs is the conflicted file, so this call
   * makes mine the conflicted file and resets theirs to its default, broadcasting twice.
   */
  public void setToExtractMineOverConflicted()
  {
    // The flags are set before the setters run, so listeners reacting to the broadcast already see
    // the new mode.
    fMineFixed = true;
    fTheirsFixed = false;

    setMineFile(fConflictedFile);
    if (fTheirsFile.equals(fConflictedFile))
    {
      setTheirsFile(getDefaultTheirsFile());
    }
  }

  public void setToExtractTheirsOverConflicted()
  {
    fMineFixed = false;
    fTheirsFixed = true;

    setTheirsFile(fConflictedFile);
    if (fMineFile.equals(fConflictedFile))
    {
      setMineFile(getDefaultMineFile());
    }
  }

  /**
   * Only a side that currently points at the conflicted file is reset; a path the user chose
   * elsewhere is kept.
   */
  public void setToExtractPreservingConflicted()
  {
    fMineFixed = false;
    fTheirsFixed = false;

    if (fMineFile.equals(fConflictedFile))
    {
      setMineFile(getDefaultMineFile());
    }

    if (fTheirsFile.equals(fConflictedFile))
    {
      setTheirsFile(getDefaultTheirsFile());
    }
  }

  public interface Listener
  {
    void configChange();
  }
}

/*
 * Collects a description and three flags through chained setters, then copies them into a new
 * immutable definition on each create call. Setter calls made after create do not change
 * definitions that were already built.
 */
package com.mathworks.toolbox.shared.computils.progress;

/**
 * A builder of {@link ProgressTaskDefinition}s.
 */
public class DefinitionBuilder
{
  private final String fDescription;

  /**
   * All three flags start as true, so a definition built without calling the setters is a
   * background, indefinite, reported task.
   */
  private boolean fBackground = true;

  private boolean fIndefinite = true;

  private boolean fReported = true;

  public DefinitionBuilder(final String description)
  {
    fDescription = description;
  }

  public DefinitionBuilder setBackground(final boolean background)
  {
    fBackground = background;
    return this;
  }

  public DefinitionBuilder setIndefinite(final boolean indefinite)
  {
    fIndefinite = indefinite;
    return this;
  }

  public DefinitionBuilder setReported(final boolean reported)
  {
    fReported = reported;
    return this;
  }

  public ProgressTaskDefinition create()
  {
    return new ImmutableDefinition(fDescription, fBackground, fIndefinite, fReported);
  }

  /**
   * All fields are final and set once in the constructor, so a built definition does not change.
   */
  private static class ImmutableDefinition implements ProgressTaskDefinition
  {
    private final String fDescription;

    private final boolean fBackground;

    private final boolean fIndefinite;

    private final boolean fReported;

    private ImmutableDefinition(final String description,
                                final boolean background,
                                final boolean indefinite,
                                final boolean reported)
    {
      fDescription = description;
      fBackground = background;
      fIndefinite = indefinite;
      fReported = reported;
    }

    @Override
    public String getDescription()
    {
      return fDescription;
    }

    @Override
    public boolean isBackground()
    {
      return fBackground;
    }

    @Override
    public boolean isIndefinite()
    {
      return fIndefinite;
    }

    @Override
    public boolean isReported()
    {
      return fReported;
    }
  }
}

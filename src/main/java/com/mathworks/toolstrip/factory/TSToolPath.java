package com.mathworks.toolstrip.factory;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * A specification of a tool including an entire path to the tool from some root tab.
 */
public class TSToolPath {
    /**
     * Constructs a tool path that specifies a section in a tab without specifying an actual tool.
     * The section need not exist in the tab.
     * @param aTabName The name of the tab.  May not be null.
     * @param aSectionName The name of the section.  May not be null.
     */
    public TSToolPath(@NotNull String aTabName, @NotNull String aSectionName) {
        // The cast is needed because a bare null would match both this three-argument constructor
        // and the one taking a TSToolPath.
        this((String) null, aTabName, aSectionName);
    }

    /**
     * Constructs a tool path that specifies a section in a DesktopContext without specifying an
     * actual tool.  The section need not exist in the tab.
     * @param aContextName The ID of the DesktopContext.  If this is null, then the default
     * DesktopContext is assumed to contain the tab.
     * @param aTabName The name of the tab.  May not be null.
     * @param aSectionName The name of the section.  May not be null.
     */
    public TSToolPath(String aContextName, @NotNull String aTabName, @NotNull String aSectionName) {
        // Doesn't matter; this path ends in a section, not a tool
        fIsCommon = false;

        fContextName = aContextName;
        fTabName = aTabName;
        fSectionName = aSectionName;
        fToolNames = EMPTY_NAMES;
        // Section-only paths share one empty array. It is never written to, because only the
        // appending constructor fills arrays, and it allocates new ones.
        fToolSetNames = EMPTY_NAMES;
    }

    /**
     * Constructs a copy of the given TSToolPath, replacing its "common"-ness with the given value.
     */
    public TSToolPath(@NotNull TSToolPath aToolPath, boolean isCommon) {
        fContextName = aToolPath.fContextName;
        fTabName = aToolPath.fTabName;
        fSectionName = aToolPath.fSectionName;
        fIsCommon = isCommon;

        // Each copy gets its own arrays, so the two paths never share a mutable array.
        fToolNames = Arrays.copyOf(aToolPath.fToolNames, aToolPath.fToolNames.length);
        fToolSetNames = Arrays.copyOf(aToolPath.fToolSetNames, aToolPath.fToolSetNames.length);
    }

    /**
     * Constructs a copy of the given TSToolPath, adding the given child tool and set to the end
     * of it.
     * @param aToolPath The "parent" tool path that is *not* modified.
     * @param aToolName The name of the tool to be added to the returned tool path.
     * @param aToolSetName The name of the tool set associated with the child tool to be added.
     */
    public TSToolPath(@NotNull TSToolPath aToolPath, @NotNull String aToolName, @NotNull String aToolSetName) {
        this(aToolPath, aToolName, aToolSetName, false);
    }

    /**
     * Constructs a copy of the given TSToolPath, adding the given child tool and set to the end
     * of it.
     * @param aToolPath The "parent" tool path that is *not* modified.
     * @param aToolName The name of the tool to be added to the returned tool path.
     * @param aToolSetName The name of the tool set associated with the child tool to be added.
     * @param isCommon True if the tool is marked "common"
     */
    public TSToolPath(@NotNull TSToolPath aToolPath, @NotNull String aToolName, @NotNull String aToolSetName, boolean isCommon) {
        // Example: a parent with tools [A] in sets [s1], appending (B, s2), gives [A, B] and [s1,
        // s2].
        final int oldDepth = aToolPath.fToolNames.length;
        final int newDepth = oldDepth + 1;

        fContextName = aToolPath.fContextName;
        fTabName = aToolPath.fTabName;
        fSectionName = aToolPath.fSectionName;
        fIsCommon = isCommon;

        fToolNames = new String[newDepth];
        fToolSetNames = new String[newDepth];
        for (int idx = 0; idx < oldDepth; ++idx) {
            fToolNames[idx] = aToolPath.fToolNames[idx];
            fToolSetNames[idx] = aToolPath.fToolSetNames[idx];
        }
        fToolNames[newDepth - 1] = aToolName;
        fToolSetNames[newDepth - 1] = aToolSetName;
    }

    /**
     * Constructs a copy of this TSToolPath, adding the given child tool and set to the end of it.
     * This path is *not* modified.
     * @param aToolName The name of the tool to be added to the returned tool path.
     * @param aToolSetName The name of the tool set associated with the child tool to be added.
     * @return A path including this path as well as a child tool to it
     */
    public TSToolPath appendTool(@NotNull String aToolName, @NotNull String aToolSetName) {
        return new TSToolPath(this, aToolName, aToolSetName);
    }

    /**
     * Constructs a copy of this TSToolPath, adding the given child tool and set to the end of it.
     * This path is *not* modified.
     * @param aToolName The name of the tool to be added to the returned tool path.
     * @param aToolSetName The name of the tool set associated with the child tool to be added.
     * @param isCommon True if the tool is marked "common"
     * @return A path including this path as well as a child tool to it
     */
    public TSToolPath appendTool(@NotNull String aToolName, @NotNull String aToolSetName, boolean isCommon) {
        return new TSToolPath(this, aToolName, aToolSetName, isCommon);
    }

    /**
     * Returns the unique ID of the DesktopContext containing the target tab, or null if the
     * default DesktopContext contains the target tab of this tool path.
     */
    public String getContextName() {
        return fContextName;    // Must be immutable
    }

    @NotNull    // Because aTabName is required to be nonNull
    public String getTabName() {
        return fTabName;        // String is immutable
    }

    @NotNull    // Because aSectionName is required to be nonNull
    public String getSectionName() {
        return fSectionName;    // Strings are immutable
    }

    /**
     * For a common tool, returns true if this tool path is to be used regardless of a specified
     * tool set (all spellings of the tool name are considered equivalent)
     */
    public boolean isCommon() {
        return fIsCommon;
    }

    /**
     * Returns the name of the last tool on this path.
     * @return The name of the most specific Tool this TSToolPath specifies; null
     * if this TSToolPath specifies no tool.
     */
    public String getToolName() {
        final int idx = fToolNames.length;
        // The last element is the most specific tool. Section-only paths have length 0 and give
        // null.
        return (idx == 0) ? null : fToolNames[idx - 1];
    }

    /**
     * Returns the name of the ToolSet to be used in creation of this
     * tool path.  If this path specifies no tools, then this method
     * returns null.
     * @return The name of the ToolSet specified on this path
     */
    public String getToolSetName() {
        final int idx = fToolSetNames.length;
        return (idx == 0) ? null : fToolSetNames[idx - 1];
    }

    /**
     * Determines whether the given tool is included in this tool path.
     * @param toolName The name of the tool in question
     * @param toolSetName The name of the tool set in question
     * @return true IFF the given tool specification is somewhere on this
     * path.
     */
    boolean isToolOnPath(String toolName, String toolSetName) {
        final int ncomp = fToolNames.length;
        for (int idx = 0; idx < ncomp; ++idx) {
            // toolName and toolSetName must not be null, or this throws NullPointerException.
            if (toolName.equals(fToolNames[idx]) && toolSetName.equals(fToolSetNames[idx])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Number of tools before the last one. Example: 3 tools give 2 ancestors, at indices 0 and 1.
     * A section-only path gives -1.
     */
    int getAncestorCount() {
        return fToolSetNames.length - 1;
    }

    String getAncestorTool(int idx) {
        // Indices from the count upward give null, which includes the last tool's own index. A
        // negative index throws ArrayIndexOutOfBoundsException.
        return (idx >= getAncestorCount()) ? null : fToolNames[idx];
    }

    String getAncestorToolSet(int idx) {
        return (idx >= getAncestorCount()) ? null : fToolSetNames[idx];
    }

    public boolean equals(Object rhs) {
        if (!(rhs instanceof TSToolPath)) {
            return false;
        }
        final TSToolPath other = (TSToolPath)rhs;

        // Only the last tool is compared; context, tab, section and ancestors are ignored. Two
        // common paths with the same tool name are equal whatever their tool sets. A path with no
        // tool is never equal to anything, not even itself.
        return getToolName() != null && getToolName().equals(other.getToolName()) &&
               (
                   (fIsCommon && other.fIsCommon) ||
                   (getToolSetName() != null && getToolSetName().equals(other.getToolSetName()))
               );
    }

    public int hashCode() {
        if (getToolName() == null) {
            return 0;
        }
        // Paths hash by tool name only: equals ignores the tool set of two common paths, and a
        // common path equals a plain one with the same tool and tool set.
        return getToolName().hashCode();
    }

    public boolean isIdentical(Object rhs) {
        if (!(rhs instanceof TSToolPath)) {
            return false;
        }
        final TSToolPath other = (TSToolPath)rhs;
        // Compares every field except fIsCommon. The context name may be null on either side.
        return (fContextName == other.fContextName ||
                (fContextName != null && fContextName.equals(other.fContextName))) &&
                fTabName.equals(other.fTabName) && fSectionName.equals(other.fSectionName) &&
                Arrays.deepEquals(fToolNames, other.fToolNames) &&
                Arrays.deepEquals(fToolSetNames, other.fToolSetNames);
    }

    public String toString() {
        final StringBuilder repr = new StringBuilder();
        if (fContextName != null) {
            repr.append(fContextName);
            repr.append(':');
        }
        repr.append(fTabName);
        repr.append("->");
        repr.append(fSectionName);
        repr.append("->");
        // Example: no context, tab Home, section File, tools [new] in sets [s1] gives
        // "Home->File->s1:new". A section-only path ends with "->".
        for (int idx = 0; idx < fToolNames.length; ++idx) {
            repr.append(fToolSetNames[idx]);
            repr.append(':');
            repr.append(fToolNames[idx]);

            if (idx < fToolNames.length - 1) {
                repr.append("->");
            }
        }
        return repr.toString();
    }

    private final String fContextName;
    private final String fTabName;
    private final String fSectionName;
    private final boolean fIsCommon;

    private final String[] fToolNames;
    private final String[] fToolSetNames;

    private static final String[] EMPTY_NAMES = new String[0];
}

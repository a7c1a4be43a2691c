/*
 * Holds a named set of lightweight tool descriptions, keyed by tool name, that configure Swing
 * Actions and form trees of tools. Tools enter through addTool, either from a ToolParameters
 * builder or from a toolset XML element read in two passes. Each Dependency places a child under a
 * parent: a local parent gets it at once, while a parent in another set waits in fDependencyList
 * until resolveDependencies, addDependent or contributeTo runs. Template sets also keep
 * contributing sets by name and merge their subtrees through gatherContributions. Labels and
 * descriptions fall back from explicit values to the resource bundle, then to key binding action
 * data, and toXML writes the tree back.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerListener;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encapsulates a tree of tools.  A TSToolSetContents is identified by a unique name.  It
 * contains Tool objects.  Each tool is identified by a name that must be unique within the TSToolSetContents
 * object.  Each tool has a type and implementation properties.
 * A container tool can have children associated with it to define the sub-tree of tools with that container
 * at the root.  These children may come from any TSToolSetContents object.  The tree can be read from and
 * written to xml.  The tools are "lightweight" descriptions used to configure Action objects.
 */
public class TSToolSetContents {
    /**
     * Action property key under which configure stores the tool description a second time, next to
     * Action.SHORT_DESCRIPTION; both receive the same getDescription result.
     */
    public static final String SHORTCUT_FREE_DESCRIPTION = "shortcut-free-description";

    /**
     * Tool types.
     */
    public enum ToolType {
        /**
         * Constants declared without arguments (BUTTON through CHECK_BOX, and CUSTOM) go through
         * the no-argument constructor. They therefore have a description, take no children and
         * need an icon to be quick-access eligible.
         */
        BUTTON,
        TOGGLE_BUTTON,
        RADIO_BUTTON,
        CHECK_BOX,
        DROP_DOWN(true, true, true),
        SPLIT_BUTTON(true, true, true),
        COMBO_BOX(true, true, false),
        SPINNER(true, false, false),
        TEXT_FIELD(true, false, false),
        FORMATTED_TEXT(true, false, false),
        TEXT_AREA(true, false, false),
        LABEL(false, false, false),
        GALLERY(true, true, false),
        GROUP(false, true, false),
        SEPARATOR(false, false, false),
        CUSTOM;

        /**
         * Read by Tool.getDescription: when false, the resource bundle is not consulted for a
         * description, though key binding action data still is.
         */
        private final boolean iHasDescription;
        /**
         * Exposed through canHaveChildren; DROP_DOWN, SPLIT_BUTTON, COMBO_BOX, GALLERY and GROUP
         * are the five types that set it.
         */
        private final boolean iCanHaveChildren;
        /**
         * Read by Tool.isQuickAccessEligible: a type with this set loses eligibility whenever the
         * tool has no explicit icon, even if action data would supply one.
         */
        private final boolean iRequiresIconForQuickAccess;

        private ToolType() {
            this(true, false, true);
        }

        private ToolType(boolean bHasDescription, boolean bCanHaveChildren, boolean bRequiresIconForQuickAccess) {
            iHasDescription = bHasDescription;
            iCanHaveChildren = bCanHaveChildren;
            iRequiresIconForQuickAccess = bRequiresIconForQuickAccess;
        }

        boolean hasDescription() {
            return iHasDescription;
        }

        boolean canHaveChildren() {
            return iCanHaveChildren;
        }

        boolean requiresIconForQuickAccess() {
            return iRequiresIconForQuickAccess;
        }
    }  // end ToolType

    /**
     * Child position in list, relative to a reference tool or to the ends of the list, adjusted by an offset.
     */
    public enum Position {
        /**
         * Consumed by Tool.addChild. BEGINNING and END count the offset from the start or end of
         * the list, while BEFORE and AFTER count it from the index of the reference tool.
         */
        BEFORE,
        AFTER,
        BEGINNING,
        END
    }

    /**
     * Code that can be executed when a tool is activated.
     */
    public enum CodeType {
        /**
         * Read from the type attribute of init_call and callback elements. An absent attribute
         * yields JAVA_METHOD for init_call and CodeType.MATLAB for callback.
         */
        JAVA_ACTION,
        JAVA_METHOD,
        MATLAB
    }

    /**
     * Kind of label, if any, to be displayed above a group of controls.
     */
    public enum HeaderType {
        /**
         * Parsed case-insensitively from the header attribute. TITLE is the default both when
         * reading and when toXML decides whether to write the attribute.
         */
        TITLE,
        SEPARATOR,
        NONE
    }

    /**
     * Tool represents a pointer to its children.  Children can be from any ToolSetContents.
     */
    public class Tool {
        /**
         * Unique within its owning set. A null name marks a separator, which addToMap never stores
         * and which compares equal to any other separator of the same set.
         */
        private final String iName;
        private final String iToolSetName;

        /**
         * Not final because gatherContributions overwrites a placeholder's type with that of the
         * contributed tool it stands for.
         */
        private ToolType iType;
        private final ListStyle iStyle;
        private final HeaderType iHeaderType;
        private final GalleryOptions iGalleryOptions;
        private final Icon iIcon;
        private final String iLabel;
        private final String iDescription;
        private final List<String> iKeywordList;
        private final String iActionId;
        private final String iContextId;
        private final boolean iIsQuickAccessEligible;
        private final boolean iIsCommon;
        private final boolean iKeepPopupsOpen;
        private final boolean iAlphabetizeChildren;
        private final CodeType iCodeType;
        private final String iCode;

        /**
         * Ordered children, created lazily and null while the tool has no children; matchTemplate
         * resets it to null when its rebuilt list is empty.
         */
        private DependentList iChildList;
        /**
         * Set by addDependents when another set holds a contextual dependency for this tool. Such
         * children are not attached here; contributeTo adds them to a copy instead.
         */
        private boolean iHasContextContributors;
        /**
         * Index of the most recent positioned insert in addChild, or -1. Later unpositioned
         * children go right after it, so a run of contributions stays together.
         */
        private int iLastContributionIndex = -1;

        /**
         * Constructs a new Tool object.
         *
         * @param sName The name of the associated tool
         * @param sToolSetName The name of the ToolSetContents that owns this tool
         */
        private Tool(String sName, String sToolSetName) {
            // Builds a bare tool: a null name yields a separator, otherwise a BUTTON placeholder.
            // The XML constructor uses such placeholders for children owned by another tool set,
            // with every other property left null or false.
            iName = sName;

            iToolSetName = sToolSetName;
            iType = sName == null ? ToolType.SEPARATOR : ToolType.BUTTON;
            iStyle = null;
            iHeaderType = null;
            iGalleryOptions = null;
            iIcon = null;
            iLabel = null;
            iDescription = null;
            iKeywordList = null;
            iActionId = null;
            iContextId = null;
            iIsQuickAccessEligible = false;
            iAlphabetizeChildren = false;
            iIsCommon = false;
            iKeepPopupsOpen = false;
            iCodeType = null;
            iCode = null;
        }

        /**
         * Full constructor used by addTool(ToolParameters). The keyword list reference is stored
         * as passed, so later changes to the caller's list show through getKeywords.
         */
        private Tool(String sName,
                     String sToolSetName,
                     ToolType type,
                     ListStyle style,
                     HeaderType headerType,
                     GalleryOptions galleryOptions,
                     Icon icon,
                     String sLabel, String sDescription, List<String> keywordList,
                     String sActionId, String sContextId,
                     boolean bIsQuickAccessEligible,
                     boolean bIsCommon,
                     boolean bKeepPopupsOpen,
                     boolean bAlphabetizeChildren,
                     CodeType codeType, String sCode) {
            iName = sName;
            iToolSetName = sToolSetName;
            iType = type;
            iStyle = style;
            iHeaderType = headerType;
            iGalleryOptions = galleryOptions;
            iIcon = icon;
            iLabel = sLabel;
            iDescription = sDescription;
            iKeywordList = keywordList;
            iActionId = sActionId;
            iContextId = sContextId;
            iIsQuickAccessEligible = bIsQuickAccessEligible;
            iIsCommon = bIsCommon;
            iKeepPopupsOpen = bKeepPopupsOpen;
            iAlphabetizeChildren = bAlphabetizeChildren;
            iCodeType = codeType;
            iCode = sCode;
        }

        public String getName() {
            return iName;
        }

        public String getToolSetName() {
            return iToolSetName;
        }

        public ToolType getType() {
            return iType;
        }

        public ListStyle getStyle() {
            return iStyle;
        }

        public HeaderType getHeaderType() {
            return iHeaderType;
        }

        public GalleryOptions getGalleryOptions() {
            return iGalleryOptions;
        }

        /**
         * Falls back to the icon in the key binding action data when none was set.
         * isQuickAccessEligible tests the field itself, so this fallback does not make a tool
         * eligible.
         */
        public Icon getIcon() {
            if (iIcon == null) {
                ActionData actionData = getActionData();
                if (actionData != null) {
                    return actionData.getIcon();
                }
            }
            return iIcon;
        }

        public String getLabel() {
            return getLabel(true);
        }

        /**
         * Same lookup as getLabel but without the assertion, for callers that can accept a null
         * label.
         */
        public String getLabelIfAvailable() {
            return getLabel(false);
        }

        /**
         * Tries the explicit label first, then the bundle entry XMLUtils.getString finds for
         * "Tool", the tool name and "Label", then action data; a missing bundle key is not an
         * error. For a required label that is still null, enabled assertions raise AssertionError;
         * otherwise null is returned.
         */
        private String getLabel(boolean bIsRequired) {
            String sLabel = iLabel;
            if (sLabel == null && fResourceBundle != null) {
                try {
                    sLabel = XMLUtils.getString(fResourceBundle, "Tool", iName, "Label");
                } catch (MissingResourceException ex) {
                    // allow null label
                }
            }
            if (sLabel == null) {
                ActionData actionData = getActionData();
                if (actionData != null) {
                    sLabel = actionData.getLabel();
                }
            }
            if (bIsRequired) {
                assert sLabel != null : "Missing label for tool " + iName + ", toolset " + iToolSetName;
            }
            return sLabel;
        }
        
        /**
         * Same fallback chain as getLabel, but the bundle is skipped for types whose
         * hasDescription is false, such as LABEL, GROUP and SEPARATOR. A null result is allowed
         * and is passed to configure as is.
         */
        public String getDescription() {
            String sDescription = iDescription;
            if (sDescription == null && iType.hasDescription() && fResourceBundle != null) {
                try {
                    sDescription = XMLUtils.getString(fResourceBundle, "Tool", iName, "Description");
                } catch (MissingResourceException ex) {
                    // allow null description
                }
            }
            if (sDescription == null) {
                ActionData actionData = getActionData();
                if (actionData != null) {
                    sDescription = actionData.getDescription();
                }
            }
            return sDescription;
        }

        /**
         * An explicit list comes back as a read-only view. Otherwise a new mutable list is built
         * from the bundle's Keywords entry split on whitespace, so "plot chart graph" gives three
         * keywords; without a bundle or entry the list is empty.
         */
        public List<String> getKeywords() {
            if (iKeywordList != null) {
                return Collections.unmodifiableList(iKeywordList);
            }

            List<String> keywordList = new ArrayList<String>();
            if (fResourceBundle != null) {
                try {
                    String keywords = XMLUtils.getString(fResourceBundle, "Tool", iName, "Keywords");
                    TSToolSetContents.addKeywordsToList(keywordList, keywords);
                } catch (final MissingResourceException e) {
                    // The keywords metadata string is not provided.
                }
            }

            return keywordList;
        }

        /**
         * Requires the eligibility flag and, for types that need an icon, an explicit one. A
         * BUTTON flagged eligible but without an icon returns false, while a TEXT_FIELD in the
         * same state returns true.
         */
        public boolean isQuickAccessEligible() {
            return iIsQuickAccessEligible && !(iType.requiresIconForQuickAccess() && iIcon == null);
        }

        public boolean isCommon() {
            return iIsCommon;
        }

        public boolean keepPopupsOpen() {
            return iKeepPopupsOpen;
        }

        public boolean alphagetizeChildren() {
            return iAlphabetizeChildren;
        }

        public CodeType getCodeType() {
            return iCodeType;
        }

        public String getCode() {
            return iCode;
        }

        boolean hasContextContributors() {
            return iHasContextContributors;
        }

        public boolean hasChildren() {
            return iChildList != null && !iChildList.isEmpty();
        }

        /**
         * Returns a fresh snapshot in child order, with separators included as tools whose name is
         * null. Changing the returned list does not alter the tree.
         */
        public List<Tool> getChildren() {
            List<Tool> childList = new ArrayList<Tool>(iChildList == null ? 0 : iChildList.size());
            if (iChildList != null) {
                for (Dependency dependency : iChildList) {
                    childList.add(dependency.iChildTool);
                }
            }

            return childList;
        }

        /**
         * Constructs a new Tool object with the same property values as another Tool.
         */
        private Tool(final Tool source) {
            // Copies every property and shares the same child Tool and Dependency objects, but
            // gives the copy its own child list so contributeTo can add children without touching
            // the source. iLastContributionIndex is not copied and starts again at -1.
            iName = source.iName;
            iToolSetName = source.iToolSetName;
            iType = source.iType;
            iStyle = source.iStyle;
            iHeaderType = source.iHeaderType;
            iGalleryOptions = source.iGalleryOptions;
            iIcon = source.iIcon;
            iLabel = source.iLabel;
            iDescription = source.iDescription;
            iKeywordList = source.iKeywordList;
            iActionId = source.iActionId;
            iContextId = source.iContextId;
            iIsQuickAccessEligible = source.iIsQuickAccessEligible;
            iIsCommon = source.iIsCommon;
            iKeepPopupsOpen = source.iKeepPopupsOpen;
            iAlphabetizeChildren = source.iAlphabetizeChildren;
            iCodeType = source.iCodeType;
            iCode = source.iCode;
            iChildList = source.iChildList == null ? null : new DependentList(source.iChildList);
            iHasContextContributors = source.iHasContextContributors;
        }

        @Override
        public Tool clone() {
            return new Tool(this);
        }

        /**
         * Tools with the same name and toolset are equivalent, even if their other properties differ.
         */
        @Override
        public boolean equals(final Object obj) {
            // Ignores type, label and children, so a placeholder made for another set's tool
            // equals the real tool; the duplicate check in addChild and the matching in
            // matchTemplate rely on this.
            if (!(obj instanceof Tool)) {
                return false;
            }

            final Tool that = (Tool) obj;

            return (iName == that.iName || (iName != null && iName.equals(that.iName)))
                   && (iToolSetName == that.iToolSetName || (iToolSetName != null && iToolSetName.equals(that.iToolSetName)));
        }

        /**
         * Consistent with equals: combines the name hash times 31 with the tool set name hash,
         * counting null as 0.
         */
        @Override
        public int hashCode() {
            return ((iName == null) ? 0 : (iName.hashCode() * 31)) + ((iToolSetName == null) ? 0 : iToolSetName.hashCode());
        }

        /**
         * Same as equals() but also requires the tool to have the same classification and descendants
         */
        private boolean deepEquals(final Tool that) {
            // Type and style are compared only when both tool set name fields refer to the same
            // String object. Children must match recursively, in the same order.
            if (!this.equals(that)) {
                return false;
            }

            if (iToolSetName == that.iToolSetName && (iType != that.iType || iStyle != that.iStyle)) {
                // Tools of the same tool set must also match in type and style
                return false;
            }

            if (this.hasChildren() != that.hasChildren()) {
                return false;
            }

            if (this.hasChildren()) {
                if (iChildList.size() != that.iChildList.size()) {
                    return false;
                }
                for (int ii = 0; ii < iChildList.size(); ii++) {
                    final Dependency dependency = iChildList.get(ii);
                    final Dependency thatDependency = that.iChildList.get(ii);
                    if (!dependency.iChildTool.deepEquals(thatDependency.iChildTool)) {
                        return false;
                    }
                }
            }

            return true;
        }

        /**
         * Copies label, icon and description into the action, using the asserting form of
         * getLabel. The action is also registered with the key binding manager, but only when an
         * action id, a manager and an ExtendedAction are all present.
         */
        public void configure(Action action) {
            action.putValue(Action.NAME, getLabel());
            action.putValue("buttonIcon", getIcon());
            action.putValue(Action.SMALL_ICON, getIcon());
            action.putValue(Action.SHORT_DESCRIPTION, getDescription());
            action.putValue(SHORTCUT_FREE_DESCRIPTION, getDescription());
            if (iActionId != null && fKeyBindingManager != null && action instanceof ExtendedAction) {

                action.putValue(Action.ACTION_COMMAND_KEY, iActionId);
                action.putValue("ActionContext", iContextId);
                // The cast throws ClassCastException if the ExtendedAction does not also implement
                // KeyBindingManagerListener.
                KeyBindingManagerListener listener = (KeyBindingManagerListener) action;
                fKeyBindingManager.addListener(iActionId, iContextId, listener);
            }
        }

        /**
         * Null unless both a key binding manager and an action id are present, which turns off
         * every action-data fallback in the getters above.
         */
        private ActionData getActionData() {
            if (fKeyBindingManager != null && iActionId != null) {
                return fKeyBindingManager.getActionData(iActionId);
            }

            return null;
        }

        /**
         * Inserts a child under the ordering rules below. A named child equal to an existing one
         * (same name and set) is silently dropped, while separators are always added.
         */
        private void addChild(final Dependency dependency) {
            if (iChildList == null) {
                iChildList = new DependentList();
            } else {
                // Don't allow duplicates
                for (Dependency d : iChildList) {
                    if (dependency.iChildTool.getName() != null && dependency.iChildTool.equals(d.iChildTool)) {
                        return;
                    }
                }
            }
            // fName belongs to the set that created this Tool. A child from another set flags it
            // so copyDependentReferences later swaps placeholders for the real tools.
            if (!fName.equals(dependency.iChildTool.iToolSetName)) {
                fHasDownwardDependencies = true;
            }
            // Alphabetic insertion scans back from the end while the new lowercased label sorts
            // before its predecessor; adding Charlie to [Alpha, Delta] stops at index 1. Equal
            // labels land after existing ones. Every label must be non-null, and position,
            // reference and priority are ignored.
            if (iAlphabetizeChildren) {
                final String label = dependency.iChildTool.getLabel().toLowerCase(Locale.getDefault());
                int ii = iChildList.size();
                while (ii > 0 && label.compareTo(iChildList.get(ii - 1).iChildTool.getLabel().toLowerCase(Locale.getDefault()).toLowerCase(Locale.getDefault())) < 0) {
                    ii--;
                }
                iChildList.add(ii, dependency);
            } else {
                // -1 means no explicit position was found; the branches below try to compute one.
                int position = -1;
                Position referencePosition = dependency.iReferencePosition;
                if (referencePosition == Position.BEGINNING) {
                    position = dependency.iReferenceOffset;
                } else if (referencePosition == Position.END) {
                    // END counts from the current size: with four children and offset -1 the child
                    // goes to index 3, just before the last one.
                    position = iChildList.size() + dependency.iReferenceOffset;
                } else if (dependency.iReferenceToolName != null && dependency.iReferenceToolSetName != null) {
                    Tool referenceTool = null;
                    int ii = 0;
                    
                    for (; ii < iChildList.size(); ii++) {
                        referenceTool = iChildList.get(ii).iChildTool;
                        if (dependency.iReferenceToolName.equals(referenceTool.getName()) && dependency.iReferenceToolSetName.equals(referenceTool.getToolSetName())) {
                            break;
                        }
                        referenceTool = null;
                    }
                    
                    if (referenceTool != null) {
                        final int index = ii + dependency.iReferenceOffset;
                        position = (referencePosition == Position.BEFORE) ? index : index + 1;
                    }
                }
                // The computed index must lie between 0 and the current size, or ArrayList.add
                // throws IndexOutOfBoundsException.
                if (position != -1) {
                    iChildList.add(position, dependency);
                    iLastContributionIndex = position;
                } else if (iLastContributionIndex == -1 || iLastContributionIndex >= iChildList.size()) {
                    iChildList.addWithPriority(dependency);
                } else {
                    iChildList.add(++iLastContributionIndex, dependency);
                }
            }
        }

        /**
         * Rebuilds the children in the order of the same-named tool in skeletonTool. That tool is
         * found through the private two-argument getTool, so template-contributed tools are found
         * too. Matched children move across with their subtrees matched recursively, and unmatched
         * template children are taken from contributionMap by tool set name.
         */
        public void matchTemplate(final TSToolSetContents skeletonTool, final Map<String, TSToolSetContents> contributionMap) {
            final DependentList newChildren = new DependentList();

            final Tool templateTool = skeletonTool.getTool(iName, iToolSetName);
            if (templateTool != null && templateTool.hasChildren()) {
                if (iChildList == null) {
                    iChildList = new DependentList();
                }
                for (Dependency templateChild : templateTool.iChildList) {
                    final Tool templateChildTool = templateChild.iChildTool;
                    boolean bFound = false;
                    final Iterator<Dependency> iter = iChildList.iterator();
                    while (iter.hasNext()) {
                        Dependency dependency = iter.next();
                        Tool childTool = dependency.iChildTool;
                        // Every existing child equal to the template child is moved and removed
                        // from the old list, not only the first one.
                        if (templateChildTool.equals(childTool)) {
                            iter.remove();
                            if (childTool.hasChildren() || templateChildTool.hasChildren()) {
                                childTool.matchTemplate(skeletonTool, contributionMap);
                            }
                            newChildren.add(dependency);
                            bFound = true;
                        }
                    }
                    if (!bFound) {
                        // When no existing child matched, a new Dependency with the template's
                        // parent names points at the contributing set's tool. The child is skipped
                        // when that set or tool is missing from the map.
                        final TSToolSetContents contributionSet = contributionMap.get(templateChildTool.iToolSetName);
                        if (contributionSet != null) {
                            final Tool contributedTool = contributionSet.getTool(templateChildTool.iName);
                            if (contributedTool != null) {
                                final Dependency dependency = new Dependency(templateChild.iParentToolName, templateChild.iParentToolSetName);
                                dependency.iChildTool = contributedTool;
                                newChildren.add(dependency);
                            }
                        }
                    }
                }
            }
            // Whatever remains after the removals above is appended in its old order only if it is
            // a GROUP or unknown to the skeleton; other leftovers are dropped.
            if (iChildList != null) {
                for (Dependency dependency : iChildList) {
                    final Tool childTool = dependency.iChildTool;
                    if (childTool.getType() == ToolType.GROUP || skeletonTool.getTool(childTool.iName, childTool.iToolSetName) == null) {
                        // keep groups and children that are not in the template
                        newChildren.add(dependency);
                    }
                }
            }
            // Sorts by lowercased label when either this tool or its template asks for
            // alphabetized children; every label must be non-null here.
            if (((templateTool != null && templateTool.iAlphabetizeChildren) || iAlphabetizeChildren) && newChildren.size() > 1) {
                Collections.sort(newChildren, new Comparator<Dependency>() {
                    @Override
                    public int compare(final Dependency a, final Dependency b) {
                        return a.iChildTool.getLabel().toLowerCase(Locale.getDefault()).compareTo(b.iChildTool.getLabel().toLowerCase(Locale.getDefault()));
                    }
                });
            }
            iChildList = newChildren.isEmpty() ? null : newChildren;
        }

    }  // end Tool

    /**
     * ToolParameters is a wrapper for extensible tool creation.
     */
    public static class ToolParameters {
        private final String iName;
        private String iToolSetName;
        /**
         * Defaults are the BUTTON type, the TITLE header and quick-access eligibility. A null tool
         * set name makes addTool use the receiving set's name.
         */
        private ToolType iType = ToolType.BUTTON;
        private ListStyle iStyle;
        private HeaderType iHeaderType = HeaderType.TITLE;
        private GalleryOptions iGalleryOptions;
        private Icon iIcon;
        private String iLabel;
        private String iDescription;
        private List<String> iKeywordList;
        private String iActionId;
        private String iContextId;
        private boolean iIsQuickAccessEligible = true;
        private boolean iIsCommon;
        private boolean iKeepPopupsOpen;
        private boolean iAlphabetizeChildren;
        private CodeType iCodeType;
        private String iCode;

        /**
         * Describes a separator: null name, SEPARATOR type, not eligible. addToMap skips it, so it
         * exists only in its parents' child lists.
         */
        public ToolParameters() {
            iName = null;
            iType = ToolType.SEPARATOR;
            iIsQuickAccessEligible = false;
        }

        /**
         * Sets the called tool's name.
         */
        public ToolParameters(String name) {
            // Keeps the BUTTON default type; setType changes it and may clear eligibility.
            iName = name;
        }

        /**
         * Sets the called tool's ToolSet.
         *
         * @param name The name associated with the called tool's ToolSet
         * @return The modified ToolParameters instance
         */
        public ToolParameters setToolSetName(String name) {
            iToolSetName = name;
            return this;
        }

        /**
         * Sets the called tool's type.
         *
         * @param type The type associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setType(ToolType type) {
            // Clears quick-access eligibility for LABEL, SEPARATOR, GROUP, TEXT_AREA and GALLERY
            // but never sets it, so a later setIsQuickAcccessEligible call overrides this. The XML
            // constructor relies on that by reading the type before the eligibility attribute.
            iType = type;
            if (type == ToolType.LABEL || type == ToolType.SEPARATOR || type == ToolType.GROUP
                    || type == ToolType.TEXT_AREA || type == ToolType.GALLERY) {
                iIsQuickAccessEligible = false;
            }
            return this;
        }

        /**
         * Sets the called tool's style.
         *
         * @param style The ListStyle associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setStyle(ListStyle style) {
            iStyle = style;
            return this;
        }

        /**
         * Sets the called tool's header type.
         *
         * @param type The HeaderType associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setHeaderType(HeaderType type) {
            iHeaderType = type;
            return this;
        }

        /**
         * Sets the called tool's gallery options.
         *
         * @param options The GalleryOptions associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setGalleryOptions(GalleryOptions options) {
            iGalleryOptions = options;
            return this;
        }

        /**
         * Sets the called tool's icon.
         *
         * @param icon The icon associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setIcon(Icon icon) {
            iIcon = icon;
            return this;
        }

        /**
         * Sets the called tool's label.
         *
         * @param label The label associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setLabel(String label) {
            iLabel = label;
            return this;
        }

        /**
         * Sets the called tool's description.
         *
         * @param description The description associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setDescription(String description) {
            iDescription = description;
            return this;
        }

        /**
         * Sets the called tool's keywords.
         *
         * @param keywords A list of strings describing keywords associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setKeywords(List<String> keywords) {
            iKeywordList = keywords;
            return this;
        }

        /**
         * Sets the called tool's action id.
         *
         * @param actionId The action id associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setActionId(String actionId) {
            iActionId = actionId;
            return this;
        }

        /**
         * Sets the called tool's context id.
         *
         * @param contextId The context id associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setContextId(String contextId) {
            iContextId = contextId;
            return this;
        }

        /**
         * Indicates whether or not the called tool is eligible for quick access.
         *
         * @param isEligible Whether or not the tool is eligible for quick access
         * @return The modified ToolParameters instance
         */
        public ToolParameters setIsQuickAcccessEligible(boolean isEligible) {
            // Stored as given, but Tool.isQuickAccessEligible still returns false for
            // icon-requiring types when no icon was set.
            iIsQuickAccessEligible = isEligible;
            return this;
        }

        /**
         * Indicates whether or not the called tool is common.
         *
         * @param isCommon Whether or not the tool is common
         * @return The modified ToolParameters instance
         */
        public ToolParameters setIsCommon(boolean isCommon) {
            iIsCommon = isCommon;
            return this;
        }

        /**
         * Indicates whether or not popups should remain open after the called tool is pressed.
         *
         * @param isKept Whether or not popups should remain open after the tool is pressed
         * @return The modified ToolParameters instance
         */
        public ToolParameters setKeepPopupsOpen(boolean isKept) {
            iKeepPopupsOpen = isKept;
            return this;
        }

        /**
         * Indicates whether or not the called tool's children should be alphabetized.
         *
         * @param isAlphabatized Whether or not the tool's children should be alphabetized
         * @return The modified ToolParameters instance
         */
        public ToolParameters setAlphabetizeChildrein(boolean isAlphabatized) {
            // When true, addChild inserts children sorted by lowercased label and ignores their
            // position, reference and priority fields; matchTemplate also sorts.
            iAlphabetizeChildren = isAlphabatized;
            return this;
        }

        /**
         * Sets the called tool's code type.
         *
         * @param codeType The code type associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setCodeType(CodeType codeType) {
            iCodeType = codeType;
            return this;
        }

        /**
         * Sets the called tool's code string.
         *
         * @param code The code string associated with the tool
         * @return The modified ToolParameters instance
         */
        public ToolParameters setCode(String code) {
            iCode = code;
            return this;
        }
    }

    /**
     * A dependency represents a parent-child relationship between two tools.
     */
    public static class Dependency {
        /**
         * With the parent tool set name, this makes up equals and hashCode; the child and
         * placement fields do not count.
         */
        private final String iParentToolName;
        /**
         * Null until addTool or removeTool fills in the receiving set's name. A non-null foreign
         * name routes the dependency to fDependencyList or, in a template, to a contributing set.
         */
        private String iParentToolSetName;
        /**
         * Read only for dependencies held in fDependencyList: addDependents then merely flags the
         * parent, and contributeTo adds the child to a copy of it.
         */
        private boolean iIsContextualContribution;
        /**
         * With iReferenceToolSetName, names a sibling to position against. addTool and removeTool
         * default the set to this set's name when the parent is local, and the XML reader defaults
         * it to the parent's set.
         */
        private String iReferenceToolName;
        private String iReferenceToolSetName;
        private Position iReferencePosition;
        /**
         * Added to the index addChild computes. It may be negative, for example -1 with END to
         * insert before the last child.
         */
        private int iReferenceOffset;
        /**
         * Higher values sort earlier among unpositioned children in DependentList.addWithPriority;
         * the default is 0.
         */
        private int iPriority;
        /**
         * Set by addTool or the XML constructor. Once it is set, the setters below fail their
         * assertion, so a Dependency cannot be reconfigured after it has been added.
         */
        private Tool iChildTool;

        /**
         * Constructs a new Dependency object.
         *
         * @param parentName The name of the parent tool that owns this dependency
         */
        public Dependency(String parentName) {
            // A null parent tool set stands for whichever set the dependency is later added to.
            this(parentName, null);
        }

        /**
         * Dependency constructor.
         *
         * @param parentName The name of the parent tool assiciated with this dependency
         * @param parentSet The parent tool's ToolSet - default is the ToolSet the tool is added to
         */
        public Dependency(String parentName, String parentSet) {
            iParentToolName = parentName;
            iParentToolSetName = parentSet;
        }

        /**
         * Sets the state for this dependecy relative to context contributions.
         *
         * @param bIsContextualContribution Whether or not the contribution occurs in a specific context
         * @return The modified Dependency instance
         */
        public Dependency setIsContextualContribution(boolean bIsContextualContribution) {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iIsContextualContribution = bIsContextualContribution;
            return this;
        }

        /**
         * Sets the name of the dependency's reference tool.
         *
         * @param referenceName A string containing the reference tool's name
         * @return The modified Dependency instance
         */
        public Dependency setReferenceToolName(String referenceName) {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iReferenceToolName = referenceName;
            return this;
        }

        /**
         * Sets the dependency reference tool's ToolSet name.
         *
         * @param referenceSetName A string containing the reference tool's ToolSet name
         * @return The modified Dependency instance
         */
        public Dependency setReferenceToolSetName(String referenceSetName) {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iReferenceToolSetName = referenceSetName;
            return this;
        }

        /**
         * Sets the dependency reference tool's position.
         *
         * @param referencePosition An enum representing the position of the tool
         * @return The modified Dependency instance
         */
        public Dependency setReferencePosition(Position referencePosition) {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            // A null position together with a reference tool behaves as AFTER in addChild.
            iReferencePosition = referencePosition;
            return this;
        }

        /**
         * Sets the dependency reference tool's offset.
         *
         * @param referenceOffset The integer offset associated with the dependency reference tool
         * @return The modified Dependency instance
         */
        public Dependency setReferenceOffset(int referenceOffset) {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iReferenceOffset = referenceOffset;
            return this;
        }
        
        /**
         * Only affects children placed by priority, that is, those without a found position and
         * without a usable earlier contribution index.
         */
        public Dependency setPriority(final int priority) {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iPriority = priority;
            return this;
        }

        /**
         * Two dependencies placing different children under one parent compare equal, because only
         * the parent name and set are compared.
         */
        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof Dependency)) {
                return false;
            }
            final Dependency that = (Dependency) obj;
            return iParentToolName.equals(that.iParentToolName)
                    && (iParentToolSetName == that.iParentToolSetName
                    || (iParentToolSetName != null
                        && iParentToolSetName.equals(that.iParentToolSetName)));
        }

        @Override
        public int hashCode() {
            return ((iParentToolName == null)
                    ? 0 : (iParentToolName.hashCode() * 31))
                                  + ((iParentToolSetName == null) ? 0 : iParentToolSetName.hashCode());
        }

    }  // end Dependency

    /**
     * Identity of this set, compared against each tool's and each dependency's tool set name to
     * decide ownership.
     */
    private final String fName;
    /**
     * May be null, which turns off every bundle lookup for labels, descriptions and keywords.
     */
    private final ResourceBundle fResourceBundle;
    /**
     * May be null; tools then neither fall back to action data nor register actions for key
     * bindings.
     */
    private final KeyBindingManager fKeyBindingManager;

    /**
     * Keyed by tool name alone, with separators left out. Outside templates, tools of other sets
     * passed to addTool also land here under their plain name.
     */
    private final Map<String, Tool> fToolMap = new HashMap<String, Tool>();
    /**
     * Dependencies whose parent belongs to another set, kept until the owning set pulls them in
     * through addDependents, addDependent or contributeTo.
     */
    private final List<Dependency> fDependencyList = new ArrayList<Dependency>();
    /**
     * Taken from the toolset's init_call element; both stay null when there is none.
     */
    private CodeType fInitCodeType;
    private String fInitCode;

    /**
     * Set by Tool.addChild when any child of a tool created by this set belongs to another set.
     * While it is false, copyDependentReferences returns at once.
     */
    private boolean fHasDownwardDependencies;
    
    /**
     * Templates route other sets' tools into fContributingToolSetMap, keyed by set name, instead
     * of fToolMap; the map stays null for non-template sets.
     */
    private boolean fIsTemplate;
    private Map<String, TSToolSetContents> fContributingToolSetMap;

    /**
     * Element and attribute names shared by the XML constructor and toXML.
     */
    private static final String TOOLSET_TAG                   = "toolset";
    private static final String TOOL_TAG                      = "tool";
    private static final String ICON_TAG                      = "icon";
    private static final String CHILD_TOOL_TAG                = "child_tool";
    private static final String PARENT_TOOL_TAG               = "parent_tool";
    private static final String SEPARATOR_TAG                 = "separator";
    private static final String INIT_CALL_TAG                 = "init_call";
    private static final String CALLBACK_TAG                  = "callback";
    private static final String TOOL_SET_ID_ATTRIBUTE         = "toolset_id";
    private static final String TEMPLATE_ATTRIBUTE            = "template";
    private static final String ACTION_ID_ATTRIBUTE           = "action_id";
    private static final String CONTEXT_ID_ATTRIBUTE          = "context_id";
    private static final String TYPE_ATTRIBUTE                = "type";
    private static final String STYLE_ATTRIBUTE               = "style";
    private static final String HEADER_TYPE_ATTRIBUTE         = "header";
    private static final String ELIGIBILITY_ATTRIBUTE         = "quick_access_eligible";
    private static final String COMMON_ATTRIBUTE              = "common";
    private static final String KEEP_POPUPS_OPEN_ATTRIBUTE    = "keep_popups_open";
    private static final String ALPHABETIZE_ATTRIBUTE         = "alphabetize";
    private static final String PATH_ATTRIBUTE                = "path";
    private static final String FILENAME_ATTRIBUTE            = "filename";
    private static final String CONTEXTUAL_ATTRIBUTE          = "contextual";
    private static final String REFERENCE_ID_ATTRIBUTE        = "reference_id";
    private static final String REFERENCE_TOOLSET_ID_ATTRIBUTE= "reference_toolset_id";
    private static final String POSITION_ATTRIBUTE            = "position";
    private static final String PRIORITY_ATTRIBUTE            = "priority";

    /**
     * CATEGORY_VALUE is a type alias for GROUP, and the rest are style values. The aliases below
     * are accepted on read, but writeStyleAttribute writes only the primary values, and "menu"
     * reads as a null style.
     */
    private static final String CATEGORY_VALUE                = "category";
    private static final String MENU_STYLE_VALUE              = "menu";
    private static final String TEXT_ONLY_STYLE_VALUE         = "text_only";
    private static final String WITH_ICON_STYLE_VALUE        = "with_icon";
    private static final String WITH_LARGE_ICON_STYLE_VALUE   = "with_large_icon";
    private static final String WITH_ONE_LINE_STYLE_VALUE     = "with_one_line";
    private static final String WITH_DESCRIPTION_STYLE_VALUE  = "with_description";
    // Backward looking aliases
    private static final String TEXT_ONLY_ALIAS                = "text_list";
    private static final String WITH_ICON_ALIAS                = "text_icon_list";
    private static final String WITH_DESCRIPTION_ALIAS         = "rich_list";
    
    /**
     * Same attribute name as TYPE_ATTRIBUTE, but read on callback and init_call elements as a
     * CodeType.
     */
    private static final String CODE_TYPE_ATTRIBUTE           = "type";
    /**
     * Gallery layout attributes, read only for tools of type GALLERY and written only where they
     * differ from a new GalleryOptions.
     */
    private static final String ROWS_ATTRIBUTE                = "rows";
    private static final String MIN_COLUMNS_ATTRIBUTE         = "min_columns";
    private static final String MAX_COLUMNS_ATTRIBUTE         = "max_columns";
    private static final String LABEL_LINE_COUNT_ATTRIBUTE    = "label_line_count";
    private static final String COLUMN_WIDTH_ATTRIBUTE        = "column_width";
    private static final String POPUP_VIEWS_ATTRIBUTE         = "popup_views";
    private static final String INITIAL_POPUP_ATTRIBUTE       = "initial_popup";
    private static final String ENABLE_SEARCH_ATTRIBUTE       = "enable_search";
    private static final String MULTI_SELECT_POPUP_ATTRIBUTE  = "multi_select_popup";
    private static final String ONLY_FAVORITES_ATTRIBUTE      = "show_only_favorites";
    private static final String SHOW_SELECTION_ATTRIBUTE      = "show_selection";
    private static final String SUPPORT_FAVORITES_ATTRIBUTE   = "support_favorites";

    /**
     * Constructs a new TSToolSetContents object.
     *
     * @param name The name associated with the TSToolSetContents
     */
    public TSToolSetContents(String name) {
        // No bundle and no key binding manager, so labels must be set explicitly or getLabel
        // asserts.
        this(name, null);
    }

    /**
     * The contributing set map exists only when bIsTemplate is true. addTool with a foreign parent
     * in a template expects that parent's set to be in the map already.
     */
    public TSToolSetContents(String name, boolean bIsTemplate) {
        this(name, null);

        fIsTemplate = bIsTemplate;
        if (bIsTemplate) {
            fContributingToolSetMap = new HashMap<String, TSToolSetContents>();
        }
    }

    /**
     * Constructs a new TSToolSetContents object.
     *
     * @param name The name associated with the TSToolSetContents
     * @param resourceBundle The resource bundle associated with the TSToolSetContents
     */
    public TSToolSetContents(String name, ResourceBundle resourceBundle) {
        this(name, resourceBundle, null);
    }

    /**
     * Constructs a new TSToolSetContents object.
     *
     * @param name The name associated with the TSToolSetContents
     * @param resourceBundle The resource bundle associated with the TSToolSetContents
     * @param keyBindingManager The key binding manager associated with the TSToolSetContents
     */
    public TSToolSetContents(String name, ResourceBundle resourceBundle, KeyBindingManager keyBindingManager) {
        fName = name;
        fResourceBundle = resourceBundle;
        fKeyBindingManager = keyBindingManager;
    }

    /**
     * Returns the name of the TSToolSetContents object.
     *
     * @return A string containing the name of the TSToolSetContents object
     */
    public String getName() {
        return fName;
    }

    /**
     * Returns the ResourceBundle associated with the TSToolSetContents object.
     *
     * @return The resource bundle associated with the TSToolSetContents
     */
    public ResourceBundle getResourceBundle() {
        return fResourceBundle;
    }

    /**
     * Returns the type of initialization code associated with the TSToolSetContents.
     *
     * @return The code type associated with the tool set contents
     */
    public CodeType getInitCodeType() {
        return fInitCodeType;
    }

    /**
     * Returns the code used to initialize the TSToolSetContents object.
     *
     * @return The code used to initialize the TSToolSetContents object
     */
    public String getInitCode() {
        return fInitCode;
    }

    /**
     * Determines the number of tools associated with a given set of tool set contents.
     *
     * @return The number of tools associated with the tool set contents
     */
    public int getToolCount() {
        // Counts the named tools in fToolMap; separators are not counted.
        return fToolMap.size();
    }

    /**
     * Returns a reference to the tool with the specified name.
     *
     * @param toolName The name associated with the required tool
     */
    public Tool getTool(String toolName) {
        // Looks only in fToolMap. Tools that a template keeps in contributing sets need the
        // private two-argument getTool.
        return fToolMap.get(toolName);
    }

    public Collection<Tool> getTools() {
        // Returns a live view of the map values, not a copy, so later addTool or removeTool calls
        // show through.
        return fToolMap.values();
    }

    /**
     * Scans fDependencyList in order and returns each distinct child whose pending parent is in
     * toolSetName, which must be non-null. Unless toolName is null, the parent must also have that
     * name. Distinctness uses Tool.equals.
     */
    public Collection<Tool> getDependents(final String toolName, final String toolSetName) {
        final ArrayList<Tool> dependents = new ArrayList<Tool>();

        for (Dependency dependency : fDependencyList) {
            if (toolSetName.equals(dependency.iParentToolSetName) && (toolName == null || toolName.equals(dependency.iParentToolName)) && !dependents.contains(dependency.iChildTool)) {
                dependents.add(dependency.iChildTool);
            }
        }

        return dependents;
    }

    /**
     * A null tool set name in params makes the new tool belong to this set.
     */
    public Tool addTool(ToolParameters params, final Dependency... dependencies) {
        return addTool(new Tool(
            params.iName,
            params.iToolSetName == null ? fName : params.iToolSetName,
            params.iType,
            params.iStyle,
            params.iHeaderType,
            params.iGalleryOptions,
            params.iIcon,
            params.iLabel,
            params.iDescription,
            params.iKeywordList,
            params.iActionId,
            params.iContextId,
            params.iIsQuickAccessEligible,
            params.iIsCommon,
            params.iKeepPopupsOpen,
            params.iAlphabetizeChildren,
            params.iCodeType,
            params.iCode),
            dependencies
        );
    }

    /**
     * The tool enters the map first, then each dependency takes it as its child. A parent in this
     * set, or an unset one, is attached at once with the reference set defaulted. A foreign parent
     * is parked in fDependencyList, or in a template attached directly to the contributing set of
     * that name, which must already exist.
     */
    public Tool addTool(Tool tool, final Dependency... dependencies) {
        addToMap(tool);

        for (Dependency dependency: dependencies) {
            dependency.iChildTool = tool;
            if (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName)) {
                dependency.iParentToolSetName = fName;
                if (dependency.iReferenceToolName != null && dependency.iReferenceToolSetName == null) {
                    dependency.iReferenceToolSetName = fName;
                }
                addToParent(dependency);
            } else if (!fIsTemplate) {
                fDependencyList.add(dependency);
            } else { // fIsTemplate
                fContributingToolSetMap.get(dependency.iParentToolSetName).addToParent(dependency);
            }
        }

        return tool;
    }


    /**
     * Removes named tool
     * @param name Name of tool to delete
     * @return Deleted tool
     */
    public Tool removeTool(String name, final Dependency... dependencies) {

        // Removes the tool from the map and then from parent lists, returning the removed tool or
        // null. Child entries match on name alone, not tool set, and only the first match in each
        // parent list is removed. When dependencies are given, only those naming a parent in this
        // set are used.
        Tool deleted = fToolMap.remove(name);

        if (dependencies.length > 0) {
            for (Dependency dependency : dependencies) {
                if (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName)) {
                    // Remove the deleted tool from its parent
                    dependency.iParentToolSetName = fName;
                    if (dependency.iReferenceToolName != null && dependency.iReferenceToolSetName == null) {
                        dependency.iReferenceToolSetName = fName;
                    }
                    Tool parent = getTool(dependency.iParentToolName);
                    if (parent != null && parent.hasChildren()) {
                        Iterator<Dependency> iter = parent.iChildList.iterator();
                        while (iter.hasNext()) {
                            if (name.equals(iter.next().iChildTool.iName)) {
                                iter.remove();
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Search for the tool up the tree and remove it from parent lists
            for (Tool thisTool : getTools()) {
                // Without dependencies, every tool of this set is searched and loses its first
                // child with that name.
                if (thisTool.hasChildren()) {
                    Iterator<Dependency> iter = thisTool.iChildList.iterator();
                    while (iter.hasNext()) {
                        if (name.equals(iter.next().iChildTool.iName)) {
                            iter.remove();
                            break;
                        }
                    }
                }
            }
        }

        // Remove from any descendant parent lists
        Iterator<Dependency> iter = fDependencyList.iterator();
        // Pending dependencies for other sets' parents that carry this child are dropped too, so a
        // later resolveDependencies will not reattach it.
        while (iter.hasNext()) {
            Dependency dependency = iter.next();
            // Skip dependencies whose child tool has not been set.
            if (dependency.iChildTool != null && name.equals(dependency.iChildTool.getName())) {
                iter.remove();
            }
        }

        return deleted;
    }


    /**
     * The separator tool is not stored in the map but is attached to each parent named by the
     * dependencies.
     */
    public void addSeparator(final Dependency... dependencies) {
        addTool(new ToolParameters(), dependencies);
    }

    /**
     * Returns false without touching the action when the name is unknown.
     */
    public boolean configure(String toolName, Action action) {
        Tool tool = getTool(toolName);
        if (tool == null) {
            return false;
        }

        tool.configure(action);

        return true;
    }

    /**
     * Order matters. First, both sets swap placeholder children that name the other set for that
     * set's real Tool objects, found by name. Only then does each pull in the other's pending
     * dependencies, so a placeholder in A for B's save tool already points at B's save Tool when
     * B's entries for A's parents are attached.
     */
    public static void resolveDependencies(final TSToolSetContents toolSet1, final TSToolSetContents toolSet2) {
        toolSet1.copyDependentReferences(toolSet2);
        toolSet2.copyDependentReferences(toolSet1);
        toolSet1.addDependents(toolSet2);
        toolSet2.addDependents(toolSet1);
    }

    /**
     * Attaches the pending dependencies of contents whose parent lies in this set and whose child
     * has toolName. Unlike addDependents, contextual ones are attached too.
     */
    public void addDependent(final TSToolSetContents contents, final String toolName) {
        for (Dependency dependency: contents.fDependencyList) {
            if (dependency.iParentToolSetName.equals(fName) && toolName.equals(dependency.iChildTool.iName)) {
                addToParent(dependency);
            }
        }
    }

    /**
     * Adds this tool set's contextual contributions to a copy of the given parent tool.
     */
    public Tool contributeTo(final Tool parentTool) {  // don't bother copying if no changes - return arg case
        // Copies parentTool lazily on the first contextual dependency that names it, so the
        // argument comes back unchanged when there are none. The copy shares child tools with the
        // original and receives the new children through the usual ordering in addChild.
        Tool newParent = parentTool;

        for (Dependency dependency: fDependencyList) {
            if (dependency.iIsContextualContribution && parentTool.getName().equals(dependency.iParentToolName) && parentTool.getToolSetName().equals(dependency.iParentToolSetName)) {
                if (newParent == parentTool) {
                    newParent = parentTool.clone();
                }
                newParent.addChild(dependency);
            }
        }

        return newParent;
    }


    /* ============ Utilities for Dynamic Tree Maintenance ============ */

    /**
     * Adds the leaf descendants of the given tool to this tool set.
     */
    void addDescendants(final Tool contributedTool) {
        // Only leaves are added; containers are walked but not stored. addToMap routes leaves of
        // other sets as usual, so in a template they go to contributing sets.
        if (contributedTool.hasChildren()) {
            for (Iterator<Dependency> iter = contributedTool.iChildList.iterator(); iter.hasNext();) {
                final Dependency dependency = iter.next();
                addDescendants(dependency.iChildTool);
            }
        } else {
            addToMap(contributedTool);
        }
    }

    /**
     * Builds a template named after the tool's set that mirrors the tool's subtree with fresh
     * tools carrying only name and tool set; every other property takes the ToolParameters
     * defaults.
     */
    static TSToolSetContents createTemplate(final Tool contributedTool) {
        final TSToolSetContents contents = new TSToolSetContents(contributedTool.getToolSetName(), true);
        contents.addCopy(contributedTool, null);

        return contents;
    }

    /**
     * Adds the tool before recursing into its children. When a child's Dependency is attached, its
     * parent is therefore already in this set's map or in the contributing set that addToMap just
     * created for it.
     */
    private void addCopy(final Tool contributedTool, final Tool parentTool) {
        final ToolParameters params = new ToolParameters(contributedTool.getName()).setToolSetName(contributedTool.getToolSetName());
        if (parentTool == null) {
            addTool(params);
        } else {
            addTool(params, new Dependency(parentTool.getName(), parentTool.getToolSetName()));
        }
        if (contributedTool.hasChildren()) {
            for (Iterator<Dependency> iter = contributedTool.iChildList.iterator(); iter.hasNext();) {
                final Dependency dependency = iter.next();
                addCopy(dependency.iChildTool, contributedTool);
            }
        }
    }

    /* ============ Methods Related to XML Initialization of ToolSetContents ============ */

    public static TSToolSetContents readToolSetContents(final Class<?>resourceLoader , final String xmlFileName) {
        // Loads the resource relative to resourceLoader, parses it and builds the set with no base
        // path or key binding manager. Format or I/O errors are logged and yield null.
        try {
            return new TSToolSetContents(SimpleDOMUtils.read(resourceLoader.getResource(xmlFileName)));
        } catch (final DataFormatException ex) {
            Log.logException(ex);
        } catch (final IOException ioe) {
            Log.logException(ioe);
        }

        return null;
    }

    /**
     * Ownership decides where a tool goes: own tools go to fToolMap. In a template, another set's
     * tool goes to that set's contributing set, created on first use. Outside templates it also
     * goes to fToolMap under its name, replacing any tool already stored under that name.
     */
    private void addToMap(Tool tool) {
        if (tool.iName == null) {
            return;  // skip separators
        }

        if (fName.equals(tool.getToolSetName())) {
            fToolMap.put(tool.iName, tool);  // This tool set "owns" this tool
        } else if (fIsTemplate) {
            TSToolSetContents owningToolSet = fContributingToolSetMap.get(tool.iToolSetName);
            if (owningToolSet == null) {
                owningToolSet = new TSToolSetContents(tool.iToolSetName, true);
                fContributingToolSetMap.put(tool.iToolSetName, owningToolSet);
            }
            owningToolSet.fToolMap.put(tool.iName, tool);
        } else if (!fName.equals(tool.getToolSetName())) {
            fToolMap.put(tool.iName, tool);
        }
    }

    /**
     * Compares names and tools, including the tools' descendants.
     */
    public boolean deepEquals(final TSToolSetContents that) {
        // Equal counts, plus a deep match for every own tool found by name, imply that the two
        // maps hold the same names.
        if (!fName.equals(that.fName) || this.getToolCount() != that.getToolCount()) {
            return false;
        }

        for (Tool tool : fToolMap.values()) {
            final Tool thatTool = that.getTool(tool.getName());
            if (thatTool == null || !tool.deepEquals(thatTool)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null or own set name searches fToolMap. Any other name searches the matching contributing
     * set, and the result is null outside templates.
     */
    private Tool getTool(String name, String toolSetName) {
        if (toolSetName == null || toolSetName.equals(fName)) {
            return fToolMap.get(name);
        }
        if (fContributingToolSetMap != null) {
            final TSToolSetContents contributedContents = fContributingToolSetMap.get(toolSetName);
            if (contributedContents != null) {
                return contributedContents.fToolMap.get(name);
            }
        }
        return null;
    }

    /**
     * Walks the pending dependencies of contents for parents in this set. Contextual ones only
     * flag the parent through iHasContextContributors, and the rest go through addToParent;
     * repeating the call re-adds nothing named, since addChild drops duplicates.
     */
    private void addDependents(final TSToolSetContents contents) {
        for (Dependency dependency: contents.fDependencyList) {
            if (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName)) {
                if (dependency.iIsContextualContribution) {
                    Tool parentTool = getParentFor(dependency);
                    if (parentTool != null) {
                        parentTool.iHasContextContributors = true;
                    }
                } else {
                    addToParent(dependency);
                }
            }
        }
    }

    /**
     * Replaces by name each child of this set's tools that belongs to contents with contents' own
     * Tool, so placeholders created while reading XML point at real tools. A name that contents
     * lacks leaves a null child.
     */
    private void copyDependentReferences(final TSToolSetContents contents) {
        if (!fHasDownwardDependencies) {
            return;
        }

        for (Tool parentTool: fToolMap.values()) {
            if (parentTool.hasChildren()) {
                for (Dependency dependency: parentTool.iChildList) {
                    Tool dependentTool = dependency.iChildTool;
                    if (dependentTool.iName != null && contents.fName.equals(dependentTool.iToolSetName)) {
                        dependency.iChildTool = contents.getTool(dependentTool.iName);
                    }
                }
            }
        }
    }

    /**
     * A parent missing from fToolMap is logged and the dependency dropped; nothing is queued for
     * later.
     */
    private void addToParent(final Dependency dependency) {
        Tool parentTool = getParentFor(dependency);
        if (parentTool == null) {
            Log.log("Unable to find parent " + dependency.iParentToolName + " for " + dependency.iChildTool.getName() + "\n");
        } else {
            parentTool.addChild(dependency);
        }
    }

    /**
     * Looks up by name only; the dependency's parent tool set name is not rechecked here.
     */
    private Tool getParentFor(final Dependency dependency) {
        return dependency.iParentToolName == null ? null : fToolMap.get(dependency.iParentToolName);
    }

    /**
     * The default StringTokenizer delimiters split on spaces, tabs, newlines, carriage returns and
     * form feeds; blank input adds nothing.
     */
    private static void addKeywordsToList(final List<String> keywordList, final String keywords) {
        final StringTokenizer tokenizer = new StringTokenizer(keywords);

        while (tokenizer.hasMoreTokens()) {
            keywordList.add(tokenizer.nextToken());
        }
    }

    /**
     * Maintains children in explicit contribution order, then sorts others by priority
     */
    private class DependentList extends ArrayList<Dependency> {
        DependentList() {
            super();

        }
        /**
         * Shallow copy: the Dependency objects are shared with the source list.
         */
        DependentList(final DependentList list) {
            super(list);
        }
        
        /**
         * Keeps unpositioned entries in descending priority by scanning back from the end while
         * the new priority is strictly higher than its predecessor, so equal priorities keep their
         * arrival order. Adding 3 to [5, 3, 0] gives [5, 3, 3, 0], and adding 4 gives [5, 4, 3,
         * 0].
         */
        void addWithPriority(final Dependency dependency) {
            int position = size();
            while (position > 0 && dependency.iPriority > get(position - 1).iPriority) {
                position--;
            }
            add(position, dependency);
        }
    }

    /**
     * For each child tool that comes from another tool set, takes over the type and children of the
     * matching tool in the contributing tool set.
     */
    private void gatherContributions() {
        // The placeholder is changed in place, so every parent holding it sees the new type and
        // children. The children appended are the contributed tool's own Dependency objects. A
        // contributed tool without children leaves the placeholder unchanged.
        for (Tool thisTool : fToolMap.values()) {
            if (thisTool.hasChildren()) {
                for (final Iterator<Dependency> iter = thisTool.iChildList.iterator(); iter.hasNext();) {
                    final Dependency dependency = iter.next();
                    final Tool pendingContributor = dependency.iChildTool;
                    if (!fName.equals(pendingContributor.iToolSetName)) {
                        TSToolSetContents pendingToolSet = fContributingToolSetMap.get(pendingContributor.iToolSetName);
                        if (pendingToolSet != null) {
                            final Tool contributedTool = pendingToolSet.getTool(pendingContributor.iName);
                            if (contributedTool != null && contributedTool.hasChildren()) {
                                pendingContributor.iType = contributedTool.iType;
                                if (pendingContributor.iChildList == null) {
                                    pendingContributor.iChildList = new DependentList(contributedTool.iChildList);
                                } else {
                                    pendingContributor.iChildList.addAll(contributedTool.iChildList);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Constructs a new TSToolSetContents object.
     *
     * @param tool_set A SimpleElement representing the tool set
     * @throws DataFormatException If the XML contains invalid or missing attributes
     */
    public TSToolSetContents(final SimpleElement tool_set) throws DataFormatException {
        this(tool_set, null, null);
    }

    /**
     * Creates a new TSToolSetContents object.
     *
     * @param tool_set A SimpleElement representing the tool set
     * @param basePath The base path used in gathering file and path information
     * @throws DataFormatException If the XML contains invalid or missing attributes
     */
    public TSToolSetContents(final SimpleElement tool_set, final String basePath) throws DataFormatException {
        this(tool_set, basePath, null);
    }

    public TSToolSetContents(final SimpleElement tool_set, final KeyBindingManager keyBindingManager) throws DataFormatException {
        this(tool_set, null, keyBindingManager);
    }

    /**
     * Constructs a new TSToolSetContents object.
     *
     * @param tool_set A SimpleElement representing the tool set
     * @param basePath The base path used in gathering file and path information
     * @param keyBindingManager The key binding manager associated with the TSToolSetContents
     * @throws DataFormatException If the XML contains invalid or missing attributes
     */
    public TSToolSetContents(final SimpleElement tool_set, final String basePath, final KeyBindingManager keyBindingManager) throws DataFormatException {
        // Reads the tool elements in two passes. The first creates every tool from its attributes;
        // the second links child_tool, separator and parent_tool entries, so a tool may name
        // children and parents declared later in the document.
        assert TOOLSET_TAG.equals(tool_set.getTagName());

        fName = XMLUtils.readIdAttribute(tool_set, TOOLSET_TAG);
        fKeyBindingManager = keyBindingManager;
        fResourceBundle = XMLUtils.readResourceBundleAttribute(tool_set);
        // The contributing set map is built only after both passes. Tools read here always carry
        // this set's name, so addToMap takes its first branch and never needs that map in the
        // meantime.
        fIsTemplate = XMLUtils.readBooleanAttribute(tool_set, TEMPLATE_ATTRIBUTE, false);
        // init_call defaults to JAVA_METHOD when it has no type attribute.
        Pair<CodeType, String> init = readCallInfo(tool_set, CodeType.JAVA_METHOD, INIT_CALL_TAG);
        fInitCodeType = init.getFirst();
        fInitCode = init.getSecond();

        SimpleNodeList toolList = tool_set.getChildrenByTagName(TOOL_TAG);
        int nTools = toolList.getLength();
        for (int ii = 0; ii < nTools; ii++) {
            SimpleElement toolSpec = (SimpleElement)toolList.item(ii);
            String actionID;

            String toolName = XMLUtils.readIdAttribute(toolSpec, TOOL_TAG);
            ToolParameters params = new ToolParameters(toolName);
            params.setToolSetName(fName);  // default

            if (toolSpec.hasAttribute(ACTION_ID_ATTRIBUTE)) {
                actionID = toolSpec.getAttribute(ACTION_ID_ATTRIBUTE);
                params.setActionId(actionID);
            }

            if (toolSpec.hasAttribute(CONTEXT_ID_ATTRIBUTE)) {
                String context = toolSpec.getAttribute(CONTEXT_ID_ATTRIBUTE);
                params.setContextId(context);
            }

            // Type is set before the eligibility attribute, so an explicit quick_access_eligible
            // value overrides the reset that setType applies.
            if (toolSpec.hasAttribute(TYPE_ATTRIBUTE)) {
                params.setType(readTypeAttribute(toolSpec));
            }

            if (toolSpec.hasAttribute(STYLE_ATTRIBUTE)) {
                params.setStyle((readStyleAttribute(toolSpec)));
            }

            if (toolSpec.hasAttribute(HEADER_TYPE_ATTRIBUTE)) {
                params.setHeaderType(readHeaderTypeAttribute(toolSpec));
            }
            
            if (toolSpec.hasAttribute(ELIGIBILITY_ATTRIBUTE)) {
                params.setIsQuickAcccessEligible(readEligibilityAttribute(toolSpec));
            }

            if (toolSpec.hasAttribute(COMMON_ATTRIBUTE)) {
                params.setIsCommon(readCommonAttribute(toolSpec));
            }

            if (toolSpec.hasAttribute(KEEP_POPUPS_OPEN_ATTRIBUTE)) {
                params.setKeepPopupsOpen(readKeepPopupsOpenAttribute(toolSpec));
            }

            if (toolSpec.hasAttribute(ALPHABETIZE_ATTRIBUTE)) {
                params.setAlphabetizeChildrein(readAlphabetizeAttribute(toolSpec));
            }

            // Callback code defaults to CodeType.MATLAB. Without a callback element both type and
            // code stay null, and toXML then writes no callback.
            Pair<CodeType, String> callback = readCallInfo(toolSpec, CodeType.MATLAB, CALLBACK_TAG);
            params.setCodeType(callback.getFirst());
            params.setCode(callback.getSecond());

            // Icons resolve against basePath; a tool without icon elements gets a null icon.
            params.setIcon(readIcons(toolSpec, basePath));
            // Depends on the type read above; gallery attributes on tools of other types are
            // ignored.
            if (params.iType == ToolType.GALLERY) {
                params.setGalleryOptions(readGalleryOptions(toolSpec));
            }

            // Added with no dependencies; parent links are made in the second pass, once every
            // tool exists.
            addTool(params);
        }

        int nToolSpecs = toolList.getLength();
        for (int ii = 0; ii < nToolSpecs; ii++) {
            final SimpleElement toolSpec = (SimpleElement) toolList.item(ii);
            final String toolName = toolSpec.getAttribute("id");
            final Tool tool = getTool(toolName);

            // Child elements come in document order, so child_tool and separator entries keep
            // their relative order. Other tags leave childTool null and are skipped.
            SimpleNodeList children = toolSpec.getChildElements();
            int nChildren = children.getLength();
            for (int jj = 0; jj < nChildren; jj++) {
                SimpleElement childElement = (SimpleElement)children.item(jj);
                Tool childTool = null;
                int priority = 0;

                if (CHILD_TOOL_TAG.equals(childElement.getTagName())) {
                    final String childName = XMLUtils.readIdAttribute(childElement, CHILD_TOOL_TAG);
                    final String toolSetID = childElement.getAttribute(TOOL_SET_ID_ATTRIBUTE);
                    // A tool set id naming another set produces a BUTTON placeholder, later
                    // replaced by copyDependentReferences or filled in by gatherContributions.
                    if (toolSetID != null && !toolSetID.equals(fName)) {
                        // Placeholder for a tool of another tool set
                        childTool = new Tool(childName, toolSetID);
                    } else {
                        childTool = getTool(childName);
                        if (childTool == null) {
                            Log.log("Unable to find child " + childName + " parented to " + toolName + "\n");
                        }
                    }
                    // Priority defaults to 0. When all children are at 0 and no positioned
                    // contribution came first, they end up in document order.
                    priority = XMLUtils.readIntegerAttribute(childElement, PRIORITY_ATTRIBUTE, priority);
                } else if (SEPARATOR_TAG.equals(childElement.getTagName())) {
                    childTool = new Tool(null, fName);
                }
                if (childTool != null) {
                    // Added straight through addChild rather than addTool, so placeholders and
                    // separators never enter the map.
                    final Dependency dependency = new Dependency(toolName, fName);
                    dependency.iPriority = priority;
                    dependency.iChildTool = childTool;
                    tool.addChild(dependency);
                }
            }

            // Each parent_tool entry makes this tool a child of the named parent, which is in this
            // set unless toolset_id says otherwise; the reference set defaults to the parent's
            // set.
            children = toolSpec.getChildrenByTagName(PARENT_TOOL_TAG);
            nChildren = children.getLength();
            for (int jj = 0; jj < nChildren; jj++) {
                final SimpleElement parentElement = (SimpleElement)children.item(jj);

                final Dependency dependency = new Dependency(XMLUtils.readIdAttribute(parentElement, PARENT_TOOL_TAG),
                                                       parentElement.hasAttribute(TOOL_SET_ID_ATTRIBUTE) ? parentElement.getAttribute(TOOL_SET_ID_ATTRIBUTE) : fName);
                dependency.iChildTool = tool;
                dependency.iReferenceToolName = parentElement.getAttribute(REFERENCE_ID_ATTRIBUTE);
                if (dependency.iReferenceToolName != null) {
                    dependency.iReferenceToolSetName = parentElement.hasAttribute(REFERENCE_TOOLSET_ID_ATTRIBUTE) ? parentElement.getAttribute(REFERENCE_TOOLSET_ID_ATTRIBUTE) : dependency.iParentToolSetName;
                }
                // The contextual flag only takes effect if the dependency is parked below; local
                // ones are attached at once regardless.
                dependency.iIsContextualContribution = XMLUtils.readBooleanAttribute(parentElement, CONTEXTUAL_ATTRIBUTE, false);
                dependency.iReferencePosition = readPositionAttribute(parentElement);
                dependency.iPriority = XMLUtils.readIntegerAttribute(parentElement, PRIORITY_ATTRIBUTE, dependency.iPriority);
                // A local parent is attached now, which works because the first pass created every
                // tool. A foreign one waits in fDependencyList.
                if (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName)) {
                    addToParent(dependency);
                } else {
                    fDependencyList.add(dependency);
                }
            }
        }
        
        // Nested toolset elements become contributing sets keyed by their ids, read without base
        // path or key binding manager. gatherContributions then merges their subtrees into the
        // placeholders.
        if (fIsTemplate != false) {
            fContributingToolSetMap = new HashMap<String, TSToolSetContents>();
            SimpleNodeList referenceToolSets = tool_set.getChildrenByTagName(TOOLSET_TAG);
            int nToolSets = referenceToolSets.getLength();
            for (int ii = 0; ii < nToolSets; ii++) {
                SimpleElement reference_set = (SimpleElement) referenceToolSets.item(ii);
                final TSToolSetContents contributedToolSet = new TSToolSetContents(reference_set);
                fContributingToolSetMap.put(contributedToolSet.fName, contributedToolSet);
            }
            if (!fContributingToolSetMap.isEmpty()) {
                gatherContributions();
            }
        }
    }

    /**
     * Matches lower-case constant names exactly, so "split_button" gives SPLIT_BUTTON while
     * "SPLIT_BUTTON" is rejected; "category" is accepted for GROUP.
     */
    private static ToolType readTypeAttribute(final SimpleElement spec) throws DataFormatException {
        final String type = spec.getAttribute(TYPE_ATTRIBUTE);
        for (ToolType thisType : ToolType.values()) {
            if (thisType.name().toLowerCase(Locale.ENGLISH).equals(type)) {
                return thisType;
            }
        }
        if (CATEGORY_VALUE.toLowerCase(Locale.ENGLISH).equals(type)) {  // "category" is an alias for GROUP
            return ToolType.GROUP;
        }
        throw new DataFormatException("Invalid attibute tool:type=" + type);
    }

    /**
     * "menu" maps to a null style, the same as having no attribute. The legacy aliases map to the
     * same styles as their primary values, and anything else is rejected.
     */
    private static ListStyle readStyleAttribute(final SimpleElement spec) throws DataFormatException {
        final String style = spec.getAttribute(STYLE_ATTRIBUTE);
        final ListStyle result;
        if (MENU_STYLE_VALUE.equals(style)) {
            result = null;
        } else if (TEXT_ONLY_STYLE_VALUE.equals(style) || TEXT_ONLY_ALIAS.equals(style)) {
            result = ListStyle.TEXT_ONLY;
        } else if (WITH_ICON_STYLE_VALUE.equals(style) || WITH_ICON_ALIAS.equals(style)) {
            result = ListStyle.ICON_TEXT;
        } else if (WITH_ONE_LINE_STYLE_VALUE.equals(style)) {
            result = ListStyle.SINGLE_LINE_DESCRIPTION;
        } else if (WITH_DESCRIPTION_STYLE_VALUE.equals(style) || WITH_DESCRIPTION_ALIAS.equals(style)) {
            result = ListStyle.ICON_TEXT_DESCRIPTION;
        } else if (WITH_LARGE_ICON_STYLE_VALUE.equals(style)) {
            result = ListStyle.LARGE_ICON_TEXT;
        } else {
            throw new DataFormatException("Invalid attibute tool:style=" + style);
        }
        return result;
    }

    /**
     * Case-insensitive via upper-casing, so "none" gives NONE; a null attribute yields TITLE.
     */
    private static HeaderType readHeaderTypeAttribute(final SimpleElement spec) throws DataFormatException {
        final String type = spec.getAttribute(HEADER_TYPE_ATTRIBUTE);
        if (type != null) {
            try {
                return HeaderType.valueOf(type.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                throw new DataFormatException("Invalid attibute parent_tool:header=" + type);
            }
        }
        return HeaderType.TITLE;
    }
    
    /**
     * The XML constructor calls these four readers only when the attribute is present, so their
     * defaults rarely apply.
     */
    private static boolean readEligibilityAttribute(final SimpleElement spec) throws DataFormatException {
        return XMLUtils.readBooleanAttribute(spec, ELIGIBILITY_ATTRIBUTE, true);
    }

    private static boolean readCommonAttribute(final SimpleElement spec) throws DataFormatException {
        return XMLUtils.readBooleanAttribute(spec, COMMON_ATTRIBUTE, false);
    }

    private static boolean readKeepPopupsOpenAttribute(final SimpleElement spec) throws DataFormatException {
        return XMLUtils.readBooleanAttribute(spec, KEEP_POPUPS_OPEN_ATTRIBUTE, false);
    }

    private static boolean readAlphabetizeAttribute(final SimpleElement spec) throws DataFormatException {
        return XMLUtils.readBooleanAttribute(spec, ALPHABETIZE_ATTRIBUTE, false);
    }

    /**
     * Uses the first element with tagName: its text is the code, and its optional type attribute
     * is upper-cased into a CodeType, so "java_action" gives JAVA_ACTION. No element yields a pair
     * of nulls, not the default type.
     */
    private static Pair<CodeType, String> readCallInfo(final SimpleElement toolSpec, final CodeType defaultType, final String tagName) throws DataFormatException {
        final SimpleNodeList calls = toolSpec.getChildrenByTagName(tagName);
        CodeType type = null;
        String code = null;
        if (!calls.isEmpty()) {
            final SimpleElement callElement = (SimpleElement) calls.firstElement();
            code = callElement.getText();
            type = null;
            final String typeString = callElement.getAttribute(CODE_TYPE_ATTRIBUTE);
            if (typeString != null) {
                try {
                    type = CodeType.valueOf(typeString.toUpperCase(Locale.ENGLISH));
                } catch (IllegalArgumentException ex) {
                    throw new DataFormatException("Invalid attibute " + tagName + ":" + CODE_TYPE_ATTRIBUTE + "=" + typeString);
                }
            }
            if (type == null) {
                type = defaultType;
            }
        }

        return new Pair<CodeType, String>(type, code);
    }

    /**
     * Each icon element needs a filename. Without a path, the name goes to IconEnumerationUtils. A
     * relative path with basePath is resolved on the file system; otherwise the path becomes a
     * resource directory, so "/icons" and "icons" both become "icons/".
     */
    private static Icon readIcons(final SimpleElement parentElement, final String basePath) throws DataFormatException {
        final SimpleNodeList iconList = parentElement.getChildrenByTagName(ICON_TAG);
        List<Icon> iconEntries = new ArrayList<Icon>(iconList.size());
        for (int ii = 0, nIcons = iconList.getLength(); ii < nIcons; ii++) {
            final SimpleElement iconElement = (SimpleElement) iconList.item(ii);
            if (!iconElement.hasAttribute(FILENAME_ATTRIBUTE)) {
                throw new DataFormatException("Missing required attribute " + ICON_TAG + ":" + FILENAME_ATTRIBUTE);
            }
            final String fileName = iconElement.getAttribute(FILENAME_ATTRIBUTE);
            ImageIcon icon;
            if (!iconElement.hasAttribute(PATH_ATTRIBUTE)) {
                icon = IconEnumerationUtils.getIcon(fileName);
            } else {  // Path is resolved against the base path, or looked up as a unix-format resource path.
                String relativePath = iconElement.getAttribute(PATH_ATTRIBUTE);
                final boolean isAbsolutePath = relativePath.startsWith("/");
                if (basePath != null && !isAbsolutePath) {
                    relativePath = FileUtils.resolveRelativePath(basePath, relativePath);
                    // An ImageIcon constructor never returns null, so a missing file on this
                    // branch is not logged and the icon is kept.
                    icon = new ImageIcon(new File(relativePath, fileName).getPath());
                } else {
                    if (isAbsolutePath) {
                        relativePath = relativePath.substring(1);
                    }
                    if (!relativePath.endsWith("/")) {
                        relativePath += "/";
                    }
                    icon = IconEnumerationUtils.getIcon(relativePath, fileName);
                }
            }
            if (icon == null) {
                Log.log("Unable to find icon with filename: " + fileName + "\n");
            }
            if (icon != null) {
                iconEntries.add(icon);
            }
        }
        // No icons gives null, one gives that icon, and several are wrapped in an IconSet in
        // document order.
        return iconEntries.isEmpty() ? null : iconEntries.size() == 1 ? iconEntries.get(0) : new IconSet(iconEntries);
    }

    /**
     * Case-insensitive. An absent attribute returns null, which addChild treats as after the
     * reference tool, or as no position when there is no reference.
     */
    private static Position readPositionAttribute(final SimpleElement spec) throws DataFormatException {
        final String type = spec.getAttribute(POSITION_ATTRIBUTE);
        if (type != null) {
            try {
                return Position.valueOf(type.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                throw new DataFormatException("Invalid attibute parent_tool:position=" + type);
            }
        }
        return null;
    }

    /**
     * Starts from a fresh GalleryOptions and passes each current value as the default, so absent
     * attributes keep the defaults that writeGalleryOptions compares against.
     */
    private static GalleryOptions readGalleryOptions(final SimpleElement spec) throws DataFormatException {

        final GalleryOptions options = new GalleryOptions();
        options.setRowCount(XMLUtils.readIntegerAttribute(spec, ROWS_ATTRIBUTE, options.getRowCount()));
        options.setMinColumnCount(XMLUtils.readIntegerAttribute(spec, MIN_COLUMNS_ATTRIBUTE, options.getMinColumnCount()));
        options.setMaxColumnCount(XMLUtils.readIntegerAttribute(spec, MAX_COLUMNS_ATTRIBUTE, options.getMaxColumnCount()));
        options.setLabelLineCount(XMLUtils.readIntegerAttribute(spec, LABEL_LINE_COUNT_ATTRIBUTE, options.getLabelLineCount()));
        options.setColumnWidth(XMLUtils.readFloatAttribute(spec, COLUMN_WIDTH_ATTRIBUTE, options.getColumnWidth()));
        options.setPopupViews(readPopupViewsAttribute(spec, options.getPopupViews()));
        options.setInitialPopupView(readInitialPopupAttribute(spec, options.getInitialPopupView()));
        options.setEnableSearch(XMLUtils.readBooleanAttribute(spec, ENABLE_SEARCH_ATTRIBUTE, options.getEnableSearch()));
        options.setMultiSelectPopup(XMLUtils.readBooleanAttribute(spec, MULTI_SELECT_POPUP_ATTRIBUTE, options.getMultiSelectPopup()));
        options.setShowOnlyFavoritesOnToolstrip(XMLUtils.readBooleanAttribute(spec, ONLY_FAVORITES_ATTRIBUTE, options.showOnlyFavoritesOnToolstrip()));
        options.setShowSelection(XMLUtils.readBooleanAttribute(spec, SHOW_SELECTION_ATTRIBUTE, options.showSelection()));
        options.setSupportFavorites(XMLUtils.readBooleanAttribute(spec, SUPPORT_FAVORITES_ATTRIBUTE, options.supportFavorites()));
        
        return options;
    }

    /**
     * Case-insensitive constant name; an absent attribute keeps the given default.
     */
    private static GalleryOptions.PopupViewType readInitialPopupAttribute(final SimpleElement spec, final GalleryOptions.PopupViewType defaultValue) throws DataFormatException {
        final String type = spec.getAttribute(INITIAL_POPUP_ATTRIBUTE);
        if (type != null) {
            try {
                return GalleryOptions.PopupViewType.valueOf(type.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                throw new DataFormatException("Invalid attibute parent_tool:initial_popup=" + type);
            }
        }
        return defaultValue;
    }

    /**
     * Splits on brackets, braces, parentheses, spaces and commas, which accepts the
     * EnumSet.toString form that writeGalleryOptions writes. An empty list such as "[]" gives an
     * empty set rather than the default.
     */
    private static EnumSet<GalleryOptions.PopupViewType> readPopupViewsAttribute(final SimpleElement spec, final EnumSet<GalleryOptions.PopupViewType> defaultSet) throws DataFormatException {
        final String types = spec.getAttribute(POPUP_VIEWS_ATTRIBUTE);
        if (types != null) {
            try {
                final EnumSet<GalleryOptions.PopupViewType> popupViews = EnumSet.noneOf(GalleryOptions.PopupViewType.class);
                final StringTokenizer tok = new StringTokenizer(types, "[]{}() ,");
                while (tok.hasMoreTokens()) {
                    popupViews.add(GalleryOptions.PopupViewType.valueOf(tok.nextToken().toUpperCase(Locale.ENGLISH)));
                }
                return popupViews;
            } catch (IllegalArgumentException ex) {
                throw new DataFormatException("Invalid attibute parent_tool:popup_views=" + types);
            }
        }
        return defaultSet;
    }

    /**
     * Writes one tool element per map entry, in HashMap iteration order. toolset_id is always set;
     * other attributes are written only when they differ from the read defaults. Labels,
     * descriptions, keywords, icons, parent_tool entries and priorities are not written.
     */
    public Element toXML(final Document doc) {

        final Element toolSpec = doc.createElement(TOOLSET_TAG);
        toolSpec.setAttribute("id", fName);
        toolSpec.setAttribute(TEMPLATE_ATTRIBUTE, fIsTemplate ? "true" : "false");

        for (Tool tool : fToolMap.values()) {
            final Element toolElement = doc.createElement(TOOL_TAG);
            toolElement.setAttribute("id", tool.iName);
            toolElement.setAttribute(TOOL_SET_ID_ATTRIBUTE, tool.iToolSetName);
            // Lower-case constant name, the form readTypeAttribute expects.
            if (tool.iType != ToolType.BUTTON) {
                toolElement.setAttribute(TYPE_ATTRIBUTE, tool.iType.name().toLowerCase(Locale.ENGLISH));
            }
            if (tool.iStyle != null) {
                writeStyleAttribute(toolElement, tool.iStyle);
            }
            if (tool.iHeaderType != HeaderType.TITLE) {
                toolElement.setAttribute(HEADER_TYPE_ATTRIBUTE, tool.iHeaderType.name().toLowerCase(Locale.ENGLISH));
            }
            if (tool.iGalleryOptions != null) {
                writeGalleryOptions(toolElement, tool.iGalleryOptions);
            }
            if (tool.iActionId != null) {
                toolElement.setAttribute(ACTION_ID_ATTRIBUTE, tool.iActionId);
            }
            if (tool.iContextId != null) {
                toolElement.setAttribute(CONTEXT_ID_ATTRIBUTE, tool.iContextId);
            }
            // Uses the effective eligibility, so a BUTTON flagged eligible but lacking an explicit
            // icon is written as false.
            if (!tool.isQuickAccessEligible()) {
                toolElement.setAttribute(ELIGIBILITY_ATTRIBUTE, "false");
            }
            if (tool.iIsCommon) {
                toolElement.setAttribute(COMMON_ATTRIBUTE, "true");
            }
            if (tool.iKeepPopupsOpen) {
                toolElement.setAttribute(KEEP_POPUPS_OPEN_ATTRIBUTE, "true");
            }
            if (tool.iAlphabetizeChildren) {
                toolElement.setAttribute(ALPHABETIZE_ATTRIBUTE, "true");
            }
            // Needs both parts; a tool without callback code writes no callback element.
            if (tool.iCodeType != null && tool.iCode != null) {
                writeCallback(doc, toolElement, tool.iCodeType, tool.iCode);
            }
            if (tool.hasChildren()) {
                for (final Dependency dependency : tool.iChildList) {
                    // Separators become empty separator elements, and other children become
                    // child_tool elements naming the child and its set, in child order.
                    if (dependency.iChildTool == null) {
                        // Nothing to write without a child tool
                    } else if (dependency.iChildTool.iName == null) {
                    	toolElement.appendChild(doc.createElement(SEPARATOR_TAG));
                    } else {
                        final Element childElement = doc.createElement(CHILD_TOOL_TAG);
                        childElement.setAttribute("id", dependency.iChildTool.iName);
                        childElement.setAttribute(TOOL_SET_ID_ATTRIBUTE, dependency.iChildTool.iToolSetName);
                        toolElement.appendChild(childElement);
                    }
                }
            }
            toolSpec.appendChild(toolElement);
        }
        
        // A template's contributing sets nest as toolset elements, which the XML constructor reads
        // back into fContributingToolSetMap when template is true.
        if (fContributingToolSetMap != null) {
            for (TSToolSetContents contributedToolSet : fContributingToolSetMap.values()) {
                toolSpec.appendChild(contributedToolSet.toXML(doc));
            }
        }

        return toolSpec;
    }

    /**
     * Inverse of readStyleAttribute, using primary values only; ICON_TEXT_DESCRIPTION and any
     * unlisted style write with_description.
     */
    private static void writeStyleAttribute(final Element toolElement, final ListStyle style) {

        final String styleString;
        switch (style) {
            case TEXT_ONLY: {
                styleString = TEXT_ONLY_STYLE_VALUE;
                break;
            }
            case ICON_TEXT: {
                styleString = WITH_ICON_STYLE_VALUE;
                break;
            }
            case SINGLE_LINE_DESCRIPTION: {
                styleString = WITH_ONE_LINE_STYLE_VALUE;
                break;
            }
            case LARGE_ICON_TEXT: {
                styleString = WITH_LARGE_ICON_STYLE_VALUE;
                break;
            }
            case ICON_TEXT_DESCRIPTION:
            default: {
                styleString = WITH_DESCRIPTION_STYLE_VALUE;
                break;
            }
        }
        toolElement.setAttribute(STYLE_ATTRIBUTE, styleString);
    }

    /**
     * Writes only values that differ from a new GalleryOptions, comparing floats exactly.
     * readGalleryOptions starts from the same defaults, so omitted values come back from them on
     * reading.
     */
    private static void writeGalleryOptions(final Element toolElement, final GalleryOptions options) {

        final GalleryOptions defaultOptions = new GalleryOptions();
        
        if (options.getRowCount() != defaultOptions.getRowCount()) {
            toolElement.setAttribute(ROWS_ATTRIBUTE, Integer.toString(options.getRowCount()));
        }
        if (options.getMinColumnCount() != defaultOptions.getMinColumnCount()) {
            toolElement.setAttribute(MIN_COLUMNS_ATTRIBUTE, Integer.toString(options.getMinColumnCount()));
        }
        if (options.getMaxColumnCount() != defaultOptions.getMaxColumnCount()) {
            toolElement.setAttribute(MAX_COLUMNS_ATTRIBUTE, Integer.toString(options.getMaxColumnCount()));
        }
        if (options.getLabelLineCount() != defaultOptions.getLabelLineCount()) {
            toolElement.setAttribute(LABEL_LINE_COUNT_ATTRIBUTE, Integer.toString(options.getLabelLineCount()));
        }
        if (options.getColumnWidth() != defaultOptions.getColumnWidth()) {
            toolElement.setAttribute(COLUMN_WIDTH_ATTRIBUTE, Float.toString(options.getColumnWidth()));
        }
        if (!options.getPopupViews().equals(defaultOptions.getPopupViews())) {
            // EnumSet.toString gives a bracketed, comma-separated list of constant names that
            // readPopupViewsAttribute splits back. The names are not lower-cased, which the reader
            // accepts because it upper-cases.
            toolElement.setAttribute(POPUP_VIEWS_ATTRIBUTE, options.getPopupViews().toString());
        }
        if (options.getInitialPopupView() != defaultOptions.getInitialPopupView()) {
            toolElement.setAttribute(INITIAL_POPUP_ATTRIBUTE, options.getInitialPopupView().name().toLowerCase(Locale.ENGLISH));
        }
        if (options.getEnableSearch() != defaultOptions.getEnableSearch()) {
            toolElement.setAttribute(ENABLE_SEARCH_ATTRIBUTE, options.getEnableSearch() ? "true" : "false");
        }
        if (options.getMultiSelectPopup() != defaultOptions.getMultiSelectPopup()) {
            toolElement.setAttribute(MULTI_SELECT_POPUP_ATTRIBUTE, options.getMultiSelectPopup() ? "true" : "false");
        }
        if (options.showOnlyFavoritesOnToolstrip() != defaultOptions.showOnlyFavoritesOnToolstrip()) {
            toolElement.setAttribute(ONLY_FAVORITES_ATTRIBUTE, options.showOnlyFavoritesOnToolstrip() ? "true" : "false");
        }
        if (options.showSelection() != defaultOptions.showSelection()) {
            toolElement.setAttribute(SHOW_SELECTION_ATTRIBUTE, options.showSelection() ? "true" : "false");
        }
        if (options.supportFavorites() != defaultOptions.supportFavorites()) {
            toolElement.setAttribute(SUPPORT_FAVORITES_ATTRIBUTE, options.supportFavorites() ? "true" : "false");
        }
    }

    private static void writeCallback(final Document doc, final Element toolElement, final CodeType codeType, final String code) {
        final Element callback = doc.createElement(CALLBACK_TAG);
        // The type attribute is left out for CodeType.MATLAB because readCallInfo applies that
        // default to callback elements.
        if (codeType != CodeType.MATLAB) {
            callback.setAttribute(CODE_TYPE_ATTRIBUTE, codeType.name().toLowerCase(Locale.ENGLISH));
        }
        callback.setTextContent(code);
        toolElement.appendChild(callback);
    }

}

/*
 * Parses a tab element into an unchangeable description: the tab's id, label and context, then its
 * sections in document order, each with its tools and separators in order. All parsing happens in
 * the constructor, which throws DataFormatException for a wrong root element, a tool missing
 * toolset_id, or an unknown enum value. Absent attributes take the defaults of the readers it
 * calls. Section and Tool can be built only here, and their lists are exposed read-only.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.toolstrip.components.ButtonOrientation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import javax.swing.SwingConstants;

/**
 * What a tab shows: its sections and the tools in each, named by tool and tool set. Read from a tab
 * element:
 * <pre>
 * &lt;tab id="home" label="&amp;Home" [context_id=".."]&gt;
 *   &lt;section id="file" label="File" [priority="1"] [layout="flow|column"] [visible="false"]&gt;
 *     &lt;tool id="open" toolset_id="demo" [orientation="auto|horizontal|vertical"]
 *           [optional="true"] [visible="false"]/&gt;
 *     &lt;separator/&gt;
 *   &lt;/section&gt;
 * &lt;/tab&gt;
 * </pre>
 */
public class TSTabConfiguration {
    /**
     * Only these element names are recognized. Any other child of a section is skipped.
     */
    private static final String TAB_TAG = "tab";
    private static final String SECTION_TAG = "section";
    private static final String TOOL_TAG = "tool";
    private static final String SEPARATOR_TAG = "separator";

    /**
     * How a section arranges its tools: FLOW narrows them step by step as the tab shrinks; COLUMN
     * stacks them in columns as given.
     */
    public enum SectionLayoutType {
        FLOW,
        COLUMN
    }

    /**
     * A tool of a section, or a separator between columns.
     */
    public static class Tool {
        /**
         * Null for a separator, and the tool set name is then null too.
         */
        private final String fName;
        private final String fToolSetName;
        private final boolean fVisible;
        private final boolean fOptional;
        private final ButtonOrientation fOrientation;

        private Tool(String name, String toolSetName, boolean visible, boolean optional, ButtonOrientation orientation) {
            fName = name;
            fToolSetName = toolSetName;
            fVisible = visible;
            fOptional = optional;
            fOrientation = orientation;
        }

        public String getName() {
            return fName;
        }

        public String getToolSetName() {
            return fToolSetName;
        }

        public boolean isVisible() {
            return fVisible;
        }

        /** An optional tool that cannot be made is left out without a warning. */
        public boolean isOptional() {
            return fOptional;
        }

        public boolean isSeparator() {
            return fName == null;
        }

        /**
         * Fixed for every tool: leading horizontally and top vertically, whatever the element
         * says.
         */
        public int getHorizontalAlignment() {
            return SwingConstants.LEADING;
        }

        public int getVerticalAlignment() {
            return SwingConstants.TOP;
        }

        /**
         * AUTO unless the element names another orientation.
         */
        public ButtonOrientation getOrientation() {
            return fOrientation;
        }
    }

    /**
     * A section of the tab.
     */
    public static class Section {
        private final String fName;
        private final String fLabel;
        private final int fPriority;
        private final SectionLayoutType fLayoutType;
        private final boolean fVisible;
        /**
         * Filled by the outer constructor through this private field. Callers only get a read-only
         * view.
         */
        private final List<Tool> fTools = new ArrayList<Tool>();

        private Section(String name, String label, int priority, SectionLayoutType layoutType, boolean visible) {
            fName = name;
            fLabel = label;
            fPriority = priority;
            fLayoutType = layoutType;
            fVisible = visible;
        }

        public String getName() {
            return fName;
        }

        public String getLabel() {
            return fLabel;
        }

        public int getPriority() {
            // Read from the priority attribute, and 0 when it is absent.
            return fPriority;
        }

        public SectionLayoutType getLayoutType() {
            return fLayoutType;
        }

        public boolean isVisible() {
            return fVisible;
        }

        public boolean isEmpty() {
            // Separators count as entries, so a section holding only a separator is not empty.
            return fTools.isEmpty();
        }

        public List<Tool> getTools() {
            return Collections.unmodifiableList(fTools);
        }
    }

    private final String fName;
    private final String fLabel;
    private final String fContextName;
    private final List<Section> fSections = new ArrayList<Section>();

    public TSTabConfiguration(SimpleElement tab) throws DataFormatException {
        // Any root other than a tab fails at once, with both tag names in the message.
        if (!TAB_TAG.equals(tab.getTagName())) {
            throw new DataFormatException("Expected " + TAB_TAG + " but found " + tab.getTagName());
        }
        fName = XMLUtils.readIdAttribute(tab, TAB_TAG);
        // With no label attribute, the id is used as the label, for tabs and for sections.
        fLabel = tab.hasAttribute("label") ? tab.getAttribute("label") : fName;
        fContextName = tab.getAttribute("context_id");
        // Only section children are read, in document order. Other children of the tab are
        // ignored.
        for (SimpleElement sectionElement : tab.getChildrenByTagName(SECTION_TAG)) {
            final String name = XMLUtils.readIdAttribute(sectionElement, SECTION_TAG);
            // Defaults when attributes are absent: priority 0, FLOW layout, visible.
            final Section section = new Section(name,
                    sectionElement.hasAttribute("label") ? sectionElement.getAttribute("label") : name,
                    XMLUtils.readIntegerAttribute(sectionElement, "priority", 0),
                    readEnum(sectionElement, "layout", SectionLayoutType.FLOW),
                    XMLUtils.readBooleanAttribute(sectionElement, "visible", true));
            // Every child is walked in order, so separators keep their place among the tools.
            for (SimpleElement toolElement : sectionElement.getChildElements()) {
                if (SEPARATOR_TAG.equals(toolElement.getTagName())) {
                    // A separator is a Tool with a null name and tool set that is always visible,
                    // not optional, and AUTO.
                    section.fTools.add(new Tool(null, null, true, false, ButtonOrientation.AUTO));
                } else if (TOOL_TAG.equals(toolElement.getTagName())) {
                    final String toolSetName = toolElement.getAttribute("toolset_id");
                    // toolset_id is checked before the id is read. A tool without it fails the
                    // whole tab.
                    if (toolSetName == null) {
                        throw new DataFormatException("Missing required attribute " + TOOL_TAG + ":toolset_id");
                    }
                    section.fTools.add(new Tool(XMLUtils.readIdAttribute(toolElement, TOOL_TAG), toolSetName,
                            XMLUtils.readBooleanAttribute(toolElement, "visible", true),
                            XMLUtils.readBooleanAttribute(toolElement, "optional", false),
                            readEnum(toolElement, "orientation", ButtonOrientation.AUTO)));
                }
            }
            fSections.add(section);
        }
    }

    /**
     * Parses an attribute as a constant of the default's enum type, found through
     * getDeclaringClass, so no class argument is needed.
     */
    private static <E extends Enum<E>> E readEnum(SimpleElement element, String name, E defaultValue) throws DataFormatException {
        final String value = element.getAttribute(name);
        // An absent attribute gives the default. Only a value that is present but unknown is an
        // error.
        if (value == null) {
            return defaultValue;
        }
        try {
            // Upper-cases in the English locale, so matching does not depend on the user's locale.
            // "column" becomes COLUMN, while a Turkish default locale would turn the i of
            // "vertical" into a dotted capital and fail.
            return Enum.valueOf(defaultValue.getDeclaringClass(), value.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // Example: layout="grid" raises an exception naming the element, the attribute and the
            // value.
            throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + name + "=" + value);
        }
    }

    public String getName() {
        return fName;
    }

    /** The tab title, with its mnemonic marked by '&'. */
    public String getLabel() {
        return fLabel;
    }

    /** The desktop context holding the tab; null for the default one. */
    public String getContextName() {
        return fContextName;
    }

    public List<Section> getSections() {
        return Collections.unmodifiableList(fSections);
    }
}

/*
 * Turns added components into columns. A toolstrip component that supports a vertical mode becomes
 * a column on its own. Other components gather in a stack that becomes a ColumnTSComponent at
 * three members, at a separator, at the next vertical component or at build. build wraps the
 * columns in a section whose policy offers the columns layout first and the iconified one second.
 */
package com.mathworks.toolstrip.sections;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.plaf.LAFUtil;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a section whose components stand in columns in the order given: a component that can be
 * laid out vertically fills a column, others are stacked up to three to a column, and a separator
 * ends the column. The section is shown that way, or iconified when the tab is too narrow.
 */
public class SectionBuilder {
    /**
     * Pixels between neighbouring columns, with none before the first or after the last.
     */
    private static final int GAP = 3;

    private final String fName;
    private final String fTitle;
    private final int fPriority;
    /**
     * Finished columns, left to right.
     */
    private final List<JComponent> fColumns = new ArrayList<JComponent>();
    /**
     * Components waiting for a column. After any public call this holds at most two.
     */
    private final List<JComponent> fStack = new ArrayList<JComponent>();

    SectionBuilder(String name, String title, int priority) {
        fName = name;
        fTitle = title;
        fPriority = priority;
    }

    public SectionBuilder add(JComponent component) {
        final boolean vertical = component instanceof TSComponent
                && ((TSComponent) component).getSupportedLayoutMode().hasProperty(LayoutMode.Property.VERTICAL);
        if (vertical) {
            // The open stack is closed first, so it stands left of the vertical component and the
            // given order is kept.
            endStack();
            fColumns.add(component);
        } else {
            fStack.add(component);
            if (fStack.size() == 3) {
                endStack();
            }
        }
        return this;
    }

    public SectionBuilder separator() {
        endStack();
        fColumns.add(new JSeparator(SwingConstants.VERTICAL));
        return this;
    }

    public ToolstripSection build() {
        // A last stack of one or two becomes a column. The list is copied, so columns added to the
        // builder afterwards do not reach this section.
        endStack();
        return new ColumnSection(fName, fTitle, fPriority, new ArrayList<JComponent>(fColumns));
    }

    private void endStack() {
        if (!fStack.isEmpty()) {
            // A lone member is centred vertically; two or three start at the top row.
            fColumns.add(new ColumnTSComponent(new ArrayList<JComponent>(fStack),
                    fStack.size() == 1 ? VerticalAlignment.CENTER : VerticalAlignment.TOP));
            fStack.clear();
        }
    }

    /**
     * The section built: its columns side by side, else iconified.
     */
    private static final class ColumnSection extends BasicClient implements ToolstripSection {
        private final List<JComponent> fColumns;

        private ColumnSection(String name, String title, int priority, List<JComponent> columns) {
            super(name);
            setAttribute(TITLE, title);
            setAttribute(PRIORITY, priority);
            fColumns = columns;
        }

        @Override
        protected void processAttributeChange(AttributeChangeEvent event) {
            // A change of TITLE to null is rejected by throwing; other changes are ignored here.
            if (event.getAttribute() == TITLE && event.getNewValue() == null) {
                throw new NullPointerException("TITLE cannot be null");
            }
        }

        public ToolstripSectionLayoutPolicy getLayoutPolicy() {
            return new ToolstripSectionLayoutPolicy() {
                public Iterator<ToolstripSectionLayout> iterator() {
                    // Each call returns a fresh iterator, which the tab's layout pass walks from
                    // the columns layout to the iconified one.
                    return Arrays.<ToolstripSectionLayout>asList(new ColumnsLayout(), new IconifiedSectionLayout(ColumnSection.this)).iterator();
                }
            };
        }

        @NotNull
        @Override
        protected JComponent createComponent() {
            return new TSPanel();
        }

        private int getColumnWidth(JComponent column, int height) {
            if (column instanceof TSComponent) {
                final TSComponent component = (TSComponent) column;
                // Measured in a vertical mode masked by the component's supported modes, the same
                // mode that layout applies before placing it.
                return component.getPreferredWidth(LayoutMode.VERTICAL_LAYOUT.mask(component.getSupportedLayoutMode()), height);
            }
            return column.getPreferredSize().width;
        }

        private final class ColumnsLayout implements ToolstripSectionLayout {
            public int getPreferredWidth(ToolstripTab tab, int index, int height) {
                int width = 0;
                for (JComponent column : fColumns) {
                    width += getColumnWidth(column, height) + GAP;
                }
                // Example: columns 40 and 60 wide give 40 + 3 + 60 + 3 = 106, minus the trailing
                // gap, which is 103. No columns give 0.
                return Math.max(0, width - GAP);
            }

            public JComponent layout(ToolstripTab tab, int index, int height) {
                final JComponent content = getComponent();
                // The same content component is reused at every layout, so it is emptied before
                // the columns are added again.
                content.removeAll();
                // With a null layout, the bounds set below are the final positions.
                content.setLayout(null);
                int x = 0;
                for (JComponent column : fColumns) {
                    if (column instanceof TSComponent) {
                        // The mode is set before measuring, so the width below matches the mode
                        // the column is shown in.
                        LAFUtil.setLayoutMode(column, LayoutMode.VERTICAL_LAYOUT.mask(((TSComponent) column).getSupportedLayoutMode()));
                    }
                    final int width = getColumnWidth(column, height);
                    content.add(column);
                    column.setBounds(x, 0, width, height);
                    x += width + GAP;
                }
                // The preferred width equals getPreferredWidth's sum, and the height is the given
                // height.
                content.setPreferredSize(new Dimension(Math.max(0, x - GAP), height));
                return content;
            }
        }
    }
}

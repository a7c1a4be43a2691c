/*
 * Measures the column as its widest member. In doLayout it gives each member one third of the
 * column's height, either from the top or centred as a block. Before measuring a member, it
 * derives the member's mode from the column's mode, masked by the modes the member supports, and
 * applies that mode to toolstrip members.
 */
package com.mathworks.toolstrip.sections;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.plaf.LAFUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/**
 * Up to three components stacked in rows and laid out horizontally, as one column of a section.
 * The column drops its members' labels when its own layout mode has NO_LABEL. A member whose
 * "horizontalAlignment" client property is CENTER is centred, others start at the left.
 */
public class ColumnTSComponent extends TSPanel {
    /**
     * Each member's row is the column's height divided by this.
     */
    private static final int ROWS = 3;

    /**
     * Members in the order added, which is also their top-to-bottom order.
     */
    private final List<JComponent> fComponents = new ArrayList<JComponent>();
    /**
     * TOP puts the first member in the top row. CENTER centres the rows in use within the column.
     */
    private VerticalAlignment fAlignment = VerticalAlignment.TOP;

    public ColumnTSComponent(TSComponent component) {
        this(Collections.singletonList(component));
    }

    public ColumnTSComponent(List<TSComponent> components) {
        super(null);
        for (TSComponent component : components) {
            addMember((JComponent) component);
        }
    }

    /**
     * SectionBuilder uses this constructor and picks CENTER for a lone member.
     */
    ColumnTSComponent(List<JComponent> components, VerticalAlignment alignment) {
        super(null);
        for (JComponent component : components) {
            addMember(component);
        }
        fAlignment = alignment;
    }

    private void addMember(JComponent component) {
        fComponents.add(component);
        add(component);
    }

    /**
     * Returns the column so calls can be chained. The change takes effect at the next doLayout.
     */
    public ColumnTSComponent setAlignment(VerticalAlignment alignment) {
        fAlignment = alignment;
        return this;
    }

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        // Example: a height hint of 66 gives rows 22 high, and members 40 and 55 wide make the
        // column 55 wide.
        int width = 0;
        for (JComponent component : fComponents) {
            width = Math.max(width, getMemberWidth(component, layoutMode, heightHint / ROWS));
        }
        return width;
    }

    @Override
    public void doLayout() {
        final LayoutMode mode = LAFUtil.getLayoutMode((JComponent) this);
        final int rowHeight = getHeight() / ROWS;
        // Example: height 66, row 22, one member, CENTER: y starts at (66 - 22) / 2 = 22, the
        // middle row.
        int y = fAlignment == VerticalAlignment.CENTER ? (getHeight() - rowHeight * fComponents.size()) / 2 : 0;
        for (JComponent component : fComponents) {
            // The mode goes on before the member is measured, so its preferred size matches it.
            final LayoutMode memberMode = getMemberMode(component, mode);
            if (component instanceof TSComponent) {
                LAFUtil.setLayoutMode(component, memberMode);
            }
            // The width is capped at the column's width, so a wider member gets narrower bounds.
            final int width = Math.min(getWidth(), getMemberWidth(component, mode, rowHeight));
            final int height = Math.min(rowHeight, component.getPreferredSize().height);
            final Object alignment = component.getClientProperty("horizontalAlignment");
            final int x = Integer.valueOf(SwingConstants.CENTER).equals(alignment) ? (getWidth() - width) / 2 : 0;
            // A member shorter than its row sits in the row's vertical middle.
            component.setBounds(x, y + (rowHeight - height) / 2, width, height);
            y += rowHeight;
        }
    }

    private static LayoutMode getMemberMode(JComponent component, LayoutMode columnMode) {
        // NO_LABEL on the column requests unlabelled horizontal modes; otherwise plain horizontal
        // modes are requested.
        final LayoutMode request = columnMode.hasProperty(LayoutMode.Property.NO_LABEL)
                ? LayoutMode.HORIZONTAL_NO_LABELS_CAPABILITIES : LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
        // Other components get the request unmasked. Their width comes from their preferred size
        // anyway.
        return component instanceof TSComponent ? request.mask(((TSComponent) component).getSupportedLayoutMode()) : request;
    }

    private static int getMemberWidth(JComponent component, LayoutMode columnMode, int rowHeight) {
        // Plain Swing components report their preferred width whatever the mode or row height.
        return component instanceof TSComponent
                ? ((TSComponent) component).getPreferredWidth(getMemberMode(component, columnMode), rowHeight)
                : component.getPreferredSize().width;
    }

    @Override
    public String toString() {
        return "Column" + fComponents;
    }
}

/*
 * Paints toolstrip check boxes as a checked or unchecked icon plus text, laid out by Swing's
 * layoutCompoundLabel and shifted right by LEFT_GAP_H, and computes the matching preferred size.
 * One shared instance serves every check box, so layout rectangles are fields reused between
 * calls. paint is synchronized for that reuse; getPreferredSize is not.
 */
package com.mathworks.toolstrip.plaf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import sun.swing.SwingUtilities2;

public class ToolstripCheckBoxUI extends ToggleButtonUI {

    public static final int LEFT_GAP_H = ToolstripSize.CHECK_BOX_LEFT_GAP.get();

    /**
     * Shared by all check boxes; createUI ignores its argument.
     */
    private static final ToolstripCheckBoxUI CHECKBOX_UI = new ToolstripCheckBoxUI();

    public static ToolstripCheckBoxUI createUI(final JComponent ignored) {
        return CHECKBOX_UI;
    }

    protected Icon getCheckedIcon() {
        return ToolstripIcons.CHECKBOX_CHECKED.getIcon();
    }

    protected Icon getUnCheckedIcon() {
        return ToolstripIcons.CHECKBOX_UNCHECKED.getIcon();
    }

    /**
     * Scratch values for paint, overwritten at the start of each call; fSize is refilled by
     * getSize.
     */
    private Dimension fSize = new Dimension();
    private Rectangle fViewRect = new Rectangle();
    private Rectangle fIconRect = new Rectangle();
    private Rectangle fTextRect = new Rectangle();

    public synchronized void paint(Graphics g, JComponent c) {
        final AbstractButton b = (AbstractButton) c;
        final Font f = c.getFont();
        g.setFont(f);
        final FontMetrics fm = SwingUtilities2.getFontMetrics(c, g, f);
        final Insets i = c.getInsets();

        fSize = b.getSize(fSize);

        // The view starts after the left inset plus the gap. For example, a width of 100 with
        // insets of 2 and a gap of 4 gives x = 6 and width = 100 - (2 + 6) = 92.
        fViewRect.x = i.left + LEFT_GAP_H;
        fViewRect.y = i.top;
        fViewRect.width = fSize.width - (i.right + fViewRect.x);
        fViewRect.height = fSize.height - (i.bottom + fViewRect.y);

        // Both rectangles are zeroed because layoutCompoundLabel writes into them and values from
        // the previous call must not carry over.
        fIconRect.x = fIconRect.y = fIconRect.width = fIconRect.height = 0;
        fTextRect.x = fTextRect.y = fTextRect.width = fTextRect.height = 0;

        Icon icon = b.isSelected() ? getCheckedIcon() : getUnCheckedIcon();
        String text = SwingUtilities.layoutCompoundLabel(
                c, fm, b.getText(), icon,
                b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                fViewRect, fIconRect, fTextRect,
                b.getText() == null ? 0 : b.getIconTextGap());

        if (c.isOpaque()) {
            g.setColor(b.getBackground());
            g.fillRect(0, 0, fSize.width, fSize.height);
        }

        // A disabled check box paints a greyed version of whichever icon matches its state.
        if (!b.isEnabled()) {
            icon = LAFUtil.getDisabledIcon(b, icon);
        }
        icon.paintIcon(c, g, fIconRect.x, fIconRect.y);
        if (text != null) {
            // HTML text has a View stored under the BasicHTML key and is rendered through it
            // instead of paintText.
            View v = (View) c.getClientProperty(BasicHTML.propertyKey);
            if (v != null) {
                v.paint(g, fTextRect);
            } else {
                paintText(g, b, fTextRect, text);
            }
            if (b.hasFocus() && b.isFocusPainted() &&
                    fTextRect.width > 0 && fTextRect.height > 0) {
                paintFocus(g, fTextRect, fSize);
            }
        }
    }

    /**
     * Empty hook, so no focus indicator is drawn unless a subclass overrides it.
     */
    protected void paintFocus(final Graphics g, final Rectangle textRect, final Dimension size) {

    }

    private Rectangle fPrefViewRect = new Rectangle();
    private Rectangle fPrefIconRect = new Rectangle();
    private Rectangle fPrefTextRect = new Rectangle();
    private Insets fPrefInsets = new Insets(0, 0, 0, 0);

    public Dimension getPreferredSize(final JComponent c) {
        /*If the checkbox contains sub components (eg. hyperlink), use the UI of the look and feel
        * to calculate the preferred size. */
        if (c.getComponentCount() > 0) {
            // getMinimumSize and getMaximumSize return this value too, so they are also null in
            // this case.
            return null;
        }
        final AbstractButton b = (AbstractButton) c;
        final String text = b.getText();
        // Size is measured with the checked icon whatever the state, so the preferred size stays
        // the same when the box is toggled.
        final Icon icon = getCheckedIcon();
        final FontMetrics fm = b.getFontMetrics(b.getFont());

        fPrefViewRect.x = fPrefViewRect.y = 0;
        // A very large view keeps layoutCompoundLabel from clipping or truncating the text while
        // measuring.
        fPrefViewRect.width = fPrefViewRect.height = Short.MAX_VALUE;
        fPrefIconRect.x = fPrefIconRect.y = fPrefIconRect.width = fPrefIconRect.height = 0;
        fPrefTextRect.x = fPrefTextRect.y = fPrefTextRect.width = fPrefTextRect.height = 0;

        SwingUtilities.layoutCompoundLabel(
                c, fm, text, icon,
                b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                fPrefViewRect, fPrefIconRect, fPrefTextRect,
                text == null ? 0 : b.getIconTextGap());

        // find the union of the icon and text rects (from Rectangle.java)
        Rectangle r = fPrefIconRect;
        int x1 = r.x; // Left
        int x2 = r.x + r.width; // Right
        int y1 = r.y; // Top
        int y2 = r.y + r.height; // Bottom

        r = fPrefTextRect;
        x1 = Math.min(x1, r.x);
        x2 = Math.max(x2, r.x + r.width);
        y1 = Math.min(y1, r.y);
        y2 = Math.max(y2, r.y + r.height);

        // Adds LEFT_GAP_H to match the offset used in paint. For example, an icon spanning 0 to 16
        // and text spanning 20 to 80 give 80 plus the gap.
        int w = x2 - x1 + LEFT_GAP_H;
        int h = y2 - y1;

        fPrefInsets = b.getInsets(fPrefInsets);
        w += (fPrefInsets.left + fPrefInsets.right);
        h += (fPrefInsets.top + fPrefInsets.bottom);

        return new Dimension(w, h);
    }

}

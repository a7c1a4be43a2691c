/*
 * Sizing and painting both derive from getLines and isVertical with the section's layout mode, so
 * the painted content fits the preferred size. A drop-down triangle is painted whenever the model
 * is a DropDownButtonModel, but sizing adds room for it only when a caller passes withTriangle.
 * The nested listener drives the ButtonModel's rollover, armed and pressed flags from the mouse,
 * and reports each completed action through TSUtil.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.DropDownButtonModel;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;

/**
 * UI of toolstrip push buttons. Laid out vertically a button shows a large icon over up to two
 * lines of text; horizontally a small icon beside its text. Buttons with a drop-down model also
 * show a triangle: after the text, or on the second line under a one-line label. The layout mode
 * comes from the section (LAFUtil.getLayoutMode).
 */
public class RegularButtonUI extends ToolstripButtonUI {
    /**
     * One instance serves every button, so per-button state lives in the listener from
     * getButtonListener, not in fields.
     */
    private static final RegularButtonUI REGULAR_BUTTON_UI = new RegularButtonUI();

    public static RegularButtonUI createUI(JComponent c) {
        return REGULAR_BUTTON_UI;
    }

    @Override
    protected void installListeners(JComponent c) {
        // The button listener is also added as an action listener, so its actionPerformed runs
        // when the button fires. The cast requires the listener from newToolstripButtonListener to
        // implement ActionListener, as RegularToolstripButtonListener does.
        super.installListeners(c);
        ((AbstractButton) c).addActionListener((ActionListener) getButtonListener((AbstractButton) c));
    }

    @Override
    protected void uninstallListeners(JComponent c) {
        ((AbstractButton) c).removeActionListener((ActionListener) getButtonListener((AbstractButton) c));
        super.uninstallListeners(c);
    }

    @Override
    protected ToolstripButtonListener newToolstripButtonListener(AbstractButton b) {
        return new RegularToolstripButtonListener(b);
    }

    public int getPreferredWidth(TSComponent component, LayoutMode layoutMode) {
        // Measures the button in a mode it may not be in yet, so a section can try different
        // layouts. Room for a triangle is never included.
        return getPreferredSize((AbstractButton) component, layoutMode, false).width;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // A plain button reserves no triangle space. Subclasses call the two-argument form with
        // true.
        return getPreferredSize(c, false);
    }

    protected Dimension getPreferredSize(JComponent c, boolean withTriangle) {
        return getPreferredSize((AbstractButton) c, LAFUtil.getLayoutMode(c), withTriangle);
    }

    /** The size of the button laid out in the mode, with room for a drop-down triangle if asked. */
    protected Dimension getPreferredSize(AbstractButton b, LayoutMode mode, boolean withTriangle) {
        final FontMetrics fm = b.getFontMetrics(b.getFont());
        final List<String> lines = getLines(b, mode);
        final boolean vertical = isVertical(b, mode);
        final int triangle = withTriangle ? TRIANGLE_WIDTH : 0;
        if (vertical) {
            int textWidth = 0;
            for (String line : lines) {
                textWidth = Math.max(textWidth, fm.stringWidth(line));
            }
            // With two lines the triangle follows the last line, so that line plus the gap plus
            // the triangle must fit. For example, lines of 30 and 25 pixels, a gap of 3 and a
            // triangle 7 wide give max(30, 35) = 35.
            if (withTriangle && lines.size() > 1) {
                textWidth = Math.max(textWidth, fm.stringWidth(lines.get(lines.size() - 1)) + TRIANGLE_TEXT_GAP_H + triangle);
            }
            // The width covers at least the icon and its side gaps, even with no text.
            final int width = Math.max(ICON_SIZE_V + 2 * ICON_SIDE_GAP_V, textWidth + 2 * TEXT_SIDE_GAP_V);
            // Two text lines are always reserved, whatever the line count, so a one-line button
            // has room for a triangle below its label.
            return new Dimension(width, TOP_GAP_V + ICON_SIZE_V + TEXT_SEP_GAP_V + 2 * fm.getHeight() + BOTTOM_GAP_V);
        }
        int width = LEFT_GAP_H + RIGHT_GAP_H;
        if (b.getIcon() != null) {
            width += ICON_SIZE_H;
        }
        if (!lines.isEmpty()) {
            // The icon-to-text gap is added only when both an icon and a label are present.
            width += (b.getIcon() != null ? ICON_TEXT_GAP_H : 0) + fm.stringWidth(lines.get(0));
        }
        if (withTriangle) {
            width += TRIANGLE_TEXT_GAP_H + triangle;
        }
        // The height is the taller of the icon and a text line, plus a gap above and below.
        return new Dimension(width, Math.max(ICON_SIZE_H, fm.getHeight()) + 2 * VERTICAL_GAP_H);
    }

    @Override
    protected void paintContent(Graphics2D g2, AbstractButton b, Rectangle r) {
        paintContent(g2, b, r, false);
    }

    protected void paintContent(Graphics2D g, AbstractButton b, Rectangle r, boolean showFocusIndication) {
        final LayoutMode mode = LAFUtil.getLayoutMode(b);
        final boolean vertical = isVertical(b, mode);
        // The triangle is chosen by the model's type, not by the sizing flag.
        final boolean triangle = b.getModel() instanceof DropDownButtonModel;
        final List<String> lines = getLines(b, mode);
        g.setFont(b.getFont());
        final FontMetrics fm = g.getFontMetrics();
        // Disabled buttons use the theme's disabled text colour rather than their foreground.
        g.setColor(b.isEnabled() ? b.getForeground() : fTheme.getButtonDisabledTextColor());
        final Icon icon = getIcon(b, vertical);
        if (vertical) {
            if (icon != null) {
                drawIconWithShadow(g, b, icon, r.x + (r.width - icon.getIconWidth()) / 2,
                        r.y + TOP_GAP_V + (ICON_SIZE_V - icon.getIconHeight()) / 2);
            }
            int y = r.y + TOP_GAP_V + ICON_SIZE_V + TEXT_SEP_GAP_V;
            // After the loop this holds the right end of the last line drawn. It is read only in
            // the two-line case.
            int endX = r.x + r.width / 2;
            for (String line : lines) {
                // The second line's width includes the gap and triangle, so the line and its
                // triangle are centred together.
                final int lineWidth = fm.stringWidth(line) + (triangle && lines.size() > 1 && line == lines.get(1) ? TRIANGLE_TEXT_GAP_H + TRIANGLE_WIDTH : 0);
                final int x = r.x + (r.width - lineWidth) / 2;
                LAFUtil.drawString(g, line, x, y + fm.getAscent());
                endX = x + fm.stringWidth(line);
                y += fm.getHeight();
            }
            if (triangle) {
                // With fewer than two lines, the triangle is centred on the reserved row below the
                // text. Otherwise it follows the second line.
                final boolean below = lines.size() < 2;
                // After the loop y is below the last line, so one line height is stepped back to
                // centre the triangle on the second line.
                final int lineTop = below ? y : y - fm.getHeight();
                final int x = below ? r.x + (r.width - TRIANGLE_WIDTH) / 2 : endX + TRIANGLE_TEXT_GAP_H;
                LAFUtil.paintDarkTriangle(g, x, lineTop + (fm.getHeight() - TRIANGLE_HEIGHT) / 2);
            }
        } else {
            int x = r.x + LEFT_GAP_H;
            if (icon != null) {
                drawIconWithShadow(g, b, icon, x, r.y + (r.height - icon.getIconHeight()) / 2);
                x += ICON_SIZE_H + ICON_TEXT_GAP_H;
            }
            if (!lines.isEmpty()) {
                LAFUtil.drawString(g, lines.get(0), x, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
                x += fm.stringWidth(lines.get(0));
            }
            if (triangle) {
                // Pinned to the right edge before the right gap, independent of where the text
                // ends.
                LAFUtil.paintDarkTriangle(g, r.x + r.width - RIGHT_GAP_H - TRIANGLE_WIDTH, r.y + (r.height - TRIANGLE_HEIGHT) / 2);
            }
        }
    }

    @Override
    protected void paintArmed(Graphics2D g2, AbstractButton b, Rectangle r) {
        LAFUtil.drawButtonArmedRect(g2, r, fTheme);
    }

    @Override
    protected void paintPressed(Graphics2D g2, AbstractButton b, Rectangle r) {
        // The pressed look is a rounded rectangle in LAFUtil's button rectangle, while armed uses
        // the plain rectangle r.
        LAFUtil.drawRoundButtonPressedRect(g2, LAFUtil.getButtonRect(r), fTheme);
    }

    /**
     * Vertical when the mode allows it and the button's orientation does not forbid it; a button
     * outside a section is horizontal unless its orientation is VERTICAL.
     */
    protected boolean isVertical(AbstractButton b, LayoutMode mode) {
        final ButtonOrientation orientation = getButtonOrientation(b);
        return orientation == ButtonOrientation.VERTICAL
                || (orientation != ButtonOrientation.HORIZONTAL && mode.hasProperty(LayoutMode.Property.VERTICAL));
    }

    /** The label in one line (horizontal) or up to two (vertical); none without a label. */
    private List<String> getLines(AbstractButton b, LayoutMode mode) {
        final List<String> lines = new ArrayList<String>(2);
        final String text = b.getText();
        // Null or empty text, or a NO_LABEL mode, gives no lines, and only the icon is laid out.
        if (text != null && !text.isEmpty() && !mode.hasProperty(LayoutMode.Property.NO_LABEL)) {
            if (isVertical(b, mode)) {
                // The number of lines is whatever breakText returns. Pieces are trimmed and blank
                // ones dropped.
                for (String line : LAFUtil.breakText(text)) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line.trim());
                    }
                }
            } else {
                // Horizontal buttons keep the text whole and untrimmed.
                lines.add(text);
            }
        }
        return lines;
    }

    /**
     * Arms the button while the mouse is over it and presses it with the left button; releasing
     * over it clicks it. Once an action has run, single-select popups close.
     */
    class RegularToolstripButtonListener extends ToolstripButtonListener implements ActionListener {
        RegularToolstripButtonListener(AbstractButton b) {
            super(b);
        }

        protected void mousePressedImpl(MouseEvent event) {
            final ButtonModel model = fButton.getModel();
            // Arming together with pressing means that releasing while still armed fires the
            // action in a standard ButtonModel.
            model.setArmed(true);
            model.setPressed(true);
        }

        protected void mouseReleasedImpl() {
            // Only the pressed flag is cleared, and the armed flag decides whether the release
            // clicks.
            fButton.getModel().setPressed(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Runs after the button fires, because the install step adds this listener as an
            // action listener.
            TSUtil.toolstripActionProcessed(fButton);
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // Only a left-button press on an enabled button starts a click.
            if (SwingUtilities.isLeftMouseButton(e) && fButton.isEnabled()) {
                mousePressedImpl(e);
            }
        }

        public void mouseReleased(MouseEvent e) {
            // The release is handled even if the button was disabled meanwhile, so the pressed
            // flag is never left set.
            if (SwingUtilities.isLeftMouseButton(e)) {
                mouseReleasedImpl();
            }
        }

        public void mouseEntered(MouseEvent e) {
            fButton.getModel().setRollover(true);
            if (fButton.isEnabled()) {
                // Rollover always follows the mouse, but only an enabled button is armed.
                fButton.getModel().setArmed(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            fButton.getModel().setRollover(false);
            // Leaving disarms the button, so releasing outside does not click it.
            fButton.getModel().setArmed(false);
        }

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void focusGained(FocusEvent e) {
            fButton.repaint();
        }

        public void focusLost(FocusEvent e) {
            fButton.repaint();
        }

        public void propertyChange(PropertyChangeEvent e) {
            // A property change such as new text or a new icon can change the size, so the button
            // is revalidated as well as repainted.
            fButton.revalidate();
            fButton.repaint();
        }

        public void stateChanged(ChangeEvent e) {
            fButton.repaint();
        }

        public void ancestorAdded(AncestorEvent event) {
        }

        public void ancestorRemoved(AncestorEvent event) {
            // Clears hover state when the button leaves the hierarchy, so it does not come back
            // highlighted.
            fButton.getModel().setRollover(false);
            fButton.getModel().setArmed(false);
        }

        public void ancestorMoved(AncestorEvent event) {
        }
    }
}

/*
 * Paints an iconified section button like a section header: a header background and a right-hand
 * section border when idle, an outline when armed, a pressed rectangle when pressed, and centered
 * multi-line title text above a large triangle. Its listener also keeps the preceding section's
 * border in step, hiding it while this button is armed, pressed or selected and showing it
 * otherwise. One shared instance is used, also installed directly by IconifiedSectionButton.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWrapper;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.util.StringUtils;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

public class IconifiedSectionButtonUI extends DropDownButtonUI {

    public static final IconifiedSectionButtonUI DROP_DOWN_BUTTON_UI = new IconifiedSectionButtonUI();

    public static IconifiedSectionButtonUI createUI(final JComponent c) {
        return DROP_DOWN_BUTTON_UI;
    }

    @Override
    protected void paintUnArmed(Graphics2D g, AbstractButton button, Rectangle rectangle) {
        // The border runs along the button's rightmost pixel column.
        int leftX = rectangle.x + rectangle.width - 1;
        int topY = rectangle.y;
        int bottomY = rectangle.y + rectangle.height;
        LAFUtil.drawSectionHeaderBackground(g, rectangle);
        LAFUtil.drawSectionBorder(g, button, leftX, topY, bottomY);
    }

    @Override
    protected void paintPressed(Graphics2D g, AbstractButton button, Rectangle rectangle) {
        LAFUtil.drawButtonPressedRect(g, getButtonRect(rectangle, rectangle.width, rectangle.height), fTheme);
    }

    @Override
    protected void paintArmed(Graphics2D g, AbstractButton button, Rectangle rectangle) {
        LAFUtil.drawSectionHeaderBackground(g, rectangle);
        RectangularShape rect = getButtonRect(rectangle, rectangle.width, rectangle.height);
        g.setColor(fTheme.getArmedBorder());
        g.draw(rect);
    }

    private static RectangularShape getButtonRect(Rectangle rectangle, int buttonWidth, int buttonHeight) {
        // Width and height shrink by one so the outline's right and bottom edges stay inside; a 60
        // by 80 rectangle is outlined from x to x plus 59.
        return new Rectangle2D.Float(rectangle.x, rectangle.y, buttonWidth - 1, buttonHeight - 1);
    }

    @Override
    protected void paintContent(Graphics2D g, AbstractButton button, Rectangle rect, boolean b) {
        String text = button.getText();
        // The fallback section font is used when LAFUtil reports that the title needs it.
        g.setFont(LAFUtil.requiresFallbackFont(text) ? fTheme.getFallbackSectionTitleFont() : fTheme.getSectionTitleFont());
        g.setColor(fTheme.getSectionTitleColor());
        FontMetrics fontMetrics = g.getFontMetrics();
        // centers the text vertically and horizontally and write out multiple lines of section title text
        List<String> splitStr = StringUtils.split(text, "\n");
        int textHeight = splitStr.size() * fontMetrics.getHeight();
        // The whole text block is centered vertically: two lines of height 15 in a height of 90
        // start at 30, and each line is centered horizontally using only the rectangle's size.
        int verticalAnchor = (rect.height - textHeight) / 2;
        for (String splitLine : splitStr) {
            int ydisplacement = fontMetrics.getHeight();
            int horizAnchor =  (rect.width - fontMetrics.stringWidth(splitLine))/2;
            LAFUtil.drawString(g, splitLine, horizAnchor, verticalAnchor + fontMetrics.getAscent());
            verticalAnchor = verticalAnchor + ydisplacement;
        }
        int triWidth = LAFUtil.BIG_TRIANGLE_WIDTH;
        int right = (rect.width - triWidth) / 2;
        // The triangle is centered horizontally, and its top sits four triangle heights above the
        // bottom edge.
        int bottom = rect.height - LAFUtil.BIG_TRIANGLE_HEIGHT * 4;
        LAFUtil.paintBigDarkTriangle(g, right, bottom);
    }

    @Override
    protected ToolstripButtonListener newToolstripButtonListener(final AbstractButton button) {
        return new IconifiedSectionButtonListener(button);
    }

    class IconifiedSectionButtonListener extends DropDownToolstripButtonListener {
        IconifiedSectionButtonListener(AbstractButton button) {
            super(button);
        }

        /*
         * Shows or hides the border of the preceding section
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            // The inherited state handling runs first, before the neighbouring section is updated.
            super.stateChanged(e);
            IconifiedSectionButton sectionToOperatioOn = (IconifiedSectionButton) fButton;
            ToolstripSectionComponentWrapper sectionWrapper = (ToolstripSectionComponentWrapper) sectionToOperatioOn.getParent();
            if (sectionWrapper != null) {
                ToolstripTab tab = sectionWrapper.getTab();
                // The tab model and ToolstripTabContentPanel keep sections in the same order, so
                // this model index also finds the wrapper components; the first section (index 0)
                // and a section that is not found are skipped.
                int sectionComponentIndex = tab.getModel().indexOf(sectionToOperatioOn.getSection());
                if (sectionComponentIndex > 0) {
                    // border for section should appear only when the button is neither in armed or pressed or selected state
                    JComponent previousSection = ((ToolstripTabContentPanel) tab.getComponent()).getSectionComponent(sectionComponentIndex - 1).getSectionComponent();
                    ButtonModel stateModel = fButton.getModel();
                    previousSection.putClientProperty("show.section.border",
                            !(stateModel.isArmed() || stateModel.isPressed() || stateModel.isSelected()));
                    // Repainting shows the changed border at once.
                    previousSection.repaint();
                }
            }
        }
    }
}

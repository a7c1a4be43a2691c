/*
 * Paints gallery buttons, handing horizontal ones to the regular button code and laying out
 * vertical ones as an icon above one or two centered text lines. For vertical buttons,
 * paintContent first shrinks the font until a line fits the maximum height, then reserves the text
 * block at the bottom, snaps a resizable icon to a standard size in the remaining space, and
 * finally draws the label, wrapped at a line break when needed. One shared, stateless instance
 * serves every gallery button.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

public class GalleryButtonUI extends RegularButtonUI {
    private static final GalleryButtonUI GALLERY_BUTTON_UI = new GalleryButtonUI();

    /**
     * Both limits are read once, when the class loads.
     */
    private static final int MAX_FONT_HEIGHT = ToolstripSize.GALLERY_BUTTON_MAX_FONT_HEIGHT.get();
    private static final int MIN_FONT_SIZE = ToolstripSize.GALLERY_BUTTON_MIN_FONT_SIZE.get();

    public static GalleryButtonUI createUI(JComponent c) {
        return GALLERY_BUTTON_UI;
    }

    /**
     * Applied only to vertical buttons; horizontal ones keep the margins the regular install gives
     * them.
     */
    private static final Insets DEFAULT_MARGINS = new Insets(1, 1, 1, 1);
    // gap (in pixels) between icon and label in gallery buttons; only on Windows with non-CJK languages
    private static final int GAP = (PlatformInfo.isWindows() && !LanguageUtils.isCJK()) ? 1 : 0;

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        GalleryButton button = (GalleryButton) c;

        // horizontal gallery button layout is delegated to the regular button layout
        if (button.getOrientation() == ButtonOrientation.HORIZONTAL) {
            // Returning after super.installUI leaves horizontal buttons with the regular button
            // setup.
            return;
        }

        // vertical gallery buttons always use the default margins
        button.setMargin(DEFAULT_MARGINS);
    }

    @Override
    protected boolean isPressed(AbstractButton button) {
        // A gallery button that shows selection also looks pressed while its action is selected;
        // the action must be an MJAbstractAction.
        return super.isPressed(button) ||
                (((GalleryButton) button).showSelection() &&
                        ((MJAbstractAction) button.getAction()).isSelected());
    }

    @Override
    protected void paintContent(Graphics2D g, AbstractButton button, Rectangle rect, boolean showFocusIndication) {
        final GalleryButton galleryButton = (GalleryButton) button;

        // horizontal gallery buttons are delegated to the regular button layout
        if (galleryButton.getOrientation() == ButtonOrientation.HORIZONTAL) {
            super.paintContent(g, button, rect, showFocusIndication);
            return;
        }

        // determine the maximum font size we can use for this button
        int numLines = galleryButton.getLabelLineCount();
        int maxTextHeight = 0;
        int lineHeight = 0;
        FontMetrics fm = null;
        // With no label lines, maxTextHeight stays 0 and fm stays null, so the icon gets the full
        // height and the text step below is skipped.
        if (numLines > 0) {
            Font font = button.getFont();
            g.setFont(font);

            fm = g.getFontMetrics();
            int currentFontSize = font.getSize();
            // Steps the font down one point at a time; for example a 12-point font with a minimum
            // of 10 tries 11 and 10, then stops at 10 once 9 would fall below the minimum.
            while (fm.getHeight() > MAX_FONT_HEIGHT) {
                currentFontSize--;
                if (currentFontSize < MIN_FONT_SIZE) {
                    break;
                }

                font = font.deriveFont((float) currentFontSize);
                g.setFont(font);
                fm = g.getFontMetrics();
            }
            // Line spacing never exceeds MAX_FONT_HEIGHT, even when the smallest allowed font is
            // still taller.
            lineHeight = Math.min(fm.getHeight(), MAX_FONT_HEIGHT);

            // get the correct color for the button
            g.setColor(button.isEnabled() ? button.getForeground() : fTheme.getButtonDisabledTextColor());

            maxTextHeight = numLines * lineHeight;
        }

        final int width = button.getWidth();
        final int height = button.getHeight();

        final Insets margin = button.getMargin();
        final int rectWidth = width - margin.left - margin.right;
        // Whatever the margins, text block and gap leave is the icon area; for example height 70,
        // margins 1 and 1, and two lines of 14 with no gap leave 40.
        final int imageRectHeight = height - margin.top - margin.bottom - maxTextHeight - GAP;

        // paint the image in the top area of the button
        Icon icon = button.getIcon();
        if (icon instanceof ResizableIcon) {
            final ResizableIcon resizableIcon = (ResizableIcon) icon;
            // With an unscaled area of 40, the icon is set to 24 high and the full inner width.
            final int dim = regularizeIconSize(imageRectHeight);
            resizableIcon.setDimension(rectWidth, dim);
        }

        if (icon != null) {
            if (!button.isEnabled()) {
                icon = LAFUtil.getDisabledIcon(button, icon);
            }

            // The icon is centered in the top area using its size after any resize.
            icon.paintIcon(
                    button,
                    g,
                    margin.left + (rectWidth - icon.getIconWidth()) / 2,
                    margin.top + (imageRectHeight - icon.getIconHeight()) / 2);
        }

        // paint the text label in the bottom area of the button
        if (numLines > 0) {
            final int x = margin.left;
            // The first text line starts just below the icon area and gap.
            int y = margin.top + imageRectHeight + GAP;

            if (numLines == 1) {
                // A single line is never wrapped; drawText shortens it to fit instead.
                drawText(g, button.getText(), x, y, rectWidth, fm);
            } else {
                final List<String> lines = wrapText(button.getText(), rectWidth, fm);

                for (String line : lines) {
                    drawText(g, line, x, y, rectWidth, fm);
                    y += lineHeight;
                }
            }
        }
    }

    /** Splits the given text element into the top and bottom rows of the gallery tool button. */
    private static List<String> wrapText(String text, int widthLimit, FontMetrics fm) {
        // Explicit newlines decide the split; otherwise text that fits stays one line, and text
        // that does not is cut at the last line break whose prefix fits, giving a top and a bottom
        // line. For "Create New Figure" too wide as a whole, the first boundary tried is the end
        // of the text, then the one before "Figure"; if "Create New " fits, the result is "Create
        // New " and "Figure". The bottom line is not measured here.
        text = text.trim();
        final List<String> result;

        if (text.indexOf('\n') >= 0) {
            result = StringUtils.split(text, "\n");
        } else {
            result = new ArrayList<String>(2);
            if (fm.stringWidth(text) <= widthLimit) {
                result.add(text);
            } else {
                final BreakIterator iter = BreakIterator.getLineInstance();
                iter.setText(text);
                int offset = iter.last();
                while (offset != BreakIterator.DONE) {
                    final String substTop = text.substring(0, offset);
                    if (fm.stringWidth(substTop) <= widthLimit) {
                        result.add(substTop);
                        result.add(text.substring(offset, text.length()));
                        break;
                    }
                    offset = iter.previous();
                }
                // The list stays empty only if no prefix fits, not even the empty one at offset 0,
                // which happens with a negative width limit.
                if (result.isEmpty()) {
                    result.add(text);
                }
            }
        }

        return result;
    }

    /** Draws an element of text in the tool button. */
    private static void drawText(Graphics2D g, String text, int x, int y, int width, FontMetrics fm) {
        final StringTrimmer trimmer = new SimpleStringTrimmer();
        // The trimmed text is centered within the width, and y is the top of the line, so the
        // ascent is added to reach the baseline.
        final String displayText = trimmer.shortenString(text, fm, width);
        final int deltaX = (width - fm.stringWidth(displayText)) / 2;
        LAFUtil.drawString(g, displayText, x + deltaX, y + fm.getAscent());
    }

    private static int regularizeIconSize(int dim) {
        // The size is snapped at base resolution and scaled back, so the three steps hold at any
        // screen scale; anything under 24 becomes 16 even when the area is smaller.
        dim = ResolutionUtils.unScaleSize(dim);
        final int result;

        if (dim >= 46) {
            result = 46;
        } else if (dim >= 24) {
            result = 24;
        } else {
            result = 16;
        }
        return ResolutionUtils.scaleSize(result);
    }

}

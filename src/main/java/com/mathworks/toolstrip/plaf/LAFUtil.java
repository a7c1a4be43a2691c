package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPriority;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.text.BreakIterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Certain static utilities to avoid having duplicate copies of certain methods that would otherwise
 * have to be re-implemented in each of the different LAF implementations.
 */
public class LAFUtil {

    /**
     * Any value whose string form is not "true" hides the section border.
     */
    public static final String SHOW_SECTION_BORDER_PROP = "show.section.border";

    /**
     * 0xFF/5 is an alpha of 51, so the header edges are fainter than the middle at 0x4C.
     */
    public static final Color SECTION_HEADER_COLOR0 = new Color(0xFF, 0xFF, 0xFF, 0xFF/5);
    public static final Color SECTION_HEADER_COLOR1 = new Color(0xFF, 0xFF, 0xFF, 0x4C);

    public static final Color BUTTON_PRESSED_TRANSPARENT =  new Color(0xFF, 0xFF, 0xFF, 0x00);


    private static final Color DEFAULT_COLOR_1 = new Color(0xDE, 0xDE, 0xDE);
    private static final Color DEFAULT_COLOR_2 = new Color(0xA1, 0xA1, 0xA1);

    //Always make the triangle odd numbered
    public static final int TRIANGLE_WIDTH = ToolstripSize.DROP_DOWN_TRIANGLE_WIDTH.get()^1;
    /**
     * The height is half the width rounded up, e.g. a width of 7 gives a height of 4.
     */
    public static final int TRIANGLE_HEIGHT = (TRIANGLE_WIDTH+1)/2;
    public static final int BIG_TRIANGLE_WIDTH = ToolstripSize.BIG_TRIANGLE_WIDTH.get()^1;
    public static final int BIG_TRIANGLE_HEIGHT = (BIG_TRIANGLE_WIDTH+1)/2;

    public static final int CORNER_RADIUS = ToolstripSize.BUTTON_CORNER_RADIUS.get();

    /**
     * Only static members are offered, so no instances are made.
     */
    private LAFUtil() {}


    public static Color[] getTabContentBackgroundColors(final ToolstripTab tab) {
        Color[] result = getBackgroundColors(tab);
        // Only the first two entries are replaced. The tab-colour path returns three colours, so
        // the darkened third entry is kept.
        result[0]        = DEFAULT_COLOR_1;
        result[1]   = DEFAULT_COLOR_2;
        return result;
    }

    public static Color[] getTabBackgroundColors(final ToolstripTab tab) {
        return getBackgroundColors(tab);
    }

    private static Color[] getBackgroundColors(final ToolstripTab tab) {
        // tab must be non-null, and a toolstrip that is not a DefaultToolstrip fails this cast.
        // With no toolstrip, only two colours are returned instead of three.
        DefaultToolstrip toolstrip = (DefaultToolstrip)tab.getToolstrip();
        if (toolstrip == null) {
            return new Color[] {DEFAULT_COLOR_1, DEFAULT_COLOR_2};
        }

        int hh = toolstrip.getHeaderHeight();

        // the toolstrip height is the sum of the header tab height and the content height
        float headerRatio = (float) hh / (hh + toolstrip.getContentHeight());
        Color color = getTabColor(tab);
        Color darkT = ColorUtils.darker(color, 0.82);
        return new Color[] {color, color, darkT};
    }

    /**
     * Get color of tab
     *
     * @param tab
     * @return if no color has been set for the tab, return a light grey color
     */
    public static Color getTabColor(final ToolstripTab tab) {
        Color color = (tab != null) ? (Color) tab.getAttribute(ToolstripTab.COLOR) : null;
        if (color == null) {
            // The int constructor ignores the top byte, so this light gray is opaque.
            color = new Color(0x00E6E6E6);
        }
        return color;
    }

    /**
     * Returns the width and height of the specified component, minus its border.
     *
     * @param jComp the component
     * @return the rectangle that describes the area inside the component's border
     */
    public static Rectangle getWorkArea(final JComponent jComp) {
        return getWorkArea(jComp, jComp.getWidth(), jComp.getHeight());
    }

    /**
     * Returns the width and height of the specified component, minus its border.
     *
     * @param jComp the component
     * @param width
     * @param height
     * @return the rectangle that describes the area inside the component's border
     */
    public static Rectangle getWorkArea(final JComponent jComp, final int width, final int height) {
        Insets bins = jComp.getInsets();
        Rectangle workArea = new Rectangle();
        workArea.x = bins.left;
        workArea.y = bins.top;
        // The result can be negative if the insets exceed the given size. For example, width 100
        // with left 2 and right 3 gives x 2 and width 95.
        workArea.width = width - (bins.right + bins.left);
        workArea.height = height - (bins.bottom + bins.top);
        return workArea;
    }

    /**
     * Draws button pressed
     */
    public static void drawRoundButtonPressedRect(final Graphics2D g2d, final Shape shape, final ToolstripTheme theme) {
        final Rectangle bounds = shape.getBounds();
        // The outer border is inset by 1 pixel and the fill by 2 on every side, so the widths
        // shrink by 2 and 4.
        LAFUtil.drawButtonPressedRect(g2d, shape,
                new RoundRectangle2D.Float(bounds.x + 1, bounds.y + 1,              //Outer border
                        bounds.width - 2, bounds.height - 2,
                        CORNER_RADIUS, CORNER_RADIUS),      //Corner arc
                new RoundRectangle2D.Float(bounds.x + 2, bounds.y + 2,              //Main fill
                        bounds.width - 4, bounds.height - 4,
                        CORNER_RADIUS, CORNER_RADIUS),
                theme);
    }

    /**
     * Draws button pressed
     */
    public static void drawButtonPressedRect(final Graphics2D g2d, final Shape shape, final ToolstripTheme theme) {
        final Rectangle bounds = shape.getBounds();
        LAFUtil.drawButtonPressedRect(g2d, shape,
                new Rectangle2D.Float(bounds.x + 1, bounds.y + 1,
                        bounds.width - 2, bounds.height - 2),
                new Rectangle2D.Float(bounds.x + 2, bounds.y + 2,
                        bounds.width - 4, bounds.height - 4),
                theme);
    }

    /**
     * Draws button pressed
     */
    public static void drawButtonPressedRect(final Graphics2D g2d, final Shape boundShape, final Shape borderShape,
                                             final Shape fillShape, final ToolstripTheme theme) {
        // The order matters because each later stroke paints over the earlier ones: fill, outline
        // of the bounds, a border gradient fading to alpha 0x40 downward, then the inner border.
        g2d.setColor(theme.getPressedBackground());
        g2d.fill(boundShape);

        g2d.setColor(theme.getPressedSplitbuttonBorder());
        g2d.draw(boundShape);

        final Color borderColor = theme.getPressedBorder();

        Rectangle r = borderShape.getBounds();
        g2d.setPaint(new GradientPaint(r.x, r.y, borderColor, r.x, r.y + r.height,
                composeWithAlpha(borderColor, 0x40)));
        g2d.draw(borderShape);

        //Inner border
        r = fillShape.getBounds();
        g2d.setPaint(new GradientPaint(r.x, r.y, composeWithAlpha(borderColor, 0xA0),
                r.x, r.y + r.height,
                composeWithAlpha(borderColor, 0x20)));
        g2d.draw(fillShape);
        // A highlight runs one pixel inside the top of the fill shape's bounds.
        final int x1 = r.x + 1, y1 = r.y + 1;
        final int x2 = r.x + r.width - 1;
        g2d.setPaint(composeWithAlpha(borderColor, 0x70));
        g2d.drawLine(x1, y1, x2, y1);
    }


    public static RectangularShape getButtonRect(final Rectangle bounds) {
        return getButtonRect(bounds, bounds.width, bounds.height);
    }

    public static RectangularShape drawButtonArmedRect(final Graphics2D g, final Rectangle bounds, final ToolstripTheme tm) {
        final RectangularShape rect = getButtonRect(bounds, bounds.width, bounds.height);
        drawArmedRect(g, rect.getFrame());
        g.setColor(composeWithAlpha(tm.getArmedBorder(), 32));
        g.draw(rect);
        return rect;
    }

    public static void drawArmedRect(final Graphics2D g2d, final Rectangle2D bounds){
        final int x0 = 0;
        final int x1 = 0, y1 = 0;

        // Only the height and width of bounds are used and the bands start at the graphics origin.
        // The white overlay fades from alpha 0x20 at the top to 0x50 at 30 percent, stays at 0x50
        // to 70 percent, then fades back to 0x20. For a height of 20, y2 is 6 and y3 is 14.
        final int y2 = (int) (bounds.getHeight() * 0.3);
        final int y3 = (int) (bounds.getHeight() * 0.7);

        final int alphaBorder = 0x20;
        final int alphaInterior = 0x50;

        final Rectangle2D r = (Rectangle2D) bounds.clone();

        Color all = composeWithAlpha(Color.WHITE, alphaBorder);
        Color mid = composeWithAlpha(Color.WHITE, alphaInterior);

        g2d.setPaint(new GradientPaint(x1, y1, all, x0, y2,
                mid));
        r.setFrame(x0 + 2, y1 + 2, x0 + bounds.getWidth() - 2, y2);
        g2d.fill(r);

        g2d.setPaint(new GradientPaint(x0, y2, mid, x1, y3,
                mid));
        r.setFrame(x0 + 2, y2 + 2, x0 + bounds.getWidth() - 1, y3 - y2);
        g2d.fill(r);

        g2d.setPaint(new GradientPaint(x1, y3, mid,
                x0, (int) bounds.getHeight(), all));
        r.setFrame(x1 + 2, y3 + 2, x0 + bounds.getWidth() - 1, ((int) bounds.getHeight()));
        g2d.fill(r);
    }

    /**
     * Draws button pressed of drop down part of a split button
     */
    public static RectangularShape drawbuttonArmedDropDownRect(final Graphics2D g, final Rectangle bounds, final ToolstripTheme tm) {
        final RectangularShape rect = getButtonRect(bounds, bounds.width, bounds.height);
        g.setPaint(tm.getArmedBackground());
        g.fill(rect);
        g.setColor(tm.getPressedSplitbuttonBorder());
        g.draw(rect);
        return rect;
    }


    /**
     * Draws button pressed on the drop down part of a split button. The
     * rectangle bounds will be adjusted so the whole drop down part is drawn
     * but not part of the primary action button of the split button.
     *
     */
    public static RectangularShape drawbuttonArmedDropDownRectHorizontalLeft(final Graphics2D g, final Rectangle bounds, final ToolstripTheme tm) {
        final RectangularShape rect = getButtonRect(bounds, bounds.width, bounds.height);
        // The colour is fully transparent, so with the default SrcOver composite the fill leaves
        // pixels unchanged and only the border shows.
        g.setPaint(BUTTON_PRESSED_TRANSPARENT);
        g.fill(rect);

        g.setColor(tm.getPressedSplitbuttonBorder());
        g.draw(rect);
        return rect;
    }

    /**
     * Draws button pressed on the drop down part of a split button. The
     * rectangle bounds will be adjusted so the whole drop down part is drawn
     * but not part of the primary action button of the split button.
     *
     */
    public static void drawbuttonHorizontalRight(final Graphics2D g, final Rectangle bounds, final ToolstripTheme tm) {
        final RectangularShape rect = getButtonRect(bounds, bounds.width, bounds.height);
        g.setPaint(BUTTON_PRESSED_TRANSPARENT);
        g.fill(rect);

        g.setColor(tm.getPressedSplitbuttonBorder());
        g.draw(rect);
    }

    /**
     * Will return a rectangular shape, that can be used to draw the button.
     * The curve is only applied on the corners.
     *
     * @param bounds - original bounds provided to put the component in place (includes insets of toolstrip)
     * @param width - often equal to width of bounds, but not always. This gives the flexiblity to
     * have a rect shape with one side will edge.
     * @param height - small means height of bounds
     *
     * @return - a shape.  Currently it is RoundRectangle.
     *
     */
    public static RectangularShape getButtonRect(final Rectangle bounds, final int width, final int height) {
        // One is subtracted from each size because draw() with the default stroke covers one pixel
        // past the shape's width and height. A 40-pixel-wide bounds therefore gives a 39-wide
        // shape whose outline stays inside the bounds.
        return new RoundRectangle2D.Float(bounds.x, bounds.y, width - 1, height - 1, CORNER_RADIUS, CORNER_RADIUS);
    }

    /**
     * Returns the best text break
     *
     * @param text
     * @return String[2]
     *          element 0 = text before the break
     *          element 1 = text after the break
     */
    public static String[] breakText(final String text) {
        // Null or whitespace-only text gives two empty strings, never null elements.
        if (text != null && text.trim().length() > 0) {
            // don't break words; break at (whitespace, perhaps other)
            // characters

            int len = text.length();
            int center = len / 2;

            BreakIterator wrd = BreakIterator.getLineInstance();
            wrd.setText(text);
            // Walks line-break boundaries from the end backwards and keeps the first one at or
            // before the middle. For "Open File Now" (length 13, center 6) the boundaries are 13,
            // 10, 5, so the result is "Open " and "File Now", with the space kept in the first
            // part.
            for (int end = wrd.last(); end != BreakIterator.DONE; end = wrd.previous()) {
                if (end <= center) {
                    return new String[] { text.substring(0, end), text.substring(end, text.length()) };
                }
            }
            return new String[] { text, "" };
        } else {
            return new String[] { "", "" };
        }

    }

    /**
     * Will return a new Color made from passed in color and using passed in alpha to compute transparency.
     *
     * @param src -Color that will be used to take the red green and blue
     * @param alpha - transparency value
     * @return new color
     */
    public static Color composeWithAlpha(final Color src, final int alpha) {
        // alpha must be 0 to 255, or the Color constructor throws IllegalArgumentException.
        return new Color(src.getRed(), src.getGreen(), src.getBlue(), alpha);
    }

    /**
     * Paints a triangle
     */
    public static void paintTriangleAt(final Graphics2D g2d, final int x0, final int y0, final int w, final int h,
                                       final Color border, final Color fill) {

        final int x, y, mw, mh;
        // For a width of 7, mw is 3. The filled triangle spans x to x+9 along the top, its apex
        // sits at x+4, and it is h+1 below y. Only the first three points are filled.
        mw = w/2;
        x = x0;
        y = y0;
        mh = h+1;

        // The drop down arrow
        final int xPoints[] = { x, x + w + 2, x + mw + 1, x + mw};
        final int yPoints[] = { y, y, y + mh , y + mh};

        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(border);
        // The border is a single line over the top edge, drawn after the fill so it stays on top.
        g2d.drawLine(x, y, x + w + 1, y);
    }

    /**
     * Paints a dark triangle
     */
    public static void paintDarkTriangle(final Graphics2D g2d, final int x, final int y) {
        final ToolstripTheme tm = ToolstripTheme.getInstance();
        paintTriangleAt(g2d, x, y, TRIANGLE_WIDTH, TRIANGLE_HEIGHT, tm.getDarkTriangle0(), tm.getDarkTriangle1());
    }

    /**
     * Paints a white triangle
     */
    public static void paintWhiteTriangle(final Graphics2D g2d, final int x, final int y) {
        final ToolstripTheme tm = ToolstripTheme.getInstance();
        paintTriangleAt(g2d, x, y, TRIANGLE_WIDTH, TRIANGLE_HEIGHT, tm.getWhiteTriangle0(), tm.getWhiteTriangle1());
    }

    /**
     * Paints a dark triangle
     */
    public static void paintBigDarkTriangle(final Graphics2D g2d, final int x, final int y) {
        final ToolstripTheme tm = ToolstripTheme.getInstance();
        paintTriangleAt(g2d, x, y, BIG_TRIANGLE_WIDTH, BIG_TRIANGLE_HEIGHT, tm.getDarkTriangle0(), tm.getDarkTriangle1());
    }


    /**
     * Creates a disabled icon
     *
     * @param comp - component whose client property for icon will be set.
     * @param icon - icon
     * @return disabled icon created from icon
     */
    public static Icon getDisabledIcon(final JComponent comp, final Icon icon) {
        // The cache key holds only the icon width, so a component keeps one disabled icon per
        // width. A zero width or height makes the BufferedImage constructor throw.
        final String prop = "disabledIcon." + icon.getIconWidth();
        Icon result = (Icon) comp.getClientProperty(prop);
        if (result == null) {
            // Create a new icon, caching it
            BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(comp, img.getGraphics(), 0, 0);
            img = disableImage(img);
            result = new ImageIcon(img);
            comp.putClientProperty(prop, result);
        }
        return result;
    }

    /**
     * Creates a disabled image from the original image
     */
    public static BufferedImage disableImage(final BufferedImage img) {
        // The image is changed in place and the same instance is returned. Only images backed by a
        // DataBufferInt, such as TYPE_INT_ARGB, pass this cast.
        final DataBufferInt db = (DataBufferInt) img.getRaster().getDataBuffer();
        final int pixels[] = db.getData();

        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // Each pixel is a packed ARGB int, so alpha is bits 24-31, red 16-23, green 8-15 and
            // blue 0-7. Fully transparent pixels are zeroed outright.
            int alpha = color >> 24 & 0xFF;
            if (alpha == 0) {
                pixels[i] = 0;
            } else {
                int red = color >> 16 & 0xFF;
                int green = color >> 8 & 0xFF;
                int blue = color & 0xFF;

                // Alpha drops to 30 percent and the colour becomes a luma-weighted gray, e.g.
                // opaque pure red (255,0,0) becomes alpha 76 with gray 76 in every channel.
                alpha = (int) ((float) alpha * 0.3F);

                double saturation = 0.0;
                double gray = 0.299 * red + 0.587 * green + 0.114 * blue;
                red = (int) (gray + saturation * (red - gray));
                green = (int) (gray + saturation * (green - gray));
                blue = (int) (gray + saturation * (blue - gray));

                int newColor = alpha << 24 | red << 16 | green << 8 | blue;
                pixels[i] = newColor;
            }
        }

        return img;
    }

    /**
     * Will draw the little vertical border line beside the section title
     * @param g - where to draw
     * @param comp - client property indicates if this is hidden or not
     * @param x - x
     * @param y0 - y coordinate of top of line
     * @param y1 - y coordinate of bottom of line
     */
    public static void drawSectionBorder(final Graphics2D g, final JComponent comp, final int x, final int y0, final int y1) {
        final Object prop = comp.getClientProperty(SHOW_SECTION_BORDER_PROP);
        // The border is shown when the property is absent or its string form is exactly "true".
        // Any other value hides it.
        if (prop == null || prop.toString().equals("true")) {
            final ToolstripTheme tm = ToolstripTheme.getInstance();
            final int pad = ToolstripSize.SECTION_TITLE_BORDER_PADDING.get();
            // The line is shortened by the padding at both ends.
            final int realY0 = y0 + pad;
            final int realY1 = y1 - pad;
            g.setPaint(new GradientPaint(x, realY0, tm.getSectionTitleVBorderColor0(),
                    x, realY1, tm.getSectionTitleVBorderColor1()));
            g.drawLine(x, realY0, x, realY1);
        }
    }

    /**
     * Will draw the background that for headers
     * @param g - graphics
     * @param bounds - area to draw
     */
    public static void drawSectionHeaderBackground(final Graphics2D g, final Rectangle bounds) {
        drawSectionHeaderBackground(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Will draw the background that for headers
     * @param g - graphics
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public static void drawSectionHeaderBackground(final Graphics2D g, final int x, final int y, final int w, final int h) {
        // Splits the width into a fade-in third, a flat middle and a fade-out third. Integer
        // division lets the middle take the remainder: for w = 100 the parts are 33, 34 and 33.
        int x0 = x + w/3;
        int x1 = x + w - w/3;
        g.setPaint(new GradientPaint(x, y, SECTION_HEADER_COLOR0,
                x0, y, SECTION_HEADER_COLOR1));
        g.fillRect(x, y, x0 - x, h);

        g.setPaint(SECTION_HEADER_COLOR1);
        g.fillRect(x0, y, x1 - x0, h);

        g.setPaint(new GradientPaint(x1, y, SECTION_HEADER_COLOR1,
                x + w, y, SECTION_HEADER_COLOR0));
        g.fillRect(x1, y, x + w - x1, h);
    }


    /**
     * Will draw a string using anti aliasing if available
     * @param g - graphics
     * @param text - string
     * @param x - x
     * @param y - y
     */
    public static void drawString(Graphics g, String text, int x, int y) {
        // Callers must pass a Graphics2D or this cast throws.
        final Graphics2D g2d = (Graphics2D) g;
        final Object origAA = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        final RenderingHints hints = GraphicsUtils.getAntialiasingRenderingHints();
        if (hints != null) {
            // setRenderingHints replaces every hint on the graphics. Only text antialiasing is
            // restored afterwards, so other hints keep the values set here.
            g2d.setRenderingHints(hints);
        } else {
            //Reproducing DisplayQualityRendering.
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        g.drawString(text, x, y);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, origAA);
    }

    /**
     * @param comp - the component
     * @return short human readable description of the component for logging
     */
    public static String getComponentDescription(final TSComponent comp) {
        return getComponentDescription(comp, null);
    }

    /**
     * @param comp - the component
     * @param str - latest text
     * @return human readable description of the component for logging
     */
    public static String getComponentDescription(final TSComponent comp, final String str) {
        // comp must also be a JComponent. The output looks like
        // "ClassName[name,\"text\",layoutMode,priority]", with an empty field when str is null.
        return comp.getClass().getName()+ "[" + ((JComponent)comp).getName() + "," +
                (str == null ? "" : ("\""+str+"\""))+ "," +
                getLayoutMode(comp)+ "," +getPriority(comp)+ "]";
    }

    /**
     * Will parse mnemonic that should have had as ampersand.
     * It will also parse mnemonic seen on Windows that consists of 2 or 3 letters:
     * Example [OK], [OK|RE], [A|CD]. In some application static text is put in bracket
     * for a button.
     *
     * @param text
     *          example: "&Summer"
     *
     * @return array
     *         0 - text with char removed
     *         1 - string equivalent for mnemonic
     */
    public static String[] parseMnemonic(final String text) {
        String[]  result = null;
        if (text != null) {
            int idx = text.indexOf('&');
            // The ampersand counts only if it is not the last character and is not followed by a
            // space. Only the first ampersand is looked at.
            if (idx >= 0 && idx != text.length() - 1 && text.charAt(idx + 1) != ' ') {
                String textPart = null;
                // The "(&S)" form drops everything from the parenthesis on, e.g. "Save (&S)" gives
                // "Save " and "S". Otherwise only the ampersand is removed, e.g. "&Summer" gives
                // "Summer" and "S".
                if (idx > 0 && text.charAt(idx - 1) == '(') {
                    textPart = text.substring(0, idx-1);
                } else {
                    // The standard case where the following char gets the mnemonic.
                    textPart = text.substring(0, idx) + text.substring(idx + 1);
                }

                result = new String[] { textPart, text.substring(idx + 1, idx + 2) };
            }

            // A non-empty bracket pair overrides any ampersand result, e.g. "Cancel [CA]" gives
            // "Cancel " and "CA". Empty brackets "[]" are ignored.
            idx = text.indexOf('[');
            if (idx >= 0) {
                final int idx2 = text.indexOf(']', idx+1);
                if (idx2 >= 0 && idx+1 != idx2) {
                    result = new String[] { text.substring(0, idx) + text.substring(idx2+1),
                                                text.substring(idx+1, idx2) };
                }
            }
        }

        // With no mnemonic found, element 1 is null and element 0 is the input unchanged, which
        // may itself be null.
        if (result == null) {
            result = new String[] {text, null};
        }
        return result;
    }


    /**
     * Will return the priority of this component.
     *
     * @param comp
     *           the component whose priority client property is read.
     * @return priority
     */
    public static TSPriority getPriority(final TSComponent comp) {
        return getPriority((JComponent)comp);
    }

    /**
     * Will return the priority of this component.
     *
     * @param comp
     *           the component whose priority client property is read.
     * @return priority, NORMAL if none has been set
     */
    public static TSPriority getPriority(final JComponent comp) {
        // The getter and setter must use the same key. Setting null removes the property, so the
        // getter then falls back to NORMAL.
        TSPriority priority = (TSPriority) comp.getClientProperty("toolstripPriority");
        return priority == null ? TSPriority.NORMAL : priority;
    }

    /**
     * Sets the priority.
     *
     * @param comp
     * @param priority
     * @return component - but JComponent class.
     */
    public static TSComponent setPriority(final TSComponent comp, final TSPriority priority) {
        return (TSComponent) setPriority((JComponent)comp, priority);
    }

    /**
     * Sets the priority.
     *
     * @param comp
     * @param priority
     * @return component - but JComponent class.
     */
    public static JComponent setPriority(final JComponent comp, final TSPriority priority) {
        comp.putClientProperty("toolstripPriority", priority);
        return comp;
    }

    /**
     * Returns the layout type of this TSComponent.
     *
     * @param comp
     * @return layout mode - never null.
     */
    public static LayoutMode getLayoutMode(final TSComponent comp) {
        return getLayoutMode((JComponent)comp);
    }

    /**
     * Returns the layout type of this TSComponent.
     *
     * @param comp
     * @return layout mode - never null.
     */
    public static LayoutMode getLayoutMode(final JComponent comp) {
        // When no mode has been set, HORIZONTAL_ONLY_CAPABILITIES is returned, so the result is
        // never null.
        final LayoutMode layout = (LayoutMode)comp.getClientProperty("toolstripLayoutMode");
        return layout == null ? LayoutMode.HORIZONTAL_ONLY_CAPABILITIES : layout;
    }

    /**
     * Will set the layout mode
     * @param comp
     * @param mode
     * @return component - but JComponent class.
     */
    public static TSComponent setLayoutMode(final TSComponent comp, LayoutMode mode) {
        setLayoutMode((JComponent)comp, mode);
        return comp;
    }

    /**
     * Will set the layout mode
     * @param comp
     * @param mode
     * @return component
     */
    public static JComponent setLayoutMode(final JComponent comp, LayoutMode mode) {
        // The key must match the one read in getLayoutMode.
        comp.putClientProperty("toolstripLayoutMode", mode);
        return comp;
    }

    /**
     * Converts a bounds rectangle into a screen-based rectangle.
     *
     * @param bounds a bounds rectangle
     * @param comp a component
     * @return a converted rectangle on screen
     */
    public static Rectangle convertRectangleToScreen(final Rectangle bounds, final Component comp) {
        // Only the location is converted and the size is copied unchanged. The same holds for the
        // reverse conversion.
        Point location = bounds.getLocation();
        SwingUtilities.convertPointToScreen(location, comp);
        return new Rectangle(location.x, location.y, bounds.width, bounds.height);
    }

    /**
     * Converts a bounds rectangle from screen coordinates to component coordinates.
     *
     * @param rect
     * @param comp
     * @return a converted rectangle
     */
    public static Rectangle convertRectangleFromScreen(final Rectangle rect, final Component comp) {
        Point location = rect.getLocation();
        SwingUtilities.convertPointFromScreen(location, comp);
        return new Rectangle(location.x, location.y, rect.width, rect.height);
    }

    /**
     * Returns false if the property bit for enable, focused, showing, mouseOver
     * is false.
     * 
     * @return false if component is disabled
     */
    public static boolean isActive(final Component comp) {
        // Active means enabled, showing, editable if a text component, and either focused or
        // marked with a Boolean true "mouse-is-over" property. A component that is not a
        // JComponent needs focus.
        if (comp.isEnabled() && comp.isShowing() && (!(comp instanceof JTextComponent) || ((JTextComponent)comp).isEditable())) {
            if (comp.hasFocus()) {
                return true;
            }

            if (comp instanceof JComponent) {
                final Object mouseOver = ((JComponent) comp).getClientProperty("mouse-is-over");
                return (mouseOver instanceof Boolean) && (Boolean) mouseOver;
            }
        }

        return false;
    }

    /**
     * Slow way to check if a string contains non-ascii characters.
     *
     * @param str
     * @return true if string contains non-ascii (>0xFF) characters.
     */
    public static boolean containsNonAscii(final String str) {
        if (str == null) {
            return false;
        }
        final int len = str.length();
        for (int iter = 0; iter < len; iter++) {
            // The threshold is 0xFF, so Latin-1 characters such as 0xE9 do not count. Null gives
            // false.
            if (str.charAt(iter) > 0xFF) {
                return true;
            }
        }

        return false;
    }

    /**
     * If unicode sub chars aren't available otherwise, use a fallback.
     * (Windows and non-CJK only.)
     * 
     * @return true we need to use a fallback font. 
     */
    public static boolean requiresFallbackFont(final String str) {
        // All three must hold: Windows, a non-CJK language, and a character above 0xFF.
        return PlatformInfo.isWindows() && !LanguageUtils.isCJK() && containsNonAscii(str);
    }

}

/*
 * Supplies the fixed fonts, colors and one border that toolstrip components paint with. Colors are
 * built when the class loads, fonts are built once in the static initializer from the system UI
 * font and heights read from ToolstripSize, and every instance method just returns one of these
 * static values. Because all state is static, any instance returns the same objects, and many
 * gallery and popup getters return the very same field. Components reach the shared instance
 * through getInstance, which looks it up in the UI defaults under UI_ID.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Java side of MATLAB theme
 * 
 * Holds the fonts and colors used by the toolstrip look-and-feel. Galleries
 * and popups share many of these values, which is why there are so many
 * method aliases here. The shared instance is read from the Toolstrip.Theme
 * entry in the UI defaults table.
 */
public class ToolstripTheme {
    /**
     * Key that getInstance reads from UIManager's defaults table; something has to store a
     * ToolstripTheme under this key before getInstance can return a non-null theme.
     */
    public static final String UI_ID = "Toolstrip.Theme";

    //
    // Text components fonts
    //

    private static final Font TSLABEL_FONT;
    /**
     * Like TSLABEL_FONT above, these finals are left unassigned here and get their values in the
     * static initializer; the first three end up holding one shared Font object.
     */
    private static final Font TSCOMBOBOX_FONT;
    private static final Font TSTEXTFIELD_FONT;
    private static final Font TEXT_AREA_FONT;

    //
    // Text components standard background colors; custom background colors for
    // a few components are lower in this file
    //

    private static final Color TEXT_ACTIVE_BACKGROUND = new Color(0xffffff);
    /**
     * Color(int) reads the value as 0xRRGGBB with full opacity, so 0xf8f8f8 means red, green and
     * blue are each 248.
     */
    private static final Color TEXT_BACKGROUND = new Color(0xf8f8f8);
    private static final Color TEXT_NON_EDITABLE_BACKGROUND = new Color(0xe0e0e0);
    /**
     * Non-editable and disabled use equal RGB values but are separate objects, so either can be
     * changed without affecting the other.
     */
    private static final Color TEXT_DISABLED_BACKGROUND = new Color(0xe0e0e0);
    private static final Color TEXT_SELECTION_BACKGROUND = new Color(0xaad1e3);

    //
    // Text components standard borders
    //

    private static final Color TEXT_ACTIVE_BORDER_TOP = new Color(0x666666);
    /**
     * Active and inactive borders share the same bottom color 0xe6e6e6; only the top color
     * changes, from 0x666666 when active to the lighter 0x999999 when inactive.
     */
    private static final Color TEXT_ACTIVE_BORDER_BOTTOM = new Color(0xe6e6e6);
    private static final Color TEXT_INACTIVE_BORDER_TOP = new Color(0x999999);
    private static final Color TEXT_INACTIVE_BORDER_BOTTOM = new Color(0xe6e6e6);

    //
    // Nominally specific to buttons, but now somewhat generalized
    //

    private static final Color ARMED_BACKGROUND = new Color(0, 0, 0, 25);
    /**
     * The armed background above and the pressed background below are black with alpha 25 of 255,
     * about 10 percent opacity, so they darken whatever is under them instead of covering it.
     */
    private static final Color ARMED_BORDER = new Color(0, 0, 0);
    /**
     * Same translucent value as the armed background, so the pressed state differs from the armed
     * one only by its border, 0x606060 instead of black.
     */
    private static final Color PRESSED_BACKGROUND = new Color(0, 0, 0, 25);
    private static final Color PRESSED_BORDER = new Color(0x606060);
    
    // For split buttons
    private static final Color PRESSED_SPLITBUTTON_BORDER = new Color(217, 217, 217);

    // Themed drop arrow colors
    
    private static final Color DARK_TRIANGLE0 = new Color (0x626262);
    /**
     * Each drop arrow theme comes as a numbered pair: the dark pair goes from 0x626262 to black,
     * the white pair from 0xa3adc1 to white, and each is returned by its own getter.
     */
    private static final Color DARK_TRIANGLE1 = new Color (0x000000);
    private static final Color WHITE_TRIANGLE0 = new Color (0xa3adc1);
    private static final Color WHITE_TRIANGLE1 = new Color (0xffffff);

    //
    // Slider fonts and colors
    //

    private static final Font SLIDER_LABEL_FONT;
    /**
     * Both slider fonts are derived in the static initializer from the system UI font, each at its
     * own ToolstripSize height.
     */
    private static final Font SLIDER_TITLE_FONT;
    private static final Color TICK_COLOR = new Color(0x717171);
    private static final Color TICK_DISABLED_COLOR = new Color(0xb7b7b7);
    private static final Color TRACK_COLOR0 = new Color(0x4D4D4C);
    private static final Color TRACK_COLOR1 = new Color(0x717171);

    //
    // Tab font and text colors
    //

    private static Font TAB_FONT;
    private static final Color TAB_TEXT_COLOR_NO_IMAGE = new Color(0x444444);
    private static final Color TAB_TEXT_COLOR_WITH_IMAGE = new Color(0xffffff);
    private static final Color TAB_ACTIVE_TEXT_COLOR = new Color(0x333333);
    private static final Color TAB_INACTIVE_TEXT_COLOR = new Color(0xe8ecf5);

    //
    // Used for buttons, system button, split button, etc.
    //
    
    private static Font BUTTON_TEXT_FONT;
    /**
     * Unlike the non-final BUTTON_TEXT_FONT above, which can be Arial, this fallback is always the
     * system UI font at the default height.
     */
    private static final Font FALLBACK_BUTTON_TEXT_FONT;
    private static final Color BUTTON_TEXT_COLOR = new Color(0x000000);
    private static final Color BUTTON_DISABLED_TEXT_COLOR = new Color(0x404040);

    //
    // Used for section titles
    //
    private static Font SECTION_TITLE_FONT;
    /**
     * The fallback keeps the system UI font at the section height, even when SECTION_TITLE_FONT
     * above is Arial.
     */
    private static final Font FALLBACK_SECTION_TITLE_FONT;
    private static final Color SECTION_TITLE_COLOR = new Color(0x606060);
    private static final Color SECTION_TITLE_V_BORDER0 = new Color(0xbdbdbd);
    private static final Color SECTION_TITLE_V_BORDER1 = new Color(0xa1a1a1);

    //
    // Used for scroll bars and scrollpane borders
    //
    
    private static final Color SCROLLBAR_COLOR = new Color(0x888888);
    /**
     * COLOR1 is returned as the dark scroll pane border color and COLOR2 as the light one.
     */
    private static final Color SCROLLPANE_BORDER_COLOR1 = new Color(0x999999);
    private static final Color SCROLLPANE_BORDER_COLOR2 = new Color(0xe6e6e6);

     //
     // Used for galleries;
     //
     private static final Color NON_SELECTED_BACKGROUND_COLOR = new Color(250,249,249); 
    /**
     * Returned by getGalleryAlternateBackgroundColor; the gray 244 is a little darker than the
     * non-selected background (250, 249, 249) above.
     */
    private static final Color ALTERNATE_BACKGROUND_COLOR = new Color(244,244,244); 
    private static final Color SELECTED_BACKGROUND_COLOR = new Color(210,210,210);    // #d2d2d2
    private static final Color GALLERY_TOP_COLOR = new Color(230,230,230);      // #e6e6e6
    private static final Color GALLERY_BOTTOM_COLOR = new Color(210,210,210);   // #d2d2d2
    private static final Color GALLERY_OUTLINE_COLOR = new Color(189,189,189);  // #bdbdbd
    private static final Color MORE_TOP_COLOR = new Color(235,235,235);            // #ebebeb
    private static final Color MORE_BOTTOM_COLOR = new Color(230,230,230);      //#e6e6e6
    //
     // Used for gallery headers on panels and on the popup
     // 
     private static final Color HEADER_COLOR = new Color(0xFFFFFF);
     private static final Color HEADER_BACKGROUND_COLOR = new Color(0xC2D4E8);
     private static final Font HEADER_FONT;
     private static final Font GALLERY_REDUCED_HEADER_FONT;
     /**
      * This from/to pair is returned by the popup header getters and also by the gallery header
      * getters; there are no separate gallery values.
      */
     private static final Color POPUP_HEADER_FROM_COLOR = new Color(0x698DB3);
     private static final Color POPUP_HEADER_TO_COLOR = new Color(0x56789D);
     private static final Color GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW = new Color(0xA3BAD0);
     private static final Color GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW = new Color(0x5A7D9C);

    //
    // Used for gallery/popup titles, descriptions, separators, disabled items
    //

    private static final Color TITLE_COLOR = new Color(0x0C3E72);
    private static final Color DESCRIPTION_COLOR = new Color(0x000000);
    /**
     * Black with alpha 77 of 255, about 30 percent opacity, so disabled text takes on a faded tone
     * over any background.
     */
    private static final Color DISABLED_COLOR = new Color(0, 0, 0, 77);
    private static final Color SEPARATOR_COLOR = new Color(0xD5D5D5);

    //
    // Used for popup menus
    //

    private static final Color POPUP_BORDER_COLOR = new Color(0x868686);
    private static final Font SHORTCUT_KEY_FONT;
    private static final Color POPUP_HEADER_BORDER_COLOR = new Color(0xC5C5C5);
    private static final Color POPUP_SHORTCUT_COLOR = new Color(0x000000);
    private static final Color POPUP_ITEM_HOVER_FOCUS_COLOR = new Color(0xEDEDED);
    /**
     * POPUP_BORDER_COLOR must stay declared above this line so it is set when this one-pixel
     * LineBorder is built; the one Border object is then shared by every caller of
     * getPopupLineBorder.
     */
    private static final Border POPUP_LINE_BORDER = new LineBorder(POPUP_BORDER_COLOR, 1);

    //
    // Fonts for gallery/popups
    //

    private static final Font TITLE_FONT;
    private static final Font DESCRIPTION_FONT;
    //
    // Initialize fonts
    //    
    static {
    	// Every font below except the Windows Arial ones is derived from this system UI font, so
    	// they all inherit its family and, unless a style is given, its style.
    	Font theFont = FontUtils.getSystemUIFont();
    	// The cast to float matters: deriveFont(float) changes the size, while deriveFont(int)
    	// would treat the height as a style and keep the old size.
    	Font defaultFont = theFont.deriveFont(((float)ToolstripSize.DEFAULT_FONT_HEIGHT.get()));
    	
        // Tabs and buttons: on Windows (except for CJK languages) use Arial,
        // otherwise the system UI font.
        if (PlatformInfo.isWindows() && !LanguageUtils.isCJK()) {
            // The Arial fonts are plain with integer point sizes taken directly from
            // ToolstripSize; the other branch keeps the system font's family and style.
            BUTTON_TEXT_FONT = new Font("Arial", Font.PLAIN, ToolstripSize.DEFAULT_FONT_HEIGHT.get());
            SECTION_TITLE_FONT = new Font("Arial", Font.PLAIN, ToolstripSize.SECTION_FONT_HEIGHT.get());
            TAB_FONT = new Font("Arial", Font.PLAIN, ToolstripSize.TAB_FONT_HEIGHT.get());
        }else{
        	BUTTON_TEXT_FONT = theFont.deriveFont(((float)ToolstripSize.DEFAULT_FONT_HEIGHT.get()));
        	SECTION_TITLE_FONT = theFont.deriveFont(((float)ToolstripSize.SECTION_FONT_HEIGHT.get()));
        	TAB_FONT = theFont.deriveFont(((float)ToolstripSize.TAB_FONT_HEIGHT.get()));
        }
        // Fallback fonts always use the system UI font.
        FALLBACK_BUTTON_TEXT_FONT = theFont.deriveFont(((float)ToolstripSize.DEFAULT_FONT_HEIGHT.get()));
        FALLBACK_SECTION_TITLE_FONT = theFont.deriveFont(((float)ToolstripSize.SECTION_FONT_HEIGHT.get()));

        SLIDER_LABEL_FONT = theFont.deriveFont(((float)ToolstripSize.SLIDER_LABEL_FONT_HEIGHT.get()));
        SLIDER_TITLE_FONT = theFont.deriveFont(((float)ToolstripSize.SLIDER_TITLE_FONT_HEIGHT.get()));

        // The six fields assigned from defaultFont all hold the same Font object, so the label,
        // combo box, text field, description, header and shortcut key fonts are identical.
        TSLABEL_FONT = defaultFont;
        TSCOMBOBOX_FONT = defaultFont;
        TSTEXTFIELD_FONT = defaultFont;
        DESCRIPTION_FONT = defaultFont;
        HEADER_FONT = defaultFont;
        SHORTCUT_KEY_FONT = defaultFont;
        TEXT_AREA_FONT = theFont.deriveFont(((float)ToolstripSize.TEXT_AREA_FONT_HEIGHT.get()));
        // deriveFont(int, float) sets both style and size here; the int height widens to float,
        // giving a bold font at the default height.
        TITLE_FONT = theFont.deriveFont(Font.BOLD, ToolstripSize.DEFAULT_FONT_HEIGHT.get());
        // Plain style with its own reduced height; the style is set explicitly instead of
        // inherited from the system font.
        GALLERY_REDUCED_HEADER_FONT = theFont.deriveFont(Font.PLAIN, ToolstripSize.GALLERY_REDUCED_HEADER_FONT_HEIGHT.get());
    }

    //
    // Used for gallery popup item rendering
    //

    public Color getGalleryNonSelectedBackgroundColor() {
        return NON_SELECTED_BACKGROUND_COLOR;
    }

    /**
     * Returns the same Color object as getGalleryNonSelectedBackgroundColor; popups and galleries
     * share this background.
     */
    public Color getPopupNonSelectedBackgroundColor() {
        return NON_SELECTED_BACKGROUND_COLOR;
    }

    public Color getGalleryAlternateBackgroundColor() {
        return ALTERNATE_BACKGROUND_COLOR;
    }

    public Color getGallerySelectedBackgroundColor() {
        return SELECTED_BACKGROUND_COLOR;
    }

    public Font getGalleryTitleFont() {
        return TITLE_FONT;
    }

    /**
     * Same bold TITLE_FONT that galleries get, so popup and gallery titles always match.
     */
    public Font getPopupTitleFont() {
        return TITLE_FONT;
    }

    public Font getGalleryDescriptionFont() {
        return DESCRIPTION_FONT;
    }

    public Font getPopupDescriptionFont() {
        return DESCRIPTION_FONT;
    }

    public Color getGalleryTitleColor() {
        return TITLE_COLOR;
    }

    public Color getPopupTitleColor() {
        return TITLE_COLOR;
    }

    public Color getGalleryDisabledColor() {
        return DISABLED_COLOR;
    }

    public Color getPopupDisabledColor() {
        return DISABLED_COLOR;
    }

    public Color getGalleryDescriptionColor() {
        return DESCRIPTION_COLOR;
    }

    public Color getPopupDescriptionColor() {
        return DESCRIPTION_COLOR;
    }

    //
    // Used for gallery headers
    //

    public Color getGalleryHeaderColor() {
        return HEADER_COLOR;
    }

    public Color getPopupHeaderColor() {
        return HEADER_COLOR;
    }
    
    public Color getGalleryHeaderBackgroundColor() {
        return HEADER_BACKGROUND_COLOR;
    }

    public Font getGalleryHeaderFont() {
        return HEADER_FONT;
    }

    /**
     * Same shared default-height font that labels, text fields and descriptions use.
     */
    public Font getPopupHeaderFont() {
        return HEADER_FONT;
    }

    public Font getGalleryReducedHeaderFont() {
        return GALLERY_REDUCED_HEADER_FONT;
    }

    public Color getGalleryViewTopColor() {
        return GALLERY_TOP_COLOR;
    }

    public Color getGalleryViewBottomColor() {
        return GALLERY_BOTTOM_COLOR;
    }

    public Color getGalleryViewOutlineColor() {
        return GALLERY_OUTLINE_COLOR;
    }

    public Color getGalleryMoreTopColor() {
        return MORE_TOP_COLOR;
    }

    public Color getGalleryMoreBottomColor() {
        return MORE_BOTTOM_COLOR;
    }

    public Color getGallerySeparatorColor() {
        return SEPARATOR_COLOR;
    }

    public Color getPopupSeparatorColor() {
        return SEPARATOR_COLOR;
    }

    public Color getGalleryPopupBorderColor() {
        return POPUP_BORDER_COLOR;
    }

    public Font getShortcutKeyFont() {
        return SHORTCUT_KEY_FONT;
    }

    public Color getPopupHeaderBorderColor() {
        return POPUP_HEADER_BORDER_COLOR;
    }

    public Color getPopupShortcutColor() {
        return POPUP_SHORTCUT_COLOR;
    }

    /**
     * Simple menu items reuse the description font and, through the next getter, the description
     * color.
     */
    public Font getPopupSimpleMenuItemFont() {
        return DESCRIPTION_FONT;
    }

    public Color getPopupSimpleMenuItemColor() {
        return DESCRIPTION_COLOR;
    }

    public Border getPopupLineBorder() {
        return POPUP_LINE_BORDER;
    }

    public Color getPopupHeaderFromColor() {
        return POPUP_HEADER_FROM_COLOR;
    }

    public Color getPopupHeaderToColor() {
        return POPUP_HEADER_TO_COLOR;
    }

    /**
     * Returns the popup header start color; the gallery header gradient has no value of its own.
     */
    public Color getGalleryHeaderFromColor() {
        return POPUP_HEADER_FROM_COLOR;
    }

    public Color getGalleryHeaderToColor() {
        return POPUP_HEADER_TO_COLOR;
    }

    public Color getPopupItemHoverFocusColor() {
        return POPUP_ITEM_HOVER_FOCUS_COLOR;
    }
    
    public Color getGalleryTopLabelForegroundDetailsView() {
        return GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW;
    }

    public Color getGalleryTopLabelForegroundIconView() {
        return GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW;

     }

    /**
     * Declared as Paint although the value is a Color, so callers can pass it straight to
     * Graphics2D.setPaint.
     */
    public Paint getArmedBackground() {
        return ARMED_BACKGROUND;
    }

    public Color getArmedBorder() {
        return ARMED_BORDER;
    }

    public Color getPressedBackground() {
        return PRESSED_BACKGROUND;
    }

    public Color getPressedBorder() {
        return PRESSED_BORDER;
    }

    // For split buttons only
    public Color getPressedSplitbuttonBorder() {
        return PRESSED_SPLITBUTTON_BORDER;
    }

    public Color getDarkTriangle0() {
        return DARK_TRIANGLE0;
    }

    public Color getDarkTriangle1() {
        return DARK_TRIANGLE1;
    }

    public Color getWhiteTriangle0() {
        return WHITE_TRIANGLE0;
    }

    public Color getWhiteTriangle1() {
        return WHITE_TRIANGLE1;
    }
    //
    // Used for buttons, system button, etc.
    //

    public Font getButtonTextFont() {
        // On Windows without a CJK language this is Arial; everywhere else it is the system UI
        // font at the default height.
        return BUTTON_TEXT_FONT;
    }

    public Font getFallbackButtonTextFont() {
        return FALLBACK_BUTTON_TEXT_FONT;
    }

    public Color getButtonTextColor() {
        return BUTTON_TEXT_COLOR;
    }

    public Color getButtonDisabledTextColor() {
        return BUTTON_DISABLED_TEXT_COLOR;
    }
    //
    // Main tab font
    //

    public Font getTabFont() {
        return TAB_FONT;
    }

    public Color getTabTextColorNoImage() {
        return TAB_TEXT_COLOR_NO_IMAGE;
    }

    public Color getTabTextColorWithImage() {
        return TAB_TEXT_COLOR_WITH_IMAGE;
    }

    public Color getTabActiveTextColor() {
        return TAB_ACTIVE_TEXT_COLOR;
    }

    /**
     * Returns TAB_INACTIVE_TEXT_COLOR, the light 0xe8ecf5, which is far paler than the active tab
     * text color 0x333333.
     */
    public Color getTabInactiveHoveredTextColor() {
        return TAB_INACTIVE_TEXT_COLOR;
    }

    //
    // Used for section titles
    //

    public Font getSectionTitleFont() {
        return SECTION_TITLE_FONT;
    }

    public Font getFallbackSectionTitleFont() {
        return FALLBACK_SECTION_TITLE_FONT;
    }

    public Color getSectionTitleColor() {
        return SECTION_TITLE_COLOR;
    }

    public Color getSectionTitleVBorderColor0() {
        return SECTION_TITLE_V_BORDER0;
    }

    public Color getSectionTitleVBorderColor1() {
        return SECTION_TITLE_V_BORDER1;
    }

    //
    // Public accessor
    //

    public static ToolstripTheme getInstance() {
        // UIDefaults.get returns null when nothing is stored under UI_ID, and the cast then fails
        // with ClassCastException if the stored value is some other type.
        return (ToolstripTheme)UIManager.getDefaults().get(UI_ID);
    }

    //
    // Used for scroll bars and scrollpane borders
    //

    public Color getScrollBarColor() {
        return SCROLLBAR_COLOR;
    }

    public Color getScrollPaneBorderDarkColor() {
        // The dark border color is 0x999999, the same gray as the inactive text top border.
        return SCROLLPANE_BORDER_COLOR1;
    }

    public Color getScrollPaneBorderLightColor() {
        // The light border color is 0xe6e6e6, the same value as the text border bottoms and
        // GALLERY_TOP_COLOR.
        return SCROLLPANE_BORDER_COLOR2;
    }

    //
    // Slider fonts and colors
    //

    public Font getSliderLabelFont() {
        return SLIDER_LABEL_FONT;
    }

    public Font getSliderTitleFont() {
        return SLIDER_TITLE_FONT;
    }

    public Color getTickColor() {
        return TICK_COLOR;
    }

    public Color getTickDisabledColor() {
        return TICK_DISABLED_COLOR;
    }

    public Color getTrackColor0() {
        return TRACK_COLOR0;
    }

    public Color getTrackColor1() {
        return TRACK_COLOR1;
    }

    //
    // Fonts for toolstrip components
    //
    
    public Font getTSLabelFont() {
        // This and the next two getters return the same Font object, because all three fields were
        // assigned defaultFont.
        return TSLABEL_FONT;
    }

    public Font getTSComboBoxFont() {
        return TSCOMBOBOX_FONT;
    }

    public Font getTSTextFieldFont() {
        return TSTEXTFIELD_FONT;
    }

    public Font getTextAreaFont() {
        // The only text component font derived at TEXT_AREA_FONT_HEIGHT instead of the default
        // height.
        return TEXT_AREA_FONT;
    }
    
    //
    // Text components standard background colors
    //

    public Color getTextBackground() {
        return TEXT_BACKGROUND;
    }

    public Color getTextActiveBackground() {
        return TEXT_ACTIVE_BACKGROUND;
    }

    public Color getTextNonEditableBackground() {
        return TEXT_NON_EDITABLE_BACKGROUND;
    }

    public Color getTextSelectionBackground() {
        return TEXT_SELECTION_BACKGROUND;
    }

    /**
     * Equal in RGB to the non-editable background, 0xe0e0e0, so disabled and read-only fields look
     * alike.
     */
    public Color getTextDisabledBackground() {
        return TEXT_DISABLED_BACKGROUND;
    }

    //
    // Text components standard borders
    //

    public Color getTextActiveBorderTop() {
        return TEXT_ACTIVE_BORDER_TOP;
    }

    public Color getTextActiveBorderBottom() {
        return TEXT_ACTIVE_BORDER_BOTTOM;
    }

    public Color getTextInactiveBorderTop() {
        // The inactive top is 0x999999, lighter than the active top 0x666666; the bottom getters
        // return equal colors.
        return TEXT_INACTIVE_BORDER_TOP;
    }

    public Color getTextInactiveBorderBottom() {
        return TEXT_INACTIVE_BORDER_BOTTOM;
    }

}

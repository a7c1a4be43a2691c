/*
 * Draws each ListItem of a PopupList with one shared component and sizes each row by its
 * ListStyle: headers, titles, icons or check boxes, shortcuts, sub-list arrows and one- or
 * two-line descriptions. The constructor registers this object as mouse listener on the list and
 * installs up, down, enter and right key actions. getListCellRendererComponent must run before
 * paint or getPreferredSize, because both read the item it stores. A mouse release or Enter on an
 * enabled item notifies the registered ListActionListeners. Hovering a sub-list item, or pressing
 * Right on it, asks the item's PopupListener for content. showSubList then places that content in
 * an overlay beside the row, and Left or Escape removes it.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.event.EventListenerList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Renders ListItems inside a PopupList.
 */
public class TSListCellRenderer extends JComponent implements ListCellRenderer, MouseListener, MouseMotionListener {

	/**
	 * The list this renderer paints and listens to; its action and input maps receive the key
	 * bindings installed in the constructor.
	 */
	private final PopupList fList;
	/**
	 * Notified by mouseReleased and the enter action, only for enabled items.
	 */
	private final EventListenerList<ListActionListener> fListeners = EventListenerList.newEventListenerList(ListActionListener.class);
	/**
	 * Item last seen under the pointer by mouseMoved, compared by identity in paint and drawIcon;
	 * the up and down actions clear it so only the keyboard selection stays highlighted.
	 */
	private ListItem fHoverItem;
	/**
	 * Overlay of the sub-list currently open from this list, if any; mouseMoved removes it when
	 * the pointer reaches a different item.
	 */
	private Overlay fOverlay;
	/**
	 * One instance renders every row, so fItem, fSelected and fHasFocus are overwritten by each
	 * getListCellRendererComponent call and describe only the row being painted or measured.
	 */
	private ListItem fItem;
	private boolean fSelected;
	private boolean fHasFocus;
	
	/**
	 * The left and right header gaps read the same size value.
	 */
	private static final int LEFT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
	private static final int RIGHT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
	private static final int VERTICAL_HEADER_GAP = ToolstripSize.LIST_HEADER_VERTICAL_GAP.get();
	
	public static final int LEFT_TEXT_GAP = ToolstripSize.LIST_TEXT_HORIZONTAL_GAP.get();
	public static final int RIGHT_TEXT_GAP = ToolstripSize.LIST_TEXT_HORIZONTAL_GAP.get();
	public static final int VERTICAL_TEXT_GAP = ToolstripSize.LIST_TEXT_VERTICAL_GAP.get();
	/**
	 * Used in getPreferredSize for the styles laid out as a simple menu (ICON_TEXT,
	 * LARGE_ICON_TEXT, TEXT_ONLY), twice per row: above and below the title.
	 */
	private static final int VERTICAL_TEXT_GAP_SIMPLE_MENU = ToolstripSize.LIST_SIMPLE_MENU_VERTICAL_GAP.get();
	
	private static final int LEFT_ICON_GAP = ToolstripSize.LIST_ICON_LEFT_GAP.get();
	private static final int RIGHT_ICON_GAP = ToolstripSize.LIST_ICON_RIGHT_GAP.get();
	private static final int VERTICAL_ICON_GAP = ToolstripSize.LIST_ICON_VERTICAL_GAP.get();
	
	private static final int SHORTCUT_RIGHT_GAP = ToolstripSize.LIST_SHORTCUT_RIGHT_GAP.get();
	private static final int SHORTCUT_LEFT_GAP = ToolstripSize.LIST_SHORTCUT_LEFT_GAP.get();
	
	private static final int SUB_LIST_LEFT_GAP = ToolstripSize.SUB_LIST_LEFT_GAP.get();
	private static final int SUB_LIST_RIGHT_GAP = ToolstripSize.SUB_LIST_RIGHT_GAP.get();
	
	/**
	 * getIconSize picks SMALL_ICON_SIZE for ICON_TEXT and TEXT_ONLY and LARGE_ICON_SIZE for the
	 * other styles; TEXT_ONLY also uses the small size for its check-box column.
	 */
	public static final int SMALL_ICON_SIZE = ToolstripSize.HORIZONTAL_BUTTON_ICON_SIZE.get();
    public static final int LARGE_ICON_SIZE = ToolstripSize.VERTICAL_BUTTON_ICON_SIZE.get();
    /**
     * Built once when the class loads and used for disabled sub-list items in the simple-menu
     * branch of paint.
     */
    private static final Icon DISABLED_SUB_LIST_ICON = LAFUtil.getDisabledIcon(new JPanel(), ToolstripIcons.SHOW_SUB_LIST.getIcon());
    
	public TSListCellRenderer(final PopupList popupList) {
		fList = popupList;
		// Hover tracking, sub-list opening and release-based selection all depend on these two
		// registrations on the list rather than on this component.
		popupList.addMouseListener(this);
		popupList.addMouseMotionListener(this);
		
		// A header is not a selectable item so the keyboard handling of popup
		// list has to ignore the headers while doing a keyboard navigation
		
		fList.getActionMap().put("up", new AbstractAction("up") { //$NON-NLS-1$
			public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
				// With no selection, index is set to size so the first step lands on the last
				// item; for example, size 5 gives (5-1+5)%5 = 4. The modulo divides by size, so
				// the action expects a non-empty model.
				int index = fList.getSelectedIndex();
				final int size = fList.getModel().getSize();
				if (index == -1) {
					index = size;
				}
				// Adding size before the modulo keeps the index non-negative, so 0 wraps to
				// size-1; header rows are skipped, and safety caps the loop at size+1 steps so a
				// list made only of headers still ends.
				int safety = size;
				do{
					index = (index -1 + size) % size;
				} while (((ListItem) fList.getModel().getElementAt(index)).isHeader() && (--safety >= 0));
				
				// Clearing the hover item keeps a stale pointer highlight from showing next to the
				// row chosen by keyboard.
				fHoverItem = null;
				fList.setSelectedIndex(index);
				fList.ensureIndexIsVisible(index);
				fList.repaint();
			}
		});
		
		fList.getActionMap().put("down", new AbstractAction("down") { //$NON-NLS-1$ //$NON-NLS-2$
			public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
				// A selected index of -1 steps to (−1+1)%size = 0, so Down with no selection picks
				// the first non-header item.
				int index = fList.getSelectedIndex();
				final int size = fList.getModel().getSize();
				
				int safety = size;
				do{
                    index = (index + 1) % size;
				}while (((ListItem) fList.getModel().getElementAt(index)).isHeader() && (--safety >= 0));
				
				fHoverItem = null;
				fList.setSelectedIndex(index);
				fList.ensureIndexIsVisible(index);
				fList.repaint();
			}
		});
		
		fList.getActionMap().put("enter", new AbstractAction("enter") {  //$NON-NLS-1$//$NON-NLS-2$
			public void actionPerformed(ActionEvent e) {
				int index = fList.getSelectedIndex();
				// Only a disabled item skips notification; toolstripActionProcessed still runs for
				// any selected index.
				if (index >= 0) {
					ListItem item = (ListItem) fList.getModel().getElementAt(index);
					// ENABLED_STATE is unboxed from Boolean, so every item must carry a non-null
					// value for it.
					if ((Boolean) item.getAttributes().getAttribute(ListItem.ENABLED_STATE)) {
						fListeners.fire().listItemSelected(new ListActionEvent(fList, e.getID(), e.getActionCommand(), item));
					}
					TSUtil.toolstripActionProcessed(fList);
				}
			}
		});
		
		fList.getActionMap().put("right",  new AbstractAction("right") { //$NON-NLS-1$//$NON-NLS-2$
			public void actionPerformed(ActionEvent e) {
				int index = fList.getSelectedIndex();
				if (index >= 0) {
					ListItem item = (ListItem) fList.getModel().getElementAt(index);
					if (item != null && item.isSubList()) {
						// Passing true makes the sub-list select its first valid item once shown,
						// so keyboard navigation can continue inside it.
						handleSubListSelection(item, index, true);
					}
				}
			}
		});
		
		// Keys are bound only in the WHEN_FOCUSED scope.
		InputMap inputMap = fList.getInputMap(JComponent.WHEN_FOCUSED);
		// The WHEN_FOCUSED map means these keys act only while the list itself owns focus.
		inputMap.put(KeyStroke.getKeyStroke("UP"), "up"); //$NON-NLS-1$//$NON-NLS-2$
		inputMap.put(KeyStroke.getKeyStroke("DOWN"), "down"); //$NON-NLS-1$ //$NON-NLS-2$
		inputMap.put(KeyStroke.getKeyStroke("ENTER"), "enter");  //$NON-NLS-1$ //$NON-NLS-2$
		inputMap.put(KeyStroke.getKeyStroke("RIGHT"), "right");  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	public void addListActionListener(final ListActionListener l) {
		fListeners.addListener(l);
	}
	
	public void removeListActionListener(final ListActionListener l) {
		fListeners.removeListener(l);
	}
	
	/**
	 * Returns this same instance for every row, and JList paints it once per cell. A value that is
	 * not a ListItem leaves the previous item's state in place. The index is not used.
	 */
	public Component getListCellRendererComponent(final JList list, final Object value, @SuppressWarnings("unused") final int index, final boolean isSelected, final boolean cellHasFocus) {
		if (value instanceof ListItem) {
			fItem = (ListItem) value;
			fSelected = isSelected;
			fHasFocus = cellHasFocus;
		}
		return this;
	}
	
	/**
	 * Provides the {@link ListStyle} of the current item. If the item has none, the style of the
	 * closest preceding header is used, and failing that the style of the list.
	 */
	private ListStyle getStyle() {
		// An explicit style on the item wins. Otherwise the model is scanned from the top to the
		// item, found by identity, and the last header before it is taken. For [H1 style A, x, H2
		// no style, y], y gets the list's style, not A, because H2 is the nearest header and has
		// no style of its own.
		ListStyle style = (ListStyle) fItem.getAttributes().getAttribute(ListItem.STYLE);
		if (style == null) {
			final ListModel model = fList.getModel();
			ListItem header = null;
			// The scan is linear in the item's position and runs on each paint and on each
			// preferred-size query.
			for (int i = 0; i < model.getSize(); i++) {
				final Object element = model.getElementAt(i);
				if (element instanceof ListItem) {
					final ListItem candidate = (ListItem) element;
					if (candidate == fItem) {
						break;
					}
					if (candidate.isHeader()) {
						header = candidate;
					}
				}
			}
			if (header != null) {
				style = (ListStyle) header.getAttributes().getAttribute(ListItem.STYLE);
			}
			if (style == null) {
				style = fList.getListStyle();
			}
		}
		return style;
	}
	
	public void paint(final Graphics g2d) {
		
		// The cast assumes Swing passes a Graphics2D, which the gradient and drawIcon need.
		final Graphics2D g = (Graphics2D) g2d;
		final int width = getWidth();
		final int height = getHeight();
		
		final String title = (String) fItem.getAttributes().getAttribute(ListItem.TITLE);
		final boolean enabledState = (Boolean) fItem.getAttributes().getAttribute(ListItem.ENABLED_STATE);
		
		// Headers ignore style, icons and selection; they get a top-to-bottom gradient, a bottom
		// border line and an upper-cased title.
		if (fItem.isHeader()) {
			g.setPaint(new GradientPaint(0, 0, ToolstripTheme.getInstance().getPopupHeaderFromColor(), 0, height, ToolstripTheme.getInstance().getPopupHeaderToColor()));
			g.fillRect(0, 0, width, height);
			g.setColor(ToolstripTheme.getInstance().getPopupHeaderBorderColor());
			g.drawLine(0, height-1, width, height-1);	
		
			g.setFont(ToolstripTheme.getInstance().getPopupHeaderFont());
			g.setColor(ToolstripTheme.getInstance().getPopupHeaderColor());
			
			final FontMetrics fontMetrics = g.getFontMetrics();
			
			// Baseline centering: with row height 24, font height 16 and ascent 12, the text
			// baseline is (24-16)/2+12 = 16.
			LAFUtil.drawString(g, title.toUpperCase(Locale.getDefault()), LEFT_HEADER_GAP, ((height - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent());
		}else{
			
			final ListStyle style = getStyle();
			
			// The whole row is cleared first because the component is reused for every cell.
			g.setColor(ToolstripTheme.getInstance().getPopupNonSelectedBackgroundColor());
			g.fillRect(0, 0, width, height);
			
			// Highlight hovered, focused or selected items
			if ((fItem == fHoverItem || fHasFocus || fSelected) && enabledState) {
				g.setColor(ToolstripTheme.getInstance().getPopupItemHoverFocusColor());
				g.fillRect(0, 1, width, height);
			}
			
			// The separator is drawn on the last pixel row; getPreferredSize adds 3 px of height
			// for it.
			final boolean separator = (Boolean) fItem.getAttributes().getAttribute(ListItem.HAS_SEPARATOR);
			if (separator) {
				g.setColor(ToolstripTheme.getInstance().getPopupSeparatorColor());
				g.drawLine(0, height-1, width, height-1);
			}
			
			final String description = (String) fItem.getAttributes().getAttribute(ListItem.DESCRIPTION);
			Icon icon = (Icon) fItem.getAttributes().getAttribute(ListItem.ICON);
			
			if (!showDescription(style)) {
				g.setFont(ToolstripTheme.getInstance().getPopupSimpleMenuItemFont());
			}else{
				g.setFont(ToolstripTheme.getInstance().getPopupTitleFont());
			}
			
			if (enabledState) {
				g.setColor(ToolstripTheme.getInstance().getPopupTitleColor());
			}else{
				g.setColor(ToolstripTheme.getInstance().getPopupDisabledColor());
				
				// A ResizableIcon is sized to the style's icon size before the disabled copy is
				// made, so the grey copy has the size the row expects.
				if (icon != null) {
					if (icon instanceof ResizableIcon) {
						final Dimension size = getIconSize(icon, style);
						((ResizableIcon)icon).setDimension(size.width, size.height);
					}
					icon = LAFUtil.getDisabledIcon(new JPanel(), icon);
				}
				
			}
			
			final FontMetrics fontMetrics = g.getFontMetrics();
			// The size is taken from the icon that will be drawn, which may be the disabled copy.
			final Dimension iconSize = getIconSize(icon, style);
			
			final String shortcutKey = (String) fItem.getAttributes().getAttribute(ListItem.SHORTCUT_KEY);
		
			int titleXPointStart = LEFT_TEXT_GAP;
			
			// drawIcon returns true when it reserved an icon or check-box column; the title then
			// starts past it, e.g. icon gap 4 + icon 16 + gap 4 + text gap 6 = x 30.
			if (drawIcon(g, icon, height, iconSize, style)) {
				titleXPointStart = LEFT_ICON_GAP + iconSize.width + RIGHT_ICON_GAP + LEFT_TEXT_GAP;
			}
			
			int titleYPointStart = VERTICAL_TEXT_GAP;
			// Simple-menu layout for styles without a description: the title color set above is
			// replaced here, and title, arrow and shortcut are all vertically centered.
			if (!showDescription(style)) {
				
				if (enabledState) {
					g.setColor(ToolstripTheme.getInstance().getPopupSimpleMenuItemColor());
				}else{
					g.setColor(ToolstripTheme.getInstance().getPopupDisabledColor());
				}
				
				// Center the title vertically
				LAFUtil.drawString(g, title, titleXPointStart, ((height - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent());
				
				// Draw sub list icon
				int shortcutRightStart = width;
				if (fItem.isSubList()) {
					
					final Icon subListIcon = enabledState ? ToolstripIcons.SHOW_SUB_LIST.getIcon() : DISABLED_SUB_LIST_ICON;
					
					// With width 200, an arrow 8 px wide and a right gap of 4, the arrow starts at
					// x 188, and the shortcut must end before 188 minus SUB_LIST_LEFT_GAP.
					final int subListIconXStart = shortcutRightStart - (subListIcon.getIconWidth() + SUB_LIST_RIGHT_GAP);
					subListIcon.paintIcon(fList, g, subListIconXStart, ((height-subListIcon.getIconHeight()) /2));
					shortcutRightStart = subListIconXStart - SUB_LIST_LEFT_GAP;
				}
				
				if (shortcutKey != null) {
					g.setFont(ToolstripTheme.getInstance().getShortcutKeyFont());
					final FontMetrics shortCutMetrics = g.getFontMetrics();
					g.setColor(enabledState ? ToolstripTheme.getInstance().getPopupShortcutColor() : ToolstripTheme.getInstance().getPopupDisabledColor());
					// The shortcut's x is rightStart minus its text width minus
					// SHORTCUT_RIGHT_GAP, so keys of different lengths line up on their right
					// edges.
					LAFUtil.drawString(g, shortcutKey, (shortcutRightStart - shortCutMetrics.stringWidth(shortcutKey)) - SHORTCUT_RIGHT_GAP, (((height - shortCutMetrics.getHeight()) / 2) + shortCutMetrics.getAscent()));
				}
				
				
			}else{
				
				// Draw title
				LAFUtil.drawString(g, title, titleXPointStart, titleYPointStart + fontMetrics.getAscent());
				
				// Draw sub list icon
				int shortcutRightStart = width;
				if (fItem.isSubList()) {
					final Icon subListIcon = ToolstripIcons.SHOW_SUB_LIST.getIcon();
					
					final int subListIconXStart = shortcutRightStart - (subListIcon.getIconWidth() + SUB_LIST_RIGHT_GAP);
					// The arrow's top edge is placed at the title's top offset instead of being
					// centered in the taller row.
					subListIcon.paintIcon(fList, g, subListIconXStart, titleYPointStart);
					shortcutRightStart = subListIconXStart - SUB_LIST_LEFT_GAP;
				}
				
				// Draw shortcut
				if (shortcutKey != null) {
					g.setFont(ToolstripTheme.getInstance().getShortcutKeyFont());
					final FontMetrics shortCutMetrics = g.getFontMetrics();
					g.setColor(enabledState ? ToolstripTheme.getInstance().getPopupShortcutColor() : ToolstripTheme.getInstance().getPopupDisabledColor());
					LAFUtil.drawString(g, shortcutKey, (shortcutRightStart - shortCutMetrics.stringWidth(shortcutKey)) - SHORTCUT_RIGHT_GAP, titleYPointStart + shortCutMetrics.getAscent());
				}
				
				// Draw description
				if (description != null) {
					g.setFont(ToolstripTheme.getInstance().getPopupDescriptionFont());
					
					if (enabledState) {
						g.setColor(ToolstripTheme.getInstance().getPopupDescriptionColor());
					}else{
						g.setColor(ToolstripTheme.getInstance().getPopupDisabledColor());
					}
					
					final FontMetrics descriptionMetrics = g.getFontMetrics();
					// The description baseline sits one title-font height below the title's top
					// plus the description ascent. Other description styles break the text with
					// LAFUtil.breakText, and the second line goes one description-font height
					// lower; indices 0 and 1 are read, so breakText must return two entries.
					if (style == ListStyle.SINGLE_LINE_DESCRIPTION) {
						LAFUtil.drawString(g, description, titleXPointStart, (titleYPointStart + fontMetrics.getHeight() + descriptionMetrics.getAscent()));
					}else{
						
						final String[] description2Lines = LAFUtil.breakText(description);
						
						LAFUtil.drawString(g, description2Lines[0], titleXPointStart, (titleYPointStart + fontMetrics.getHeight() + descriptionMetrics.getAscent()));
						LAFUtil.drawString(g, description2Lines[1], titleXPointStart, (titleYPointStart + fontMetrics.getHeight() + descriptionMetrics.getHeight() + descriptionMetrics.getAscent()));
					}
				}
			}
		}
		
	}

	/**
	 * 
	 * @param style {@link ListStyle}
	 * @return {@code true} if the title and description should be drawn, {@code false} otherwise.
	 */
	private boolean showDescription(final ListStyle style) {
		// Any other style, TEXT_ONLY included, uses the simple-menu layout and font in paint.
		return style == ListStyle.SINGLE_LINE_DESCRIPTION || style == ListStyle.ICON_TEXT_DESCRIPTION;
	}

	
	/**
	 * Draw the icon or check box for the item.
	 * @param icon The icon to draw. Only for a {@link ListStyle} other than {@link ListStyle#TEXT_ONLY}.
	 * @param height The height of the component.
	 * @param iconSize the {@link Dimension} size of the icon.
	 * @param style the {@link ListStyle} for the item.
	 * @return {@code true} if a check box or icon was drawn, {@code false} otherwise.
	 */
	private boolean drawIcon(final Graphics2D g, final Icon icon, final int height, final Dimension iconSize, final ListStyle style) {
			
		// Both attributes are unboxed, so each item needs non-null HAS_CHECKBOX and
		// CHECKVALUE_STATE values.
		final boolean hasCheckBox = (Boolean) fItem.getAttributes().getAttribute(ListItem.HAS_CHECKBOX);
		final boolean checkBoxEnabled = (Boolean) fItem.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE);
		
		// A check box takes precedence over the item's icon. An unchecked box draws nothing unless
		// the enabled item is hovered, but the method still returns true so the title stays
		// aligned with the checked rows.
		if (hasCheckBox) {
			
			Icon checkBoxIcon = null;
			if (checkBoxEnabled) {
				checkBoxIcon = ToolstripIcons.CHECKBOX_CHECKED_POPUPLIST.getIcon();
			}else if (fItem == fHoverItem && (Boolean) fItem.getAttributes().getAttribute(ListItem.ENABLED_STATE)){
				checkBoxIcon = ToolstripIcons.CHECKBOX_CHECK_ROLLOVER.getIcon();
			}
			
			if (checkBoxIcon != null) {
				// Icons are centered inside the iconSize column after LEFT_ICON_GAP: a 12 px check
				// mark in a 16 px column is drawn at LEFT_ICON_GAP + 2 and centered vertically in
				// the row.
				checkBoxIcon.paintIcon(fList, g, LEFT_ICON_GAP +  ((iconSize.width - checkBoxIcon.getIconWidth()) / 2), (height - checkBoxIcon.getIconHeight()) / 2);
			}
			return true;
		}else if (style != ListStyle.TEXT_ONLY){
			if (icon != null) {
				if (icon instanceof ResizableIcon) {
					((ResizableIcon)icon).setDimension(iconSize.width, iconSize.height);
				}
				icon.paintIcon(fList, g, LEFT_ICON_GAP +  ((iconSize.width - icon.getIconWidth()) / 2), (height - icon.getIconHeight()) / 2);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Provides the icon size for the current item depending on the {@link ListStyle}.
	 * 
	 * @param icon The icon associated with the item defined by the user.
	 * @param style the {@link ListStyle} for the item.
	 * @return {@link Dimension} size of the icon.
	 */
	private static Dimension getIconSize(final Icon icon, final ListStyle style) {
		// Resizable icons use the default size of the style instead of their own icon size
		final int defaultSize = style == ListStyle.ICON_TEXT || style == ListStyle.TEXT_ONLY ? SMALL_ICON_SIZE : LARGE_ICON_SIZE;
			
		// A null icon and a ResizableIcon both get the style's default square size; only other
		// icons report their own width and height.
		int width =defaultSize;
		int height=defaultSize;
		
		if (icon != null) {
			if (icon instanceof ResizableIcon) {
				width = height = defaultSize;
			}else{
				width = icon.getIconWidth();
				height = icon.getIconHeight();
			}
		}
		
		return new Dimension(width, height);
	}
	
	/**
	 * Provides the preferred size of the current item depending on the {@link ListStyle}.
	 */
	public Dimension getPreferredSize() {
		
		// Reads the same per-row fItem as paint, so it is only meaningful after
		// getListCellRendererComponent has set it.
		final String title = (String) fItem.getAttributes().getAttribute(ListItem.TITLE);
        int width=0, height=0;
		if (fItem.isHeader()) {
			final FontMetrics fontMetrics = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getPopupHeaderFont());
            // Measured in upper case with the default locale, the same way paint draws the header
            // text.
            width = LEFT_HEADER_GAP + fontMetrics.stringWidth(title.toUpperCase(Locale.getDefault())) + RIGHT_HEADER_GAP;
            height = fontMetrics.getHeight() + VERTICAL_HEADER_GAP;
		}else{
			
			final String key = (String) fItem.getAttributes().getAttribute(ListItem.SHORTCUT_KEY);
			final ListStyle style = getStyle();
			final String description = (String) fItem.getAttributes().getAttribute(ListItem.DESCRIPTION);
			final Icon icon = (Icon) fItem.getAttributes().getAttribute(ListItem.ICON);
			final FontMetrics titleMetrics = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getPopupTitleFont());
			final FontMetrics keyMetrics = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getShortcutKeyFont());
			
			// Width for short cut literal plus a little extra gap
			final int keyWidth = key == null ? 0 : SHORTCUT_LEFT_GAP + keyMetrics.stringWidth(key) + SHORTCUT_RIGHT_GAP;
			
			// Width for sub list literal plus a little extra gap
			final int subListIconWidth = fItem.isSubList() ? SUB_LIST_LEFT_GAP + ToolstripIcons.SHOW_SUB_LIST.getIcon().getIconWidth() + SUB_LIST_RIGHT_GAP : 0;  
			
			final boolean hasSeparator = (Boolean) fItem.getAttributes().getAttribute(ListItem.HAS_SEPARATOR);

			switch(style) {
				
				case ICON_TEXT: 
				case LARGE_ICON_TEXT: {
					final Dimension iconSize = getIconSize(icon, style);
                    // The icon column is always counted here, since getIconSize gives the default
                    // size for a null icon. Height is the larger of the padded text and the padded
                    // icon: with title height 15 and gap 3 that is 21, against icon 16 with gap 4,
                    // which is 24, so the result is 24.
                    width = LEFT_ICON_GAP + iconSize.width + RIGHT_ICON_GAP + titleMetrics.stringWidth(title) + RIGHT_TEXT_GAP + LEFT_TEXT_GAP + keyWidth + subListIconWidth;
                    height = Math.max(titleMetrics.getHeight() + (VERTICAL_TEXT_GAP_SIMPLE_MENU * 2), iconSize.height + (VERTICAL_ICON_GAP * 2));
                    break;
				}
				
				case ICON_TEXT_DESCRIPTION: 
				case SINGLE_LINE_DESCRIPTION: {

					final Dimension iconSize = getIconSize(icon, style);
                    final int iconSpaceWidth = LEFT_ICON_GAP + iconSize.width + RIGHT_ICON_GAP;
                    
					int widestTitleOrDescription = 0;
					if (description != null) {
						
						final FontMetrics descriptionMetrics = FontUtils.getFontMetrics(ToolstripTheme.getInstance().getPopupDescriptionFont());
						// One description line adds one description-font height below the padded
						// title; the two-line style adds two heights and measures the wider of the
						// two broken lines.
						if (style == ListStyle.SINGLE_LINE_DESCRIPTION) {
                            widestTitleOrDescription = descriptionMetrics.stringWidth(description);
                            
                            height = Math.max(titleMetrics.getHeight() + (VERTICAL_TEXT_GAP * 2) + descriptionMetrics.getHeight(), iconSize.height + VERTICAL_ICON_GAP);
						}else{
							final String[] description2Lines = LAFUtil.breakText(description);
                            final int descriptionLine1toLine2Width = Math.max(descriptionMetrics.stringWidth(description2Lines[0]), descriptionMetrics.stringWidth(description2Lines[1]));
                            
                            widestTitleOrDescription = descriptionLine1toLine2Width;
                            height = Math.max(titleMetrics.getHeight() + (VERTICAL_TEXT_GAP * 2) + (descriptionMetrics.getHeight() * 2), iconSize.height + VERTICAL_ICON_GAP);
						}
					}
					final int titleWidth = titleMetrics.stringWidth(title);
                    // Width uses the wider of the title row (title + shortcut + arrow) and the
                    // description: a 90 px title with a 40 px key beats an 110 px description,
                    // giving 130 plus the icon column and text gaps.
                    widestTitleOrDescription = Math.max(titleWidth + keyWidth + subListIconWidth, widestTitleOrDescription);
                    width = iconSpaceWidth + widestTitleOrDescription + RIGHT_TEXT_GAP + LEFT_TEXT_GAP;
                    break;
				}
				
				case TEXT_ONLY: {
					
					
					// Icons do not change the size of the text only listing
					width = LEFT_TEXT_GAP + titleMetrics.stringWidth(title) + RIGHT_TEXT_GAP + keyWidth + subListIconWidth;
					// Only a check box reserves a small icon column in TEXT_ONLY, matching
					// drawIcon returning true for check boxes.
					if ((Boolean) fItem.getAttributes().getAttribute(ListItem.HAS_CHECKBOX)) {
						width += LEFT_ICON_GAP + SMALL_ICON_SIZE + RIGHT_ICON_GAP;
					}
					
					height = titleMetrics.getHeight() + (VERTICAL_TEXT_GAP_SIMPLE_MENU * 2);
					break;
				}
				
			}
			
			if (hasSeparator) {
				// The extra 3 px leaves room for the separator line that paint draws on the last
				// pixel row.
				height = height + 3;
			}
		}
		
		return new Dimension(width, height);
	}
	
	/**
	 * Provides the list item under the mouse. If no item is hovered {@code null}
	 * is returned.
	 * 
	 * @param e The mouse event
	 * @return {@link ListItem} or {@code null} if no item is hovered.
	 */
	private ListItem getItemAt(final MouseEvent e) {
		return getItemAt(e.getPoint());
	}
	
	
	/**
	 * Provides the list item under the {@link Point}. If no item is hovered {@code null}
	 * is returned.
	 * @param point List based {@link Point}.
	 * @return List item at the given {@link Point}.
	 */
	private ListItem getItemAt(final Point point) {
		// JList maps points past the last cell to the closest cell; -1 comes back only when no
		// index exists.
		final int index = fList.locationToIndex(point);
		ListItem item = null;
		if (index >= 0) {
			item = (ListItem) fList.getModel().getElementAt(index);
		}
		return item;
	}

	/**
	 * Since ListItems can either select a list item or show a sub list the selection event is fired on release
	 * rather than on click.
	 */
	public void mouseClicked(@SuppressWarnings("unused") final MouseEvent e) {
	}
	
	public void mousePressed(@SuppressWarnings("unused") final MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {
		// Only plain mouse releases count, and releases are ignored while a context menu is
		// showing.
		if (MJUtilities.isBasicMouseEvent(e) && !MJUtilities.isShowingContextMenu()) {
            final ListItem item = getItemAt(e);
            
            // Only enabled items that are neither headers nor sub lists fire a selection
            if (item != null && !item.isHeader() && !item.isSubList() && (Boolean) item.getAttributes().getAttribute(ListItem.ENABLED_STATE)) {
            	
                // The finally block makes sure toolstripActionProcessed runs even when a listener
                // throws.
                try {
                    fListeners.fire().listItemSelected(new ListActionEvent(fList, e.getID(), null, item));
                } finally {
                    TSUtil.toolstripActionProcessed(fList);
                }

                //Toggle the check mark on the list item if applicable
                boolean isCheckedNext = (Boolean) item.getAttributes().getAttribute(ListItem.CHECKVALUE_STATE);
                if((Boolean) item.getAttributes().getAttribute(ListItem.HAS_CHECKBOX)) {
                    //Selecting a list item with CheckBox toggles it
                    if(isCheckedNext) {
                        item.getAttributes().setAttribute(ListItem.CHECKVALUE_STATE, false);
                    } else {
                        item.getAttributes().setAttribute(ListItem.CHECKVALUE_STATE, true);
                    }
                }
            }
        }
	}

	public void mouseEntered(@SuppressWarnings("unused") final MouseEvent e) {
	}

	public void mouseExited(@SuppressWarnings("unused") final MouseEvent e) {
	}

	public void mouseDragged(final MouseEvent e) {
		// A drag is handled like a move, so the hover highlight and selection keep following the
		// pointer until the release fires.
		mouseMoved(e);
	}
	
	public void mouseMoved(final MouseEvent e) {
		
		if (MJUtilities.isShowingContextMenu()) {
			return;
		}
		
		final int index = fList.locationToIndex(e.getPoint());
		final ListItem item = index >= 0 ? (ListItem) fList.getModel().getElementAt(index) : null;
		// Work is done only when the hovered item changes: the open sub-list overlay is removed,
		// the list repainted, and a hovered sub-list item opens its own sub-list without moving
		// focus into it.
		if (item != fHoverItem) {
			fHoverItem = item;
			if (fOverlay != null) {
				OverlayManagers.get(fList).removeOverlay(fOverlay);
				fOverlay = null;
			}
			fList.repaint();
			
			if (item != null && item.isSubList()) {
				
				handleSubListSelection(item, index, false);
				
			}
		}
		
		// The selection follows the pointer on every move onto any row, keeping keyboard
		// navigation in step with the mouse.
		if (item != null) {
			fList.setSelectedIndex(index);
		}
	}
	
	private void handleSubListSelection(final ListItem item, final int index, final boolean wasKeyEvent) {
		// The item's popup listener provides the sub list content, which is then shown in an overlay
		// with a key listener that closes it on arrow left.
		final PopupListener listener = (PopupListener) item.getAttributes().getAttribute(ListItem.POPUP_LISTENER);
		listener.onPopupEvent(fList, new PopupListener.PopupCallback() {
			public void show(final JComponent content) {
				fOverlay = showSubList(index, content);
	            if (fOverlay != null) {
	                Disposer.register(new Disposable() {
	                    public void dispose() {}
	                }, fOverlay);
	            }

	            // If the item was selected by keys then move selection to the first
	            // item on the sub-list
	            if (wasKeyEvent && content instanceof PopupList) {
	                 final PopupList list = (PopupList) content;
	                 final int firstIndex = list.getFirstValidSelectionIndex();
	                 if (firstIndex >= 0) {
	                     list.setSelectedIndex(firstIndex);
	                 }
	            }
			}
		});
	}

	private Overlay showSubList(final int index, final JComponent content) {
		
		final Dimension preferredSize = content.getPreferredSize();
		// Work happens in screen coordinates so the popup can be checked against the screen edges
		// before converting back to window space.
		final Rectangle itemBounds = LAFUtil.convertRectangleToScreen(fList.getCellBounds(index, index), fList);

        // location dialogue so it doesn't overflow off the side of the screen where possible
		final Window w = WindowUtils.getTopmostWindow(fList);
		final Rectangle screenBounds = WindowUtils.getInsetScreenBounds(w.getGraphicsConfiguration());
		
		// The default spot is to the right of the row, top-aligned with it.
		int x=itemBounds.x + itemBounds.width;
		int y=itemBounds.y;
		
		final Rectangle popupBounds = new Rectangle(x, y, preferredSize.width, preferredSize.height);
		
		// On a screen ending at x 1000, a row at x 700, width 200, with a 250 px popup would reach
		// 1150, so the popup flips to the row's left side at 700-250 = 450.
		if (x + preferredSize.width > screenBounds.x + screenBounds.width) {
			popupBounds.x = itemBounds.x - preferredSize.width;
		}
		
        // Limit the height to 80% of the screen; a scroll bar
        // is added if the content is too big to fit
        final int maxHeight = (screenBounds.height * 4) / 5;
        if (preferredSize.height > maxHeight) {
            popupBounds.height = maxHeight;
        }
        
        // Move y up if it will go to low otherwise add 20 px fudge factor so its not directly at the base of the screen
        final int lowestY = (screenBounds.y + screenBounds.height - 20);
        // With the screen from y 0 to 1000, lowestY is 980; a popup at y 900 with height 300 would
        // end at 1200, so it moves up to 680.
        if (popupBounds.y + popupBounds.height > lowestY) {
            popupBounds.y = lowestY - popupBounds.height;
        }
        
        // Convert the popup into window coordinates
        final Rectangle windowBounds  = LAFUtil.convertRectangleFromScreen(popupBounds, w);
        
        final JComponent lightweightPopup;
		// A clamped height means the content cannot fit, so it goes into a scroll pane that always
		// shows a vertical bar, and the width grows by the bar's width so the content is not
		// squeezed sideways.
		if (popupBounds.height < preferredSize.height) {
			final MJScrollPane scrollPane = new MJScrollPane(content, MJScrollPane.VERTICAL_SCROLLBAR_ALWAYS, MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            windowBounds.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;
            
            lightweightPopup = scrollPane;
		}else{
            // Content that fits gets a plain panel with the theme's popup line border.
            lightweightPopup = new JPanel(new BorderLayout());
			lightweightPopup.setBorder(ToolstripTheme.getInstance().getPopupLineBorder());
			lightweightPopup.add(content);
		}
		
		final OverlayConstraints constraints = OverlayConstraints.popup(fList, lightweightPopup);
		constraints.setBounds(windowBounds);
		Overlay overlay = null;
		final OverlayManager om = OverlayManagers.get(fList);
		// Without an overlay manager nothing is shown, null is returned, and no focus change or
		// key bindings are installed.
		if (om != null) {
			overlay = om.addOverlay(lightweightPopup, constraints);
			final Overlay ol = overlay;
			// Focus ownership is captured when the sub-list opens, so Escape returns focus to the
			// list only if the list had it at that moment.
			final boolean focusOwner = fList.isFocusOwner();
			final AbstractAction escapeBinding = new AbstractAction("escape") { //$NON-NLS-1$
				public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
					om.removeOverlay(ol);
					if (focusOwner) {
						fList.requestFocusInWindow();
					}
				}
			};
			lightweightPopup.getActionMap().put("escape", escapeBinding); //$NON-NLS-1$
			// This input map lets Escape work while any component inside the popup has focus, not
			// only the popup panel itself.
			final InputMap inputMap = lightweightPopup.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "escape"); //$NON-NLS-1$//$NON-NLS-2$
			
			// Move the keyboard focus to the sub list
			content.putClientProperty("temporary-focus-owner", Boolean.TRUE);  //$NON-NLS-1$
			// Moving focus into the content lets its own key bindings and the Left-arrow listener
			// below receive keys.
			content.requestFocusInWindow();
			content.addKeyListener(new SubListKeyListener(ol, om, fList));
		}
		
		return overlay;
	}
	
    /**
     * Listeners on the sub-list to close it on a left arrow key
     */
	private class SubListKeyListener implements KeyListener {
		/**
		 * These fields shadow the outer fOverlay and fList, so closing the overlay here leaves the
		 * renderer's own fOverlay reference set.
		 */
		private Overlay fOverlay;
		private OverlayManager fOverlayManager;
		private PopupList fList;
		
		private SubListKeyListener(final Overlay ol, final OverlayManager om, final PopupList list) {
			fOverlay = ol;
			fOverlayManager = om;
			fList = list;
		}
		
		@Override
		public void keyPressed(final KeyEvent e) {
			// Left closes the sub-list and always sends focus back to the parent list, whereas
			// Escape does so only when the list owned focus when the sub-list opened.
			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				fOverlayManager.removeOverlay(fOverlay);
				fList.requestFocusInWindow();
			}
			
		}
		@Override
		public void keyReleased(@SuppressWarnings("unused") KeyEvent e) {
		}
		@Override
		public void keyTyped(@SuppressWarnings("unused") KeyEvent e) {
		}
	}
	
}

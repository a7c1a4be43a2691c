/*
 * Provides the toolstrip's Swing look for combo boxes by extending the basic combo box UI.
 * installUI wires several listeners. An action listener reports each action to TSUtil 100 ms later
 * if the popup is closed by then. A property listener recolors the box when it is enabled or made
 * editable. A popup listener turns off focus requests while the list is open. A mouse listener
 * keeps a "mouse-is-over" client property that painting reads to draw the armed outline. paint
 * draws the selected value itself only when the box is non-editable or disabled; otherwise the
 * editor's text field shows it, and that field's background is copied onto the arrow button.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.plaf.MBasicComboPopup;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.TSUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;

public class ToolstripComboBoxUI extends BasicComboBoxUI {
    /**
     * Client property key that createPopup sets to true on the popup's list.
     */
    public static final String DO_NOT_CLOSE_ON_SELECTION = "do.not.close.on.selection";

    /**
     * Each call returns a new instance, so per-box state such as hasFocus is never shared between
     * combo boxes.
     */
    public static ToolstripComboBoxUI createUI(JComponent c) {
        return new ToolstripComboBoxUI();
    }

    protected ComboPopup createPopup() {
        ComboPopup popup = new MBasicComboPopup(comboBox) {
            protected JList createList() {
                TSList list = new TSList(comboBox.getModel()) {
                    @Override
                    public void processMouseEvent(MouseEvent e) {
                        // Ctrl-clicks are rebuilt with CTRL_MASK cleared (XOR clears it because
                        // isControlDown proved it is set), so the list handles them as plain
                        // clicks; the rebuilt event reports NOBUTTON as its button.
                        if (e.isControlDown()) {
                            e = new MouseEvent(
                                    (Component) e.getSource(),
                                    e.getID(),
                                    e.getWhen(),
                                    e.getModifiers() ^ InputEvent.CTRL_MASK,
                                    e.getX(),
                                    e.getY(),
                                    e.getXOnScreen(),
                                    e.getYOnScreen(),
                                    e.getClickCount(),
                                    e.isPopupTrigger(),
                                    MouseEvent.NOBUTTON);
                        }
                        super.processMouseEvent(e);
                    }
                };
                list.putClientProperty(DO_NOT_CLOSE_ON_SELECTION, true);
                return list;
            }
        };
        return popup;
    }

    @Override
    protected void installDefaults() {
        // Temporarily swap the padding default so that super.installDefaults()
        // picks up this UI's padding, then restore the previous value.
        Insets prevPadding = UIManager.getInsets("ComboBox.padding");
        // UIManager defaults are global, so the padding is swapped in only for the duration of
        // super.installDefaults(), which reads "ComboBox.padding" and so picks up the 2-pixel left
        // and right padding; restoring it keeps other combo boxes unaffected.
        UIManager.put("ComboBox.padding", getDefaultInsets());
        super.installDefaults();
        UIManager.put("ComboBox.padding", prevPadding);
        comboBox.setOpaque(true);
    }

    /**
     * Shared by installDefaults and paintCurrentValue so the installed padding and the painted
     * value's offset agree; a new Insets is returned on each call, so callers can change it
     * freely.
     */
    private Insets getDefaultInsets() {
        return new Insets(0, 2, 0, 2);
    }

    @Override
    public void installUI(final JComponent c) {
        super.installUI(c);
        comboBox.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (comboBox != null && comboBox.isDisplayable()) {
                    // A one-shot 100 ms timer defers the report until popup handling for this
                    // action has run; if the popup is still open when it fires, nothing is
                    // reported for this action.
                    Timer t = new Timer(100, new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (comboBox != null && !comboBox.isPopupVisible()) {
                                TSUtil.toolstripActionProcessed(comboBox);
                            }
                        }
                    });
                    t.setRepeats(false);
                    t.start();
                }
            }
        });
        // Update colors when the editable or enabled state changes
        comboBox.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Only these two properties affect the colors chosen in updateColors.
                if (e.getPropertyName().equals("editable") || e.getPropertyName().equals(
                        "enabled")) {
                    updateColors();
                }
            }
        });
        comboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            // Undoes popupMenuWillBecomeVisible: focus is handed off through TSUtil, and focus
            // requests are allowed again on the editor component for editable boxes or on the
            // combo itself otherwise.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (comboBox == null) {
                    return;
                }
                TSUtil.relinquishFocus(comboBox);
                if (comboBox.isEditable()) {
                    ((JComponent) comboBox.getEditor().getEditorComponent())
                            .setRequestFocusEnabled(true);
                } else {
                    comboBox.setRequestFocusEnabled(true);
                }
            }

            // While the list is showing, clicks on the editor or the combo may not request focus.
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                if (comboBox == null) {
                    return;
                }
                if (comboBox.isEditable()) {
                    ((JComponent) comboBox.getEditor().getEditorComponent())
                            .setRequestFocusEnabled(false);
                } else {
                    comboBox.setRequestFocusEnabled(false);
                }
            }
        });

        // The cast holds because MyComboBoxEditor creates a TSTextField, which its method's
        // JTextField return type makes a text component.
        final JTextComponent editorComp =
                (JTextComponent) comboBox.getEditor().getEditorComponent();
        LocalMouseListener stateListener = new LocalMouseListener();
        comboBox.addMouseListener(stateListener);
        // The same listener is on both the combo and its arrow button, so hovering either one sets
        // "mouse-is-over"; mouseExited clears it only once the pointer is outside the combo's
        // bounds.
        arrowButton.addMouseListener(stateListener);
        arrowButton.putClientProperty("focusable-sibling", editorComp);

        // fire appropriate update color properties --> editable, enabled
        updateColors();
        c.setBorder(new ToolstripTextBorder(editorComp));
        c.setFont(ToolstripTheme.getInstance().getTSComboBoxFont());
    }

    /**
     * Editable and enabled boxes keep whatever colors they have, because only the disabled and
     * non-editable cases are set here; disabled takes precedence over non-editable.
     */
    private void updateColors() {
        if (comboBox == null) {
            return;
        }
        ToolstripTheme theme = ToolstripTheme.getInstance();
        // first check enabled, then editable; the latter is only checked
        // when comboBox.isEnabled() is true
        if (!comboBox.isEnabled()) {
            comboBox.setBackground(theme.getTextDisabledBackground());
            comboBox.setForeground(Color.darkGray);
        } else if (!comboBox.isEditable()) {
            comboBox.setBackground(theme.getTextNonEditableBackground());
            comboBox.setForeground(Color.black);
        }
    }

    @Override
    protected ListCellRenderer createRenderer() {
        return new CellRenderer();
    }

    @Override
    protected ComboBoxEditor createEditor() {
        ComboBoxEditor editor = new MyComboBoxEditor();
        return editor;
    }

    /**
     * Overriding paint rather than paintComponent replaces the button's whole painting, so no
     * default button face or border is drawn; only the optional background and the arrow are
     * drawn.
     */
    protected JButton createArrowButton() {
        JButton button = new JButton() {
            public void paint(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                int w = getWidth();
                int h = getHeight();

                // Paint background when the combo box is editable
                if (comboBox.isEditable()) {
                    g2d.setColor(this.getBackground());
                    g.fillRect(0, 0, w, h);
                }

                // Simulate disabled state with a composite
                Composite origComposite = g2d.getComposite();
                // A 50% SRC_OVER alpha composite dims the arrow to show the disabled state; this
                // is instead of switching to a separate icon.
                if (!comboBox.isEnabled()) {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                            0.5F));
                }

                // Dark arrow centered inside button
                LAFUtil.paintDarkTriangle(g2d,
                        (w - ToolstripButtonUI.TRIANGLE_WIDTH) / 2,
                        (h - ToolstripButtonUI.TRIANGLE_HEIGHT) / 2);

                // Restores the composite so any later painting with this Graphics is not drawn
                // half-transparent.
                g2d.setComposite(origComposite);
            }
        };
        // Non-opaque, so in the non-editable case, where no fill is done, the combo's own
        // background shows behind the arrow.
        button.setOpaque(false);
        button.setName("ComboBox.arrowButton");
        return button;
    }

    public void configureArrowButton() {
        super.configureArrowButton();
    }

    /**
     * Hover only counts when enabled; a missing or false "mouse-is-over" property yields false.
     */
    private boolean isArmed() {
        if (!comboBox.isEnabled()) {
            return false;
        }
        Boolean mouseOver = (Boolean) comboBox.getClientProperty("mouse-is-over");
        return mouseOver != null && mouseOver;
    }

    /**
     * Editable, enabled boxes paint nothing here because their editor component draws the text;
     * hasFocus is the field inherited from BasicComboBoxUI.
     */
    public void paint(Graphics g, JComponent c) {
        hasFocus = comboBox.hasFocus();
        // if not editable or disabled, we draw the value
        if (!comboBox.isEditable() || !comboBox.isEnabled()) {
            Rectangle r = rectangleForCurrentValue();
            paintBackground(g, new Rectangle(0, 0, comboBox.getWidth(),
                    comboBox.getHeight()), hasFocus);
            paintCurrentValue(g, r, hasFocus);
        }
    }

    /**
     * Paints the background of the combo box.
     *
     * @param g        the Graphics object used for painting
     * @param bounds   full bounds of combo box (x, y, width, height)
     * @param hasFocus does the combo box have the focus?
     */
    public void paintBackground(Graphics g,
                                Rectangle bounds,
                                boolean hasFocus) {
        Color color = g.getColor();
        g.setColor(comboBox.getBackground());
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        // The armed outline marks either keyboard focus or mouse hover.
        if (hasFocus || isArmed()) {
            LAFUtil.drawArmedRect((Graphics2D) g, bounds);
        }
        g.setColor(color); // Restore original color.
    }

    /**
     * Paints the currently selected item.
     *
     * @param g           the Graphics object used for painting
     * @param bounds      bounds in which to draw the current value.
     * @param hasFocus    does the combo box have the focus?
     */
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        boolean focused = hasFocus;
        // The focused look is dropped while the popup is open, so the list's selection is the only
        // highlighted item then.
        if (!hasFocus || isPopupVisible(comboBox)) {
            focused = false;
        }
        // Use the renderer to paint the current value.
        Component c = comboBox.getRenderer().getListCellRendererComponent(listBox,
                comboBox.getSelectedItem(), -1, focused, false);
        // If the combo box is not editable than we make the renderer
        // non-opaque, thus transparent, as the background of the
        // combo box has been painted independently.
        if (!comboBox.isEditable()) {
            ((JLabel) c).setOpaque(false);
        } else {
            c.setBackground(comboBox.getBackground());
        }
        // The box's colors and font override those of the renderer, so the displayed value matches
        // updateColors rather than the list's styling.
        c.setForeground(comboBox.getForeground());
        c.setFont(comboBox.getFont());
        boolean shouldValidate = false;
        // A JPanel renderer lays out child components, so it is validated before painting; a plain
        // label renderer is not.
        if (c instanceof JPanel) {
            shouldValidate = true;
        }

        // Account for the default padding
        int x = bounds.x;
        int y = bounds.y;
        int w = bounds.width;
        int h = bounds.height;
        // Shrinks the value area by the padding; for example, bounds (3, 2, 100, 20) with insets
        // (0, 2, 0, 2) give x = 5, y = 2, w = 96, h = 20.
        Insets i = getDefaultInsets();
        if (i != null) {
            x = bounds.x + i.left;
            y = bounds.y + i.top;
            w = bounds.width - (i.left + i.right);
            h = bounds.height - (i.top + i.bottom);
        }
        currentValuePane.paintComponent(g, c, comboBox, x, y, w, h, shouldValidate);
    }

    /**
     * ListCellRender for the ToolstripComboboxUI
     */
    public static class CellRenderer extends JLabel implements ListCellRenderer {
        /**
         * Selection colors are read from UIManager once, when the renderer is constructed.
         */
        private Color fSelectionForeground;
        private Color fSelectionBackground;

        public CellRenderer() {
            setFont(ToolstripTheme.getInstance().getTSComboBoxFont());
            fSelectionBackground = UIManager.getColor("List.selectionBackground");
            fSelectionForeground = UIManager.getColor("List.selectionForeground");
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // A null or empty value becomes a single space, so the label still has a line of text
            // and keeps a text-height size.
            String s = (value != null ? value.toString() : "");
            if (s.length() == 0) {
                s = " ";
            }
            setText(s);
            // Unselected cells turn non-opaque, so the background left over from a selected state
            // is not painted; only the text is drawn, in black.
            if (isSelected) {
                setForeground(fSelectionForeground);
                setBackground(fSelectionBackground);
                setOpaque(true);
            } else {
                setForeground(Color.black);
                setOpaque(false);
            }
            return this;
        }
    }

    /**
     * Listens to its own text field so that the arrow button's background always follows the
     * field's background.
     */
    private class MyComboBoxEditor extends BasicComboBoxEditor implements PropertyChangeListener {

        /**
         * Construct the editor component.
         */
        @Override
        protected JTextField createEditorComponent() {
            // Nine columns set the field's preferred width; the empty border leaves 3 pixels on
            // the left and 1 on the right.
            TSTextField field = new TSTextField("", 9);
            field.setBorder(new EmptyBorder(0, 3, 0, 1));
            field.addPropertyChangeListener(this);
            return field;
        }

        /**
         * React to property changes of the editor by passing
         * its background on to the button.
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Every property change copies the background, not just background changes; the null
            // checks cover the time before arrowButton or editor is assigned.
            if (arrowButton != null && editor != null) {
                arrowButton.setBackground(editor.getBackground());
            }
        }
    }

    static boolean isLeftToRight(Component c) {
        return c.getComponentOrientation().isLeftToRight();
    }


    /**
     * Holds no state of its own; hover state lives only in the client properties of the combo and
     * its editor component.
     */
    private static class LocalMouseListener extends MouseAdapter {
        public void mouseEntered(MouseEvent e) {
            TSComboBox combo = getComboBox(e);
            // Both the combo and its editor component get the flag, so code that has only the
            // editor can read the hover state.
            combo.putClientProperty("mouse-is-over", true);
            ((JComponent) combo.getEditor().getEditorComponent()).putClientProperty(
                    "mouse-is-over", true);
            combo.repaint();
        }

        public void mouseExited(MouseEvent e) {
            TSComboBox combo = getComboBox(e);
            Point p = e.getPoint();
            // Events from the arrow button are converted into combo coordinates. For example, if a
            // button sits at x = 100 in a combo 120 wide, leaving it at button x = 20 gives p.x =
            // 120, which is not less than 120, so the flag is cleared; moving from the combo onto
            // its button keeps it set.
            if (e.getComponent() != combo) {
                p = SwingUtilities.convertPoint(e.getComponent(), p, combo);
            }
            if (p.x < 0 || p.y < 0 || p.x >= combo.getWidth() || p.y >= combo.getHeight()) {
                combo.putClientProperty("mouse-is-over", false);
                ((JComponent) combo.getEditor().getEditorComponent()).putClientProperty(
                        "mouse-is-over", false);
                combo.repaint();
            }
        }

        /**
         * The source is either the combo itself or the arrow button, whose nearest TSComboBox
         * ancestor is used.
         */
        private TSComboBox getComboBox(MouseEvent e) {
            Component c = e.getComponent();
            TSComboBox combo =
                    (TSComboBox) (c instanceof TSComboBox ? c : SwingUtilities.getAncestorOfClass(
                            TSComboBox.class,
                            c));
            return combo;
        }
    }
}

/*
 * Swing look-and-feel delegate for the toolstrip's header strip, which shows one clickable tab per
 * toolstrip tab plus other components at either edge. HeaderLayout sizes and places the children,
 * shrinking and ellipsizing tabs when space runs short, and each HeaderTab paints itself and turns
 * presses into tab switches and collapse or expand changes on the DefaultToolstrip. Arrow keys
 * move between tabs in the header, and Down moves focus into the current tab's controls. From
 * there, a ControlMap stored in fControlMap and shared by the header actions, the content actions
 * and the focus listener steers arrow, Tab and Escape presses. enableMnemonics registers a
 * mnemonic provider and global key, mouse and focus listeners, and disableMnemonics removes them
 * again.
 */
package com.mathworks.toolstrip.plaf;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsManager;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.util.async.Status;
import com.mathworks.util.event.AWTKeyListener;
import com.mathworks.util.event.AWTMouseListener;
import com.mathworks.util.event.AbstractInputEventsDispatcher;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.PanelUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves the single header panel passed to the constructor. The constructor makes the
 * header repaint on focus changes and installs its arrow and Escape bindings. Mnemonics and the
 * application-wide listeners stay off until enableMnemonics is called.
 */
public class ToolstripHeaderUI extends PanelUI implements Disposable {
    /**
     * Delay in milliseconds before a single press takes effect, so that a second press can arrive
     * as a double click and cancel it by stopping fTimer.
     */
    private static final int DOUBLE_CLICK_TIMER_VALUE = 250;
    protected static final boolean IMAGE_BACKGROUND = true;
    protected final ToolstripHeaderPanel fHeader;

    /**
     * Set by enableMnemonics and reset to null by disableMnemonics. The three listener fields
     * below follow the same rule.
     */
    private MnemonicsProvider fMnemonicsProvider;
    private AWTKeyListener fAWTKeyListener;
    private AWTMouseListener fAWTMouseListener;
    private MyFocusListener fAWTFocusListener;

    /**
     * Created lazily by getRelinquishFocusAction, so the header and the content panel bind Escape
     * to the same object.
     */
    private Action fRelinquishFocusAction;
    /**
     * The last pending single-click timer. It is shared by every tab of this header, so a double
     * click on any tab stops whichever timer is pending.
     */
    private Timer fTimer;
    /**
     * Replaced with a new path on every createShadow call, so it only ever holds the most recently
     * built shadow.
     */
    private GeneralPath TabshadowPath;

    public ToolstripHeaderUI(ToolstripHeaderPanel header) {
        fHeader = header;
        // The selected tab's painting branch reads fHeader.isFocusOwner(), so it has to be redrawn
        // whenever header focus changes.
        header.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                fHeader.repaint();
            }

            public void focusLost(FocusEvent e) {
                fHeader.repaint();
            }
        });
        // With focus traversal keys disabled, Tab presses reach key listeners instead of being
        // taken by the focus manager. MyKeyListener relies on this to cycle tabs. The header stays
        // unfocusable until the content "up" action sets it focusable.
        fHeader.setFocusTraversalKeysEnabled(false);
        fHeader.setFocusable(false);
        initShortcuts();

    }

    /**
     * Listener objects created earlier are reused if the fields still hold them. Registration uses
     * the window that contains the header at the moment of the call, so disableMnemonics should
     * run while the header is in that same window.
     */
    public void enableMnemonics() {
        if (fAWTKeyListener == null) {
            fAWTKeyListener = new MyKeyListener();
        }
        // The key listener consumes Tab presses inside the toolstrip and routes them to the tab or
        // content actions.
        AbstractInputEventsDispatcher.getDefault().addAWTKeyListener(fAWTKeyListener);

        if (fAWTMouseListener == null) {
            fAWTMouseListener = new MyMouseListener();
        }
        // The mouse listener gives up focus when a toolstrip component that lacks focus is
        // pressed.
        AbstractInputEventsDispatcher.getDefault().addAWTMouseListener(fAWTMouseListener);

        if (fAWTFocusListener == null)
            fAWTFocusListener = new MyFocusListener();
        // Receives every focus event in the application, which lets the listener notice when focus
        // enters or leaves the content panel.
        Toolkit.getDefaultToolkit().addAWTEventListener(fAWTFocusListener, AWTEvent.FOCUS_EVENT_MASK);

        MnemonicsManager manager = MnemonicsManagers.get();
        // Answers by path depth. An empty path yields the tab mnemonics, a one-element path yields
        // the mnemonics of that tab's controls, and a deeper path goes to the chosen control's own
        // provider with the first two elements removed. For example, the path [tab, control, x] is
        // passed on as [x].
        fMnemonicsProvider = new MnemonicsProvider() {
            @Override
            @NotNull
            public Mnemonics getMnemonics(@NotNull MnemonicPath path) {
                List<Mnemonic> mnemonics;
                if (path.isEmpty()) {
                    // Return a list of tab mnemonics
                    mnemonics = Lists.newArrayList();
                    for (ToolstripTab tab : getToolstrip().getModel()) {
                        // First check if the tab's mnemonic is configurable.
                        String mn = (String)tab.getAttribute(ToolstripTab.MNEMONIC);
                        if (StringUtils.isEmpty(mn)) {
                            // Is the first character of the title in the Latin alphabet?
                            char firstChar = ((String)tab.getAttribute(Client.TITLE)).charAt(0);
                            if (isLatinLetter(firstChar)) {
                                mn = String.valueOf(firstChar);
                            }
                        }
                        if (!StringUtils.isEmpty(mn)) {
                            mnemonics.add(new TabMnemonic(mn, tab));
                        }
                    }
                    return new Mnemonics(mnemonics);
                } else if (path.getPath().size() == 1) {
                    // A one-element path can only come from the tab list above, so its root is a
                    // TabMnemonic.
                    ToolstripTab tab = ((TabMnemonic)path.getRoot()).fTab;
                    // The control map is rebuilt from the tab's component on every query. Only
                    // controls that implement HasMnemonic and return a non-null mnemonic are
                    // offered.
                    ControlMap controlMap = new ControlMap(tab.getComponent());
                    mnemonics = Lists.newArrayList();
                    for (ControlMap.Control control : controlMap.getControls()) {
                        JComponent comp = control.getComponent();
                        if (comp instanceof HasMnemonic) {
                            HasMnemonic hm = (HasMnemonic)comp;
                            Mnemonic mnem = hm.getComponentMnemonic();
                            if (mnem != null) {
                                mnemonics.add(new ControlMnemonic(hm, mnem));
                            }
                        }
                    }
                    return new Mnemonics(mnemonics);
                } else {
                    // Delegate on to the inner HasMnemonic
                    ImmutableList<Mnemonic> path2 = path.getPath();
                    // Element 0 is the tab and element 1 the control. The provider receives only
                    // the elements after those two.
                    ControlMnemonic cm = (ControlMnemonic)path2.get(1);
                    MnemonicsProvider provider = cm.fMnem.getMnemonicsProvider();
                    if (provider != null) {
                        ImmutableList<Mnemonic> path3 = path2.subList(2, path2.size());
                        return provider.getMnemonics(new MnemonicPath(path3));
                    } else {
                        return new Mnemonics();
                    }
                }
            }

            @Override
            @NotNull
            public Status<Component> select(@NotNull MnemonicPath path) {
                // An empty path means leaving mnemonic mode. If the toolstrip is showing as a
                // popup it is collapsed, and the header is returned.
                ImmutableList<Mnemonic> path2 = path.getPath();
                if (path2.isEmpty()) {
                    if (getToolstrip().getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED_AS_POPUP) {
                        // Collapse the popup
                        getToolstrip().setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
                    }
                    return new Status.Success(fHeader);
                } else if (path2.size() == 1) {
                    // User has selected a tab mnemonic...
                    ToolstripTab tab = ((TabMnemonic)path2.get(0)).fTab;
                    // Picking a tab makes it current and, if the strip is collapsed, opens it as a
                    // popup. The returned future completes with the header on a later turn of the
                    // event queue rather than at once.
                    getToolstrip().setCurrentTab(tab.getName());
                    if (getToolstrip().getAttribute(Toolstrip.STATE) == Toolstrip.State.COLLAPSED) {
                        getToolstrip().setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
                    }
                    final Status.Future<Component> future = new Status.Future<Component>();
                    MJUtilities.invokeLater(new Runnable() {
                        public void run() {
                            future.success(fHeader);
                        }
                    });
                    return future;
                } else {
                    // Delegate on to the inner HasMnemonic
                    ControlMnemonic cm = (ControlMnemonic)path2.get(1);
                    MnemonicsProvider provider = cm.fMnem.getMnemonicsProvider();
                    if (provider != null) {
                        // When the control has its own provider, selection continues inside it.
                        // Otherwise the selection ends on the control's component.
                        return provider.select(new MnemonicPath(path2.subList(2, path2.size())));
                    } else {
                        return new Status.Success(cm.fMnemonic.getComponent());
                    }
                }
            }

            @Override
            @Nullable
            public Status<Component> cancel(@NotNull MnemonicPath path) {
                // Only a path of exactly two elements, a tab and a control, is forwarded, and the
                // sub-path built from index 2 onward is then empty. Every other length returns
                // null.
                ImmutableList<Mnemonic> path2 = path.getPath();
                if (path2.size() == 2) {
                    ControlMnemonic cm = (ControlMnemonic)path2.get(path2.size()-1);
                    MnemonicsProvider provider = cm.fMnem.getMnemonicsProvider();
                    if (provider != null) {
                        return provider.cancel(new MnemonicPath(path2.subList(2, path2.size())));
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // The header counts as the default focus owner in mnemonic mode. It counts as the
            // current owner while keyboard focus is anywhere inside the toolstrip component.
            public boolean isDefaultFocusOwner() {
                return true;
            }

            public boolean isFocusOwner() {
                return doesToolstripHaveFocus(getToolstrip());
            }
        };
        // SwingUtilities.windowForComponent returns null if the header is not yet inside a window,
        // and that null is what gets registered.
        manager.register(fMnemonicsProvider, SwingUtilities.windowForComponent(fHeader));
    }

    /**
     * Pairs a letter with a toolstrip tab. Its hint is drawn where the matching HeaderTab last
     * recorded fMnemonicLocation.
     */
    private class TabMnemonic implements Mnemonic {
        private final String fText;
        private final ToolstripTab fTab;

        TabMnemonic(String text, ToolstripTab tab) {
            fText = text;
            fTab = tab;
        }

        @Override
        @NotNull
        public String getMnemonic() {
            return fText;
        }

        @Override
        @NotNull
        public Point getLocationOnComponent() {
            // Searches the header's children for the HeaderTab of this tab. fMnemonicLocation is
            // only set while painting, so a tab that has never been painted falls through to (0,
            // 0).
            Component[] components = fHeader.getComponents();
            for (Component component : components) {
                if (component instanceof HeaderTab) {
                    HeaderTab tabUI = (HeaderTab) component;
                    if (tabUI.fClient == fTab && tabUI.fMnemonicLocation != null) {
                        return SwingUtilities.convertPoint(component, tabUI.fMnemonicLocation, fHeader);
                    }
                }
            }

            return new Point(0, 0);
        }

        @Override
        @NotNull
        public JComponent getComponent() {
            return fHeader;
        }
    }


    /**
     * Wraps a control's own mnemonic and keeps the HasMnemonic component, so deeper paths can
     * reach that component's provider. Text, location and component are all taken from the wrapped
     * mnemonic.
     */
    private static class ControlMnemonic implements Mnemonic {
        private HasMnemonic fMnem;
        private Mnemonic fMnemonic;

        private ControlMnemonic(HasMnemonic mnem, Mnemonic mnemonic) {
            fMnem = mnem;
            fMnemonic = mnemonic;
        }

        @NotNull
        @Override
        public String getMnemonic() {
            return fMnemonic.getMnemonic();
        }

        @NotNull
        @Override
        public Point getLocationOnComponent() {
            return fMnemonic.getLocationOnComponent();
        }

        @NotNull
        @Override
        public JComponent getComponent() {
            return fMnemonic.getComponent();
        }
    }

    /**
     * Each part is removed only if present, so a repeated call, or a call before enableMnemonics,
     * does nothing. Nulling the fields makes the next enableMnemonics create fresh listeners. The
     * window is looked up again here and has to match the one used at registration.
     */
    public void disableMnemonics() {
        if (fMnemonicsProvider != null) {
            MnemonicsManagers.get().unRegister(fMnemonicsProvider, SwingUtilities.windowForComponent(fHeader));
            fMnemonicsProvider = null;
        }
        if (fAWTKeyListener != null) {
            AbstractInputEventsDispatcher.getDefault().removeAWTKeyListener(fAWTKeyListener);
            fAWTKeyListener = null;
        }
        if (fAWTMouseListener != null) {
            AbstractInputEventsDispatcher.getDefault().removeAWTMouseListener(fAWTMouseListener);
            fAWTMouseListener = null;
        }
        if (fAWTFocusListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTFocusListener);
            fAWTFocusListener = null;
        }
    }

    public void dispose() {
    }

    /**
     * Swing factory hook. Passing anything but a ToolstripHeaderPanel throws ClassCastException at
     * the cast.
     */
    public static ToolstripHeaderUI createUI(JComponent c) {
        return new ToolstripHeaderUI((ToolstripHeaderPanel) c);
    }

    /**
     * Installing only sets the layout. Focus handling and key bindings were already set up in the
     * constructor.
     */
    public void installUI(JComponent jc) {
        jc.setLayout(new HeaderLayout());
    }

    /**
     * Removes the layout and hands this UI to Disposer, which ends in this class's dispose method.
     */
    public void uninstallUI(JComponent jc) {
        jc.setLayout(null);
        Disposer.dispose(this);
    }

    /**
     * One per toolstrip tab. It paints its title in the active, hover or normal style, records
     * where its mnemonic hint belongs, and turns presses into tab and collapse state changes. The
     * title is upper-cased once, at construction.
     */
    public class HeaderTab extends JPanel implements MouseListener {

        final ToolstripTab fClient;

        /**
         * Set by mouseEntered and mouseExited. It picks the hover colours for a tab that is not
         * drawn as active.
         */
        boolean fMouseOver;
        /**
         * Point in this tab's coordinates, recomputed on every paint and read by TabMnemonic.
         */
        Point fMnemonicLocation;

        final String fOrigString;
        /**
         * Equals fOrigString unless the layout has shortened it through ellipsize.
         */
        String fDisplayedString;
        final SimpleStringTrimmer trimmer;

        HeaderTab(final ToolstripTab toolstripTab) {
            fClient = toolstripTab;
            fOrigString = ((String) fClient.getAttribute(ToolstripTab.TITLE)).toUpperCase();
            fDisplayedString = ((String) fClient.getAttribute(ToolstripTab.TITLE)).toUpperCase();
            trimmer = new SimpleStringTrimmer();

            addMouseListener(this);
            setOpaque(false);
            // A tab named X becomes a component named X followed by "Tab".
            setName(toolstripTab.getName() + "Tab");
        }

        public ToolstripTab getClient() {
            return fClient;
        }

        /**
         * Measures the full title, not the displayed one, so ellipsizing never lowers the natural
         * width that the layout asks for. The four extra pixels keep a small margin.
         */
        Dimension getTextSize() {
            Font font = ToolstripTheme.getInstance().getTabFont();
            Dimension textSize = FontUtils.getTextSize(font, fOrigString);

            // Pad out the width just a little bit
            textSize.width += 4;
            return textSize;
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            // The previous antialiasing hint is restored at the end, so the shared Graphics leaves
            // this method unchanged.
            Object oldAAHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            ToolstripTheme ts = ToolstripTheme.getInstance();
            g2d.setFont(ts.getTabFont());

            boolean isLighter = ((Boolean) fClient.getAttribute(ToolstripTab.ISLIGHTER)).booleanValue();
            FontMetrics fm = g2d.getFontMetrics();
            int textWidth = fm.stringWidth(fOrigString);

            Dimension size = getSize();

            Shape oldClip = null;
            DefaultToolstrip toolstrip = getToolstrip();
            // The selected tab is drawn in the active style only while the strip is expanded or
            // shown as a popup. When the strip is collapsed, the selected tab looks like any other
            // tab.
            if (fClient.getName().equals(toolstrip.getAttribute(Toolstrip.SELECTED_TAB))
                    && (toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED ||
                    toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED_AS_POPUP)) {
                Color[] colors = LAFUtil.getTabBackgroundColors(fClient);

                boolean focused = fHeader.isFocusOwner();
                if (focused) {
                    colors[0] = new Color(0xefc005);
                }

                // Active tab
                Color tabBgLight = new Color(255,255, 255);
                Color tabBgDark = new Color(229, 229, 229);
                Color shadow = new Color(222, 222, 222);

                // The rounded rectangle starts at y 3 and is one pixel taller than the tab, so its
                // lower corners fall outside the component and only the top corners show as
                // rounded.
                g2d.setPaint(new GradientPaint(0, 0, tabBgDark, 0, size.height + 1, shadow));
                g2d.fillRoundRect(2, 3, size.width - 2, size.height + 1, 10, 10);

                g2d.setColor(tabBgLight);
                // A light band is painted over the tab's top edge, using the outline built by
                // createShadow.
                g2d.fill(createShadow(size));
                g2d.setColor(ts.getTabActiveTextColor());
            } else if (fMouseOver) {
                // Hover state
                oldClip = g2d.getClip();

                Color tabBgLight = new Color(31, 78, 127);
                Color tabBgDark = new Color(13, 50, 86);
                Color shadow = new Color(85, 121, 154);

                drawInactiveTabs(g2d, size, toolstrip, tabBgLight, tabBgDark, shadow);
                g2d.setColor(ts.getTabInactiveHoveredTextColor());
            } else {
                // Normal state
                Color tabBgLight;
                Color tabBgDark;
                Color shadow;
                if (isLighter) {
                    tabBgLight = new Color(69, 106, 141);
                    tabBgDark = new Color(39, 73, 103);
                    shadow = new Color(97, 128, 158);
                    drawInactiveTabs(g2d, size, toolstrip, tabBgLight, tabBgDark, shadow);
                } else {
                    tabBgLight = new Color(9, 57, 101);
                    tabBgDark = new Color(4, 42, 75);
                    shadow = new Color(85, 121, 154);
                }

                drawInactiveTabs(g2d, size, toolstrip, tabBgLight, tabBgDark, shadow);

                g2d.setColor(getTabTextColor());
            }

            // The vertical midpoint plus half the ascent puts the text roughly in the middle of
            // the tab's height.
            int textX = 2;
            int textY = size.height / 2;

            // A title wider than the tab minus four pixels is drawn from x 2 and clipped to x 1
            // through width-2. Otherwise it is centred: with a width of 100 and text width 60,
            // textX is (100-60)/2 = 20.
            if (size.width - 4 < textWidth) {
                // Clip strings that exceed the width of the tab
                if (oldClip == null) oldClip = g2d.getClip();
                g2d.clip(new Rectangle(1, 0, size.width - 3, size.height));
            } else {
                // Center strings otherwise
                textX = (size.width - textWidth) / 2;
            }

            LAFUtil.drawString(g2d, fDisplayedString, textX,
                    textY + fm.getAscent() / 2);
            // The hint goes under the horizontal centre of the text, a line height plus five
            // pixels below the midpoint. With textX 20, textWidth 60, textY 12 and a font height
            // of 14, the point is (50, 31).
            fMnemonicLocation = new Point(textX + textWidth / 2,
                    textY + fm.getHeight() + 5);
            if (oldClip != null) g2d.setClip(oldClip);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAAHint);
        }

        /**
         * Called by the layout with the width the text may use. When the trimmer cannot keep any
         * character and returns only "...", the first letter is kept instead, so "EDITOR" shows as
         * "E...". The full title becomes the tooltip.
         */
        public void ellipsize(int maxWidth) {
            FontMetrics fm = FontUtils.getFontMetrics(
                    ToolstripTheme.getInstance().getTabFont());
            String shortened = trimmer.shortenString(fOrigString,
                    fm, maxWidth);
            if (!shortened.equals("...")) {
                fDisplayedString = shortened;
            } else {
                fDisplayedString = fOrigString.substring(0, 1).concat("...");
            }
            setToolTipText(fOrigString);
        }

        /**
         * Called by the layout when the tab is wide enough again. It restores the full title and
         * removes the tooltip added by ellipsize.
         */
        public void resetLabel() {
            fDisplayedString = fOrigString;
            setToolTipText(null);
        }

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Only a left press that is not a popup trigger counts. The tab becomes current at once,
         * on the press. A double press stops any pending timer and switches between EXPANDED and
         * COLLAPSED, with a popup treated as collapsed. A single press either acts immediately or
         * schedules handleSingleClick. Higher click counts only switch the tab.
         */
        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e) ||
                    e.isPopupTrigger()) {
                return;
            }

            final int clickCount = e.getClickCount();

            DefaultToolstrip toolstrip = getToolstrip();
            // The current tab is read before the switch, so the single-press branch can tell
            // whether the pressed tab was the one already showing.
            String currentTab = toolstrip.getCurrentTab();
            toolstrip.setCurrentTab(fClient.getName());
            Toolstrip.State state =
                    (Toolstrip.State) toolstrip.getAttribute(Toolstrip.STATE);

            if (clickCount == 2) {
                if (fTimer != null)
                    fTimer.stop();
                if (state == Toolstrip.State.COLLAPSED ||
                        state == Toolstrip.State.EXPANDED_AS_POPUP) {
                    toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED);
                } else {
                    toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
                }
                repaint();
            } else if (clickCount == 1) {
                // A popup showing a different tab stays open and simply shows the pressed tab. A
                // press while the strip is fully expanded needs nothing beyond the tab switch.
                if (state == Toolstrip.State.EXPANDED_AS_POPUP && !
                        Objects.equal(currentTab, fClient.getName())) {
                    toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
                    return;
                }
                if (state == Toolstrip.State.EXPANDED) {
                    return;
                }
                // The timer does not repeat and is kept in the shared fTimer, so a following
                // double press cancels it before it fires.
                Timer timer = new Timer(DOUBLE_CLICK_TIMER_VALUE, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        handleSingleClick();
                    }
                });
                timer.setRepeats(false);
                timer.start();
                fTimer = timer;
            }
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            fMouseOver = true;
            this.repaint();
        }

        public void mouseExited(MouseEvent e) {
            fMouseOver = false;
            this.repaint();
        }

        /**
         * Runs after the delay. Trace of a collapsed strip: pressing A makes A current, and after
         * 250 ms the state becomes EXPANDED_AS_POPUP. Pressing A again finds A already current, so
         * once the delay passes the popup becomes COLLAPSED.
         */
        private void handleSingleClick() {
            DefaultToolstrip toolstrip = getToolstrip();
            String currentTab = toolstrip.getCurrentTab();
            toolstrip.setCurrentTab(fClient.getName());
            Toolstrip.State state =
                    (Toolstrip.State) toolstrip.getAttribute(Toolstrip.STATE);
            if (state == Toolstrip.State.COLLAPSED) {
                toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
            } else if (state == Toolstrip.State.EXPANDED_AS_POPUP && Objects.equal(currentTab, fClient.getName()))
                toolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
            repaint();
        }

    }

    /**
     * Paints only the header background image. The tabs and other children paint themselves on top
     * of it.
     */
    public void update(Graphics g, JComponent c) {
        paintImageBackground((Graphics2D) g, c);
    }


    /**
     * The image is always right-aligned. When the component is wider, the image's first pixel
     * column is stretched over the space to its left: at width 1000 with a 600-pixel image,
     * columns 0 to 400 repeat that column and the image is drawn at x 400. At width 500 it is
     * drawn at x -100, so its left 100 pixels are cut off.
     */
    protected void paintImageBackground(Graphics2D g2d, JComponent c) {

        Image image = ToolstripHeaderUI.sHeaderBackgroundImage.getImage();
        int imageWidth = ToolstripHeaderUI.sHeaderBackgroundImage.getIconWidth();

        final int compWidth = c.getWidth();

        if (compWidth <= imageWidth) {
            // right-align the image.
            g2d.drawImage(image, compWidth - imageWidth, 0, c);
        } else {
            // stretch the leftmost pixel column of the image over the space left of the image.
            g2d.drawImage(image, 0, 0, compWidth - imageWidth, c.getHeight(), 0, 0, 1, c.getHeight(), c);
            // right-align the image
            g2d.drawImage(image, compWidth - imageWidth, 0, c);
        }
    }

    /**
     * The top three quarters of the tab are filled with the light colour as a rounded rectangle,
     * the bottom part gets a gradient from light to dark, and the shadow outline is painted along
     * the top. At a height of 24, the rounded part runs from y 3 and is 18 pixels tall, and the
     * gradient band starts at y 18 and is 8 pixels tall.
     */
    protected void drawInactiveTabs(Graphics2D g, Dimension size, DefaultToolstrip toolstrip, Color tabBgLight, Color tabBgDark, Color shadow) {

        Color tabBgLight1 = tabBgLight;
        g.setColor(tabBgLight1);
        g.fillRoundRect(2, 3, size.width - 2, (int) (0.75 * size.height), 10, 10);

        g.setPaint(new GradientPaint(2, (int) (0.75 * size.height), tabBgLight1, 2, size.height, tabBgDark));
        g.fillRect(2, (int) (0.75 * size.height), size.width - 2, (int) (0.25 * size.height) + 2);
        g.setColor(shadow);
        g.fill(createShadow(size));

    }

    /**
     * Creates the HeaderTab component for one toolstrip tab.
     */
    public HeaderTab createTab(ToolstripTab toolstripTab) {
        return new HeaderTab(toolstripTab);
    }

    protected DefaultToolstrip getToolstrip() {
        return fHeader.getToolstrip();
    }

    /**
     * Text colour for tabs in the normal state, drawn over the image background.
     */
    protected static Color getTabTextColor() {
        return ToolstripTheme.getInstance().getTabTextColorWithImage();
    }

    /**
     * Lays the children out in one row. Components marked LEFT come first, then the tabs in child
     * order, then the collapse button at the far right, then the other components, placed right to
     * left. Child sizes are cached in fSizes until invalidateLayout, which Swing calls when the
     * container is invalidated and which add and remove also trigger here.
     */
    private class HeaderLayout implements LayoutManager2 {

        public void addLayoutComponent(Component c, Object o) {
            invalidateLayout(c.getParent());
        }

        public void addLayoutComponent(String s, Component c) {
            invalidateLayout(c.getParent());
        }

        public void removeLayoutComponent(Component c) {
            invalidateLayout(c.getParent());
        }

        public void invalidateLayout(Container container) {
            fSizes = null;
        }

        /**
         * The maximum size is the preferred size, so the header never asks for more than it needs.
         */
        public Dimension maximumLayoutSize(Container ctr) {
            return preferredLayoutSize(ctr);
        }

        public float getLayoutAlignmentX(Container target) {
            return 0;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0;
        }

        /**
         * The minimum width is the sum of the non-tab widths plus MIN_TAB_WIDTH for each tab. The
         * height is the larger of the tab text height plus VGAP and the tallest non-tab component
         * plus twice VGAP_EXTRA.
         */
        public Dimension minimumLayoutSize(Container ctr) {
            calcSizes(ctr);
            return getMinimumSize(fSizes);
        }

        /**
         * The preferred size is never less than the minimum. Above that it equals the current
         * width, so the header does not ask to shrink.
         */
        public Dimension preferredLayoutSize(Container ctr) {
            calcSizes(ctr);

            Dimension min = getMinimumSize(fSizes);
            int ctrWidth = ctr.getSize().width;

            if (min.width >= ctrWidth) {
                return min;
            } else {
                return new Dimension(ctrWidth, min.height);
            }
        }

        private Dimension getMinimumSize(Sizes sizes) {
            Dimension dim = new Dimension();
            dim.width = sizes.extraWidth + getMinTabsWidth(sizes);
            dim.height = Math.max(sizes.textHeight + VGAP,
                    sizes.extraHeight + (VGAP_EXTRA * 2));
            return dim;
        }

        private int getMinTabsWidth(Sizes sizes) {
            return sizes.tabsCount * MIN_TAB_WIDTH;
        }

        public void layoutContainer(Container ctr) {
            Sizes sizes = calcSizes(ctr);
            final int N = sizes.tabsCount;
            // With no tabs, nothing is positioned at all, including the non-tab components.
            if (N == 0) {
                return;
            }

            int avail = ctr.getSize().width;
            int h = Math.max(sizes.textHeight + VGAP,
                    sizes.extraHeight + (VGAP_EXTRA * 2));
            // The gap TAB_EXTRA_GAP is reserved only when at least one non-tab component has
            // width.
            int extra = sizes.extraWidth > 0 ? sizes.extraWidth + TAB_EXTRA_GAP : 0;
            int tabsAvail = avail - extra;
            // The natural width of all tabs is their text widths plus HGAP on each side of every
            // tab.
            int texpected = sizes.textWidth + (HGAP * 2 * N);
            // When space runs short, the guaranteed minimum of N times MIN_TAB_WIDTH is taken out
            // of both values, so the scaling below only shares out the width above the minimum.
            // With N 2, MIN_TAB_WIDTH and HGAP both 30, and texts of 40 and 60: texpected is 220.
            // If tabsAvail is 160, subtracting the 60 reserve gives tabsAvail 100 and texpected
            // 160. When tabsAvail is below the reserve it becomes 0, and every tab gets
            // MIN_TAB_WIDTH.
            if (tabsAvail < texpected) {
                int reserve = getMinTabsWidth(sizes);
                tabsAvail = Math.max(tabsAvail, reserve) - reserve;
                texpected = texpected - reserve;
            }

            int left = 0;
            // right marks where the tab area would start if the tabs sat at the right edge. A
            // left-edge component that would cross it is hidden.
            int right = avail - tabsAvail;

            // Set component to the left of the tabs
            Component[] components = ctr.getComponents();
            for (int i = 0; i < components.length; ++i) {
                Component c = components[i];
                // Only non-tab components whose "toolstrip-edge" is LEFT are placed here. left
                // still advances past a hidden component.
                if (c instanceof HeaderTab || (getNeighborEdge(c) != SwingConstants.LEFT))
                    continue;
                int w = sizes.sizes[i].width;
                int hTmpComp = sizes.sizes[i].height;
                if ((left + w) > right) {
                    c.setVisible(false);
                } else {
                    c.setVisible(true);
                    // The vertical offset is the spare height times the component's Y alignment:
                    // with h 30, a height of 20 and alignment 0.5, y is 5.
                    c.setBounds(left, Math.round((h - hTmpComp) * c.getAlignmentY()), w, hTmpComp);
                }
                left += w;
            }


            // Set tabs in the available space
            for (int i = 0; i < components.length; ++i) {
                Component c = components[i];
                if (!(c instanceof HeaderTab)) continue;
                int w = 2 * HGAP + sizes.sizes[i].width;
                if (tabsAvail < texpected) {
                    // Only the part above the minimum is scaled. From the earlier numbers, a
                    // natural width of 100 becomes 30 + 70*100/160 = 73, and 120 becomes 30 +
                    // 90*100/160 = 86.
                    w = MIN_TAB_WIDTH + (w - MIN_TAB_WIDTH) * tabsAvail / texpected;
                }
                c.setBounds(left, 0, w, h);
                left += w;
                // A tab narrower than its text plus one HGAP is ellipsized to its width minus
                // HGAP. With text 60, HGAP 30 and w 73, it is shortened to fit 43.
                if (w < (sizes.sizes[i].width + HGAP)) {
                    ((HeaderTab) c).ellipsize(w - HGAP);
                } else {
                    ((HeaderTab) c).resetLabel();
                }
            }

            // Components on the right side may not start before the end of the tabs.
            int leftmostRight = left;
            right = avail;

            // Set component to the right of the tabs:
            for (int i = 0; i < components.length; ++i) {
                Component c = components[i];
                if (!isCollpseButton(c)) continue;
                int w = sizes.sizes[i].width;
                int hTmpComp = sizes.sizes[i].height;
                right = right - w;
                avail = avail - w;
                if (right < leftmostRight) {
                    c.setBounds(leftmostRight, Math.round((h - hTmpComp) * c.getAlignmentY()), w, hTmpComp);
                } else {
                    c.setBounds(right, Math.round((h - hTmpComp) * c.getAlignmentY()), w, hTmpComp);
                }
                break;
            }

            // The remaining RIGHT-edge components are placed from the last child to the first,
            // each to the left of the one before. Until the first one runs out of room, avail
            // equals right. That component is then pinned at the end of the tabs, and its width is
            // set to the gap left between the tabs and the component placed before it.
            for (int i = components.length; --i >= 0; ) {
                Component c = components[i];
                if ((c instanceof HeaderTab) || (getNeighborEdge(c) != SwingConstants.RIGHT) ||
                        isCollpseButton(c)) {
                    continue;
                }
                int w = sizes.sizes[i].width;
                int hTmpComp = sizes.sizes[i].height;
                right = right - w;
                avail = avail - w;
                if (right < leftmostRight) {
                    avail = avail - leftmostRight;
                    c.setBounds(leftmostRight, Math.round((h - hTmpComp) * c.getAlignmentY()), avail + w, hTmpComp);
                } else {
                    c.setBounds(right, Math.round((h - hTmpComp) * c.getAlignmentY()), w, hTmpComp);
                }
            }
        }

        /**
         * The collapse button is recognised only by its component name.
         */
        private boolean isCollpseButton(Component c) {
            if (c != null && c.getName() != null &&
                    c.getName().equals("toolstrip.header.collapseButton")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Computed once per invalidation. Tabs contribute their text size without HGAP, and other
         * children their preferred size. The sizes array follows getComponents order, and
         * layoutContainer indexes it with the same positions.
         */
        Sizes calcSizes(Container ctr) {
            if (fSizes == null) {
                Component[] cc = ctr.getComponents();
                int textWidth = 0;
                int textHeight = 0;
                int extraWidth = 0;
                int extraHeight = 0;
                int tabsCount = 0;

                Dimension[] sizes = new Dimension[cc.length];
                for (int i = 0; i < cc.length; ++i) {
                    Component c = cc[i];
                    Dimension dim;
                    if (c instanceof HeaderTab) {
                        HeaderTab tab = (HeaderTab) c;
                        dim = tab.getTextSize();
                        textWidth += dim.width;
                        textHeight = Math.max(textHeight, dim.height);
                        tabsCount++;
                    } else {
                        dim = c.getPreferredSize();
                        extraWidth += dim.width;
                        extraHeight = Math.max(extraHeight, dim.height);
                    }
                    sizes[i] = dim;
                }
                fSizes = new Sizes(sizes, tabsCount, textWidth, textHeight,
                        extraWidth, extraHeight);
            }
            return fSizes;
        }

        /**
         * A snapshot of child sizes and their totals for tabs and for other components, held until
         * the layout is invalidated.
         */
        class Sizes {

            Dimension[] sizes;
            int tabsCount;
            int textWidth;
            int textHeight;
            int extraWidth;
            int extraHeight;

            Sizes(Dimension[] sizes, int tabsCount,
                  int textWidth, int textHeight, int extraWidth, int extraHeight) {
                this.sizes = sizes;
                this.tabsCount = tabsCount;
                this.textWidth = textWidth;
                this.textHeight = textHeight;
                this.extraWidth = extraWidth;
                this.extraHeight = extraHeight;
            }
        }

        /**
         * Children that are not JComponents always count as RIGHT. JComponents use the Integer in
         * their "toolstrip-edge" client property.
         */
        private int getNeighborEdge(Component c) {
            int edge = SwingConstants.RIGHT;
            if (c instanceof JComponent) {
                edge = (Integer) ((JComponent) c).getClientProperty("toolstrip-edge");
            }
            return edge;
        }

        /**
         * Cache filled by calcSizes and cleared by invalidateLayout.
         */
        private Sizes fSizes;
    }

    /**
     * All gaps are in scaled pixels, so they grow with screen resolution. VGAP is the sum of the
     * top and bottom gaps.
     */
    static final int MIN_TAB_WIDTH = ResolutionUtils.scaleSize(30);
    static final int VGAP_TOP = ResolutionUtils.scaleSize(3);
    static final int VGAP_BOTTOM = ResolutionUtils.scaleSize(2);
    static final int VGAP = VGAP_TOP + VGAP_BOTTOM;
    static final int VGAP_EXTRA = ResolutionUtils.scaleSize(2);
    static final int HGAP = ResolutionUtils.scaleSize(30);
    static final int TAB_EXTRA_GAP = ResolutionUtils.scaleSize(10);
    /**
     * Loaded once when the class initialises and shared by every header.
     */
    public static final ImageIcon sHeaderBackgroundImage = ToolstripIcons.HEADER_BACKGROUND.getIcon();


    /**
     * These bindings work while focus is on the header or any of its descendants. Left and Right
     * cycle through the tabs and wrap at both ends, Up does nothing, Down moves into the tab's
     * controls, and Escape returns focus.
     */
    private void initShortcuts() {
        ActionMap am = fHeader.getActionMap();
        InputMap im = fHeader.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

        am.put("left", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip ts,
                                           ClientCollection<ToolstripTab> tabs,
                                           ToolstripTab tab) {
                int index = tabs.indexOf(tab);
                int sz = tabs.size();
                // sz is added before the modulo so that index 0 wraps to the last tab: with 3
                // tabs, (0 + 3 - 1) % 3 is 2.
                ToolstripTab prev = tabs.get((index + sz - 1) % sz);
                ts.setCurrentTab(prev.getName());
            }
        });

        am.put("right", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip ts,
                                           ClientCollection<ToolstripTab> tabs,
                                           ToolstripTab tab) {
                int index = tabs.indexOf(tab);
                int sz = tabs.size();
                // Index 2 of 3 wraps to (2 + 1) % 3, which is 0.
                ToolstripTab prev = tabs.get((index + 1) % sz);
                ts.setCurrentTab(prev.getName());
            }
        });

        am.put("up", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip ts,
                                           ClientCollection<ToolstripTab> tabs,
                                           ToolstripTab tab) {
            }
        });

        am.put("down", new HeaderNavAction() {
            protected void actionPerformed(DefaultToolstrip ts,
                                           ClientCollection<ToolstripTab> tabs,
                                           ToolstripTab tab) {
                // The map is stored in the shared fControlMap, where the content actions read it.
                // If the tab has no controls, nothing else changes. Otherwise the header is made
                // unfocusable again, the content bindings are installed, and the first control
                // gets focus.
                fControlMap = new ControlMap(tab.getComponent());
                ControlMap.Control control = fControlMap.first();
                if (control != null) {
                    fHeader.setFocusable(false);
                    initShortcutsInContent(ts);
                    control.getComponent().requestFocusInWindow();
                }
            }
        });
        am.put("escape", getRelinquishFocusAction());
    }

    /**
     * A single Escape action, lazily built and shared by the header and content input maps.
     */
    private Action getRelinquishFocusAction() {
        if (fRelinquishFocusAction == null) {
            fRelinquishFocusAction = new AbstractAction("escape") {
                public void actionPerformed(ActionEvent e) {
                    relinquishFocus();
                }
            };
        }
        return fRelinquishFocusAction;
    }

    /**
     * If the user has focus in the toolstrip, move that focus to whatever
     * previous component had focus.
     */
    public void relinquishFocus() {
        // This only does something while the focus listener is installed and has recorded a
        // previous owner. The record is then cleared, so a second Escape does nothing.
        if (fAWTFocusListener != null && fAWTFocusListener.iPrevFocusOwner != null) {
            fAWTFocusListener.iPrevFocusOwner.requestFocusInWindow();
            fAWTFocusListener.iPrevFocusOwner = null;
        }
    }

    /**
     * Bindings are installed only once per content panel, which is detected by an existing "right"
     * action. Each action reads fControlMap when it fires, so it follows whichever map is current.
     * When Up finds no control above, the header is made focusable and takes focus.
     */
    private void initShortcutsInContent(final DefaultToolstrip ts) {
        JComponent content = ts.getContentPanel();
        ActionMap am = content.getActionMap();
        if (am.get("right") == null) {
            InputMap im = content.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "shift_tab");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

            am.put("right", new AbstractAction("right") {
                public void actionPerformed(ActionEvent e) {
                    JComponent comp = fControlMap.right();
                    if (comp != null) {
                        comp.requestFocusInWindow();
                    }
                }
            });

            am.put("left", new AbstractAction("left") {
                public void actionPerformed(ActionEvent e) {
                    JComponent comp = fControlMap.left();
                    if (comp != null) {
                        comp.requestFocusInWindow();
                    }
                }
            });

            am.put("up", new AbstractAction("up") {
                public void actionPerformed(ActionEvent e) {
                    JComponent comp = fControlMap.up();
                    if (comp != null) {
                        comp.requestFocusInWindow();
                    } else {
                        // Move focus to header.
                        fHeader.setFocusable(true);
                        fHeader.requestFocusInWindow();
                    }
                }
            });

            am.put("down", new AbstractAction("down") {
                public void actionPerformed(ActionEvent e) {
                    JComponent comp = fControlMap.down();
                    if (comp != null) {
                        comp.requestFocusInWindow();
                    }
                }
            });

            am.put("tab", new AbstractAction("tab") {
                public void actionPerformed(ActionEvent e) {
                    JComponent comp = fControlMap.next();
                    if (comp != null) comp.requestFocusInWindow();
                }
            });

            am.put("shift_tab", new AbstractAction("shift_tab") {
                public void actionPerformed(ActionEvent e) {
                    JComponent comp = fControlMap.prev();
                    if (comp != null) comp.requestFocusInWindow();
                }
            });

            am.put("escape", getRelinquishFocusAction());
        }
    }

    /**
     * Looks up the current tab in the model each time it fires and passes the toolstrip, the tab
     * collection and that tab to the subclass method.
     */
    private abstract class HeaderNavAction extends AbstractAction {

        private HeaderNavAction() {
            super("");
        }

        public void actionPerformed(ActionEvent e) {
            DefaultToolstrip ts = getToolstrip();
            ClientCollection<ToolstripTab> tabs = ts.getModel();
            actionPerformed(ts, tabs, tabs.get(ts.getCurrentTab()));
        }

        protected abstract void actionPerformed(DefaultToolstrip ts,
                                                ClientCollection<ToolstripTab> tabs,
                                                ToolstripTab tab);
    }

    /**
     * Map of the current tab's controls while focus is inside the content panel. The "down" action
     * or the focus listener sets it, and the focus listener clears it when focus leaves the
     * content.
     */
    private ControlMap fControlMap;

    /**
     * Follows every FOCUS_GAINED event in the application and acts only when focus crosses into or
     * out of the content panel.
     */
    private class MyFocusListener implements AWTEventListener {

        private boolean iIsFocusInContent;

        private Component iPrevFocusOwner;

        public void eventDispatched(AWTEvent event) {
            if (event.getID() == FocusEvent.FOCUS_GAINED) {
                DefaultToolstrip toolstrip = getToolstrip();
                JComponent content = toolstrip.getContentPanel();
                boolean isFocusInContent = SwingUtilities.isDescendingFrom(
                        (Component) event.getSource(), content);
                if (isFocusInContent != iIsFocusInContent) {
                    if (isFocusInContent) {
                        // If focus enters the content some way other than the Down action, so no
                        // map exists yet, the component that lost focus is remembered for Escape
                        // and the map and bindings are built. After Down the map already exists,
                        // and the remembered owner is left unchanged.
                        if (fControlMap == null) {
                            iPrevFocusOwner = ((FocusEvent) event).getOppositeComponent();
                            ToolstripTab tab = toolstrip.getModel().get(toolstrip.getCurrentTab());
                            fControlMap = new ControlMap(tab.getComponent());
                            initShortcutsInContent(toolstrip);
                        }
                    } else {
                        fControlMap = null;
                    }
                    iIsFocusInContent = isFocusInContent;
                }
                // Focus landing outside the content, anywhere but the header, forgets the previous
                // owner. Escape therefore only returns focus while it stays within the header and
                // content.
                if (!isFocusInContent && event.getSource() != fHeader) {
                    iPrevFocusOwner = null;
                }
            }
        }
    }

    /**
     * True when the keyboard focus owner is the toolstrip component or inside it.
     */
    private static boolean doesToolstripHaveFocus(DefaultToolstrip ts) {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = kfm.getFocusOwner();
        return (focusOwner != null) &&
                SwingUtilities.isDescendingFrom(focusOwner, ts.getComponent());
    }

    /**
     * Receives key events from every window through the dispatcher and ignores those from windows
     * other than the toolstrip's, although a null window still passes. Only Tab presses while the
     * toolstrip has focus are handled, and they are always consumed.
     */
    private class MyKeyListener implements AWTKeyListener {
        public void keyEventDispatched(KeyEvent e, @Nullable Window window) {
            DefaultToolstrip toolstrip = getToolstrip();
            Window tsWindow = SwingUtilities.getWindowAncestor(toolstrip.getComponent());
            if (window != null && tsWindow != window) return;
            final int code = e.getKeyCode();
            final boolean keyPress = e.getID() == KeyEvent.KEY_PRESSED;

            if (code == KeyEvent.VK_TAB &&
                    keyPress &&
                    doesToolstripHaveFocus(toolstrip)) {
                handleTab(toolstrip, (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0);
                e.consume();
            }
        }

        /**
         * In the header, Tab acts as "right" and Shift+Tab as "left". In the content, the "tab"
         * and "shift_tab" actions are used. If the content bindings have not been installed yet,
         * the lookup finds nothing and the key is still consumed.
         */
        private void handleTab(DefaultToolstrip ts, boolean back) {
            Action a = null;
            if (fHeader.isFocusOwner()) {
                a = fHeader.getActionMap().get(back ? "left" : "right");
            } else {
                a = ts.getContentPanel().getActionMap().get(back ? "shift_tab" : "tab");
            }
            if (a != null) {
                // The actions reached here do not read their event argument, so null is passed.
                a.actionPerformed(null);
            }
        }

    }

    private class MyMouseListener implements AWTMouseListener {
        /**
         * On a press within the toolstrip on a component that lacks focus, focus is handed away
         * through TSUtil unless the focus owner is that component's "focusable-sibling" client
         * property.
         */
        public void mouseEventDispatched(MouseEvent e, @Nullable Window window, @Nullable Component component) {
            final Component c = e.getComponent();

            if (e.getID() == MouseEvent.MOUSE_PRESSED &&
                    !c.hasFocus() &&
                    SwingUtilities.isDescendingFrom(c, getToolstrip().getComponent())) {
                boolean change = true;
                KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                Component focusOwner = manager.getFocusOwner();
                // Keep focus when it is on the pressed component's focusable sibling.
                if (focusOwner != null && (c instanceof JComponent)
                        && (focusOwner == ((JComponent) c).getClientProperty("focusable-sibling"))) {
                    change = false;
                }
                if (change) {
                    TSUtil.relinquishFocus(e.getComponent());
                }
            }
        }
    }

    /**
     * Builds a closed outline along the top edge of a tab: from (2, 8) it curves up to (7, 4),
     * runs straight to (width-7, 4), curves down to (width, 8), then goes back up to y 3 and
     * returns along it to the start. At width 100, the straight band runs from x 7 to x 93.
     */
    private GeneralPath createShadow(Dimension size) {

        TabshadowPath = new GeneralPath();

        Point[] points = new Point[10];
        points[0] = new Point(2, 8);
        points[1] = new Point(3, 5);
        points[2] = new Point(7, 4);
        points[3] = new Point(size.width - 7, 4);
        points[4] = new Point(size.width - 4, 3);
        points[5] = new Point(size.width, 8);

        points[6] = new Point(size.width, 3);
        points[7] = new Point(size.width - 7, 3);
        points[8] = new Point(7, 3);
        points[9] = new Point(2, 3);

        TabshadowPath.moveTo(points[0].x, points[0].y);
        TabshadowPath.curveTo(points[0].x, points[0].y, points[1].x, points[1].y, points[2].x, points[2].y);
        TabshadowPath.lineTo(points[3].x, points[3].y);
        TabshadowPath.curveTo(points[3].x, points[3].y, points[4].x, points[4].y, points[5].x, points[5].y);
        TabshadowPath.curveTo(points[5].x, points[5].y, points[6].x, points[6].y, points[7].x, points[7].y);
        TabshadowPath.lineTo(points[8].x, points[8].y);

        TabshadowPath.curveTo(points[8].x, points[8].y, points[9].x, points[9].y, points[0].x, points[0].y);
        return TabshadowPath;

    }

    /**
     * The character must be a letter in the Latin script, so accented Latin letters count while
     * digits and letters of other scripts, such as Greek, do not.
     */
    private static boolean isLatinLetter(char c) {
        return Character.isLetter(c) && Character.UnicodeScript.of(c) == Character.UnicodeScript.LATIN;
    }
}

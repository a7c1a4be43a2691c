/*
 * Keeps an ordered collection of unique tabs and mirrors each add, remove and move into a Swing
 * header panel once the component exists. Before that, tabs and tab neighbors are only stored, and
 * createComponent replays them. The STATE attribute decides where the content panel lives: removed
 * when COLLAPSED, in the centre when EXPANDED, or in an overlay popup under the header when
 * EXPANDED_AS_POPUP. SELECTED_TAB, STATE, COLLAPSABLE and NO_TABS changes are handled in
 * processAttributeChange, and only after the component is created. Tabs link back here through
 * setToolstrip, which requires the tab to already be in this model.
 */
package com.mathworks.toolstrip;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.client.BasicClient;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.desktop.client.UniqueClientCollection;
import com.mathworks.desktop.overlay.AnchorPosition;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;
import com.mathworks.toolstrip.plaf.TSLookAndFeel;
import com.mathworks.toolstrip.plaf.ToolstripHeaderUI;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.logger.Log;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip implementation.
 */
public class DefaultToolstrip extends BasicClient implements Toolstrip, ClientCollectionListener<ToolstripTab> {

    private static final Log LOG = Log.getInstance("com.mathworks.toolstrip.DefaultToolstrip");

    /**
     * Key for storing the edge at which the component is to be added.
     */
    public static final String TOOLSTRIP_EDGE_PROPERTY_KEY = "toolstrip-edge";

    public static final String TOOLSTRIP_COMPONENT_NAME = "toolstrip";

    public static final String TOOLSTRIP_PROPERTY_KEY = "toolstrip";

    /**
     * The constructor registers this toolstrip as a listener, so every change to the collection
     * runs through clientAdded, clientRemoved or clientMoved.
     */
    private final ClientCollection<ToolstripTab> fModel = new UniqueClientCollection<ToolstripTab>();
    /**
     * Both panels stay null until createComponent runs, so methods that use them without an
     * isComponentCreated check need the component built first.
     */
    private ContentPanel fContentPanel;
    private ToolstripHeaderPanel fHeaderPanel;
    /**
     * Survives component creation: the components are stored here even before the header exists
     * and are added to it in createComponent.
     */
    private final List<JComponent> fExtraComponents = new ArrayList<JComponent>();
    /**
     * Set only while the content is shown as a popup. Each updateContent disposes it first, and
     * its disposer callback sets the field back to null.
     */
    private Overlay fPopup;

    static {
        // Runs once per class load, so the look and feel is installed before any instance builds
        // its UI.
        TSLookAndFeel.install();
    }

    @Inject
    public DefaultToolstrip() {
        this("toolstrip");
    }

    public DefaultToolstrip(String title) {
        super(title);

        fModel.addClientCollectionListener(this);
    }

    @NotNull
    @Override
    protected JComponent createComponent() {
        // Extra components go into the header before the tabs. The header is shown only without
        // NO_TABS, and the content is placed last, once the header is ready to act as the popup
        // anchor.
        final JPanel toolstrip = new TopLevelPanel();
        fContentPanel = new ContentPanel();
        fHeaderPanel = new ToolstripHeaderPanel(this);

        for (final JComponent component : fExtraComponents) {
            addExtraComponent(component);
        }

        if (! (Boolean) getAttribute(NO_TABS)) {
            toolstrip.add(fHeaderPanel, BorderLayout.NORTH);
        }

        // Added in model order, so each header position i matches model index i.
        for (int i = 0; i < fModel.size(); i++) {
            final ToolstripTab tab = fModel.get(i);
            fHeaderPanel.addTab(i, tab);
        }

        updateContent(toolstrip);

        // Fires on every hierarchy change and stores this toolstrip on the root pane of whatever
        // window now holds it. Windows that are not RootPaneContainers are skipped.
        toolstrip.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(final HierarchyEvent hierarchyEvent) {
                final Window window = SwingUtilities.windowForComponent(hierarchyEvent.getComponent());
                if (window instanceof RootPaneContainer) {
                    final RootPaneContainer rpc = (RootPaneContainer) window;
                    rpc.getRootPane().putClientProperty(TOOLSTRIP_PROPERTY_KEY, DefaultToolstrip.this);
                }
            }
        });

        return toolstrip;
    }

    /**
     * The top level panel.
     */
    private class TopLevelPanel extends JPanel {
        private TopLevelPanel() {
            super(new BorderLayout());
            setFocusable(false);
        }

        @Override
        public void addNotify() {
            // Mnemonics are active only while the panel is displayable; removeNotify turns them
            // off before the peer goes away.
            super.addNotify();
            ((ToolstripHeaderUI)fHeaderPanel.getUI()).enableMnemonics();
        }

        public void removeNotify() {
            ((ToolstripHeaderUI)fHeaderPanel.getUI()).disableMnemonics();
            super.removeNotify();
        }
    }

    private void updateContent(final JComponent toolstrip) {
        // Closes any previous popup before the new state is applied. Its callback only forces
        // COLLAPSED if the state is still EXPANDED_AS_POPUP.
        Disposer.dispose(fPopup);

        switch ((State) getAttribute(STATE)) {
            case COLLAPSED:
                toolstrip.remove(fContentPanel);
                break;

            case EXPANDED_AS_POPUP:
                // Without an overlay manager this case does nothing, and the content panel stays
                // wherever it was.
                final OverlayManager managerFor = OverlayManagers.get(toolstrip);
                if (managerFor != null) {
                    toolstrip.remove(fContentPanel);

                    // Fills the panel only if it is still empty, so a popup opened before any
                    // selection still shows the current tab.
                    if (!fContentPanel.isContentSet()) {
                        setCurrentTabContent();
                    }

                    // Width follows the toolstrip; height is the toolstrip height plus 10 px for
                    // the shadow that paint draws in popup state.
                    fContentPanel.setSizeFromParent(toolstrip);

                    fPopup = managerFor.addOverlay(fContentPanel, OverlayConstraints.popup(fHeaderPanel,
                                                                        AnchorPosition.SOUTHWEST,
                                                                        0, 0, -1, fContentPanel.getHeight()));

                    // If the popup is closed from outside while the state is still
                    // EXPANDED_AS_POPUP, the state drops back to COLLAPSED, keeping the attribute
                    // in step with what is shown.
                    Disposer.register(new Disposable() {
                        public void dispose() {
                            fPopup = null;
                            if (getAttribute(STATE) == State.EXPANDED_AS_POPUP) {
                                setAttribute(STATE, State.COLLAPSED);
                            }
                        }
                    }, fPopup);
                }
                break;
            case EXPANDED:
                // Guards against adding the panel twice when the state goes from EXPANDED to
                // EXPANDED.
                if (!toolstrip.isAncestorOf(fContentPanel)) {
                    toolstrip.add(fContentPanel, BorderLayout.CENTER);
                }
                setCurrentTabContent();
                break;
        }
    }

    private void setCurrentTabContent() {
        final ToolstripTab tab = getModel().get(getCurrentTab());

        // No tab matches when nothing is selected (the name is then "") or the name is stale; the
        // content is then left unchanged.
        if (tab != null) {
            setContent(tab);
        }
    }

    public void clientAdded(Added<ToolstripTab> added) {
        final ToolstripTab tab = added.getClient();

        // Moving a tab in from another toolstrip first removes it there, which clears the tab's
        // back-reference through that toolstrip's clientRemoved.
        final Toolstrip toolstrip = tab.getToolstrip();
        if (toolstrip != null) {
            toolstrip.getModel().remove(tab);
        }

        // Throws NullPointerException when the title is missing; by then the tab has already been
        // taken from its old toolstrip.
        Preconditions.checkNotNull(tab.getAttribute(Client.TITLE), "TITLE attribute is required, but missing");
        tab.setToolstrip(this);

        if (isComponentCreated()) {
            fHeaderPanel.addTab(added.getIndex(), tab);

            // Shows the content of a newly added tab at once if its name is already the selected
            // tab.
            if (getCurrentTab().equals(tab.getName())) {
                setContent(tab);
            }

            refresh();
        }
    }

    public void clientRemoved(Removed<ToolstripTab> removed) {
        final ToolstripTab tab = removed.getClient();

        // Rejects the event if the tab's back-reference points to another toolstrip.
        Preconditions.checkArgument(tab.getToolstrip() == this, "Attempt to remove tab '%s' from wrong toolstrip", tab.getName());

        tab.setToolstrip(null);

        if (isComponentCreated()) {
            fHeaderPanel.removeTab(removed.getIndex(), tab);

            if (getCurrentTab().equals(tab.getName())) {
                // The last tab is gone, so a blank panel replaces the stale content.
                if (getModel().size() == 0) {
                    fContentPanel.setContent(new JPanel());
                } else {
                    // Selects the left neighbour. Example: with [A,B,C], removing C at index 2
                    // gives [A,B] and selects index 1, B. Removing A at index 0 gives [B,C] and
                    // selects index max(-1,0)=0, B. The attribute change then sets the content.
                    setAttribute(SELECTED_TAB, getModel().get(Math.max(removed.getIndex()-1, 0)).getName());
                }
            }

            refresh();
        }
    }

    public void clientMoved(Moved<ToolstripTab> moved) {
        final ToolstripTab tab = moved.getClient();

        Preconditions.checkArgument(tab.getToolstrip() == this, "Attempt to move tab '%s' within wrong toolstrip", tab.getName());

        if (isComponentCreated()) {
            // The header child at the source index is detached and reinserted at the destination
            // index.
            final Component removedTab = fHeaderPanel.getComponent(moved.getIndex());

            fHeaderPanel.remove(moved.getIndex());
            fHeaderPanel.add(removedTab, moved.getDstIndex());

            refresh();
        }
    }

    private void setContent(ToolstripTab tab) {
        fContentPanel.setContent(tab.getComponent());
    }

    public JComponent getContentPanel() {
        return fContentPanel;
    }

    public int getHeaderHeight() {
        return fHeaderPanel.getHeight();
    }

    public int getContentHeight() {
        return fContentPanel.getHeight();
    }

    public void addActionsPanel(final JComponent actionsPanel) {
        addTabNeighbor(actionsPanel, 4);
    }

    public void addTabNeighbor(JComponent component, int alignment) {
        // The alignment is stored on the component itself, so getTabNeighbors can filter on it
        // later.
        component.putClientProperty(TOOLSTRIP_EDGE_PROPERTY_KEY, alignment);
        fExtraComponents.add(component);
        if (isComponentCreated()) {
            addExtraComponent(component);
            fHeaderPanel.revalidate();
            fHeaderPanel.repaint();
        }
    }

    public JComponent[] getTabNeighbors(final int alignment) {
        final List<JComponent> components = new ArrayList<JComponent>(fExtraComponents.size());

        for (final JComponent component : fExtraComponents) {
            final Integer componentAlignment = (Integer) component.getClientProperty(TOOLSTRIP_EDGE_PROPERTY_KEY);

            // Components with no stored alignment are never returned; the Integer is unboxed for
            // the comparison.
            if ((componentAlignment != null) && (componentAlignment == alignment)) {
                components.add(component);
            }
        }

        return components.toArray(new JComponent[components.size()]);
    }

    private void addExtraComponent(final JComponent component) {
        fHeaderPanel.add(component);
    }

    public void removeTabNeighbor(JComponent component) {
        // Removing a component that was never added leaves the list unchanged.
        fExtraComponents.remove(component);
        if (isComponentCreated()) {
            fHeaderPanel.remove(component);
            fHeaderPanel.revalidate();
            fHeaderPanel.repaint();
        }
    }

    public void removeActionsPanel(JComponent actionsPanel) {
        removeTabNeighbor(actionsPanel);
    }

    @Override
    protected void processAttributeChange(AttributeChangeEvent e) {
        final Attribute attribute = e.getAttribute();

        // Each branch does nothing until the component exists; later changes are picked up by
        // createComponent reading the current attributes.
        if (attribute == SELECTED_TAB) {
            if (isComponentCreated()) {
                // An unknown name only logs a warning and keeps the old content on screen.
                final ToolstripTab selectedTab = getModel().get((String) e.getNewValue());
                if (selectedTab != null) {
                    setContent(selectedTab);
                } else {
                    LOG.warn("Selected missing tab %s", e.getNewValue());
                }
                refresh();
            }
        } else if (attribute == STATE) {
            if (isComponentCreated()) {
                updateContent(getComponent());
                refresh();
            }
        } else if (attribute == COLLAPSABLE) {
            if (isComponentCreated()) {
                // COLLAPSABLE and NO_TABS exclude each other. Setting one to true while the other
                // is true resets it to false, which re-enters this method, and then throws.
                if ((Boolean) e.getNewValue()) {
                    if ((Boolean) getAttribute(NO_TABS)) {
                        setAttribute(COLLAPSABLE, false);
                        throw new IllegalArgumentException("Attribute COLLAPSIBLE cannot be set to true while toolstrip is in NO_TABS state");
                    }
                } else {
                    // A toolstrip that cannot collapse is forced back to EXPANDED, so it cannot
                    // stay collapsed or in a popup.
                    setAttribute(STATE, State.EXPANDED);
                }
                refresh();
            }
        } else if (attribute == NO_TABS) {
            if (isComponentCreated()) {
                if ((Boolean) e.getNewValue()) {
                    if ((Boolean) getAttribute(COLLAPSABLE)) {
                        setAttribute(NO_TABS, false);
                        throw new IllegalArgumentException("Attribute NO_TABS cannot be set to true while toolstrip is in COLLAPSIBLE state");
                    }
                    getComponent().remove(fHeaderPanel);
                } else {
                    // The parent check prevents adding the header a second time.
                    if (fHeaderPanel.getParent() == null) {
                        getComponent().add(fHeaderPanel, BorderLayout.NORTH);
                    }
                }

                refresh();
            }
        }
    }

    @NotNull
    public String getCurrentTab() {
        final String currentTab = getAttribute(SELECTED_TAB);
        // Returns "" when nothing is selected, so callers can compare names without a null check.
        return (currentTab == null) ? "" : currentTab;
    }

    public boolean setCurrentTab(@NotNull String tabName) {
        // Only names present in the model are selected. An unknown name returns false and leaves
        // SELECTED_TAB unchanged.
        final boolean rv = (getModel().get(tabName) != null);

        if (rv) {
            setAttribute(SELECTED_TAB, tabName);
        }

        return rv;
    }

    @NotNull
    public ClientCollection<ToolstripTab> getModel() {
        return fModel;
    }

    public void addTabGroup(final ToolstripTabGroup tabGroup) {
        // Only DefaultToolstripTabGroup is linked; any other implementation is ignored without
        // error.
        if (tabGroup instanceof DefaultToolstripTabGroup) {
            final DefaultToolstripTabGroup toolstripTabGroup = (DefaultToolstripTabGroup) tabGroup;

            toolstripTabGroup.setParent(this);
        }
    }

    public void removeTabGroup(final ToolstripTabGroup tabGroup) {
        // Unlinks only a group whose parent is this toolstrip, so it cannot detach a group owned
        // by another toolstrip.
        if ((tabGroup instanceof DefaultToolstripTabGroup) && (((DefaultToolstripTabGroup) tabGroup).getParent() == this)) {
             ((DefaultToolstripTabGroup) tabGroup).setParent(null);
        }
    }

    public void relinquishFocus() {
        fHeaderPanel.relinquishFocus();
    }

    /**
     * Uses a null layout and places its children itself in layout(), always at the height read
     * once at construction.
     */
    public class ContentPanel extends JPanel {

        private int fToolstripHeight;
        private Dimension fSizeFromParent;

        private ContentPanel() {
            super((LayoutManager) null);
            setOpaque(false);
            fToolstripHeight = ToolstripSize.HEIGHT.get();
            setName("toolstrip.content");

            // Turns on mouse event delivery to this panel even when no mouse listener is
            // registered.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        }

        void setContent(JComponent content) {
            // Holds one content child at a time; any previous tab component is removed first.
            removeAll();
            add(content);
            revalidate();
            repaint();
        }

        public void paint(Graphics g) {
            super.paint(g);
            // Draws a 10 px shadow band only in popup state after setSizeFromParent. With
            // toolstrip height H the size height is H+10, so the gradient runs from dark gray at
            // y=H to white at y=H+10, just below the content.
            if (getAttribute(STATE).equals(Toolstrip.State.EXPANDED_AS_POPUP) && fSizeFromParent != null) {
                Graphics2D g2d = (Graphics2D)g;
                Point p = getLocation();
                g2d.setPaint(new GradientPaint(p.x, fSizeFromParent.height - 10, Color.DARK_GRAY, p.x, fSizeFromParent.height, Color.WHITE));
                g2d.fillRect(p.x, fSizeFromParent.height - 10, fSizeFromParent.width, fSizeFromParent.height);
            }
        }

        public boolean isContentSet() {
            return getComponentCount() > 0;
        }

        public void setSizeFromParent(JComponent p) {
            fSizeFromParent = new Dimension(p.getWidth(), fToolstripHeight + 10);
            setSize(fSizeFromParent);
        }

        public Dimension getPreferredSize() {
            // Reads the parent's width, so it must only be called while the panel has a parent.
            return new Dimension (getParent().getWidth(), fToolstripHeight);
        }

        /**
         * With one child, that child fills width by toolstrip height. With more than one, child 0
         * sits at its preferred size in the bottom-right corner and child 1 fills the area; any
         * later children are not placed. Example: width 800, height 90, child 0 preferred 120x20
         * gives bounds (680,70,120,20).
         */
        public void layout() {
            int componentsCount = getComponentCount();
            if (componentsCount > 0) {
                int weight = getWidth();
                int height = fToolstripHeight;
                int idx = 0;
                if (getComponentCount() > 1) {
                    Component headerComponent = getComponent(0);
                    Dimension headerSize = headerComponent.getPreferredSize();
                    headerComponent.setBounds(weight - headerSize.width, height - headerSize.height, headerSize.width, headerSize.height);
                    idx++;
                }
                Component actionArea = getComponent(idx);
                actionArea.setBounds(0, 0, weight, height);
            }
        }
    }
}

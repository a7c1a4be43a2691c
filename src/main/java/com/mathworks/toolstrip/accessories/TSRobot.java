package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.gallery.popupview.CategoryPanel;
import com.mathworks.toolstrip.components.gallery.popupview.GalleryPopup;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWrapper;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.RootPaneContainer;

/**
 * This class assists in the interaction with components on a toolstrip with programmatic test tools,
 * it allows using hierarchical paths for lookup of the components, and allows interaction with these
 * components without having to work with Java Swing.
 *
 * The current semantic for the paths are as follows:
 *
 * - path array length = 1 - tab or tab selector
 * - path array length = 2 - section header
 * - path array length = 3 - top level control (component, popup or trigger in collapsed series)
 * - path array length = 4 - item {collapsed series, or item in popup}
 * - path array length = 5 - nested item in popup
 */
public class TSRobot
{
    /**
     * A description of the target component as well as size and hot spot for interaction with test tooling.
     */
    public static class Target
    {
        /**
         * For popup list items this is the whole list, with the item located by the bounds.
         */
        private final JComponent fComponent;

        private final Rectangle fBounds;
        private final Point fHotSpot;

        /**
         * A null bounds means the whole component.
         */
        private Target(JComponent component, Rectangle bounds)
        {
            this(component, bounds, null);
        }

        private Target(JComponent component, Rectangle bounds, Point hotSpot)
        {
            fComponent = component;
            fBounds = bounds;
            fHotSpot = hotSpot;
        }

        /**
         * Returns the target component.
         *
         * @return component
         */
        public JComponent getComponent()
        {
            return fComponent;
        }

        /**
         * Returns the target bounds, which for items in a popup is the location and size of the item.
         *
         * @return bounds of affected component area
         */
        public Rectangle getBounds()
        {
            // Without stored bounds the area is the component itself at origin 0,0 in its own
            // coordinates.
            return fBounds != null ? fBounds : new Rectangle(0, 0, fComponent.getWidth(), fComponent.getHeight());
        }

        /**
         * Returns the target hot spot, which for items in a popup is the hot spot of the item.
         *
         * @return hot spot of the control or item
         */
        public Point getHotSpot()
        {
            if (fHotSpot != null)
            {
                return fHotSpot;
            }
            Rectangle bounds = getBounds();
            // Centre of the bounds; a list cell at (0, 40, 100, 20) gives hot spot (50, 50).
            return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        }
    }

    private final Toolstrip fToolstrip;

    /**
     * Side result of getComponent, reset on every call; set only for items inside a popup list and
     * read right after the call by get and getPreceedingTrigger.
     */
    private Rectangle fLastBounds;

    /**
     * Creates an instance of the class for a specific toolstrip.
     * @param toolstrip the toolstrip
     */
    public TSRobot(Toolstrip toolstrip)
    {
        this.fToolstrip = toolstrip;
    }

    /**
     * Returns true if the component can be seen, that is,
     * it is in the current tab, the parent section is either expanded or opened as a popup,
     * and it is placed in a panel that currently is expanded (or there is no panel).
     *
     * @param path path relative to the toolstrip
     * @return true if visible with current configuration
     */
    public boolean isVisible(String[] path)
    {
        // Neither switches tabs nor opens anything, so anything needing a change reports false.
        return getComponent(path, false, false) != null;
    }

    /**
     * Returns the component, or null if neither end nor any ancestor is visible.
     *
     * @param path path relative to the toolstrip
     * @return component, trigger or popup item
     */
    public Target get(String[] path)
    {
        // May switch the current tab, expand the toolstrip as a popup and press triggers to reach
        // the path.
        JComponent component = getComponent(path, false, true);
        return component == null ? null : new Target(component, fLastBounds);
    }

    /**
     * Returns the closets trigger that needs to be pressed
     * in order to have the path being sought available for interaction,
     * or null if none of the ancestors is a trigger.
     *
     * @param path path relative to the toolstrip
     * @return trigger that needs to be pressed / clicked
     */
    public Target getPreceedingTrigger(String[] path)
    {
        // Returns the trigger nearest the end of the path, opening outer levels as needed to reach
        // it.
        JComponent component = getComponent(path, true, true);
        return component == null ? null : new Target(component, fLastBounds);
    }

    /**
     * Ensures that a component can be seen and interacted with by making sure
     * that the current tab is open, all panels that needs to be expanded for the
     * specific path and that any section leading to the specific component either is
     * expanded or pressed to open its popup (gallery panel will be opened to the correct category)
     *
     * @param path path relative to the toolstrip
     * @return true if the component was found
     */
    public boolean ensureVisible(String[] path)
    {
        // Same lookup as get, discarding the result.
        return getComponent(path, false, true) != null;
    }

    /**
     * Closes popups associated with either the toolstrip being collapsed and popups
     * in collapsed series being opened
     */
    public void closePopups()
    {
        OverlayManager overlayManager = OverlayManagers.get(fToolstrip.getComponent());
        if (overlayManager != null)
        {
            overlayManager.removePopups();
        }
    }

    /**
     * Returns true if the current state is expanded
     *
     * @return expanded state
     */
    public boolean isToolstripExpanded()
    {
        // A toolstrip expanded only as a popup counts as not expanded.
        return fToolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED;
    }

    /**
     * Sets the expanded state
     *
     * @param isExpanded expanded state
     */
    public void setToolstripExpanded(boolean isExpanded)
    {
        fToolstrip.setAttribute(Toolstrip.STATE, isExpanded ? Toolstrip.State.EXPANDED : Toolstrip.State.COLLAPSED);
    }

    /**
     * Expands the toolstrip as a popup
     */
    private void expandAsPopup()
    {
        fToolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED_AS_POPUP);
    }

    /**
     * Returns the toolstrip for a component on the toolstrip.
     *
     * @param component any component that has been on the same window as the toolstrip
     * @return toolstrip, or null if none is found
     */
    public static Toolstrip getToolstripFor(Component component)
    {
        final Window w = WindowUtils.getTopmostWindow(component);
        if (w instanceof RootPaneContainer)
        {
            // Relies on the toolstrip being stored under "toolstrip" on the topmost window's root
            // pane.
            return (Toolstrip) ((RootPaneContainer) w).getRootPane().getClientProperty("toolstrip");
        }
        return null;
    }

    /**
     * Returns the quick access toolbar instance for a toolstrip (even before it is opened).
     *
     * @param toolstrip the toolstrip
     * @return quick access toolbar, or null if none is associated
     */
    public static QuickAccessToolBar getQuickAccessToolBar(Toolstrip toolstrip)
    {
        return (QuickAccessToolBar) toolstrip.getAttribute(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_ATTRIBUTE);
    }

    /**
     * Returns the quick access toolbar instance for a component on the toolstrip,
     * if it is or could have been present on the quick access toolbar.
     *
     * @param component component that can be on the quick access toolbar (directly or as its ancestor)
     * @return quick access toolbar, or null if none is found
     */
    public static QuickAccessToolBar getQuickAccessToolBarAncestor(Component component)
    {
        // Walks up the parents; toolbars without the property are passed over.
        while (component != null)
        {
            if (component instanceof JToolBar)
            {
                JComponent jToolBar = (JComponent) component;
                QuickAccessToolBar qab = (QuickAccessToolBar) jToolBar.getClientProperty(QuickAccessToolBar.QUICK_ACCESS_TOOLBAR_PROPERTY);
                if (qab != null)
                {
                    return qab;
                }
            }
            component = component.getParent();
        }
        return null;
    }

    /**
     * With requestTriggerOnly it returns the nearest trigger instead of the target; without
     * allowChange any needed tab switch, expansion or popup opening yields null.
     */
    private JComponent getComponent(String[] path, boolean requestTriggerOnly, boolean allowChange)
    {
        // Cleared first so a stale value from an earlier lookup is never reported.
        fLastBounds = null;

        // Validate and get path elements
        if (path.length == 0)
        {
            return null;
        }
        ToolstripTab tab = (ToolstripTab) fToolstrip.getModel().get(path[0]);
        if (tab == null)
        {
            return null;
        }

        // Return tab trigger if we want that
        if (path.length == 1 && requestTriggerOnly)
        {
            JComponent potentialTabs = findChildByName(fToolstrip.getComponent(), "toolstrip.header");
            int index = fToolstrip.getModel().indexOf(tab);
            // Assumes the header's children are the tab selectors in the same order as the tab
            // model.
            return index == -1 ? null : (JComponent) potentialTabs.getComponent(index);
        }

        // If it is not the current tab or the toolstrip is not expanded, we need to change that (if allowed)
        if (!isToolstripExpanded() || !path[0].equals(fToolstrip.getCurrentTab()))
        {
            if (allowChange)
            {
                fToolstrip.setCurrentTab(path[0]);

                // We only expand as popup if we are previously collapsed
                if (!isToolstripExpanded())
                {
                    expandAsPopup();
                }
                // Forces layout right away so the section components looked up below exist and
                // have sizes.
                fToolstrip.getComponent().invalidate();
                fToolstrip.getComponent().validate();
                fToolstrip.getComponent().repaint();
            }
            else
            {
                return null;
            }
        }
        JComponent tabComponent = tab.getComponent();
        if (path.length == 1)
        {
            return tabComponent;
        }

        // Section
        ToolstripSection section = (ToolstripSection) tab.getModel().get(path[1]);
        if (section == null)
        {
            return null;
        }
        // Assumes the tab component's children are section wrappers in the same order as the
        // section model.
        ToolstripSectionComponentWrapper sectionComponentWrapper = (ToolstripSectionComponentWrapper) tabComponent.getComponent(tab.getModel().indexOf(section));
        JComponent sectionTrigger = sectionComponentWrapper.getSectionComponent();
        // A collapsed section is shown as an iconified button that opens its contents as a popup.
        boolean isCollapsed = sectionTrigger instanceof IconifiedSectionButton;

        // Return header trigger if we want that
        if (requestTriggerOnly && (path.length == 2 || path.length == 3))
        {
            // For a section header or a direct control, the only possible trigger is the collapsed
            // section button; null when the section is expanded.
            return isCollapsed ? sectionTrigger : null;
        }

        // If collapsed, we need to trigger the popup
        if (isCollapsed)
        {
            if (allowChange)
            {
                AbstractButton trigger = (AbstractButton) sectionTrigger;
                // Pressing the button model opens the section popup.
                trigger.getModel().setPressed(true);
            }
            else
            {
                return null;
            }
        }

        // We can now request the section contents
        JComponent sectionComponent = section.getComponent();

        // If path length is 2 we return the collapsable content part
        if (path.length == 2)
        {
            // The section content's parent is the part that collapses into the popup.
            return (JComponent) sectionComponent.getParent();
        }

        // Control or popup component
        JComponent sectionControl = findJComponentByName(sectionComponent, path[2]);
        if (path.length == 3)
        {
            return sectionControl;
        }

        if (sectionControl instanceof TSDropDownButton)
        {
            if (requestTriggerOnly)
            {
                return sectionControl;
            }
            // With no popup component recorded yet, the drop-down is pressed to open one, then the
            // property is read again.
            JComponent popupComponent = (JComponent) sectionControl.getClientProperty("PopupComponent");
            if (popupComponent == null)
            {
                if (allowChange)
                {
                    ((AbstractButton) sectionControl).getModel().setPressed(true);
                }
                else
                {
                    return null;
                }
            }
            popupComponent = (JComponent) sectionControl.getClientProperty("PopupComponent");

            // Only PopupList popups are searched; any other popup yields null.
            if (!(popupComponent instanceof PopupList))
            {
                return null;
            }
            PopupList list = (PopupList) popupComponent;
            int listIndex = findListIndexByName(list, path[3]);
            if (listIndex == -1)
            {
                return null;
            }
            if (path.length == 4)
            {
                // Items are not components, so the list is returned and the item is located by its
                // cell bounds in list coordinates.
                fLastBounds = list.getCellBounds(listIndex, listIndex);
                return list;
            }

            // For HeaderListItems
            ListItem item = (ListItem) list.getModel().getElementAt(listIndex);
            if (item.isHeader())
            {
                // The nested name is searched across the whole list, not only under this header;
                // the first match anywhere is used.
                listIndex = findListIndexByName(list, path[4]);
                if (listIndex == -1)
                {
                    return null;
                }
                if (path.length == 5)
                {
                    fLastBounds = list.getCellBounds(listIndex, listIndex);
                    return list;
                }
            }
            // Deeper paths, or a fifth element under a non-header item, are not supported.
            return null;
        }

        // Gallery
        if (sectionControl instanceof GalleryView)
        {
            GalleryView gallery = (GalleryView) sectionControl;
            JButton more = gallery.getMoreButton();
            if (requestTriggerOnly)
            {
                return more;
            }
            // Inline gallery items are looked up by the last path element; a zero width means the
            // item is laid out but not shown inline.
            JComponent inlineItem = findJComponentByName(gallery, path[path.length - 1]);
            if ((inlineItem != null && inlineItem.getWidth() > 0) || more == null)
            {
                // Without a more button the popup cannot be opened, so the inline result is
                // returned even when null or hidden.
                return inlineItem;
            }
            if (gallery.getPopup() == null)
            {
                if (allowChange)
                {
                    more.doClick();
                }
                else
                {
                    return null;
                }
            }
            GalleryPopup galleryPopup = gallery.getPopup();
            if (galleryPopup == null)
            {
                return null;
            }
            // The fourth path element names the popup category.
            CategoryPanel categoryPanel = galleryPopup.getCategoryPanel(path[3]);
            if (categoryPanel == null)
            {
                return null;
            }
            if (path.length == 4)
            {
                return categoryPanel.getComponent();
            }
            JComponent inlineItemsPanel = categoryPanel.getContentPanel();
            // Only direct children are searched; a match under the plain name is tried before the
            // "Item_" prefixed one.
            JComponent category = findChildByName(inlineItemsPanel, path[4]);
            if (category != null)
            {
                return category;
            }
            JComponent item = findChildByName(inlineItemsPanel, "Item_" + path[4]);
            if (item != null)
            {
                return item;
            }
        }
        return null;
    }

    private static int findListIndexByName(PopupList list, String name)
    {
        ListModel model = list.getModel();
        int i = 0;
        // Linear scan; the first item with an equal name wins.
        while (i < model.getSize() && !name.equals(((ListItem) model.getElementAt(i)).getName()))
        {
            i++;
        }
        return i < model.getSize() ? i : -1;
    }

    private static JComponent findChildByName(Container parent, String name)
    {
        int count = parent.getComponentCount();
        Component component;
        for (int i = 0; i < count; i++)
        {
            component = parent.getComponent(i);
            // A matching child that is not a JComponent is skipped and the search continues.
            if (name.equals(component.getName()) && component instanceof JComponent)
            {
                return (JComponent) component;
            }
        }
        return null;
    }

    private static JComponent findJComponentByName(Container container, String name)
    {
        final Component component = findDescendantByName(container, name);
        return (component instanceof JComponent) ? (JComponent) component : null;
    }

    /**
     * Preorder search, the container itself first; a matching non-JComponent ends the search, so
     * findJComponentByName then returns null even if a later JComponent has that name.
     */
    private static Component findDescendantByName(Container container, String name)
    {
        if (name.equals(container.getName()))
        {
            return container;
        }
        int count = container.getComponentCount();
        Component component;
        for (int i = 0; i < count; i++)
        {
            component = container.getComponent(i);
            if (name.equals(component.getName()))
            {
                return component;
            }
            if (component instanceof Container)
            {
                component = findDescendantByName((Container) component, name);
                if (component != null)
                {
                    return component;
                }
            }
        }
        return null;
    }
}

/*
 * Adds a right-click context menu to toolstrip components through one global AWT mouse listener
 * that the first install() registers. On each popup trigger the listener walks up from the clicked
 * component to find a tool path, the owning toolstrip and its quick access bar, and gathers them
 * in a ToolInfo. From that it picks quick access and collapse actions, then adds entries from
 * contributing ancestors. It then shows a new menu, or hooks into a CustomizablePopupMenu's own
 * menu. A PopupCloser attached to the menu removes overlay popups when an item is chosen. The
 * static pressed-component field links the press, popup-trigger and release events of one click.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.CustomizablePopupMenu;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSToolPath;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Internal helper class that manages the Toolstrip context menu.
 * 
 */
public class ToolstripContextMenu {
    /**
     * Guards the global listener so it is registered once for the whole process, no matter how
     * many toolstrips call install().
     */
    private static boolean sIsListenerInstalled = false;

    /**
     * Component under the last mouse press, cleared on release; a popup trigger counts only if it
     * happens on this same component.
     */
    private static Component sPressedComponent;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private ToolstripContextMenu() {
    };

    /**
     * Install the context menu.
     * 
     * @param toolstrip
     */
    public static void install(final Toolstrip toolstrip) {

        /* 
         * Empty listener so that the toolstrip component receives mouse events.
         */
        toolstrip.getComponent().addMouseListener(new MouseAdapter() {
        });

        // Init only once
        if (!sIsListenerInstalled) {
            // The listener sees mouse events from every component in the application, not just
            // this toolstrip, which lets it handle popups and quick access bars outside the
            // toolstrip too.
            Toolkit.getDefaultToolkit().addAWTEventListener(new ContextEventListener(), AWTEvent.MOUSE_EVENT_MASK);
            sIsListenerInstalled = true;
        }
    }

    /**
     * Does nothing; the global mouse listener stays installed.
     * 
     * @param toolstrip
     */
    public static void uninstall(final Toolstrip toolstrip) {

    }

    /**
     * Information class about the context menu target 
     *
     */
    private static class ToolInfo {
        /**
         * Toolstrip that owns the clicked component, or null when it is not inside one.
         */
        private Toolstrip iToolstrip;
        /**
         * Quick access bar of that toolstrip, or else of the nearest quick access bar ancestor; no
         * menu is built when this is null.
         */
        private QuickAccessToolBar iQuickAccessBar;    
        /**
         * Tool path found for the click; null disables the quick access actions.
         */
        private TSToolPath iToolPath;
        /**
         * Clicked component, or null when it is not a JComponent.
         */
        private JComponent iComponent;
    }
    
    /**
     * Mouse events listener.
     * 
     */
    private static class ContextEventListener implements AWTEventListener{

        @Override
        public void eventDispatched(AWTEvent event) {
            /* The pressed component is remembered so that the context menu is only
             * shown when the popup trigger happens on the same component that was pressed.
             */
            if(event instanceof MouseEvent) {
                final MouseEvent mouseEvent = (MouseEvent) event;
                // Records the press before the popup check below, so a trigger sent on the press
                // event itself already matches.
                if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {                   
                    sPressedComponent = mouseEvent.getComponent();                  
                }
                // Enter and exit events are excluded even when the platform reports them as popup
                // triggers, so hovering never opens a menu.
                final boolean popupEvent = mouseEvent.isPopupTrigger() && mouseEvent.getID() != MouseEvent.MOUSE_EXITED && mouseEvent.getID() != MouseEvent.MOUSE_ENTERED;
                final Component component = mouseEvent.getComponent();              
                if (popupEvent && component == sPressedComponent) { 
                    ToolInfo info = getToolInfo(component, mouseEvent.getPoint());
                    // Find out what actions are available
                    final boolean hasQuickAccessAction = quickAccessActionAvailable(info);
                    final boolean hasCollapseAction = collapseActionAvailable(info);
                    // In effect this requires only a quick access bar, because the second
                    // alternative alone is true whenever the first is.
                    if ((info.iToolstrip != null && info.iQuickAccessBar != null) || (info.iQuickAccessBar != null)) {
                        // Handle the CustomizablePopupMenu case
                        if (component instanceof CustomizablePopupMenu) {
                            // The customizer runs when that menu is built, adding a separator and
                            // then the toolstrip entries after its own items.
                            if (hasQuickAccessAction || hasCollapseAction)
                                ((CustomizablePopupMenu) component).setCustomizer(new PopupMenuCustomizer() {
                                    @Override
                                    public void customize(JPopupMenu menu) {
                                        menu.addSeparator();
                                        populateMenu(menu, component, mouseEvent, info, hasQuickAccessAction, hasCollapseAction);
                                    }
                                });
                        }
                        // Handle the MenuItem case, we never show a popup menu here
                        else if (component instanceof JMenuItem) {
                        }
                        // Handle the regular cases
                        else {
                            // The name lets the menu be found by component lookup, for example in
                            // tests.
                            final MJPopupMenu contextMenu = new MJPopupMenu();
                            contextMenu.setName("ToolstripContextMenu");
                            populateMenu(contextMenu, component, mouseEvent, info, hasQuickAccessAction, hasCollapseAction);
                            // Only show the menu if something was added to it
                            if (contextMenu.getComponentCount() > 0) {
                                TSUtilities.showPopupMenu(mouseEvent, component, contextMenu);
                            }
                        }
                    }

                }
            }       

            // Cleared after the popup handling above, so on platforms whose popup trigger is the
            // release event the check still matches before the press is forgotten.
            if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                sPressedComponent = null;
            }
        }
    }    

    /**
     * Builds the menu in a fixed order: quick access and collapse actions first, then ancestor
     * contributions, innermost component first.
     */
    private static void populateMenu(JPopupMenu popupMenu, Component component, final MouseEvent mouseEvent, final ToolInfo info, final boolean hasQuickAccessAction, final boolean hasCollapseAction) {
        addActions(popupMenu, info, hasQuickAccessAction, hasCollapseAction);        
        getAncestorContributions(popupMenu, component, mouseEvent);

        // Read after the contributors have run, so a contributor can set this property to keep
        // overlay popups open once an item is chosen.
        Boolean retainOverlays = (Boolean) popupMenu.getClientProperty("retain-overlays");
        if (retainOverlays == null || retainOverlays == false) {
            popupMenu.addPopupMenuListener(new PopupCloser(component));
        }
    }  
    
    /**
     * Walks the component hierarchy and calls contributeToToolsripContextMenu()
     * of each contributing component.
     * @param jPopupMenu
     * @param component
     * @param mouseEvent
     */
    private static void getAncestorContributions(JPopupMenu jPopupMenu, Component component, MouseEvent mouseEvent) {
        // A do-while, so the component must not be null; every ancestor up to the root is visited,
        // not only the nearest contributor.
        do {
            if (component instanceof TSContextMenuContributor) {
                ((TSContextMenuContributor) component).contributeToToolsripContextMenu(jPopupMenu, mouseEvent);
            } 
            
            // A component can contribute both by implementing the interface and through this
            // client property, and then both are called.
            if (component instanceof JComponent) {
                // We also check for a contributions from a client property.
                TSContextMenuContributor contributor = ((TSContextMenuContributor) ((JComponent) component)
                .getClientProperty("toolstrip-context-menu-contributor"));
                if (contributor != null) {
                    contributor.contributeToToolsripContextMenu(jPopupMenu, mouseEvent);
                }
            }       
            // Walks to the parent; a contributor that adds items to the same menu at several
            // levels will see them appear in hierarchy order.
            component = component.getParent();
        } while (component != null);
    }
    

    /**
     * Removes the overlay popups of the component when the menu closes
     * without being canceled, then detaches itself from the menu.
     *
     */
    private static class PopupCloser implements PopupMenuListener{

        /**
         * Component whose overlay manager is asked to remove its popups.
         */
        private Component iComponent;
        /**
         * True when the menu closed by cancel (Escape or a click outside) rather than by choosing
         * an item.
         */
        private boolean iWasCanceled;

        private PopupCloser(Component component){
            iComponent = component;
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // Reset on every show, since a listener might see more than one show of the same menu.
            iWasCanceled = false;
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // If the canceled call-back was not called, then we know the user clicked on a menu item
            // and we can remove all windows
            if(!iWasCanceled){                
                // Relies on popupMenuCanceled arriving before this call when the menu is
                // dismissed, so only a chosen item gets here with the flag still false.
                final OverlayManager mgr = OverlayManagers.get(iComponent);
                if(mgr != null) {
                    mgr.removePopups();                
                }
            }
            JPopupMenu menu = (JPopupMenu)e.getSource();
            // Detaches itself because populateMenu adds a new closer each time a menu is built; a
            // customizable menu would otherwise gather closers.
            menu.removePopupMenuListener(this);

        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            iWasCanceled = true;                    
        }    
    }
    
    /**
     * Finds the tool path, toolstrip and quick access bar for the clicked component; the point is
     * used only for PopupList rows.
     */
    private static ToolInfo getToolInfo(Component component, Point point) {
        // Find target tool path
        ToolInfo info = new ToolInfo();  

        // In an ordinary component the tool path comes from the component or its ancestors; in a
        // PopupList it depends on the row under the mouse.
        if (!(component instanceof PopupList)) {

            if(component instanceof JComponent){
                info.iComponent = ((JComponent) component);
            } 

            // Searches upward until a tool path is found, a tool component is reached, or the root
            // is passed. For example, an unmarked label inside a panel flagged as a tool component
            // stops at the panel and leaves the path null.
            for (Component comp = component; info.iToolPath == null && comp != null; comp = comp.getParent()) {   

                if (comp instanceof JComponent) {

                    // The "tool path" client property is checked first; a gallery item's action
                    // value is the fallback.
                    info.iToolPath = (TSToolPath) ((JComponent) comp).getClientProperty("tool path");

                    if (info.iToolPath == null) {
                        Item item = (Item) ((JComponent) comp).getClientProperty("item");
                        if (item != null) {
                            info.iToolPath = (TSToolPath) item.getAction().getValue("tool path");
                        }
                    }  

                    if (info.iToolPath != null) {
                        // The flag is checked on the same component that supplied the path, and it
                        // stops the search, so an ineligible tool never falls back to an
                        // ancestor's path.
                        if(((JComponent) comp).getClientProperty("not quick access eligible") != null){
                            info.iToolPath = null;
                            break;
                        }           
                    } 
                }
                
                /*
                 * Stop at the first tool path found or at a tool component.
                 */
                if(info.iToolPath != null ){
                    break;
                }
                else if(isToolComponent(comp)){
                    break;
                }               
            }
        }

        // If the component is a PopupList, we need to get the toolPath that correspond to the PopupList location.
        else {
            PopupList popupList = (PopupList) component;      
            // Gives -1 for an empty list, so the path then stays null while the component is still
            // recorded.
            int listIndex = popupList.locationToIndex(point);      
            if (listIndex >= 0) {
                ListItem item = (ListItem) popupList.getModel().getElementAt(listIndex);

                // List rows store the tool path as a factory attribute rather than a client
                // property.
                info.iToolPath = (TSToolPath) item.getAttributes().getAttribute(TSFactory.TOOL_PATH_ATTRIBUTE);
            }
            info.iComponent = (JComponent) component;               
        }

        // Find target toolstrip and quick access bar
        info.iToolstrip = TSRobot.getToolstripFor(component);
        // A bar that stands alone outside any toolstrip is still found through the ancestor
        // search.
        info.iQuickAccessBar = info.iToolstrip != null ? TSRobot.getQuickAccessToolBar(info.iToolstrip) : TSRobot.getQuickAccessToolBarAncestor(component);
        return info;
    }
    
    /*
     * A tool component is marked with the "tool component" client property.
     */
    private static boolean isToolComponent(Component component){
        if(component instanceof JComponent){
            Boolean toolComponentFlag = (Boolean)((JComponent) component).getClientProperty("tool component");
            // A missing property counts as false.
            return toolComponentFlag != null && toolComponentFlag;
        }
        return false;
    }
    
    private static boolean quickAccessActionAvailable(ToolInfo info) {
        // The quick access actions depend only on a tool path; the bar itself is checked by the
        // caller before this matters.
        return info.iToolPath != null;
    }

    private static boolean collapseActionAvailable(ToolInfo info) {
        // Collapse needs both a toolstrip and a JComponent target.
        if (info.iToolstrip == null || info.iComponent == null) {
            return false;
        }

        // Is component inside toolstrip
        if (!(SwingUtilities.isDescendingFrom(info.iComponent, info.iToolstrip.getComponent()) ||
            SwingUtilities.isDescendingFrom(info.iComponent, ((DefaultToolstrip) info.iToolstrip).getContentPanel()) ||
            (info.iComponent == ((DefaultToolstrip) info.iToolstrip).getContentPanel()))) {
            return false;
        }

        // Not available inside the quick access bar
        return info.iQuickAccessBar == null || (info.iComponent != info.iQuickAccessBar.getComponent() &&
            !SwingUtilities.isDescendingFrom(info.iComponent, info.iQuickAccessBar.getComponent()));
    }

    /**
     * A separator is added only when both groups are present, so the menu never starts or ends
     * with one.
     */
    private static void addActions(JPopupMenu menu, ToolInfo info, boolean addQuick, boolean addCollapse) {
        // Add quick access items
        if (addQuick) {
            addQuickAccessActions(menu, info);
            if (addCollapse) {
                menu.addSeparator();
            }
        } 

        // Add collapse action
        if (addCollapse) {
            menu.add(new CollapseToolstripAction(info.iToolstrip));
        }
    }

    private static void addQuickAccessActions(JPopupMenu menu, ToolInfo info) {
        // Does this component have a quick access item
        if (SwingUtilities.isDescendingFrom(info.iComponent, info.iQuickAccessBar.getComponent())) {
            // A component inside the bar is already a quick access copy, so it offers removal in
            // place of adding.
            menu.add(new RemoveFromQuickAccessAction(info.iQuickAccessBar, info.iToolPath));

            // Do we need to add a toggle label visibility item
            if ((info.iComponent instanceof MJButton ||
                info.iComponent instanceof MJToggleButton) &&
                ((AbstractButton) info.iComponent).getIcon() != null) {
                menu.add(new ToggleLabelVisibilityAction(info.iQuickAccessBar, info.iToolPath));
            }
        } else {
            menu.add(new AddToQuickAccessAction(info.iQuickAccessBar, info.iToolPath));
        }
    }    
 
    private static class AddToQuickAccessAction extends MJAbstractAction {
        private final QuickAccessConfiguration iQuickConfig;
        private final TSToolPath iToolPath;
        /**
         * Side of the bar where new tools go, read when the menu is built rather than when the
         * item is chosen.
         */
        private final int iGrowthEnd;

        AddToQuickAccessAction(QuickAccessToolBar quickAccessToolBar, TSToolPath toolPath) {           
            super(Resources.getString("menuitem.AddToQuickAccess"));
            setComponentName("AddToQuickAccess");

            iQuickConfig = quickAccessToolBar.getConfiguration();          
            iToolPath = toolPath;
            iGrowthEnd = quickAccessToolBar.getGrowthEnd();
            // Shown but disabled when the tool is already in the bar, which prevents duplicates.
            setEnabled(!iQuickConfig.containsTool(iToolPath));
        }

        @Override
        public void actionPerformed(ActionEvent e) {          
            
            // A bar growing to the left gets new tools at index 0 so they appear at its growing
            // edge; any other value appends.
            if (iGrowthEnd == SwingConstants.LEFT) {
                iQuickConfig.insertTool(0, iToolPath);
            } else {
                iQuickConfig.addTool(iToolPath);
            }
        }
    }    

    private static class RemoveFromQuickAccessAction extends MJAbstractAction {
        private final QuickAccessConfiguration iQuickConfig;
        private final TSToolPath iToolPath;

        RemoveFromQuickAccessAction(QuickAccessToolBar quickAccessToolBar, TSToolPath toolPath) {

            super(Resources.getString("menuitem.RemoveFromQuickAccess"));
            setComponentName("RemoveFromQuickAccess");

            iQuickConfig = quickAccessToolBar.getConfiguration();
            iToolPath = toolPath;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Changes the shared configuration, not the bar's components directly.
            iQuickConfig.removeTool(iToolPath);
        }
    }   

    private static class ToggleLabelVisibilityAction extends MJAbstractAction {
        private final QuickAccessConfiguration iQuickConfig;
        private final TSToolPath iToolPath;

        ToggleLabelVisibilityAction(QuickAccessToolBar quickAccessToolBar, TSToolPath toolPath) {
            setComponentName("ToggleLabelVisibility");   

            iQuickConfig = quickAccessToolBar.getConfiguration();
            iToolPath = toolPath;
            // The label text reflects visibility when the menu is built, while the action below
            // reads the state again when it runs.
            setName(Resources.getString(iQuickConfig.isLabelVisible(toolPath) ? "menuitem.HideLabel" : "menuitem.ShowLabel"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Flips the current value rather than a value captured earlier, so it stays right if
            // the state changed while the menu was open.
            iQuickConfig.setLabelVisible(iToolPath, !iQuickConfig.isLabelVisible(iToolPath));
        }
    }    
    
}

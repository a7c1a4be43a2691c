/*
 * Hosts a set of OutputWindow views of lab output and arranges them either as a tiled grid or as
 * tabs, showing one container at a time in the centre of a BorderLayout with a toolbar above.
 * Dimension pickers opened from toolbar buttons or menus call setTiling or setTabbing. These move
 * the existing windows into the newly shown container, create more windows as needed, and assign
 * labs from a given array or by dealing them out. Callbacks from the tiled pane (merge, split,
 * grid size), the tabbed pane (selection) and each window (sources) keep lab sets, tab titles,
 * title bars, the toolbar selector and the toggle states consistent. Display settings are pushed
 * to every current window and copied into new ones, and saveState/restoreState write and read the
 * arrangement and each window's labs as XML.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolbox.distcomp.pmode.Labs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A container for a number of OutputWindow components.
 * This class is a component itself, and manages which OutputWindow components
 * comprise itself, how they are arranged, and which labs' output each
 * contains.  The user can choose between one large window, tiled windows,
 * or tabbed panes.
 */
public class OutputOrganizer extends JComponent
                             implements MJTiledPane.GridListener,
                                        ContainerListener,
                                        ChangeListener,
                                        OutputWindow.SourcesListener,
                                        Actions.Contributor,
                                        OutputComponent {
    /**
     * Source of the lab count, which drives the default arrangement, lab dealing, picker limits
     * and the tab context popup's range.
     */
    private Labs fLabs;
    /**
     * Handed, together with fActions, to every OutputWindow this class creates.
     */
    private OutputCollection fOutputCollection;
    private Actions fActions;
    /**
     * Created on the first setTiling call and reused for the life of this component; it is
     * attached only while it is fCurrentPane.
     */
    private TiledPane fTiledPane;
    /**
     * Created on the first setTabbing call and reused afterwards, like fTiledPane.
     */
    private TabbedPane fTabbedPane;
    /**
     * Either fTiledPane or fTabbedPane, and cast to OutputWindowContainer throughout; it is null
     * only before the first setTiling call and inside removeCurrentPane.
     */
    private JComponent fCurrentPane;
    /**
     * Kept so that windows created later get the same redirector.
     */
    private KeyListener fKeyRedirector;
    private boolean fShowCommandText=true;
    /**
     * True while windows are being moved out of a container, so componentRemoved leaves their lab
     * sets alone.
     */
    private boolean fIsSwitchingPanes;
    /**
     * Lab set of a tile window removed outside a pane switch, held until tilesMerged adds it to
     * the surviving window.
     */
    private IntSet fRemovedSources;
    /**
     * Component that had focus when a picker was opened from the toolbar; cleared after its first
     * use so that focus is restored only once.
     */
    private Component fFocusOwnerBeforePicker;

    private OutputSelector fSingleWindowSelector;

    private SelectTabCountAction fSelectTabCountAction = new SelectTabCountAction();
    private SelectTilingAction fSelectTilingAction = new SelectTilingAction();
    private MJAbstractAction fInterleaveOutputAction = new InterleaveOutputAction();
    /**
     * Tab, tiling and single-window actions in that order; updateArrangementActions selects
     * exactly one of them to mirror the current arrangement.
     */
    private MJAbstractAction[] fArrangementActions = new MJAbstractAction[3];
    
	/**
	 * Attribute and tag names below are shared by saveState and restoreState, so changing one
	 * breaks reading previously saved state.
	 */
	private static final String ARRANGEMENT_ATTRIBUTE = "Arrangement";
	private static final String TILED_VALUE = "Tiled";
	private static final String TABBED_VALUE = "Tabbed";
	private static final String TAB_COUNT_ATTRIBUTE = "TabCount";
	private static final String WINDOW_TAG = "Window";
	private static final String LABS_ATTRIBUTE = "Labs";
	
	/**
	 * This interface provides common access to operations shared by
	 * the TabbedPane and TiledPane classes.  This is necessary since the
	 * MJTabbedPane and MJTiledPane have little in common.
	 */
    private interface OutputWindowContainer {
        /**
         * Windows are indexed from 0 to getWindowCount() - 1 in tile or tab order.
         */
        int getWindowCount();
        OutputWindow getWindow(int i);
    }
    
    /**
     * {@link MJTiledPane} implementation used by the OutputOrganizer.
     * This implements OutputWindowContainer interface for use
     * by the OutputOrganizer (see more about this interface
     * {@link #OutputWindowContainer above}).
     */
    private static class TiledPane extends MJTiledPane
                                   implements OutputWindowContainer,
                                              MenuContributor {
        /**
         * Starts as a single 1-by-1 tile; setTiling resizes the grid afterwards.
         */
        TiledPane() {
            super(new Dimension(1, 1), 0, 5, 0);
        }
        // interface OutputWindowContainer
        public int getWindowCount() { return getTileCount(); }
        /**
         * The cast holds because this class only ever adds OutputWindow instances to the tiles.
         */
        public OutputWindow getWindow(int i) { return (OutputWindow) getComponentInTile(i); }
        // END interface OutputWindowContainer
        // interface MenuContributor
        public void contributeToMenu(JPopupMenu menu, MouseEvent e) {
            // Converts the click point from the source component's coordinates to this pane's
            // before looking up the element there, which the split actions added below rely on.
            Component component = (Component) e.getSource();
            Point point = SwingUtilities.convertPoint(component, e.getX(), e.getY(), this);
            getElementAt(point, 0, fElementData);
            // A separator is added only when earlier contributors have already put items in the
            // menu.
            if (menu.getComponentCount() > 0) {
                menu.addSeparator();
            }
            menu.add(getSplitNorthSouthAction());
            menu.add(getSplitEastWestAction());
            menu.addPopupMenuListener(fPopupListener);
        }
        // END interface MenuContributor
    }

    /**
     * {@link MJTabbedPane} implementation used by the OutputOrganizer.
     * This class implements the OutputWindowContainer interface necessary
     * to perform operations on output window containers (see more about this
     * {@link #OutputWindowContainer above}).
     */
    private static class TabbedPane extends MJTabbedPane
                                    implements OutputWindowContainer {
        // interface OutputWindowContainer
        public int getWindowCount() { return getTabCount(); }
        /**
         * The cast holds because every tab is added as an OutputWindow.
         */
        public OutputWindow getWindow(int i) { return (OutputWindow) getComponentAt(i); }
        // END interface OutputWindowContainer
    }

    // Actions of this class, one sub-class per action.

    private class ShowPickerAction extends MJAbstractAction implements MenuListener {
        /**
         * Menu-hosted picker, present only while the menu is open.
         */
        MJDimensionPicker iPicker;
        boolean           iIsForTabs;
        /**
         * Popup size including its insets, applied again when the picker is taken out.
         */
        Dimension         iSize;

        /**
         * isForTabs chooses a one-row picker that sets a tab count instead of a grid picker that
         * sets a tiling.
         */
        ShowPickerAction(String text, boolean isForTabs) {
            super(text);
            iIsForTabs = isForTabs;
        }
        // interface ActionListener
        public void actionPerformed(ActionEvent ev) {
            // Toolbar path: remembers the window's focus owner, then shows a fresh picker as a
            // popup just below the invoking component.
            Component c = (Component) ev.getSource();
            Window    w = SwingUtilities.windowForComponent(c);
            fFocusOwnerBeforePicker = w.getFocusOwner();
            MJDimensionPicker picker = createDimensionPicker(iIsForTabs);
            picker.setAutoGrowEnabled(true);
            picker.show(c, 0, c.getHeight());
            // After the picker is shown, each change to its hierarchy resyncs the toggle states
            // with the real arrangement and returns focus to the remembered component.
            picker.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    updateArrangementActions();
                    if (fFocusOwnerBeforePicker != null) {
                        fFocusOwnerBeforePicker.requestFocusInWindow();
                        fFocusOwnerBeforePicker = null;
                    }
                }
            });
        }
        // END interface ActionListener

        // interface MenuListener
        public void menuSelected(MenuEvent ev) {
            // Builds the picker once per opening; the null check stops a second copy being added
            // if the menu is selected again while open.
            JMenu m = (JMenu) ev.getSource();
            if (iPicker == null) {
                iPicker = createDimensionPicker(iIsForTabs);
                iPicker.setAutoGrowEnabled(true);
                // Remember the size needed to rescale the JPopupMenu later.
                iSize = iPicker.getPreferredSize();
                // The popup's insets are added so that the stored size covers the whole popup, not
                // just the picker.
                Insets insets = m.getPopupMenu().getInsets();
                iSize.width += insets.left + insets.right;
                iSize.height += insets.top + insets.bottom;
                m.add(iPicker);
                iPicker.setInvokingMenu(m);
            }
        }
        public void menuDeselected(MenuEvent ev) {
            JMenu m = (JMenu) ev.getSource();
            if (iPicker != null) {
                // Detaches the picker and shrinks the popup back to the stored size; clearing
                // iPicker makes the next opening build a picker from the current lab count.
                iPicker.setInvokingMenu(null);
                m.remove(iPicker);
                m.getPopupMenu().setSize(iSize);
                iPicker = null;
            }
        }
        public void menuCanceled(MenuEvent ev) {
            // A cancelled menu is torn down the same way as a deselected one.
            menuDeselected(ev);
        }
        // END interface MenuListener
    }

    /**
     * The "TileOutput" action registered under the
     * Action.Type.TILE_OUTPUT enum.
     */
    private class SelectTilingAction extends ShowPickerAction {

        public SelectTilingAction() {
            // The label comes from the resource bundle, while the icon is loaded from an absolute
            // class-path resource.
            super(ParallelUI.sRes.getString("action.TileOutput"), false); // NOI18N
            setComponentName("TileOutputs"); // NOI18N
            String resourceName = "/com/mathworks/widgets/desk/resources/tile.gif"; // NOI18N
            setButtonOnlyIcon(new ImageIcon(OutputOrganizer.class.getResource(resourceName)));
        }
    }

    /**
     * The "TabOutput" action registered under the
     * Action.Type.TAB_OUTPUT enum.
     */
    private class SelectTabCountAction extends ShowPickerAction {
        public SelectTabCountAction() {
            super(ParallelUI.sRes.getString("action.TabOutput"), true); // NOI18N
            setComponentName("TabOutputs"); // NOI18N
            // A relative resource name resolves against this class's package.
            setButtonOnlyIcon(new ImageIcon(OutputOrganizer.class.getResource("resources/tabs.gif")));
        }
    }

    /**
     * The "InterleaveOutputs" action registered under the
     * Action.Type.SINGLE_OUTPUT enum.
     */
    private class InterleaveOutputAction extends MJAbstractAction {
        public InterleaveOutputAction() {
            super(ParallelUI.sRes.getString("action.SingleOutputWindow")); // NOI18N
            setComponentName("InterleaveOutputs"); // NOI18N
            setButtonOnlyIcon(new ImageIcon(OutputOrganizer.class.getResource("/com/mathworks/widgets/desk/resources/mdimax.gif")));
        }
        public void actionPerformed(ActionEvent ev) {
            // A single window is a 1-by-1 tiling. For example, going from 2x2 with 4 labs, the
            // tile count changes from 4 to 1, so dealLabs gives the one window labs 1 to 4.
            setTiling(new Dimension(1, 1));
        }
    }

    public OutputOrganizer(Labs labs, OutputCollection outputCollection, Actions actions) {
        fLabs = labs;
        fOutputCollection = outputCollection;
        fActions = actions;

        // The selector must exist before the first setTiling call below, because that call updates
        // its visibility and target.
        fSingleWindowSelector = new OutputSelector(fLabs, null);

        // The index order here is only used by updateArrangementActions, which scans the whole
        // array.
        fArrangementActions[0] = fSelectTabCountAction;
        fArrangementActions[1] = fSelectTilingAction;
        fArrangementActions[2] = fInterleaveOutputAction;

        setDoubleBuffered(true);

        // The layout must be in place before setTiling adds the tiled pane at CENTER. By default,
        // 8 labs give a 2x2 grid holding {1}, {2}, {3} and {4..8}, while 3 labs give a 3x1 row
        // with one lab per window.
        setLayout(new BorderLayout());

        // Setting up default arrangement
        if (fLabs.getNumLabs() >= 4) {
            // Display as a tile of screens by default
            setTiling(new Dimension(2,2));
        } else {
            // Display screens in one row
            setTiling(new Dimension(fLabs.getNumLabs(), 1));
        }

        // Registers this class as the provider of the three arrangement actions, which getAction
        // hands back by type.
        actions.registerContribution(Actions.Type.TILE_OUTPUT, this);
        actions.registerContribution(Actions.Type.TAB_OUTPUT, this);
        actions.registerContribution(Actions.Type.SINGLE_OUTPUT, this);

        // Built after the first tiling, so the toolbar separator can copy the selector visibility
        // that setTiling has already set.
        add(createToolBar(), BorderLayout.NORTH);
    }

    // interface Contributor
    public Component getActionFocusComponent() { return null; }
    /**
     * Returns null for any type other than the three registered in the constructor.
     */
    public Action getAction(Actions.Type actionType) {
        switch(actionType) {
        case TILE_OUTPUT:   return fSelectTilingAction;
        case TAB_OUTPUT:    return fSelectTabCountAction;
        case SINGLE_OUTPUT: return fInterleaveOutputAction;
        }
        return null; // Shouldn't get here
    }
    // END interface Contributor

    // Overriding to propagate to children
    public void setBackground(Color background) {
        // Only windows of the current container are updated; windows created later copy the value
        // in createOutputWindow.
        super.setBackground(background);
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        // fCurrentPane may still be null if this is called before the constructor's first
        // setTiling.
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); ++i) {
                container.getWindow(i).setBackground(background);
            }
        }
    }

    // Overriding to propagate to children
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); ++i) {
                container.getWindow(i).setForeground(foreground);
            }
        }
    }

    // Overriding to propagate to children as well
    public void setFont(Font f) {
        super.setFont(f);
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); ++i) {
                container.getWindow(i).setFont(f);
            }
        }
    }

    /**
     * Implementation of OutputComponent.
     */
    public void setShowCommandText(boolean show) {
        // Unlike the colour and font setters, this has no null check and relies on fCurrentPane
        // having been set, as it is once the constructor returns.
        fShowCommandText = show;
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); ++i) {
            container.getWindow(i).setShowCommandText(show);
        }
    }
    public boolean isShowingCommandText() { return fShowCommandText; }
    /**
     * Forwards the record only to windows whose lab set shares at least one lab with the record's
     * destinations.
     */
    public void showCorrespondingOutput(OutputCollection.CommandRecord record) {
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
         for (int i = 0; i < container.getWindowCount(); ++i) {
             OutputWindow window = container.getWindow(i);
             if (window.getSources().containsAny(record.getDestinations())) {
                 window.showCorrespondingOutput(record);
             }
         }
    }
    public void clear() {
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); ++i) {
            container.getWindow(i).clear();
        }
    }
    /**
     * Stored first so that windows created later also receive the redirector.
     */
    public void setKeyRedirector(KeyListener keyRedirector) {
        fKeyRedirector = keyRedirector;
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); ++i) {
            container.getWindow(i).setKeyRedirector(keyRedirector);
        }
    }
    public JComponent getComponent() { return this; }
    // END implementation of OutputComponent

    int getLeftInset() { return ((OutputWindowContainer) fCurrentPane).getWindow(0).getLeftInset(); }

    /**
     * With no saved state or lab list, labs are dealt again only if the tile count changes.
     */
    void setTiling(Dimension size) {
        setTiling(size, null, null);
    }
    /**
     * Reuses windows from the previous arrangement before creating new ones; an explicit labs
     * array takes precedence over dealing.
     */
    void setTiling(Dimension size, Object state, IntSet[] labs) {
        // Coming from tabs, removeCurrentPane detaches the tabbed pane and returns its windows in
        // tab order.
        List extraPanes = null;
        int oldTabCount = 0;
        if (fCurrentPane instanceof MJTabbedPane) {
            extraPanes = removeCurrentPane( );
            oldTabCount = extraPanes.size( );
        } else if (fTiledPane != null) {
            // Already tiled: the tile windows are pulled out while fIsSwitchingPanes is set, so
            // componentRemoved does not clear their labs.
            oldTabCount = fTiledPane.getTileCount( );
            extraPanes = new ArrayList(oldTabCount);
            fIsSwitchingPanes = true;
            for (int i = 0; i < oldTabCount; ++i) {
                extraPanes.add(fTiledPane.getWindow(i));
                fTiledPane.remove(i);
            }
            fIsSwitchingPanes = false;
        }

        // The pane reports tile removals to componentRemoved and grid changes, merges and splits
        // to the GridListener methods.
        if (fTiledPane == null) {
            fTiledPane = new TiledPane();
            fTiledPane.addContainerListener(this);
            fTiledPane.addGridListener(this);
        }
        // Attaches the tiled pane only if it is not already the visible container.
        if (fCurrentPane != fTiledPane) {
            add(fTiledPane, BorderLayout.CENTER);
            fCurrentPane = fTiledPane;
        }
        // Grid size before the change; it is compared with the requested size to decide whether
        // tiles need filling.
        Dimension oldSize = fTiledPane.getGridSize();
        // If the grid size is stale after dealing with not having any windows,
        // fix it here.
        if (fTiledPane.getComponentCount( ) == 0) {
            // Reset to 0x0 so that the check below always treats an emptied pane as needing to be
            // refilled.
            oldSize.setSize(0, 0);
        }

        // Rebuilds when a saved state is given, the size differs, or the tile count no longer
        // matches the grid area.
        if (state != null || !oldSize.equals(size) || fTiledPane.getTileCount( ) != oldSize.height * oldSize.width) {
            // newTiles is taken from the saved state, the requested size or, failing both, the old
            // count. For example, 2x2 to 3x1 changes it from 4 to 3.
            int oldTiles = oldSize.width * oldSize.height;
            int newTiles = oldTiles;
            if (state != null) newTiles = MJTiledPane.getTileCountFromState(state);
            else if (size != null) newTiles = size.width * size.height;

            // A saved state restores the full tile layout, including merges; otherwise the grid is
            // simply resized.
            if (state != null) fTiledPane.restoreState(state);
            else if (size != null) fTiledPane.setGridSize(size);
            
            // Fill empty tiles or restore windows from previously-active tile arrangement.
            for (int i = 0; i < newTiles; ++i) {
                // Moved windows fill empty tiles first, in their old order. For example, 3 tabs
                // switched to a 2x2 grid reuse 3 windows in tiles 0 to 2, and tile 3 gets a new
                // window.
                if (fTiledPane.isTileEmpty(i)) {
                    OutputWindow outputWindow = null;
                    if (extraPanes != null && extraPanes.size() > 0) {
                        outputWindow = (OutputWindow)extraPanes.get(0);
                        extraPanes.remove(0);
                    } else {
                        outputWindow = createOutputWindow();
                    }
                    fTiledPane.add(outputWindow, i);
                }
            }
            // The labs are set after the tiling state.
            if (labs != null) {
                // Saved labs are applied only after every tile is filled, because setWindowLabs
                // visits every window in the container.
                setWindowLabs(labs);
            } else if (newTiles != oldTiles) {
                // When the tile count is unchanged, for example 2x2 to 4x1, windows keep their
                // existing labs.
                dealLabs();
            }
            // Excess windows that were not re-used shouldn't continue to have
            // associated labs.
            if (extraPanes != null) {
                // Windows left over after filling, for example three when 2x2 becomes 1x1, are
                // given empty lab sets.
                for (Iterator excessIt = extraPanes.iterator(); excessIt.hasNext( );) {
                    OutputWindow pane = (OutputWindow) excessIt.next( );
                    pane.setSources(new IntSet( ));
                }
            }
        }

        // Title bars, the selector target and the layout are refreshed on every call, even when no
        // tiles changed.
        updateTitleBarVisibility();
        updateSingleWindowSelector();

        revalidate();
        repaint();
    }

    /**
     * Switches to tabs or changes the tab count, reusing windows from a tiled arrangement first.
     */
    void setTabbing(int tabCount, IntSet[] labs) {
        List extraPanes = null;
        int oldTabCount = 0;
        // Coming from tiles, the tile windows are detached and later fill new tabs in tile order.
        if (fCurrentPane instanceof MJTiledPane) {
            extraPanes = removeCurrentPane( );
            oldTabCount = extraPanes.size( );
        } else if (fTabbedPane != null) {
            // Already tabbed: this is the count used below to decide whether to deal labs.
            oldTabCount = fTabbedPane.getTabCount( );
        }
        // Tabs sit at the bottom and scroll. Selection changes reach stateChanged, and
        // right-clicks reach TabListener.
        if (fTabbedPane == null) {
            fTabbedPane = new TabbedPane();
            fTabbedPane.setTabPlacement(SwingConstants.BOTTOM);
            fTabbedPane.setTabLayoutPolicy(MJTabbedPane.SCROLL_TAB_LAYOUT);
            fTabbedPane.addChangeListener(this);
            fTabbedPane.addTabListener(new TabListener( ));
        }
        if (fCurrentPane != fTabbedPane) {
            add(fTabbedPane, BorderLayout.CENTER);
            fCurrentPane = fTabbedPane;
        }

        // After a switch this is 0, because removeCurrentPane empties whichever container it
        // detaches.
        int oldTabCount2 = fTabbedPane.getTabCount();
        // When the count already matches, nothing below runs.
        if (tabCount != oldTabCount2) {
            // Surplus tabs are removed from the highest index down, so the lower indices do not
            // shift during removal.
            for (int i = oldTabCount2 - 1; i >= tabCount; --i) {
                fTabbedPane.remove(i);
            }
            // New tabs start with empty titles, which the lab assignment below fills in.
            for (int i = oldTabCount2; i < tabCount; ++i) {
                OutputWindow outputWindow;
                if (extraPanes != null && extraPanes.size() > 0) {
                    outputWindow = (OutputWindow) extraPanes.get(0);
                    extraPanes.remove(0);
                } else {
                    outputWindow = createOutputWindow();
                }
                fTabbedPane.addTab("", outputWindow);
            }
            if (labs != null)
                setWindowLabs(labs);
            else if (tabCount != oldTabCount) {
                // Labs are dealt only when the count differs from the count before the call,
                // whether that was the tab or the tile count.
                dealLabs();
            } else {
                // Same count as before, for example 2x2 tiles becoming 4 tabs: windows keep their
                // labs and each tab is titled with its lab set's string.
                for (int i = 0; i < fTabbedPane.getTabCount(); ++i) {
                    OutputWindow outputWindow = (OutputWindow)fTabbedPane.getComponentAt(i);
                    fTabbedPane.setTitleAt(i, outputWindow.getSources( ).toString( ));
                }
            }
        }

        updateTitleBarVisibility();
        updateSingleWindowSelector();
        
        revalidate();
        repaint();
    }

    // We choose to always create these new windows with the same options that
    // currently apply to all the other windows.
    private OutputWindow createOutputWindow() {
        // New windows copy this component's current colours, font, key redirector and command-text
        // setting, so every window looks the same.
        OutputWindow windowPane = new OutputWindow(fLabs, fOutputCollection, fActions);

        if (getBackground() != null)
            windowPane.setBackground(getBackground());
        if (getForeground() != null)
            windowPane.setForeground(getForeground());
        if (getFont() != null)
            windowPane.setFont(getFont());
        if (fKeyRedirector != null)
            windowPane.setKeyRedirector(fKeyRedirector);

        windowPane.setShowCommandText(fShowCommandText);
        // Registered so that sourcesChanged can retitle the tab holding this window.
        windowPane.addSourcesListener(this);
        return windowPane;
    }

    // Assigns labs to the output panes sequentially, one lab per pane.
    private void dealLabs() {
        // Lab numbers start at 1. With 2 labs and 4 panes, panes get {1}, {2}, {} and {}, and the
        // empty tabs are titled "".
        int numPanes = ((OutputWindowContainer) fCurrentPane).getWindowCount();
        for (int i = 0; i < Math.min(fLabs.getNumLabs(), numPanes); ++i) {
            ((OutputWindowContainer) fCurrentPane).getWindow(i).setSources(new IntSet(i + 1));
            // Tab titles are set here directly; tiled windows need no titles.
            if (fCurrentPane == fTabbedPane) {
                fTabbedPane.setTitleAt(i, Integer.toString(i + 1));
            }
        }
        // The last pane gets all remaining labs.
        if (fLabs.getNumLabs( ) >= numPanes) {
            // The last pane collects labs numPanes to N. With 5 labs and 3 panes, the loop runs 5
            // - 3 + 1 = 3 times, so pane 2 gets {3, 4, 5} in place of {3}.
            IntSet extraLabs = new IntSet( );
            for (int i = 0; i < fLabs.getNumLabs( ) - numPanes + 1; ++i) {
                extraLabs.add(i + numPanes);
            }
            ((OutputWindowContainer) fCurrentPane).getWindow(numPanes - 1).setSources(extraLabs);
            if (fCurrentPane == fTabbedPane) {
                fTabbedPane.setTitleAt(numPanes - 1, extraLabs.toString( ));
            }
        } else if (fLabs.getNumLabs( ) < numPanes) {
            // Out of labs, leave excess panel labs empty.
            for (int i = fLabs.getNumLabs( ); i < numPanes; ++i) {
                ((OutputWindowContainer) fCurrentPane).getWindow(i).setSources(new IntSet( ));
                // Tabs whose windows hold no labs get an empty title.
                if (fCurrentPane == fTabbedPane) {
                    fTabbedPane.setTitleAt(i, "");
                }
            }
        }
    }

    /**
     * Window i takes labs[i], and windows beyond the array's length get empty sets; extra array
     * entries are ignored. For example, 3 windows with 2 saved sets leave the third window empty.
     */
    private void setWindowLabs(IntSet[] labs) {
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); ++i) {
                OutputWindow renderer = container.getWindow(i);
                IntSet renderedLabs = (i < labs.length ? labs[i] : new IntSet());
                renderer.setSources(renderedLabs);
                if (fCurrentPane == fTabbedPane) {
                    fTabbedPane.setTitleAt(i, renderedLabs.toString());
                }
            }
        }
    }

    // Cleans up components in current pane, removes them and returns
    // them in a List.  Caller is responsible to re-add to a new container.
    private List<OutputWindow> removeCurrentPane( ) {
        // Detaches the current container and returns its windows in order, with their labs intact,
        // for the caller to place in the new container.
        if (fCurrentPane == null) return null;
        // Raised so that componentRemoved ignores these removals.
        fIsSwitchingPanes = true;
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        List<OutputWindow> outputWindows = new ArrayList<OutputWindow>();
        for (int i = 0; i < container.getWindowCount(); ++i) {
            outputWindows.add(container.getWindow(i));
        }
        // Emptying the container before detaching it leaves it with no windows, so it can be
        // reattached empty later.
        fCurrentPane.removeAll();
        remove(fCurrentPane);
        fCurrentPane = null;
        fIsSwitchingPanes = false;
        return outputWindows;
    }

    // interface: ContainerListener
    public void componentAdded(ContainerEvent e) { }
    /**
     * Registered only on the tiled pane. Outside a pane switch, a removed tile window hands its
     * labs to fRemovedSources so that tilesMerged can give them to the surviving window.
     */
    public void componentRemoved(ContainerEvent e) {
        if (fIsSwitchingPanes) return;
        OutputWindow any = (OutputWindow) e.getChild();
        // Hold onto these in case we merge the removed output pane into another.
        fRemovedSources = any.getSources();
        any.setSources(new IntSet());
    }
    // END interface: ContainerListener

    // interface: ChangeListener
    public void stateChanged(ChangeEvent e) {
        // Tab selection changes retarget the toolbar selector.
        updateSingleWindowSelector();
    }
    // END interface: ChangeListener

    // interface: SourcesListener
    public void sourcesChanged(OutputWindow renderer) {
        // Retitles only in tabbed mode; indexOfComponent returns -1 when the window is not a tab.
        if (fCurrentPane == fTabbedPane && fTabbedPane != null) {
            int index = fTabbedPane.indexOfComponent(renderer);
            if (index != -1) {
                fTabbedPane.setTitleAt(index, renderer.getSources().toString());
            }
        }
    }
    // END interface: SourcesListener

    // interface: GridListener
    // Also responsible for updating the arrangement selection,
    // i.e. fArrangementActions[].setSelected.
    public void gridSizeChanged(MJTiledPane tiledPane, Dimension oldSize, Dimension newSize) {
        // Also fires when the grid is resized from inside the pane, so the toggle states follow.
        updateTitleBarVisibility();
        updateSingleWindowSelector();
        updateArrangementActions();
    }
    public void tilesMerged(MJTiledPane tiledPane, int tileIndex, int mergedTileIndex) {
        // The window at the lower of the two tile indices survives. For example, if a tile with
        // {2, 3} is removed and merged into one with {1}, the survivor gets {1, 2, 3}.
        OutputWindow mainPane = (OutputWindow) tiledPane.getComponentInTile(Math.min(tileIndex, mergedTileIndex));
        if (fRemovedSources != null) {
            fRemovedSources.addAll(mainPane.getSources());
            mainPane.setSources(fRemovedSources);
            fRemovedSources = null;
        }
        updateTitleBarVisibility();
        updateSingleWindowSelector();
    }
    public void tileSplit(MJTiledPane tiledPane, int tileIndex, int newTileIndex) {
        // The original window keeps only its lowest lab and the new window takes the rest. For
        // example, {4..8} splits into {4} and {5..8}, while {2} leaves the new window empty.
        OutputWindow mainPane = (OutputWindow) fTiledPane.getComponentInTile(tileIndex);
        OutputWindow newPane = createOutputWindow();
        IntSet labs = mainPane.getSources();
        if (labs.size() > 0) {
            int labNum = labs.first();
            mainPane.setSources(new IntSet(labNum));
            labs.remove(labNum);
        }
        newPane.setSources(labs);
        // Fill the empty tile.
        for (int i = 0; i < fTiledPane.getTileCount(); ++i) {
            // Places the new window in the tile that the split left empty.
            if (fTiledPane.isTileEmpty(i)) {
                fTiledPane.add(newPane, i);
            }
        }
        updateTitleBarVisibility();
        updateSingleWindowSelector();
    }
    // END interface: GridListener

    // Selector shown in the toolbar when there is no title bar for a single pane.
    OutputSelector getSingleWindowSelector( ) { return fSingleWindowSelector; }

    /**
     * Title bars show only when more than one tile is visible; in tabbed or single-tile mode, the
     * toolbar selector takes their place.
     */
    private void updateTitleBarVisibility() {
        boolean visible = (fCurrentPane == fTiledPane && fTiledPane.getTileCount( ) > 1);
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        for (int i = 0; i < container.getWindowCount(); ++i) {
            OutputWindow renderer = container.getWindow(i);
            // Empty tiles return null and are skipped.
            if (renderer != null) renderer.setTitleBarVisible(visible);
        }
        // The selector is only shown when the panes have no title bars
        fSingleWindowSelector.setVisible(!visible);
    }

    /**
     * Targets the selected tab or the only tile; with several tiles it is given null, since the
     * title bars take over that role.
     */
    private void updateSingleWindowSelector() {
        OutputWindow any = null;
        if (fCurrentPane == fTabbedPane) {
            any = (OutputWindow) fTabbedPane.getSelectedComponent();
        } else if (fCurrentPane == fTiledPane && fTiledPane.getTileCount( ) == 1) {
            any = (OutputWindow) fTiledPane.getComponentInTile(0);
        }
        fSingleWindowSelector.setSelectorFor(any);
    }

    /**
     * Tabs map to the tab action, a 1x1 grid to the single-window action, and any other grid to
     * the tiling action.
     */
    private void updateArrangementActions() {
        MJAbstractAction action = null;
        if (fCurrentPane == fTabbedPane) {
            action = fSelectTabCountAction;
        } else {
            Dimension size = fTiledPane.getGridSize();
            if (size.width == 1 && size.height == 1) {
                action = fInterleaveOutputAction;
            } else {
                action = fSelectTilingAction;
            }
        }
        for (int i = 0; i < fArrangementActions.length; ++i) {
            fArrangementActions[i].setSelected(action == fArrangementActions[i]);
        }
    }

    /**
     * Starts at min(4, labs) and can grow to one cell per lab. With 6 labs, the tab picker starts
     * at 4x1 with a limit of 6x1, and the grid picker starts at 4x4 with a limit of 6x6.
     */
    private MJDimensionPicker createDimensionPicker(final boolean forTabs) {
        int numLabs = fLabs.getNumLabs();
        int defaultSize = Math.min(4, numLabs);
        MJDimensionPicker picker;
        if (forTabs) {
            picker = new MJDimensionPicker(new Dimension(defaultSize, 1));
            picker.setSizeLimit(new Dimension(numLabs, 1));
        } else {
            picker = new MJDimensionPicker(new Dimension(defaultSize, defaultSize));
            picker.setSizeLimit(new Dimension(numLabs, numLabs));
        }
        picker.setOccupancy(fLabs.getNumLabs());
        picker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Dimension dimension = ((MJDimensionPicker) e.getSource()).getSelectedSize();
                // Picking a single tab becomes a 1x1 tiling, so one tab is never shown on its own.
                if (forTabs && dimension.width > 1) {
                    setTabbing(dimension.width, null);
                } else {
                    setTiling(dimension);
                }
                // Returns focus to the component remembered by the toolbar path; this does nothing
                // for menu use, where no focus owner was stored.
                if (fFocusOwnerBeforePicker != null) {
                    fFocusOwnerBeforePicker.requestFocusInWindow();
                    fFocusOwnerBeforePicker = null;
                }
            }
        });
        return picker;
    }

    /**
     * Menu hosting a dimension picker for choosing the tiling.
     */
    JMenu createTileMenu( ) {
        // Uses the tiling action's text, while the picker itself is built each time the menu
        // opens.
        MJMenu tileCommandWindow = new MJMenu(fSelectTilingAction);
        tileCommandWindow.addMenuListener(new PickerMenuListener(false));
        tileCommandWindow.setName("TileCommandWindow"); // NOI18N
        return tileCommandWindow;
    }

    /**
     * Menu hosting a dimension picker for choosing the number of tabs.
     */
    JMenu createTabMenu( ) {
        MJMenu tabCommandWindow = new MJMenu(fSelectTabCountAction);
        tabCommandWindow.addMenuListener(new PickerMenuListener(true));
        tabCommandWindow.setName("TileCommandWindow"); // NOI18N
        return tabCommandWindow;
    }


    /**
     * Menu-bar counterpart of ShowPickerAction's menu handling: builds a fresh picker when the
     * menu opens and removes it when the menu closes.
     */
    private class PickerMenuListener implements MenuListener {
        boolean fForTabs;
        MJDimensionPicker fPicker;
        Dimension fSize;

        PickerMenuListener(boolean forTabs) { fForTabs = forTabs; }

        public void menuSelected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            if (fPicker == null) {
                fPicker = createDimensionPicker(fForTabs);
                fPicker.setAutoGrowEnabled(true);
                // Remember the size needed to rescale the JPopupMenu later.
                fSize = fPicker.getPreferredSize();
                // The popup's insets are included so that the restored size covers its border.
                Insets insets = menu.getPopupMenu().getInsets();
                fSize.width += insets.left + insets.right;
                fSize.height += insets.top + insets.bottom;
                menu.add(fPicker);
                fPicker.setInvokingMenu(menu);
            }
        }
        public void menuDeselected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            if (fPicker != null) {
                fPicker.setInvokingMenu(null);
                // After removing the picker, the popup is resized to the stored size and fPicker
                // is cleared, so the next opening rebuilds the picker.
                menu.remove(fPicker);
                menu.getPopupMenu().setSize(fSize);
                fPicker = null;
            }
        }
        public void menuCanceled(MenuEvent e) {
            menuDeselected(e);
        }
    }

    private JToolBar createToolBar() {
        MJToolBar toolBar = new MJToolBar();

        // Left to right: the selector and its separator, the command-text toggle and clear button,
        // glue, then the three arrangement buttons.
        toolBar.setFloatable(false);

        // Output selector (title bar alternative for selecting individual panes)
        Component outputSelector = getSingleWindowSelector();
        toolBar.add(outputSelector);
        toolBar.addSeparator();
        // The separator just added is the toolbar's last child; the listener below shows and hides
        // it with the selector.
        final Component separator = toolBar.getComponent(toolBar.getComponentCount() - 1);
        // Initial state: updateTitleBarVisibility has already run in the constructor before this
        // method is called.
        separator.setVisible(outputSelector.isVisible());
        outputSelector.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) { separator.setVisible(true); }
            public void componentHidden(ComponentEvent e) { separator.setVisible(false); }
        });

        toolBar.addToggle(fActions.getAction(Actions.Type.COMMANDS_IN_OUTPUT));
        toolBar.add(fActions.getAction(Actions.Type.CLEAR_ALL_OUTPUT));

        // Glue pushes the arrangement buttons to the right-hand end.
        toolBar.add(Box.createHorizontalGlue());
        
        // The buttons are bound to the actions that fActions returns under the types registered in
        // the constructor.
        MJToggleButton tileToggleButton = new FireOnPressToggleButton(fActions.getAction(Actions.Type.TILE_OUTPUT));
        MJToolBar.configureButton(tileToggleButton);
        tileToggleButton.setFocusTraversable(true);
        toolBar.add(tileToggleButton);

        MJToggleButton tabToggleButton = new FireOnPressToggleButton(fActions.getAction(Actions.Type.TAB_OUTPUT));
        MJToolBar.configureButton(tabToggleButton);
        tabToggleButton.setFocusTraversable(true);
        toolBar.add(tabToggleButton);

        FireOnPressToggleButton singleOutput = new FireOnPressToggleButton(fActions.getAction(Actions.Type.SINGLE_OUTPUT));
        MJToolBar.configureButton(singleOutput);
        toolBar.add(singleOutput);

        return toolBar;
    }

    class TabListener extends MouseInputAdapter {
        // interface MouseListener
        public void mousePressed(MouseEvent e) {
            // The popup trigger is checked on both press and release, because Swing platforms
            // differ in which of the two carries it.
            if (e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showContextMenu(e);
            }
        }
        // END interface MouseListener
        private void showContextMenu(MouseEvent e) {
            // Returns -1 when the click is not over a tab, and then no popup is shown.
            final int tab = fTabbedPane.indexFromMouse(e);
            if (tab == -1) return;
            final OutputWindow outputWindow = (OutputWindow) fTabbedPane.getComponentAt(tab);
            // The popup lets the user pick any labs from 1 to the lab count, preset to this
            // window's current labs.
            final IntSetPopup popup = new IntSetPopup(1, fLabs.getNumLabs(),
                                                      ParallelUI.sRes.getString("label.ThisLab"),
                                                      ParallelUI.sRes.getString("title.SelectTargetLabs"));
            popup.setValue(outputWindow.getSources());
            // The tab title is updated through the sources listener.
            popup.show(e.getComponent(), e.getX(), e.getY(), new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    outputWindow.setSources(popup.getValue());
                }
            });
        }
    }

    // Persistence support

    void saveState(Document doc, Element element) {
        // Records either the tab count or the tile layout as XML, then adds one Window element per
        // window, in order, with its lab set.
        if(fCurrentPane == fTabbedPane) {
            element.setAttribute(ARRANGEMENT_ATTRIBUTE, TABBED_VALUE);
            element.setAttribute(TAB_COUNT_ATTRIBUTE, Integer.toString(fTabbedPane.getTabCount( )));
        } else if (fCurrentPane == fTiledPane) {
            element.setAttribute(ARRANGEMENT_ATTRIBUTE, TILED_VALUE);
            element.appendChild(MJTiledPane.stateToXML(fTiledPane.getState( ), doc));
        }
        OutputWindowContainer container = (OutputWindowContainer) fCurrentPane;
        if (container != null) {
            for (int i = 0; i < container.getWindowCount(); ++i) {
                IntSet sources = container.getWindow(i).getSources();
                // Lab 0 is removed from the set before it is written.
                sources.remove(0);
                Element windowEl = doc.createElement(WINDOW_TAG);
                windowEl.setAttribute(LABS_ATTRIBUTE, sources.toString());
                element.appendChild(windowEl);
            }
        }
    }

    void restoreState(SimpleElement element) throws DataFormatException {
        // Window elements are read in document order, so labs[i] belongs to window i when the
        // arrangement is rebuilt.
        SimpleNodeList windowList = element.getChildrenByTagName(WINDOW_TAG);
        IntSet[] labs = new IntSet[windowList.getLength( )];
        for (int i = 0; i < labs.length; ++i) {
            String attribute = ((SimpleElement) windowList.item(i)).getAttribute(LABS_ATTRIBUTE);
            try {
                labs[i] = new IntSet(attribute);
            } catch (Exception e) {
                // Any parse failure is reported as DataFormatException naming the bad value.
                throw new DataFormatException("Invalid Labs: " + attribute);
            }
        }
        String arrangement = element.getAttribute(ARRANGEMENT_ATTRIBUTE);
        if(TABBED_VALUE.equals(arrangement)) {
            String count = element.getAttribute(TAB_COUNT_ATTRIBUTE);
            try {
                // This catch also wraps exceptions thrown inside setTabbing, not only number parse
                // errors.
                setTabbing(Integer.parseInt(count), labs);
            } catch (Exception e) {
                throw new DataFormatException("Invalid " + TAB_COUNT_ATTRIBUTE + ": " + count);
            }
        } else if(TILED_VALUE.equals(arrangement)) {
            // Without a Tiles child, or with an unknown arrangement, nothing is rebuilt, but the
            // toggles are still resynced below.
            SimpleNodeList stateList = element.getChildrenByTagName("Tiles");
            if(stateList.getLength() > 0) {
                setTiling(null, MJTiledPane.stateFromXML((SimpleElement) stateList.item(0)), labs);
            }
        }
        
        // Needed because setTabbing never updates the toggle states, and setTiling updates them
        // only through gridSizeChanged.
        updateArrangementActions();
    }

    // END Persistence support

}

package com.mathworks.toolstrip.factory;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedButton;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.QuickAccessSeparator;
import com.mathworks.toolstrip.accessories.Resources;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.components.AcceptsMnemonic;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSCheckBox;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSFormattedTextField;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.TSRadioButton;
import com.mathworks.toolstrip.components.TSSpinner;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSTextArea;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.DefaultGalleryModel;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;
import com.mathworks.toolstrip.components.gallery.view.GalleryView;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.sections.FlowToolstripSection;
import com.mathworks.toolstrip.sections.SectionBuilder;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;

/**
 * A factory for creating toolstrip tabs and components from tool sets.
 * <p>
 * The {@link #createTab} method allows a developer to create tabs and sections
 * for a tab. Similar components for the quick access toolbar can be created via
 * {@link #populate(JToolBar,QuickAccessConfiguration,TSRegistry,Toolstrip,ContextTargetingManager)}.
 * <p>
 * Methods like {@link #createComponent(TSToolPath,TSToolSet...)} allow
 * components to be created when only the tool set is known.
 * <p>
 * {@link #populate(ExtendedInputMap,ActionMap,KeyBindingManager,TSToolSet...)}
 * and
 * {@link #removeKeyBindings(ExtendedInputMap,ActionMap,KeyBindingManager,TSToolSet...)}
 * add and remove the key bindings of the actions of tool sets.
 */
public class TSFactory {
    /** Attribute holding the action of a list item. */
    public static final Attribute<Action>           ACTION_ATTRIBUTE             = new Attribute<Action>("action");

    /** @see {@link TSToolPath} */
    public static final String                      TOOL_PATH_PROPERTY_KEY       = "tool path";

    /**
     * Flag present in case getting something on the quick access bar that is not eligible for it 
     */
    public static final String                      NOT_QUICK_ACCESS_ELIGIBLE_PROPERTY_KEY = "not quick access eligible";
    
    /**
     * Marks a component that was created from a tool.
     */
    public static final String TOOL_COMPONENT_PROPERTY_KEY = "tool component";
    
    /** @see {@link TSToolPath} */
    public static final Attribute<TSToolPath> TOOL_PATH_ATTRIBUTE         = new Attribute<TSToolPath>("tool path");

    /**
     * If the event invoking an action wasn't on this component then this will be the invoker
     */
    public static final String                      INVOKER_PROPERTY_KEY         = "invoker";

    /**
     * If an action has set a property with this key to be false, its quick
     * access component is not reused.
     */
    public static final String                      CACHE_COMPONENT_KEY          = "cash_ts_component";

    /**
     * Tool sets that are used by a tab
     */
    private static final Attribute<TSToolSet[]>     TOOL_SETS_ATTRIBUTE          = new Attribute<TSToolSet[]>("tool sets");

    /**
     * Tab from which a quick access bar component was created.
     * 
     * @see #populate(JToolBar,QuickAccessConfiguration,TSRegistry,Toolstrip,ContextTargetingManager)
     */
    private static final String                     ORIGINAL_TAB_PROPERTY_KEY    = "original tab";

    /**
     * A disposable that holds onto all the state for the tab
     */
    private static final Attribute<Disposable>      DISPOSABLE_ATTRIBUTE         = new Attribute<Disposable>("disposable");

    private static final Map<String, GalleryModel>  fSharedGalleryModelMap       = new HashMap<String, GalleryModel>();

    /**
     * Hide the constructor.
     */
    private TSFactory() {
    }

    /**
     * Creates a {@link ToolstripTab} from a {@link TSTabConfiguration} and
     * {@link TSToolSet}.
     * 
     * @return the tab
     * @param tabConfig the configuration of the tab
     * @param toolSets the tool sets to use with the configuration
     */
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig, final TSToolSet... toolSets) {
        return createTab(tabConfig, false, toolSets);
    }

    /**
     * Creates a {@link ToolstripTab} from a {@link TSTabConfiguration} and
     * {@link TSToolSet}.
     * 
     * @param createPlaceHolders whether to create placeholder components and
     *            actions
     * @return the tab
     * @param tabConfig the configuration of the tab
     * @param toolSets the tool sets to use with the configuration
     */
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig, final boolean createPlaceHolders, final TSToolSet... toolSets) {
        return createTab(tabConfig, createPlaceHolders, null, null, toolSets);
    }

    /**
     * Creates a {@link ToolstripTab} from a {@link TSTabConfiguration} and
     * {@link TSToolSet}.
     * 
     * @param createPlaceHolders whether to create placeholder components and
     *            actions
     * @param manager the manager used to target states to common tools
     * @return the tab
     * @param tabConfig the configuration of the tab
     * @param toolSets the tool sets to use with the configuration
     * @deprecated Use
     *             {@link #createTab(TSTabConfiguration,boolean,com.mathworks.toolstrip.factory.ContextTargetingManager,com.mathworks.toolstrip.factory.TSRegistry,com.mathworks.toolstrip.factory.TSToolSet[])}
     */
    @Deprecated
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig, final ContextTargetingManager manager, final boolean createPlaceHolders, final TSToolSet... toolSets) {
        return createTab(tabConfig, createPlaceHolders, manager, null, toolSets);
    }

    /**
     * Creates a {@link ToolstripTab} from a {@link TSTabConfiguration} and
     * {@link TSToolSet}.
     *
     * @param createPlaceHolders whether to create placeholder components and
     *            actions
     * @param manager             the manager used to target states to common tools
     * @param registry            the registry to use if possible to find
     * @param toolSets            the tool sets to use with the configuration
     * @return the tab
     * @param tabConfig           the configuration of the tab
     */
    public static ToolstripTab createTab(final TSTabConfiguration tabConfig,
                                         final boolean createPlaceHolders,
                                         final ContextTargetingManager manager,
                                         final TSRegistry registry,
                                         final TSToolSet... toolSets) {
        final Map<String, TSToolSet> toolSetMap = createToolSetMap(toolSets);
        final String label = tabConfig.getLabel();
        final ToolstripTab tab = new DefaultToolstripTab(tabConfig.getName(), MJUtilities.exciseMnemonic(label));
        tab.setAttribute(TOOL_SETS_ATTRIBUTE, toolSets);
        final char mnemonic = MJUtilities.findMnemonic(label);
        if (mnemonic != '\u0000') {
            tab.setAttribute(ToolstripTab.MNEMONIC, mnemonic + "");
        }
        final Disposable tabDisposable = new Disposable() {
            public void dispose() {
                //No-op
            }
        };
        tab.setAttribute(DISPOSABLE_ATTRIBUTE, tabDisposable);

        for (final TSTabConfiguration.Section section : tabConfig.getSections()) {
            if (!section.isEmpty() && section.isVisible()) {
                final TSToolPath sectionPath = new TSToolPath(tabConfig.getContextName(), tabConfig.getName(), section
                        .getName());
                if (section.getLayoutType() == TSTabConfiguration.SectionLayoutType.FLOW) {
                    final FlowToolstripSection fSection = new FlowToolstripSection(section.getName(), section.getLabel(),
                            section.getPriority());

                    for (final TSTabConfiguration.Tool tool : section.getTools()) {
                        if (tool.isVisible()) {
                            final TSToolPath toolPath = new TSToolPath(sectionPath, tool.getName(), tool
                                    .getToolSetName());
                            final JComponent component = createComponent(toolPath, toolSetMap, registry,
                                    TSToolSet.ToolLocation.TOOLSTRIP_TAB, manager, createPlaceHolders, !tool.isOptional(),
                                    tabDisposable);
                            if (component instanceof TSComponent) {
                                fSection.add((TSComponent) component);
                            }
                        }
                    }
                    tab.getModel().add(fSection);
                } else {
                    final SectionBuilder builder = ToolstripSections.newSectionBuilder(section.getName(),
                            section.getLabel(), section.getPriority());

                    int count = 0;
                    for (final TSTabConfiguration.Tool tool : section.getTools()) {
                        if (tool.isVisible()) {
                            if (tool.isSeparator()) {
                                builder.separator();
                            } else {
                                final TSToolPath toolPath = new TSToolPath(sectionPath, tool.getName(), tool
                                        .getToolSetName());
                                final JComponent component = createComponent(toolPath, toolSetMap, registry,
                                        TSToolSet.ToolLocation.TOOLSTRIP_TAB, manager, createPlaceHolders, !tool.isOptional(),
                                        tabDisposable);
                                if (component != null) {
                                    component.putClientProperty("horizontalAlignment", tool.getHorizontalAlignment());
                                    component.putClientProperty("verticalAlignment", tool.getVerticalAlignment());
                                    if (component instanceof TSButton) {
                                        ((TSButton) component).setOrientation(tool.getOrientation());
                                    } else if (component instanceof TSToggleButton) {
                                        ((TSToggleButton) component).setOrientation(tool.getOrientation());
                                    }
                                    builder.add(component);
                                    count++;
                                }
                            }
                        }
                    }
                    if (count > 0) {
                        tab.getModel().add(builder.build());
                    }

                }
            }

        }
        return tab;
    }

    /**
     * Disposes all the tab state buttons, listeners etc. Tab no longer usable after calling.
     *
     * @param tab the tab to dispose.
     */
    public static void disposeTab(final ToolstripTab tab) {
        final Disposable disposable = tab.getAttribute(DISPOSABLE_ATTRIBUTE);
        if (disposable != null) {
            Disposer.dispose(disposable);
        }
    }

    /**
     * Adds the key bindings of the {@link ExtendedAction ExtendedActions} of
     * the tool sets to an {@link ExtendedInputMap} and {@link ActionMap}.
     * Actions known to the {@link KeyBindingManager} are bound through it;
     * other actions are bound with their own accelerators.
     * 
     * @param inputMap the input map to add to
     * @param actionMap the action map to add to
     * @param keyBindingMngr the manager to use to add key bindings into the maps
     * @param toolSets the tool sets that have data to use to populate the maps
     */
    public static void populate(final ExtendedInputMap inputMap, final ActionMap actionMap,
            final KeyBindingManager keyBindingMngr, final TSToolSet... toolSets) {
        for (final TSToolSet toolSet : toolSets) {
            for (final Map.Entry<String, Action> entry : toolSet.getActions()) {
                if (entry.getValue() instanceof ExtendedAction) {
                    final ExtendedAction action = (ExtendedAction) entry.getValue();
                    if (keyBindingMngr.containsAction(action.getActionID())) {
                        keyBindingMngr.addKeyBindings(action, inputMap);
                        keyBindingMngr.addToActionMap(action, actionMap);
                    } else {
                        final List<KeyStrokeList> accelerators = action.getAccelerators();
                        if (accelerators != null && !accelerators.isEmpty()) {
                            final String key = createActionKey(toolSet, entry.getKey());
                            actionMap.put(key, action);
                            for (final KeyStrokeList strokes : accelerators) {
                                inputMap.put(strokes.toKeyStrokeArray(), key);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param toolSet toolSet.
     * @param toolName toolName
     * @return string key.
     */
    private static String createActionKey(final TSToolSet toolSet, final String toolName) {
        return toolSet.getName() + ":" + toolName;
    }

    /**
     * Removes key bindings added from tool sets by
     * {@link #populate(ExtendedInputMap,ActionMap,KeyBindingManager,TSToolSet...)}
     * 
     * @param inputMap the input map to remove from
     * @param actionMap the action map to remove from
     * @param keyBindingMngr the manager to use to remove key bindings from the
     *            maps
     * @param toolSets the tool sets with the data that was used to populate the
     *            maps
     */
    public static void removeKeyBindings(final ExtendedInputMap inputMap, final ActionMap actionMap,
            final KeyBindingManager keyBindingMngr, final TSToolSet... toolSets) {
        for (final TSToolSet toolSet : toolSets) {
            for (final Map.Entry<String, Action> entry : toolSet.getActions()) {
                if (entry.getValue() instanceof ExtendedAction) {
                    final ExtendedAction action = (ExtendedAction) entry.getValue();
                    if (keyBindingMngr.containsAction(action.getActionID())) {
                        keyBindingMngr.removeFromActionMap(action, actionMap);
                        final String contextID = action.getContextID();
                        final String actionID = action.getActionID();
                        keyBindingMngr.clearKeyBindings(contextID, actionID, inputMap);
                    } else {
                        final List<KeyStrokeList> accelerators = action.getAccelerators();
                        if (accelerators != null && !accelerators.isEmpty()) {
                            actionMap.remove(createActionKey(toolSet, entry.getKey()));
                            for (final KeyStrokeList strokes : accelerators) {
                                inputMap.remove(strokes.toKeyStrokeArray());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Populates the {@link JToolBar} with the tools from a
     * {@link QuickAccessConfiguration}, if the tool set can be found in the
     * {@link TSToolSet} of some tab.
     * 
     * @param toolbar the tool bar to contain the components from tools
     * @param configuration the tools to show on this toolbar
     * @param registry a registry to be used to create components
     * @param toolstrip that holds the tabs used to create the components
     * @param manager the manager used to target states to common tools
     */
    public static void populate(final JToolBar toolbar, final QuickAccessConfiguration configuration, final TSRegistry registry,
                                final Toolstrip toolstrip, final ContextTargetingManager manager) {
        final boolean moreButtonEnabled;
        if (toolbar instanceof MJToolBar) {
            moreButtonEnabled = ((MJToolBar) toolbar).isMorePopupEnabled();
            ((MJToolBar) toolbar).setMorePopupEnabled(false);
        } else {
            moreButtonEnabled = false;
        }

        final Map<TSToolPath, JComponent> oldToolMap = new HashMap<TSToolPath, JComponent>();
        for (final Component component : toolbar.getComponents()) {
            if (component instanceof JComponent) {
                final JComponent jComponent = (JComponent) component;
                boolean recycleQAComp = true;

                if (jComponent instanceof AbstractButton) {
                    final Action action = ((AbstractButton) jComponent).getAction();
                    if (action != null) {
                        final Object componentCreatedByCash = action.getValue(CACHE_COMPONENT_KEY);
                        if (componentCreatedByCash != null && componentCreatedByCash instanceof Boolean && !((Boolean) componentCreatedByCash)) {
                            recycleQAComp = false;
                        }
                    }
                }

                final TSToolPath toolPath = (TSToolPath) jComponent.getClientProperty(TOOL_PATH_PROPERTY_KEY);
                if (toolPath == null || recycleQAComp == false) {
                    dispose(jComponent);
                } else {
                    oldToolMap.put(toolPath, jComponent);
                }
            }
        }
        toolbar.removeAll();

        boolean isLastSeparator = true;
        boolean hasComponent = false;
        for (final QuickAccessConfiguration.Tool tool : configuration.getTools()) {
            if (tool.isSeparator()) {
                if (!isLastSeparator) {
                    toolbar.add(new QuickAccessSeparator());
                    hasComponent = true;
                    isLastSeparator = true;
                }
            } else {
                final TSToolPath path = tool.getPath();
                ToolstripTab tab = toolstrip == null ? null : (ToolstripTab) toolstrip.getModel().get(path.getTabName());
                Map<String, TSToolSet> toolSetMap = null;
                if (tab != null) {
                    final TSToolSet[] toolSets = tab.getAttribute(TOOL_SETS_ATTRIBUTE);
                    if (toolSets != null) {
                        toolSetMap = createToolSetMap(toolSets);
                    }
                    if (toolSets == null || !toolSetMap.containsKey(path.getToolSetName())) { // Doesn't have tool set needed to recreate component
                        tab = null;
                    }

                }

                final boolean display =
                        (tool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.ALWAYS) ||
                                (tab != null &&
                                        (tool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.WHEN_TAB_PRESENT ||
                                                tool.getDisplayCondition() == QuickAccessConfiguration.DisplayCondition.WHEN_TOOLSTRIP_MINIMIZED &&
                                                        toolstrip != null && toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.COLLAPSED));

                if (display) {
                    JComponent component = oldToolMap.remove(tool.getPath());
                    if (component != null && (component.getClientProperty(ORIGINAL_TAB_PROPERTY_KEY) != tab)) {
                        dispose(component);
                        component = null;
                    }
                    if (component == null) {
                        if (tab != null) { // The tool component is currently on a tab
                            component = createComponent(path, toolSetMap, registry, TSToolSet.ToolLocation.QUICK_ACCESS_BAR, manager, true, false, null);
                            addQuickAccessConfigUpdater(path, toolSetMap, configuration);
                        } else { // Tool is not currently used on tab
                            component = createComponent(path, registry.getToolSetMap(), registry, TSToolSet.ToolLocation.QUICK_ACCESS_BAR, manager, true, false, null);
                            addQuickAccessConfigUpdater(path, registry.getToolSetMap(), configuration);
                            if (component == null) {
                                final TSToolSetContents toolSetContents = registry.getToolSetContents(path.getToolSetName());
                                if (toolSetContents != null) {
                                    component = createPlaceHolder(path.getToolName(), toolSetContents, path, TSToolSet.ToolLocation.QUICK_ACCESS_BAR, manager);
                                    if (component != null) {
                                        component.setName("QuickAccess:" + component.getName());
                                    }
                                }
                            }
                        }
                    }

                    if (component != null) {
                        component.putClientProperty(ORIGINAL_TAB_PROPERTY_KEY, tab);
                        if(component instanceof TSDropDownButton) {
                            component.putClientProperty("MoreMenuIneligible", true);
                        }
                        if (component instanceof ExtendedButton) {
                            final ExtendedButton button = (ExtendedButton) component;
                            final String text = ((AbstractButton) button).getText();
                            ((AbstractButton) button).setText(MJUtilities.exciseMnemonic(MJUtilities.exciseBracketMnemonic(text)));
                            button.setAutoMnemonicEnabled(false);
                            MJToolBar.configure(button);
                            component.setBorder(BorderFactory.createEmptyBorder());
                            if (tool.isLabelVisible()) {
                                button.unHideText();
                            }
                        }
                        toolbar.add(component);
                        hasComponent = true;
                        isLastSeparator = false;
                    }
                }
            }
        }

        if (isLastSeparator && hasComponent) {
            if (toolbar instanceof MJToolBar) {
                toolbar.remove(((MJToolBar) toolbar).getComponentExcludingMoreButton(toolbar.getComponentCount() - 1));
            } else {
                toolbar.remove(toolbar.getComponentCount() - 1);
            }
        }
        
        for (final JComponent oldComponent : oldToolMap.values()) {
            dispose(oldComponent);
        }
        
        if (moreButtonEnabled) {
            ((MJToolBar) toolbar).setMorePopupEnabled(true);
        }
    }
    
    private static void dispose(final JComponent old) {
        final Disposable disposable = getDisposable(old);
        if (disposable != null) {
            Disposer.dispose(disposable);
        }
    }

    private static void addQuickAccessConfigUpdater(final TSToolPath toolPath, final Map<String, TSToolSet> tsToolSets, final QuickAccessConfiguration config) {
        final String tsToolName = toolPath.getToolName();
        final TSToolSet tsToolSet = tsToolSets.get(toolPath.getToolSetName());
        if (tsToolSet == null || tsToolSet.getAction(tsToolName) == null) {
            return;
        }
        tsToolSet.addListener(new TSToolSet.Listener() {
            @Override
            public void actionAdded(final TSToolSet tsToolSet, final String tsActionName) {
            }

            @Override
            public void actionRemoved(final TSToolSet tsToolSet, final String tsActionName) {
                config.removeTool(toolPath);
            }
        }, tsToolName);
    }

    /**
     * Fill out a popup list with the actions provided.
     */

    public static void addToPopupList(final PopupList list, final List<Action> actions) {
        addToPopupList(list, actions, null);
    }

    /**
     * Fill out a popup list and override listStyle with the actions provided.
     */

    public static void addToPopupList(final PopupList list, final List<Action> actions, final ListStyle listStyle) {
        assert (list.getModel() instanceof DefaultListModel);
        final DefaultListModel model = (DefaultListModel) list.getModel();

        for (final Action action : actions) {
            final ListItem listItem = createListItemFromAction(action, listStyle);
            model.addElement(listItem);
        }
    }

    /**
     * Gets a list item from a generic action.
     */
    public static ListItem createListItemFromAction(final Action action, final ListStyle listStyle) {
        String actionDescription = (String) action.getValue("shortcut-free-description");
        if (actionDescription == null) {
            actionDescription = (String) action.getValue(Action.SHORT_DESCRIPTION);
        }
        final ListItem listItem = ListItem.newItem(
                (String) action.getValue(Action.NAME),
                MJUtilities.exciseMnemonic((String) action.getValue(Action.NAME)),
                actionDescription,
                (Icon) action.getValue(Action.SMALL_ICON));

        if (listStyle != null) {
            listItem.getAttributes().setAttribute(ListItem.STYLE, listStyle);
        }
        setItemAttributesFromAction(listItem, action);

        return listItem;
    }

    /**
     * Gets the tool sets of a tab that was created with this factory.
     * 
     * @return the tool sets used by a tab
     * @param tab the tab that was created with this factory.
     */
    public static Collection<TSToolSet> getToolSetsFromTab(final ToolstripTab tab) {
        final TSToolSet[] toolSets = tab.getAttribute(TOOL_SETS_ATTRIBUTE);
        final Collection<TSToolSet> toolSetList = toolSets != null ? Arrays.asList(toolSets) : Collections.<TSToolSet>emptyList();
        return toolSetList;
    }

    private static Map<String, TSToolSet> createToolSetMap(final TSToolSet... toolSets) {
        final Map<String, TSToolSet> toolSetMap = new HashMap<String, TSToolSet>();
        for (final TSToolSet toolSet : toolSets) {
            if (toolSet != null) {
                toolSetMap.put(toolSet.getName(), toolSet);
            }
        }
        return toolSetMap;
    }

    /**
     * Creates a {@link JComponent} for a tool if the tool can be found in one
     * of the {@link TSToolSet tool sets}.
     * <p>
     * The component is
     * {@link javax.swing.JComponent#putClientProperty(Object, Object) given the client property}
     * for {@link #TOOL_COMPONENT_PROPERTY_KEY} and {@link JComponent#setName(String)}
     * when a {@link TSToolSetContents.Tool} is found in some {@link TSToolSet}.
     * The component name is based on the {@link TSToolSetContents.Tool#getName() tool name}
     * and {@link TSToolSetContents.Tool#getToolSetName() tool set name}.
     * <p>
     * {@link TSToolSet.ToolLocation#TOOLSTRIP_TAB} is used for the component
     * location.
     * 
     * @param toolPath the path to the tool that contains the tool set and tool
     *            name.
     * @param toolSets the tool set that contains the tool by name
     * 
     * @return a component or <code>null</code>.
     */
    public static JComponent createComponent(final TSToolPath toolPath, final TSToolSet... toolSets) {
        return createComponent(toolPath, createToolSetMap(toolSets), null, TSToolSet.ToolLocation.TOOLSTRIP_TAB, null, false,
                true, null);
    }

    private static JComponent createComponent(TSToolPath toolPath, final Map<String, TSToolSet> toolSetNameToToolSetMap,
                                              final TSRegistry registry,
                                              final TSToolSet.ToolLocation location, final ContextTargetingManager manager,
                                              final boolean createPlaceHolders, final boolean logWarnings, final Disposable disposable) {
        final String toolName = toolPath.getToolName();
        String toolSetName = toolPath.getToolSetName();
        final TSToolSet toolSet = toolSetNameToToolSetMap.get(toolSetName);
        if (toolSet == null) {
            if (logWarnings) {
                Log.log("Warning: Unable to find tool set " + toolSetName + " for " + toolPath + "\n");
            }
            return null;
        }

        final TSToolSetContents.Tool tool = toolSet.getContents().getTool(toolName);
        if (tool == null) {
            if (logWarnings) {
                Log.log("Warning: Unable to find " + toolName + " in " + toolSetName + "\n");
            }
            return null;
        }

        // Try & recover the component.
        JComponent component = toolSet.getComponent(toolName, location);
        
        if (!toolPath.isToolOnPath(toolName, toolSet.getName())) {
            toolPath = new TSToolPath(toolPath, toolName, toolSet.getName(), tool.isCommon());
        } else if (tool.isCommon()) {
            toolPath = new TSToolPath(toolPath, true);
        }

        if (component != null) {
            if (tool.getLabelIfAvailable() != null) {
                final String mnemonic = LAFUtil.parseMnemonic(tool.getLabel())[1];
                if (mnemonic != null) {
                    if (component instanceof AcceptsMnemonic && ((AcceptsMnemonic)component).getMnemonic() == null) {
                        ((AcceptsMnemonic) component).setMnemonic(mnemonic);
                    }
                }
            }
        } else {
            TSToolSetContents.ToolType type = tool.getType();
            
            if ((type == TSToolSetContents.ToolType.CHECK_BOX ||
                    type == TSToolSetContents.ToolType.RADIO_BUTTON) &&
                    location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                type = TSToolSetContents.ToolType.TOGGLE_BUTTON;
            }

            switch (type) {
                case BUTTON:
                case TOGGLE_BUTTON:
                case RADIO_BUTTON:
                case CHECK_BOX:
                    final Action action = getAction(tool, toolSet, createPlaceHolders);
                    if (action == null) {
                        Log.log("Warning: Unable to find action for " + tool.getName() + " in " + toolSet.getName() + "\n");
                    } else {
                        if (type == TSToolSetContents.ToolType.BUTTON) {
                            component = new TSButton(action);
                        } else if (type == TSToolSetContents.ToolType.TOGGLE_BUTTON) {
                            component = new TSToggleButton(action);
                        } else if (type == TSToolSetContents.ToolType.RADIO_BUTTON) {
                            component = new TSRadioButton(action);
                        } else if (type == TSToolSetContents.ToolType.CHECK_BOX) {
                            component = new TSCheckBox(action);
                        }
                        final Object contributor = action.getValue("toolstrip-context-menu-contributor");
                        if (contributor != null) {
                            component.putClientProperty("toolstrip-context-menu-contributor", contributor);
                        }
                    }
                    break;
                case DROP_DOWN:
                case SPLIT_BUTTON:
                    if (tool.getStyle() != null || tool.hasChildren()) {
                        final TSDropDownButton dropDown;
                        if (tool.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                            dropDown = new TSDropDownButton(tool.getLabel(), tool.getIcon());
                            dropDown.setToolTipText(tool.getDescription());
                        } else {
                            dropDown = new TSSplitButton(tool.getLabel(), tool.getIcon());
                            final Action action1 = getAction(tool, toolSetNameToToolSetMap, createPlaceHolders);
                            if (action1 != null) {
                                dropDown.setAction(action1);
                            } else {
                                dropDown.setToolTipText(tool.getDescription());
                            }
                        }
                        dropDown.setPopupListener(new ListPopupListener(tool, toolPath, toolSetNameToToolSetMap, registry, manager, createPlaceHolders));
                        component = dropDown;
                    } else {
                        final TSDropDownButton button;
                        if (tool.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                            button = new TSDropDownButton(tool.getLabel(), tool.getIcon());
                        } else {
                            button = new TSSplitButton(tool.getLabel(), tool.getIcon());
                        }
                        final Action action1 = getAction(tool, toolSetNameToToolSetMap, createPlaceHolders);
                        if (action1 != null) {
                            button.setAction(action1);
                        } else {
                            button.setToolTipText(tool.getDescription());
                        }
                        if (!tool.hasChildren()) {
                            if (action1 == null) {
                                Log.log("Warning: No children found for " + tool.getName() + "\n");
                            }
                        } else {
                            button.setPopupListener(new MenuPopupListener(tool, toolPath, toolSetNameToToolSetMap, manager, createPlaceHolders, button, location));
                        }
                        component = button;
                    }
                    break;

                case SPINNER:
                    component = new TSSpinner();
                    break;

                case TEXT_FIELD:
                    component = new TSTextField();
                    break;

                case FORMATTED_TEXT:
                    component = new TSFormattedTextField();
                    break;

                case TEXT_AREA:
                    component = new TSTextArea();
                    break;

                case LABEL:
                    component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEADING);
                    break;

                case GROUP:
                    component = createGroup(tool, toolPath, toolSetNameToToolSetMap, registry, location, manager, createPlaceHolders, logWarnings, disposable);
                    break;

                case SEPARATOR:
                    // Do nothing
                    break;

                case GALLERY:
                    final GalleryView view = new GalleryView(createGalleryModel(tool, toolPath, toolSetNameToToolSetMap, registry, createPlaceHolders), tool.getGalleryOptions());
                    final char mnemonic = MJUtilities.findMnemonic(tool.getLabel());
                    if (mnemonic != '\u0000') {
                        view.setMoreButtonMnemonic(mnemonic + "");
                    }
                    addGalleryMenuContributor(view);
                    component = view;
                    component.putClientProperty("disposable", new GalleryDisposer((GalleryView) component));
                    break;

                case COMBO_BOX:
                default://Such as unsupported ToolType.CUSTOM
                    Log.log("Warning: Can't find ToolSupplier for " + tool.getName() + "\n");
                    if (createPlaceHolders) {
                        component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEADING);
                    }
                    break;
            }
            if (component instanceof AbstractButton) {
                final ButtonDisposer buttonDisposer = new ButtonDisposer((AbstractButton) component);
                if (manager != null && tool.isCommon()) {
                    manager.register(toolName, (AbstractButton) component);
                    buttonDisposer.saveTargetingData(toolName, manager);
                }
                component.putClientProperty("disposable", buttonDisposer);
            }
        }

        if (component != null) {
            for (TSToolSet.ToolDecorator decorator : toolSet.getDecorators(toolName)) {
                decorator.decorateTool(component, location);
            }
            String componentName = componentNameFor(tool);
            if (location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                componentName = "QuickAccess:" + componentName;
            }
            component.setName(componentName);
            component.putClientProperty(TOOL_COMPONENT_PROPERTY_KEY, true);
            if (tool.keepPopupsOpen()) {
                TSUtil.keyPopupsOpenFollowingAction(component);
            }
            if (tool.isQuickAccessEligible() || tool.getType() == TSToolSetContents.ToolType.GALLERY) {
                component.putClientProperty(TOOL_PATH_PROPERTY_KEY, toolPath);
                if (!tool.isQuickAccessEligible()) {
                    component.putClientProperty(NOT_QUICK_ACCESS_ELIGIBLE_PROPERTY_KEY, true);
                }
            }
            if (disposable != null) {
                final Disposable componentDispose = getDisposable(component);
                if (componentDispose != null) {
                    Disposer.register(componentDispose, disposable);
                }
            }
        }
        return component;
    }

    private static String componentNameFor(final TSToolSetContents.Tool tool) {
        return tool.getToolSetName() + ":" + tool.getName();
    }

    private static class MenuPopupListener implements PopupListener {
        private final TSToolSetContents.Tool     iTool;
        private final TSToolPath                 iToolPath;
        private final Map<String, TSToolSet>     iToolSetMap;
        private final boolean                    iCreatePlaceHolders;
        private final ContextTargetingManager    iTargetingManager;
        private final JComponent                 iInvoker;
        private final TSToolSet.ToolLocation     iLocation;

        private MenuPopupListener(final TSToolSetContents.Tool tool, final TSToolPath toolPath, final Map<String, TSToolSet> toolSetNameToToolSetMap,
                                  final ContextTargetingManager targetingManager, final boolean createPlaceholders,
                                  final JComponent invoker, final TSToolSet.ToolLocation location) {
            iTool = tool;
            iToolPath = toolPath;
            iToolSetMap = toolSetNameToToolSetMap;
            iTargetingManager = targetingManager;
            iCreatePlaceHolders = createPlaceholders;
            iInvoker = invoker;
            iLocation = location;
        }

        public void onPopupEvent(final JComponent panel, final PopupCallback popupCallback) {
            final MJMenu popupMenu = createMenu(iTool, iToolPath, iToolSetMap, iCreatePlaceHolders, iTargetingManager, iInvoker, iLocation);
            final JPopupMenu jPopupMenu = popupMenu.getPopupMenu();
            jPopupMenu.addPopupMenuListener(new MenuDisposer(popupMenu));
            popupCallback.show(jPopupMenu);
        }
    }

    /**
     * Disposes a menu once its popup has been hidden.
     */
    public static class MenuDisposer implements PopupMenuListener {
        private MJMenu iMenu;

        public MenuDisposer(final MJMenu menu) {
            iMenu = menu;
        }

        public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
        }

        public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    iMenu.dispose();
                }
            });
        }

        public void popupMenuCanceled(final PopupMenuEvent event) {
        }
    }

    /**
     * Shows the children of a tool in a {@link PopupList}.
     */
    private static class ListPopupListener implements PopupListener {
        private final TSToolSetContents.Tool iTool;
        private final TSToolPath             iToolPath;
        private final Map<String, TSToolSet> iToolSetMap;
        private final TSRegistry             iRegistry;
        private final boolean                iCreatePlaceHolders;
        private final ContextTargetingManager iTargetingManager;
        private final TSToolSet.ListDecorator iDecorator;

        private ListPopupListener(final TSToolSetContents.Tool tool, final TSToolPath toolPath, final Map<String, TSToolSet> toolSetNameToToolSetMap,
                                  final TSRegistry registry, final ContextTargetingManager targetingManager, final boolean createPlaceHolders) {
            iTool = tool;
            iToolPath = toolPath;
            iToolSetMap = toolSetNameToToolSetMap;
            iRegistry = registry;
            iTargetingManager = targetingManager;
            iCreatePlaceHolders = createPlaceHolders;
            iDecorator = toolSetNameToToolSetMap.get(iTool.getToolSetName()).getListDecorator(iTool.getName());
        }

        public void onPopupEvent(final JComponent component, final PopupListener.PopupCallback callback) {
            Map<String, TSToolSet> toolSetMap = iToolSetMap;
            if (iRegistry != null) {
                toolSetMap = new HashMap<String, TSToolSet>(iRegistry.getToolSetMap());
                toolSetMap.putAll(iToolSetMap);
            }
            final ListItem[] listItems = createListItems(iTool, iToolPath, toolSetMap, iCreatePlaceHolders, iTargetingManager);
            final PopupList popupList;
            if (iDecorator != null) {
                DefaultListModel listModel = new DefaultListModel();
                for (ListItem listItem : listItems) {
                    listModel.addElement(listItem);
                }
                popupList = new PopupList(listModel);
                iDecorator.decorateList(popupList);
            } else {
                popupList = new PopupList(listItems);
            }
            popupList.setName(componentNameFor(iTool) + "PopupList");
            popupList.setListStyle(iTool.getStyle() != null ? iTool.getStyle() : ListStyle.TEXT_ONLY);
            popupList.addListActionListener(new ListListenerBridge());
            popupList.putClientProperty(INVOKER_PROPERTY_KEY, component);
            callback.show(popupList);
        }
    }

    /**
     * Gets a disposable for a component.
     *
     * @param component to find disposabable for.
     * @return disposable or null.
     */
    private static Disposable getDisposable(final JComponent component) {
        final Disposable disposable;
        if (component instanceof Disposable) {
            disposable = (Disposable) component;
        } else {
            disposable = (Disposable) component.getClientProperty("disposable");
        }
        return disposable;
    }

    private static JComponent createPlaceHolder(final String toolName, final TSToolSetContents contents,
                                                final TSToolPath toolPath,
                                                final TSToolSet.ToolLocation location,
                                                final ContextTargetingManager manager) {
        final JComponent component;
        final TSToolSetContents.Tool tool = contents.getTool(toolName);
        if (tool != null) {
           TSToolSetContents.ToolType type = tool.getType();

            if ((type == TSToolSetContents.ToolType.CHECK_BOX ||
                    type == TSToolSetContents.ToolType.RADIO_BUTTON) &&
                    location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                type = TSToolSetContents.ToolType.TOGGLE_BUTTON;
            }

            if (type == TSToolSetContents.ToolType.BUTTON ||
                    type == TSToolSetContents.ToolType.TOGGLE_BUTTON ||
                    type == TSToolSetContents.ToolType.RADIO_BUTTON ||
                    type == TSToolSetContents.ToolType.CHECK_BOX ||
                    type == TSToolSetContents.ToolType.DROP_DOWN ||
                    type == TSToolSetContents.ToolType.SPLIT_BUTTON) {
                final Action action = createPlaceHolderAction(tool);
                if (type == TSToolSetContents.ToolType.BUTTON) {
                    component = new TSButton(action);
                } else if (type == TSToolSetContents.ToolType.TOGGLE_BUTTON) {
                    component = new TSToggleButton(action);
                } else if (type == TSToolSetContents.ToolType.RADIO_BUTTON) {
                    component = new TSRadioButton(action);
                } else if (type == TSToolSetContents.ToolType.CHECK_BOX) {
                    component = new TSCheckBox(action);
                } else if (type == TSToolSetContents.ToolType.DROP_DOWN) {
                    component = new TSDropDownButton(action);
                } else {
                    component = new TSSplitButton(action);
                }
            } else if (type == TSToolSetContents.ToolType.COMBO_BOX) {
                component = new TSComboBox(new String[] {tool.getLabel()});
            } else if (type == TSToolSetContents.ToolType.SPINNER) {
                component = new TSSpinner();
            } else if (type == TSToolSetContents.ToolType.TEXT_FIELD) {
                component = new TSTextField(tool.getLabel());
            } else if (type == TSToolSetContents.ToolType.FORMATTED_TEXT) {
                component = new TSFormattedTextField(tool.getLabel());
            } else if (type == TSToolSetContents.ToolType.TEXT_AREA) {
                component = new TSTextArea(tool.getLabel());
            } else if (type == TSToolSetContents.ToolType.LABEL || type == TSToolSetContents.ToolType.CUSTOM) {
                component = new TSLabel(tool.getLabel(), tool.getIcon(), SwingConstants.LEFT);
            } else {
                component = null;
            }
        } else {
            component = null;
        }
        if (component != null) {
            component.setEnabled(false);
            component.setName(componentNameFor(tool));
            component.putClientProperty(TOOL_COMPONENT_PROPERTY_KEY, true);
            if (tool.isQuickAccessEligible() || location == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) {
                component.putClientProperty(TOOL_PATH_PROPERTY_KEY, toolPath);
            }
            if (component instanceof AbstractButton) {
                final ButtonDisposer disposer = new ButtonDisposer((AbstractButton) component);
                if (manager != null && tool.isCommon()) {
                    manager.register(toolName, (AbstractButton) component);
                    disposer.saveTargetingData(toolName, manager);
                }
                component.putClientProperty("disposable", disposer);
            }
        }
        return component;
    }

    private static Action createPlaceHolderAction(final TSToolSetContents.Tool tool) {
        final Action action = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent e) {
            }
        };
        tool.configure(action);
        action.setEnabled(false);
        return action;
    }

    private static Action getAction(final TSToolSetContents.Tool tool, final Map<String, TSToolSet> toolSetNameToToolSetMap, final boolean createPlaceHolders) {
        final TSToolSet toolSet = toolSetNameToToolSetMap.get(tool.getToolSetName());
        if (toolSet == null) {
            if (createPlaceHolders) {
                return createPlaceHolderAction(tool);
            }
            Log.log("Warning: Unable to find tool set " + tool.getToolSetName() + " for " + tool.getName() + "\n");
            return null;
        } else {
            return getAction(tool, toolSet, createPlaceHolders);
        }
    }

    private static Action getAction(final TSToolSetContents.Tool tool, final TSToolSet toolSet, final boolean createPlaceHolders) {
        Action action = toolSet.getAction(tool.getName());
        if (action == null && tool.getType() != TSToolSetContents.ToolType.DROP_DOWN) {
            if (createPlaceHolders) {
                action = createPlaceHolderAction(tool);
            } else {
                Log.log("Warning: Unable to find action for " + tool.getName() + " in " + toolSet.getName() + "\n");
            }
        }
        return action;
    }

    private static List<TSToolSet.ToolDecorator> getDecorators(final TSToolSetContents.Tool tool,
                                                          final Map<String, TSToolSet> toolSetNameToToolSetMap) {
        final TSToolSet toolSet = toolSetNameToToolSetMap.get(tool.getToolSetName());
        if (toolSet == null) {
            return Collections.<TSToolSet.ToolDecorator>emptyList();
        }
        return toolSet.getDecorators(tool.getName());
    }

    private static MJMenu createMenu(TSToolSetContents.Tool tool, TSToolPath toolPath, Map<String, TSToolSet> toolSetNameToToolSetMap,
                                     final boolean createPlaceHolders, final ContextTargetingManager manager,
                                     final JComponent invoker, final TSToolSet.ToolLocation location) {
        final MJMenu menu = new MJMenu(tool.getLabel());
        menu.setName(componentNameFor(tool));

        if (manager != null && tool.hasContextContributors()) {
            final Pair<TSToolSetContents.Tool,Map<String,TSToolSet>> contributions = manager.contributeTo(tool, toolSetNameToToolSetMap);
            tool = contributions.getFirst();
            toolSetNameToToolSetMap = contributions.getSecond();
        }
        for (TSToolSetContents.Tool child : tool.getChildren()) {
            if (child.getType() == TSToolSetContents.ToolType.SEPARATOR) {
                menu.addSeparator();
            } else {
                final TSToolPath childToolPath = new TSToolPath(toolPath, child.getName(), child.getToolSetName(), child.isCommon());
                if (child.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                    final JMenu subMenu = createMenu(child, childToolPath, toolSetNameToToolSetMap, createPlaceHolders, manager, invoker, location);
                    subMenu.putClientProperty(TOOL_PATH_PROPERTY_KEY, toolPath);
                    subMenu.putClientProperty(INVOKER_PROPERTY_KEY, invoker);
                    menu.add(subMenu);
                    for (final TSToolSet.ToolDecorator decorator : getDecorators(child, toolSetNameToToolSetMap)) {
                        decorator.decorateTool(subMenu, location);
                    }
                } else if (child.getType() == TSToolSetContents.ToolType.BUTTON ||
                        child.getType() == TSToolSetContents.ToolType.RADIO_BUTTON ||
                        child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                    Action action = getAction(child, toolSetNameToToolSetMap, createPlaceHolders);
                    if (action == null) {
                        Log.log("Warning: No behavior found for " + componentNameFor(child) + " on " + menu.getName() + "\n");
                    } else {
                        if (manager != null && child.isCommon()) {
                            action = manager.getContextualAction(child.getName(), action);
                        }
                        JMenuItem item = null;
                        if (child.getType() == TSToolSetContents.ToolType.BUTTON) {
                            item = menu.add(action);
                        } else if (child.getType() == TSToolSetContents.ToolType.RADIO_BUTTON) {
                            item = menu.add(new MJRadioButtonMenuItem(action));
                        } else if (child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                            item = menu.add(new MJCheckBoxMenuItem(action));
                        }
                        if (item != null) {
                            item.setName(componentNameFor(child));
                            item.putClientProperty(TOOL_PATH_PROPERTY_KEY, childToolPath);
                            item.putClientProperty(INVOKER_PROPERTY_KEY, invoker);
                            for (final TSToolSet.ToolDecorator decorator : getDecorators(child, toolSetNameToToolSetMap)) {
                                decorator.decorateTool(item, location);
                            }
                        }
                    }
                } else {
                    Log.log("Warning: Can't add " + child.getType() + " to menu\n");
                }
            }
        }
        return menu;
    }

    private static ListItem[] createListItems(TSToolSetContents.Tool tool, TSToolPath toolPath,
                                              Map<String, TSToolSet> toolSetNameToToolSetMap,
                                              final boolean createPlaceHolders,
                                              final ContextTargetingManager manager) {
        if (manager != null && tool.hasContextContributors()) {
            final Pair<TSToolSetContents.Tool,Map<String,TSToolSet>> contributions = manager.contributeTo(tool, toolSetNameToToolSetMap);
            tool = contributions.getFirst();
            toolSetNameToToolSetMap = contributions.getSecond();
        }
        final List<ListItem> listItems = new ArrayList<ListItem>();
        ListItem previousListItem = null;

        final ListStyle parentStyle = tool.getStyle(); // maybe null

        for (TSToolSetContents.Tool child : tool.getChildren()) {
            if (child.getType() == TSToolSetContents.ToolType.SEPARATOR) {
                if (previousListItem != null) {
                    previousListItem.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);
                }
            } else {
                final TSToolPath childToolPath = new TSToolPath(toolPath, child.getName(), child.getToolSetName(), child.isCommon());
                if (child.getType() == TSToolSetContents.ToolType.DROP_DOWN) {
                    // submenu.
                    ListItem item = ListItem.newSubList(componentNameFor(child),
                            child.getLabel(), child.getIcon(),
                            new ListPopupListener(child, childToolPath, toolSetNameToToolSetMap,
                                    null, manager, createPlaceHolders));
                    listItems.add(item);
                    previousListItem = item;
                } else if (child.getType() == TSToolSetContents.ToolType.BUTTON ||
                        child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                    Action action = getAction(child, toolSetNameToToolSetMap, createPlaceHolders);
                    if (action == null) {
                        Log.log("Warning: No behavior found for " + componentNameFor(child) +
                                " on " + tool.getName() + " list\n");
                    } else {
                        final String text = MJUtilities.exciseMnemonic((String) action.getValue(Action.NAME));
                        if (manager != null && child.isCommon()) {
                            action = manager.getContextualAction(child.getName(), action);
                        }

                        String actionDescription = (String) action.getValue("shortcut-free-description");
                        if (actionDescription == null) {
                            actionDescription = child.getDescription();
                        }
                        Icon actionIcon = (Icon) action.getValue(Action.SMALL_ICON);
                        if (actionIcon == null) {
                            actionIcon = child.getIcon();
                        }

                        final ListItem listItem = ListItem.newItem(child.getName(), text, actionDescription, actionIcon);
                        if (child.getType() == TSToolSetContents.ToolType.CHECK_BOX) {
                            listItem.getAttributes().setAttribute(ListItem.HAS_CHECKBOX, true);
                        }
                        final ListStyle listStyle = child.getStyle() != null ? child.getStyle() : parentStyle;
                        if (listStyle != null) {
                            listItem.getAttributes().setAttribute(ListItem.STYLE, listStyle);
                        }
                        setItemAttributesFromAction(listItem, action);
                        if (child.isQuickAccessEligible()) {
                            listItem.getAttributes().setAttribute(TOOL_PATH_ATTRIBUTE, childToolPath);
                        }
                        listItems.add(listItem);
                        previousListItem = listItem;
                    }
                } else if (child.getType() == TSToolSetContents.ToolType.GROUP) {
                    final ListItem[] childItems = createListItems(child, childToolPath, toolSetNameToToolSetMap, createPlaceHolders, manager);
                    if (childItems.length > 0) {
                        if (child.getHeaderType() == TSToolSetContents.HeaderType.TITLE) {
                            final ListItem header = ListItem.newHeader(child.getName(), child.getLabel(), child.getStyle());
                            listItems.add(header);
                        } else if (child.getHeaderType() == TSToolSetContents.HeaderType.SEPARATOR &&
                                previousListItem != null) {
                            previousListItem.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);
                        }
                        listItems.addAll(Arrays.asList(childItems));
                        previousListItem = childItems[0];
                    } else {
                        previousListItem = null;

                    }
                } else {
                    Log.log("Warning: Can't add " + child.getType() + " to list\n");
                }
            }
        }
        return listItems.toArray(new ListItem[listItems.size()]);
    }

    private static void setItemAttributesFromAction(final ListItem item, final Action action) {
        final Attributes attributes = item.getAttributes();
        attributes.setAttribute(ACTION_ATTRIBUTE, action);
        if (!action.isEnabled()) {
            attributes.setAttribute(ListItem.ENABLED_STATE, false);
        }
        if (action instanceof MJAbstractAction) {
            final MJAbstractAction mjAction = (MJAbstractAction) action;
            final KeyStroke keyStroke = mjAction.getAccelerator();
            if (keyStroke != null) {
                attributes.setAttribute(ListItem.SHORTCUT_KEY, KeyStrokeUtils.translateKeyStroke(keyStroke));
            }
            if ((Boolean) attributes.getAttribute(ListItem.HAS_CHECKBOX)) {
                attributes.setAttribute(ListItem.CHECKVALUE_STATE, mjAction.isSelected());
            }
        }
    }


    private static JComponent createGroup(final TSToolSetContents.Tool tool, final TSToolPath toolPath, Map<String, TSToolSet> toolSetNameToToolSetMap,
                                          final TSRegistry registry,
                                          final TSToolSet.ToolLocation location,
                                          final ContextTargetingManager manager,
                                          final boolean createPlaceHolders,
                                          final boolean log,
                                          final Disposable disposable) {
        final Box box = Box.createHorizontalBox();
        for (TSToolSetContents.Tool child : tool.getChildren()) {
            final TSToolPath childToolPath = new TSToolPath(toolPath, child.getName(), child.getToolSetName(), child.isCommon());
            final JComponent component = createComponent(childToolPath, toolSetNameToToolSetMap, registry,
                    location, manager,
                    createPlaceHolders, log, disposable);
            if (component instanceof ExtendedButton) {
                ((ExtendedButton) component).hideText();
            }
            if (component != null) {
                box.add(component);
            }
        }
        return box;
    }

    /**
     * Creates a gallery item for an action.
     * @param view gallery whose tool path and categories are used
     * @param	action from which the information will be taken
     * @param name of the tool to add
     * @param toolSetName of the tool to add
     * @param categoryToolName name of the tool that represents the category
     * @param categoryToolSetName tool set of the tool that represents the category
     * @return item for the action, with the category label as keyword if the category exists
     */
    public static Item createGalleryItemFromAction(final GalleryView view, final Action action, String name, final String toolSetName, final String categoryToolName, final String categoryToolSetName) {
        final TSToolPath galleryPath = (TSToolPath) view.getClientProperty(TOOL_PATH_PROPERTY_KEY);
        if (galleryPath != null && name != null && toolSetName != null && categoryToolName != null && categoryToolSetName != null) {
            final TSToolPath toolPath = galleryPath.appendTool(categoryToolName, categoryToolSetName).appendTool(name, toolSetName);
            action.putValue(TOOL_PATH_PROPERTY_KEY, toolPath);
            name = toolSetName + ":" + name;
        }
        List<String> keyWords = null;
        if (categoryToolName != null && categoryToolSetName != null) {
            final Category category = view.getModel().getCategory(categoryToolSetName + ":" + categoryToolName);
            if (category != null) {
                keyWords = new ArrayList<String>();
                keyWords.add(category.getLabel());
            }
        }
        return new Item(name, action, keyWords);
    }

    public static GalleryModel createGalleryModel(final TSToolSetContents.Tool galleryTool, final TSToolPath toolPath,
                                                  final Map<String, TSToolSet> toolSetNameToToolSetMap,
                                                  final TSRegistry registry,
                                                  final boolean createPlaceHolders) {
        final boolean shareModel = galleryTool.getGalleryOptions().shareModel();
        boolean populatePlaceHolders = createPlaceHolders;
        Map<String, TSToolSet> populateToolSetMap = toolSetNameToToolSetMap;
        if (shareModel) {
            final GalleryModel existingModel = fSharedGalleryModelMap.get(componentNameFor(galleryTool));
            if (existingModel != null) {
                return new TargetedGalleryModel(existingModel, toolSetNameToToolSetMap);
            }
            // A shared model is populated with placeholder actions only
            populatePlaceHolders = true;
            populateToolSetMap = Collections.emptyMap();
        }

        final DefaultGalleryModel model = new DefaultGalleryModel();
        final String toolSetName = toolPath.getToolSetName();
        final String toolName = toolPath.getToolName();
        final TSToolSetContents template = TSToolSetContents.createTemplate(galleryTool);
        model.setFactoryData(new GalleryRestoreData(registry, toolPath, template, toolSetNameToToolSetMap));
        boolean hasDependencies = false;
        for (TSToolSetContents.Tool child : galleryTool.getChildren()) {
            if (child.hasChildren()) {
                hasDependencies = true;
                break;
            }
        }
        if (hasDependencies) {
            final TSToolSetContents contents = recallGalleryContents(toolName, toolSetName);
            if (contents != null) {
                galleryTool.matchTemplate(contents, createContentsMap(toolSetNameToToolSetMap));
            }
        }
        populateGalleryModel(model, galleryTool, toolPath, populateToolSetMap, populatePlaceHolders);

        model.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                if (!"filtered-results".equals(evt.getPropertyName())) {
                    final TSToolSetContents contents = getGalleryContents(galleryTool, model, toolName, toolSetName);
                    saveGalleryContents(contents, toolName, toolSetName);
                    if (registry != null) {
                        registry.replaceToolSetContents(contents);
                    }
                    if (GalleryModel.FAVORITES_PROPERTY.equals(evt.getPropertyName())) {
                        final Item newItem = (Item) evt.getNewValue();
                        if (newItem != null && !newItem.getKeyWords().contains(Category.FAVORITES.getLabel())) {
                            newItem.getKeyWords().add(Category.FAVORITES.getLabel());
                        }
                        final Item oldItem = (Item) evt.getOldValue();
                        if (oldItem != null) {
                            oldItem.getKeyWords().remove(Category.FAVORITES.getLabel());
                        }
                    }
                }
            }
        });

        if (shareModel) {
            fSharedGalleryModelMap.put(componentNameFor(galleryTool), model);
            return createGalleryModel(galleryTool, toolPath, toolSetNameToToolSetMap, registry, createPlaceHolders);
        }
        return model;
    }

    private static Map<String, TSToolSetContents> createContentsMap(final Map<String, TSToolSet> toolSetMap) {
        final Map<String, TSToolSetContents> contentsMap = new HashMap<String, TSToolSetContents>();
        for (TSToolSet toolSet : toolSetMap.values()) {
            contentsMap.put(toolSet.getName(), toolSet.getContents());
        }
        return contentsMap;
    }

    private static class GalleryRestoreData {
        final TSRegistry fRegistry;
        final TSToolPath fToolPath;
        final TSToolSetContents fTemplate;
        final Map<String, TSToolSet> fToolSetMap;

        private GalleryRestoreData(final TSRegistry registry, final TSToolPath toolPath, final TSToolSetContents template, final Map<String, TSToolSet> toolSetMap) {
            fRegistry = registry;
            fToolPath = toolPath;
            fTemplate = template;
            fToolSetMap = toolSetMap;
        }
    }

    private static void populateGalleryModel(final GalleryModel model, final TSToolSetContents.Tool gallery,
                                             final TSToolPath toolPath,
                                             final Map<String, TSToolSet> toolSetNameToToolSetMap,
                                             final boolean createPlaceHolders) {
        Category defaultCategory = null;
        for (TSToolSetContents.Tool groupOrItem : gallery.getChildren()) {
            if (groupOrItem.getType() == TSToolSetContents.ToolType.GROUP) {
                final String categoryName = Category.FAVORITES.getName().equals(groupOrItem.getName()) ? Category.FAVORITES.getName() : componentNameFor(groupOrItem);
                final Category category = new Category(categoryName, groupOrItem.getLabel());
                final TSToolPath groupPath = new TSToolPath(toolPath, groupOrItem.getName(), groupOrItem.getToolSetName(), groupOrItem.isCommon());
                for (TSToolSetContents.Tool item : groupOrItem.getChildren()) {
                    Item galleryItem = model.getItem(componentNameFor(item));
                    if (galleryItem == null) {
                        galleryItem = createGalleryItem(item, groupPath, groupOrItem.getLabel(), toolSetNameToToolSetMap, createPlaceHolders);
                    }
                    if (galleryItem != null) {
                        model.addItem(category, galleryItem);
                    }
                }
            } else if (groupOrItem.getType() == TSToolSetContents.ToolType.BUTTON) {
                Item galleryItem = model.getItem(componentNameFor(groupOrItem));
                if (galleryItem == null) {
                    galleryItem = createGalleryItem(groupOrItem, toolPath, null, toolSetNameToToolSetMap, createPlaceHolders);
                }
                if (galleryItem != null) {
                    if (defaultCategory == null) {
                        defaultCategory = new Category("default", "");
                    }
                    model.addItem(defaultCategory, galleryItem);
                }
            } else {
                Log.log("Warning: Can't include " + gallery.getName() + ", type =  " + groupOrItem.getType() + "in gallery\n");
            }
        }
    }

    private static Item createGalleryItem(final TSToolSetContents.Tool item, final TSToolPath groupPath, final String categoryName,
                                          final Map<String, TSToolSet> toolSetNameToToolSetMap, final boolean createPlaceHolders) {
        final TSToolPath toolPath = new TSToolPath(groupPath, item.getName(), item.getToolSetName(), item.isCommon());
        final Action action = getAction(item, toolSetNameToToolSetMap, createPlaceHolders);
        if (action == null) {
            Log.log("Warning: Unable to find action for " + item.getName() + " in " + item.getToolSetName() + "\n");
            return null;
        }
        if (item.isQuickAccessEligible()) {
            action.putValue(TOOL_PATH_PROPERTY_KEY, toolPath);
        }
        List<String> keyWords = item.getKeywords();
        if (categoryName != null) {
            keyWords = new ArrayList<String>(keyWords);
            keyWords.add(categoryName);
        }
        return new Item(componentNameFor(item), action, keyWords);
    }

    private static void addGalleryMenuContributor(final GalleryView view) {
        view.addPopupListener(new GalleryView.PopupListener() {
            public void galleryPopupShown(final GalleryView view) {
                final GalleryModel model = view.getModel();
                view.getPopup().getComponent().putClientProperty("toolstrip-context-menu-contributor", new TSContextMenuContributor() {
                    public void contributeToToolsripContextMenu(final JPopupMenu menu, final MouseEvent event) {
                        if (menu.getComponentCount() > 0) {
                            menu.addSeparator();
                        }
                        menu.add(new RestoreGalleryLayoutAction(model));
                        menu.putClientProperty("retain-overlays", true);
                    }
                });
            }
            
            public void galleryPopupHidden(final GalleryView view) {
            }
        });
    }

    private static class RestoreGalleryLayoutAction extends MJAbstractAction {
        private GalleryModel fModel;

        private RestoreGalleryLayoutAction(final GalleryModel model) {
            super(Resources.getString("menuitem.RestoreFactoryLayout"));
            fModel = model;
        }

        public void actionPerformed(final ActionEvent event) {
            DefaultGalleryModel model = null;
            if (fModel instanceof WrappedGalleryModel) {
                model = (DefaultGalleryModel) ((WrappedGalleryModel) fModel).getRootModel();
            } else {
                model = (DefaultGalleryModel) fModel;
            }
            final GalleryRestoreData data = (GalleryRestoreData) model.getFactoryData();
            if (data != null) {
                final TSToolSetContents galleryContents = data.fRegistry != null
                        ? data.fRegistry.getToolSetContents(data.fToolPath.getToolSetName())
                        : data.fToolSetMap.get(data.fToolPath.getToolSetName()).getContents();
                final TSToolSetContents.Tool gallery = galleryContents.getTool(data.fToolPath.getToolName());
                model.startUpdateSequence();
                model.clear();
                gallery.matchTemplate(data.fTemplate, createContentsMap(data.fToolSetMap));
                populateGalleryModel(model, gallery, data.fToolPath, data.fToolSetMap, false);
                model.endUpdateSequence();
            }
        }
    }

    public static class ListListenerBridge implements ListActionListener {

        public void listItemSelected(final ListActionEvent event) {
            final ListItem listItem = event.getListItem();
            final Action action = (Action) listItem.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
            if (action != null) {
                boolean hasCheckbox = (Boolean)listItem.getAttributes().getAttribute(ListItem.HAS_CHECKBOX);
                if (hasCheckbox && action instanceof MJAbstractAction) {
                    ((MJAbstractAction)action).setSelected(!(((MJAbstractAction) action).isSelected()));
                }
                action.actionPerformed(event);
            }
        }
    }


    /**
     * Disposable that remembers the targeting registration of a tool.
     */
    private static abstract class TriggerDisposer implements Disposable {
        protected String iToolName;
        protected ContextTargetingManager iTargetingManager;

        protected void saveTargetingData(final String toolName, final ContextTargetingManager targetingManager) {
            iToolName = toolName;
            iTargetingManager = targetingManager;
        }
    }

    /**
     * Disposer for buttons.
     * <p>
     * This disposer is registered as a client property and will render the button useless
     * after disposing.
     */
    private static class ButtonDisposer extends TriggerDisposer {
        private final AbstractButton iButton;

        private ButtonDisposer(final AbstractButton button) {
            super();
            iButton = button;
        }

        public void dispose() {
            if (iTargetingManager != null) {
                iTargetingManager.unregister(iToolName, iButton);
            }
            iButton.setAction(null);
            iButton.setText("disposed");
        }
    }

    /**
     * Dispose a gallery when the gallery is created by the factory.
     */
    private static class GalleryDisposer implements Disposable {
        private GalleryView fGalleryView;

        private GalleryDisposer(final GalleryView galleryView) {
            fGalleryView = galleryView;
        }

        public void dispose() {
            fGalleryView.setBusy(false);
            final GalleryModel galleryModel = fGalleryView.getModel();
            if (galleryModel instanceof  WrappedGalleryModel) {
                ((WrappedGalleryModel) galleryModel).dispose();
            }
        }
    }

    /** Gets the {@link TSToolSetContents} from a gallery where gallery items may have moved categories or been filtered */
    private static TSToolSetContents getGalleryContents(final TSToolSetContents.Tool galleryTool, final GalleryModel model, final String galleryName, final String galleryToolSetName) {
        final TSToolSetContents contents = new TSToolSetContents(galleryToolSetName, true);
        contents.addDescendants(galleryTool);
        contents.addTool(new TSToolSetContents.ToolParameters(galleryName).
                setToolSetName(galleryToolSetName).
                setType(TSToolSetContents.ToolType.GALLERY).
                setLabel(galleryTool.getLabel()));
        final GalleryModel rootModel;
        if (model instanceof WrappedGalleryModel) {
            rootModel = ((WrappedGalleryModel) model).getRootModel();
        } else {
            rootModel = model;
        }
        for (Category category : rootModel.getCategories()) {
            String catName = category.getName();
            String catToolSetName = galleryToolSetName;
            if (!Category.FAVORITES.getName().equals(catName)) {
                int n = category.getName().indexOf(':');
                if (n > 0 && n < category.getName().length()) {
                    catToolSetName = catName.substring(0, n);
                    catName = catName.substring(n+1);
                }
            }
            contents.addTool(new TSToolSetContents.ToolParameters(catName).
                    setToolSetName(catToolSetName).
                    setType(TSToolSetContents.ToolType.GROUP).
                    setLabel(category.getLabel()),
                    new TSToolSetContents.Dependency(galleryName, galleryToolSetName));
            for (Item item : rootModel.getItems(category)) {
                final TSToolPath itemPath = (TSToolPath) item.getAction().getValue(TOOL_PATH_PROPERTY_KEY);
                if (itemPath == null) {
                    continue;
                }
                contents.addTool(new TSToolSetContents.ToolParameters(itemPath.getToolName()).
                        setToolSetName(itemPath.getToolSetName()).
                        setLabel(item.getLabel()).
                        setIcon(item.getIcon()).
                        setDescription(item.getDescription()),
                        new TSToolSetContents.Dependency(catName, catToolSetName));
            }
        }

        return contents;
    }

    private static void saveGalleryContents(final TSToolSetContents contents, final String galleryName, final String galleryToolSetName) {
        final File saveToFile = getGalleryContentFile(galleryName, galleryToolSetName);
        FileOutputStream fos = null;
        try {
            final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            final Document document = documentBuilder.newDocument();
            document.appendChild(contents.toXML(document));
            fos = new FileOutputStream(saveToFile);
            XMLUtils.serializeXML(document, new OutputStreamWriter(fos, "utf-8"), "utf-8");
        } catch (ParserConfigurationException e) {
            Log.logException(e);
        } catch (TransformerConfigurationException e) {
            Log.logException(e);
        } catch (Exception e) {
            Log.log("Error saving " + galleryName + ":" + galleryToolSetName + " to " + saveToFile.getPath());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
    }

    private static TSToolSetContents recallGalleryContents(final String galleryName, final String galleryToolSetName) {
        final File saveToFile = getGalleryContentFile(galleryName, galleryToolSetName);
        if (saveToFile.exists()) {
            try {
                final FileInputStream fis = new FileInputStream(saveToFile);
                final TSToolSetContents contents = new TSToolSetContents(SimpleDOMUtils.read(fis));
                fis.close();
                return contents;
            } catch (FileNotFoundException e) {
                Log.logException(e);
            } catch (IOException e) {
                Log.logException(e);
            } catch (DataFormatException e) {
                Log.logException(e);
            }
        }
        return null;
    }

    private static File getGalleryContentFile(final String galleryName, final String galleryToolSetName) {
        return new File(FileUtils.getPreferencesDirectory(), galleryToolSetName + "_" + galleryName + ".xml");
    }

}

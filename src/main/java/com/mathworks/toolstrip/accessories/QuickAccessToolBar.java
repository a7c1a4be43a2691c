/*
 * Keeps a Swing toolbar filled with quick-access controls and rebuilds it when the toolstrip
 * state, its tab collection, the registry, the configuration, the filter or the growth end
 * changes. The toolbar is built lazily by getComponent. Every rebuild goes through updateToolBar,
 * which does nothing until both the toolbar and a configuration exist. Each rebuild hands the
 * toolbar to the current populator and then gives the buttons and toggle buttons sequential
 * mnemonics, which a mnemonics provider registered for the toolbar's window exposes for keyboard
 * activation. The instance is stored as a toolstrip attribute and as a toolbar client property,
 * and dispose detaches the registry and configuration listeners and clears the attribute.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.Predicate;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * This class assists in the creation of a QuickAccessToolBar. This class can be used both for the
 * toolstrip QAB and for custom QABs.
 */
public class QuickAccessToolBar
{
    private final Toolstrip fToolstrip;
    private final TSRegistry fRegistry;
    /**
     * Kept so dispose can remove the same listener from the registry.
     */
    private TSRegistry.Listener fRegistryListener;
    /**
     * Stays null until the first getComponent call, and every rebuild is skipped while it is null.
     */
    private MJToolBar fToolBar;
    /**
     * Created together with fToolBar. The toolbar registers it with the mnemonics manager of its
     * window when added and unregisters it when removed.
     */
    private MnemonicsProvider fMnemonicsProvider;
    private ContextTargetingManager fTargetingManager;
    private QuickAccessConfiguration fConfig;
    /**
     * When non-null, each rebuild wraps fConfig in a new filtered QuickAccessConfiguration instead
     * of passing fConfig directly.
     */
    private Predicate<TSToolPath> fFilter;
    /**
     * Created on the first non-null configuration and then reused, so switching configurations
     * moves this same listener from the old one to the new one.
     */
    private QuickAccessConfiguration.ChangeListener fConfigListener;
    /**
     * The constructor installs a default that delegates to TSFactory.populate.
     */
    private ToolBarPopulator fPopulator;
    /**
     * Changing this value only triggers a rebuild; updateToolBar does not pass it to the
     * populator.
     */
    private int fGrowthEnd = 2;

    /**
     * Key under which the toolstrip holds this instance; dispose sets it back to null.
     */
    static final Attribute<QuickAccessToolBar> QUICK_ACCESS_TOOLBAR_ATTRIBUTE = new Attribute("QuickAccessToolBar");
    /**
     * Used both as the toolbar's component name and as the client property key that points back to
     * this instance.
     */
    static final String QUICK_ACCESS_TOOLBAR_PROPERTY = "QuickAccessToolBar";

    /**
     * A function that populates a toolbar
     */
    public interface ToolBarPopulator
    {
        /**
         * Called on every rebuild with the filtered or unfiltered configuration; the toolstrip and
         * targeting manager may be null.
         */
        void populate(JToolBar toolBar, QuickAccessConfiguration config,
                      TSRegistry registry, Toolstrip toolstrip,
                      ContextTargetingManager targetingManager);
    }

    /**
     * Create a quick access toolbar with a specific toolstrip,
     * or no toolstrip for custom QAB
     * @param toolstrip the toolstrip to associated with the QAB, which can be null for
     * custom QABs
     * @param registry the registry to populate the QAB from
     * @param configuration the configuration to populate the QAB from
     */
    public QuickAccessToolBar(Toolstrip toolstrip,
                              @NotNull TSRegistry registry,
                              QuickAccessConfiguration configuration)
    {
        fToolstrip = toolstrip;
        fRegistry = registry;
        // Runs before a populator is installed. Its updateToolBar call does nothing here because
        // fToolBar is still null, so fPopulator is not yet read.
        setConfiguration(configuration);
        setPopulator(new ToolBarPopulator() {
            public void populate(JToolBar toolBar, QuickAccessConfiguration config,
                                 TSRegistry registry, Toolstrip toolstrip, ContextTargetingManager targetingManager)
            {
                TSFactory.populate(toolBar, config, registry, toolstrip, targetingManager);
            }
        });
        if (fToolstrip != null)
        {
            // Stored before the toolbar exists, so the instance can be found from the toolstrip
            // before it is first shown.
            fToolstrip.setAttribute(QUICK_ACCESS_TOOLBAR_ATTRIBUTE, this);
            final AttributeChangeListener attributeListener = new AttributeChangeListener()
            {
                @Override
                public void attributeChange(AttributeChangeEvent event)
                {
                    // Only STATE changes cause a rebuild; changes to any other attribute are
                    // ignored.
                    if (event.getAttribute() == Toolstrip.STATE)
                    {
                        updateToolBar();
                    }
                }
            };
            fToolstrip.addAttributeChangeListener(attributeListener);
            // Tab additions and removals trigger a deferred, batched rebuild through
            // TabCollectionListener.
            fToolstrip.getModel().addClientCollectionListener(new TabCollectionListener());
        }
        fRegistryListener = new TSRegistry.Listener()
        {
            @Override
            public void registryUpdated(TSRegistry.UpdateEvent event)
            {
                updateToolBar();
            }
        };
        // Every registry update rebuilds the whole toolbar; dispose removes this listener.
        fRegistry.addCoalescingListener(fRegistryListener);
    }

    /**
     * Set the targeting manager - null for global targeting
     *
     * @param targetingManager targeting manager
     */
    public void setTargetingManager(ContextTargetingManager targetingManager)
    {
        fTargetingManager = targetingManager;
    }

    /**
     * Set a filter for the items to add to the QAB - null for no filtering
     *
     * @param filter filter for the tool paths to show
     */
    public void setFilter(Predicate<TSToolPath> filter)
    {
        fFilter = filter;
        updateToolBar();
    }

    /**
     * Set the growth end index of the toolbar contents
     *
     * @param growthEnd growth end index
     */
    public void setGrowthEnd(int growthEnd)
    {
        // Passing the current value returns early, so the toolbar is not repopulated needlessly.
        if (growthEnd != fGrowthEnd)
        {
            fGrowthEnd = growthEnd;
            updateToolBar();
        }
    }

    /**
     * Get the growth end index of the toolbar contents
     *
     * @return growth end index
     */
    public int getGrowthEnd()
    {
        return fGrowthEnd;
    }

    /**
     * Returns the toolbar represented by this QAB.
     * @return the toolbar as an MJToolBar
     */
    public MJToolBar getComponent()
    {
        // The toolbar and its mnemonics provider are built once; later calls return the same
        // instance.
        if (fToolBar == null)
        {
            fMnemonicsProvider = new MnemonicsProvider()
            {
                public @NotNull Status<Component> select(@NotNull MnemonicPath path)
                {
                    // An empty path reports success without acting. A non-empty path clicks the
                    // button of the first mnemonic in the path and reports Fail.
                    if (path.isEmpty())
                    {
                        return new Status.Success();
                    }
                    else
                    {
                        // Only the first path element is used, and its component is cast to
                        // AbstractButton before clicking.
                        final Mnemonic mnemonic = (Mnemonic) path.getPath().get(0);
                        ((AbstractButton) mnemonic.getComponent()).doClick();
                        return new Status.Fail();
                    }
                }

                public @NotNull Mnemonics getMnemonics(@NotNull MnemonicPath path)
                {
                    if (path.isEmpty())
                    {
                        // Capacity equals the component count, which is the most mnemonics that
                        // can be collected.
                        final List<Mnemonic> mnemonics = new ArrayList<Mnemonic>(fToolBar.getComponentCount());

                        // if its empty just ignore it.
                        if (fToolBar.getWidth() > 0)
                        {
                            // Accumulate all mnemonics from components on
                            // toolstrip that implement HasMnemonic.
                            for (int i = 0; i < fToolBar.getComponentCount(); i++)
                            {
                                final Component component = fToolBar.getComponent(i);
                                // Only buttons and toggle buttons that are showing and not moved
                                // to the more menu contribute. These are the same types that
                                // updateToolBar numbers.
                                if ((component instanceof TSButton || component instanceof TSToggleButton)
                                        && !fToolBar.isOnMoreMenu(component)
                                        && component.isShowing())
                                {
                                    final Mnemonic mnemonic = ((HasMnemonic) component).getComponentMnemonic();
                                    if (mnemonic != null)
                                    {
                                        mnemonics.add(mnemonic);
                                    }
                                }
                            }
                        }

                        return new Mnemonics(mnemonics);
                    }
                    else
                    {
                        // A non-empty path yields an empty set, because the toolbar offers only
                        // one level of mnemonics.
                        return new Mnemonics();
                    }
                }

                public Status<Component> cancel(@NotNull MnemonicPath path)
                {
                    return null;
                }

                public boolean isFocusOwner()
                {
                    return fToolBar.isFocusOwner();
                }

                public boolean isDefaultFocusOwner()
                {
                    return false;
                }
            };
            fToolBar = new MJToolBar()
            {
                @Override
                public void addNotify()
                {
                    super.addNotify();
                    // Registration is keyed by window, so it runs after super.addNotify has
                    // connected the toolbar to its hierarchy.
                    MnemonicsManagers.get().register(fMnemonicsProvider, SwingUtilities.windowForComponent(this));
                }

                @Override
                public void removeNotify()
                {
                    // Uses the same window lookup as registration, and runs before
                    // super.removeNotify tears down the native peer.
                    MnemonicsManagers.get().unRegister(fMnemonicsProvider, SwingUtilities.windowForComponent(this));
                    super.removeNotify();
                }
            };
            fToolBar.setName(QUICK_ACCESS_TOOLBAR_PROPERTY);
            fToolBar.setOpaque(false);
            fToolBar.setFloatable(false);
            fToolBar.setBorder(BorderFactory.createEmptyBorder());
            // Code that walks up from a button through its JToolBar ancestors can reach this
            // instance through this property.
            fToolBar.putClientProperty(QUICK_ACCESS_TOOLBAR_PROPERTY, this);
            // The first population happens here, because every earlier updateToolBar call was
            // skipped while fToolBar was null.
            updateToolBar();
        }
        return fToolBar;
    }

    /**
     * Get the configuration this QAB uses
     * @return the configuration
     */
    public QuickAccessConfiguration getConfiguration()
    {
        return fConfig;
    }

    /**
     * Set the configuration this QAB uses - can be null
     * @param configuration the configuration - can be null
     */
    public void setConfiguration(QuickAccessConfiguration configuration)
    {
        // This is an identity check, so setting the same instance again does nothing, not even a
        // rebuild.
        if (fConfig != configuration)
        {
            if (fConfig != null)
            {
                // Detaches from the old configuration before switching, so its later changes no
                // longer reach this toolbar.
                fConfig.removeListener(fConfigListener);
            }
            fConfig = configuration;
            if (fConfig != null)
            {
                if (fConfigListener == null)
                {
                    fConfigListener = new QuickAccessConfiguration.ChangeListener()
                    {
                        public void configurationChanged(QuickAccessConfiguration.ChangeEvent event)
                        {
                            // A label visibility change is applied in place to the matching
                            // button. Every other change type repopulates the whole toolbar.
                            if (event.getType() == QuickAccessConfiguration.ChangeType.LABEL_VISIBILITY)
                            {
                                // Before the toolbar exists there is nothing to update; the first
                                // population reads the label state from the configuration.
                                if (fToolBar == null)
                                {
                                    return;
                                }
                                TSToolPath path = event.getTool().getPath();
                                for (Component component : fToolBar.getComponents())
                                {
                                    // Components carry their tool path in the "tool path" client
                                    // property. Non-JComponents get null, which never equals the
                                    // event path.
                                    TSToolPath componentPath = component instanceof JComponent ? (TSToolPath) (((JComponent) component).getClientProperty("tool path")) : null;
                                    if (path.equals(componentPath))
                                    {
                                        if (component instanceof ExtendedButton)
                                        {
                                            ExtendedButton button = (ExtendedButton) component;
                                            if (event.getTool().isLabelVisible())
                                            {
                                                button.unHideText();
                                            }
                                            else
                                            {
                                                button.hideText();
                                            }
                                        }
                                        // Stops at the first component with a matching path, even
                                        // when that component is not an ExtendedButton.
                                        return;
                                    }
                                }
                            }
                            else
                            {
                                updateToolBar();
                            }
                        }
                    };
                }
                fConfig.addListener(fConfigListener);
            }
            // Also runs when the new configuration is null, but updateToolBar then skips, so the
            // toolbar keeps its previous contents.
            updateToolBar();
        }
    }

    /**
     * Set the tool bar populator - defaults to TSFactory
     * @param populator toolbar populator
     */
    public void setPopulator(ToolBarPopulator populator)
    {
        // Takes effect at the next rebuild; setting it does not repopulate by itself.
        fPopulator = populator;
    }

    /**
     * Single rebuild path for every trigger. It does nothing unless both the toolbar and a
     * configuration exist.
     */
    private void updateToolBar()
    {
        if (fToolBar != null && fConfig != null)
        {
            // Populate the toolbar
            final QuickAccessConfiguration config = fFilter != null ? new QuickAccessConfiguration(fConfig, fFilter) : fConfig;
            // The populator is handed the existing toolbar; the mnemonic loop below reads whatever
            // components it leaves there.
            fPopulator.populate(fToolBar, config, fRegistry, fToolstrip, fTargetingManager);

            // Assign sequential keyboard accelerators in order of appearance
            int index = 0;
            // The index advances only for buttons and toggle buttons. For example, button,
            // separator, toggle get sequential mnemonics 0 and 1, and the separator consumes none.
            for (int i = 0; i < fToolBar.getComponentCount(); ++i)
            {
                Component component = fToolBar.getComponent(i);
                if (component instanceof TSButton)
                {
                    final TSButton button = (TSButton) component;
                    button.setButtonMnemonic(TSUtil.getSequentialMnemonic(index++));
                }
                else if (component instanceof TSToggleButton)
                {
                    final TSToggleButton toggle = (TSToggleButton) component;
                    toggle.setButtonMnemonic(TSUtil.getSequentialMnemonic(index++));
                }
            }
        }
    }

    /**
     * Dispose the quick access toolbar and the toolstrip association if present
     */
    public void dispose()
    {
        // Only the listeners and the attribute are detached; the toolbar and its contents are left
        // as they are.
        if (fConfig != null)
        {
            fConfig.removeListener(fConfigListener);
        }
        if (fToolstrip != null)
        {
            fToolstrip.setAttribute(QUICK_ACCESS_TOOLBAR_ATTRIBUTE, null);
        }
        fRegistry.removeListener(fRegistryListener);
    }

    /**
     * Collects tab additions and removals into one rebuild posted to the AWT event queue; tab
     * moves are ignored.
     */
    private class TabCollectionListener implements ClientCollectionListener<ToolstripTab>, Runnable
    {
        /**
         * True from the moment a rebuild is queued until it has run, so events in between queue
         * nothing more.
         */
        private boolean iIsUpdatePending;

        @Override
        public void clientAdded(Added<ToolstripTab> added)
        {
            postUpdate();
        }

        @Override
        public void clientRemoved(Removed<ToolstripTab> removed)
        {
            postUpdate();
        }

        /**
         * Reordering tabs triggers no rebuild.
         */
        @Override
        public void clientMoved(Moved<ToolstripTab> moved)
        {

        }

        private void postUpdate()
        {
            if (!iIsUpdatePending)
            {
                iIsUpdatePending = true;
                // Defers the rebuild, so several tab changes in the same event burst cost one
                // repopulation.
                EventQueue.invokeLater(this);
            }
        }

        @Override
        public void run()
        {
            updateToolBar();
            // Cleared only after the rebuild, so tab events raised during updateToolBar do not
            // queue a second run.
            iIsUpdatePending = false;
        }
    }

}

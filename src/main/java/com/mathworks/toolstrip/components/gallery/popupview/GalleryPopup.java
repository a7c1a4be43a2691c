/*
 * Builds the body of a gallery popup: a top bar with a search field, optional view-switch toggle
 * buttons and a close button, and the current view in the center of a BorderLayout panel. Search
 * field events go straight to the searchable model. The VIEW_TYPE attribute drives view switching.
 * The toggle buttons set it, and an attribute listener tears down the old view builder and builds
 * a CategorizedView or BrowseView in its place. The popup exposes one action that invokes the
 * selected item. A shared change listener keeps that action's enabled state in line with the
 * current view's selection model.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.attr.DefaultAttributes;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.SearchableGalleryModel;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Encapsulation of a popup for the gallery.  Due to specialized behavior expected inside this popup (including search
 * and the ability to switch views) it requires some freedom with respect to view management.
 */
public final class GalleryPopup extends DefaultAttributes {
    /**
     * The type of view in this popup.
     */
    public static final EnumAttribute<GalleryOptions.PopupViewType> VIEW_TYPE = new EnumAttribute<GalleryOptions.PopupViewType>(
            "toolstrip-state", GalleryOptions.PopupViewType.class);

    private final SearchableGalleryModel fModel;
    private final GalleryOptions fOptions;
    private final MJPanel fComponent;
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;

    /**
     * Current view, replaced on every VIEW_TYPE change. It is null between teardown and rebuild,
     * and it stays null if the new type matches no switch case.
     */
    private ViewBuilder fViewBuilder;
    private SearchFieldProxy fSearchField;
    private MJButton fCloseButton;

    /**
     * Created once and reused across view switches. Its enabled state is recomputed from whichever
     * view is current.
     */
    private InvokeSelectionAction fInvokeSelectionAction = new InvokeSelectionAction();
    /**
     * A single listener instance, so it can be removed from the old view's selection model and
     * added to the new one.
     */
    private ChangeListener fSelectionChangeListener = new SelectionChangeListener();

    static boolean sIsTesting = false;

    public GalleryPopup(final SearchableGalleryModel model,
                        final GalleryOptions galleryOptions,
                        final GalleryOptions.PopupViewType initialViewType,
                        final int preferredWidth,
                        final Dimension itemSize,
                        final Dimension iconSize) {
        fModel = model;
        fOptions = galleryOptions;
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;
        fIconSize = iconSize;

        fComponent = new MJPanel(new BorderLayout());

        //Set up the search field.
        fSearchField = new SearchFieldProxy(GalleryResources.getString("search.prompt"));
        fSearchField.enableFocusRelinquishing();
        fSearchField.getComponent().setName("Gallery_Search_TextField");
        // Both an explicit search and each text change run a model search with the current text;
        // clearing the field ends the search.
        fSearchField.addSearchTextFieldListener(new SearchFieldProxy.Listener() {
            @Override
            public void search(String query) {
                fModel.search(query);
            }

            @Override
            public void searchTextChanged(String newText) {
                fModel.search(newText);
            }

            @Override
            public void searchCleared() {
                fModel.endSearch();
            }
        });

        //Set up the search/button panel.
        final MJPanel buttonPanel = new MJPanel(new BorderLayout());
        buttonPanel.add(fSearchField.getComponent(), BorderLayout.CENTER);

        //Set up the view buttons.
        final ButtonGroup viewButtonGroup = new ButtonGroup();
        final Box viewButtonPanel = Box.createHorizontalBox();
        //Only add the view buttons if there are multiple views
        if (fOptions.getPopupViews().size() > 1) {
            viewButtonPanel.add(Box.createHorizontalStrut(8));
            // Each toggle button starts selected when it matches the initial view type, and the
            // shared ButtonGroup keeps at most one of them selected.
            if (fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.BROWSE)) {
                final MJToggleButton browseViewButton = new MJToggleButton(GalleryIcon.BROWSE_VIEW_ICON.getIcon(),
                        initialViewType == GalleryOptions.PopupViewType.BROWSE);
                browseViewButton.setSelectedIcon(GalleryIcon.BROWSE_VIEW_DEPRESSED_ICON.getIcon());
                browseViewButton.setName("Gallery_Browse_View_Button");
                browseViewButton.setToolTipText(GalleryResources.getString("browseview.tooltip"));
                MJToolBar.configureButton(browseViewButton);
                browseViewButton.setBorder(null);
                // Only a press that leaves the button selected changes VIEW_TYPE, and the
                // attribute listener below then rebuilds the view.
                browseViewButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (browseViewButton.isSelected()) {
                            setAttribute(VIEW_TYPE, GalleryOptions.PopupViewType.BROWSE);
                        }
                    }
                });
                viewButtonPanel.add(browseViewButton);
                viewButtonPanel.add(Box.createHorizontalStrut(2));
                viewButtonGroup.add(browseViewButton);
            }
            if (fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.LIST)) {
                final MJToggleButton listViewButton = new MJToggleButton(GalleryIcon.LIST_VIEW_ICON.getIcon(),
                        initialViewType == GalleryOptions.PopupViewType.LIST);
                listViewButton.setSelectedIcon(GalleryIcon.LIST_VIEW_DEPRESSED_ICON.getIcon());
                listViewButton.setName("Gallery_List_View_Button");
                listViewButton.setToolTipText(GalleryResources.getString("listview.tooltip"));
                MJToolBar.configureButton(listViewButton);
                listViewButton.setBorder(null);
                listViewButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (listViewButton.isSelected()) {
                            setAttribute(VIEW_TYPE, GalleryOptions.PopupViewType.LIST);
                        }
                    }
                });
                viewButtonPanel.add(listViewButton);
                viewButtonPanel.add(Box.createHorizontalStrut(2));
                viewButtonGroup.add(listViewButton);
            }
            if (fOptions.getPopupViews().contains(GalleryOptions.PopupViewType.ICON)) {
                // The ICON button starts selected for any initial type except LIST, including
                // BROWSE. In the BROWSE case the browse button joins the group first while
                // selected, so ButtonGroup.add clears this button's selection.
                final MJToggleButton iconViewButton = new MJToggleButton(
                        GalleryIcon.ICON_VIEW_ICON.getIcon(),
                        initialViewType != GalleryOptions.PopupViewType.LIST);
                iconViewButton.setSelectedIcon(GalleryIcon.ICON_VIEW_DEPRESSED_ICON.getIcon());
                iconViewButton.setName("Gallery_Icon_View_Button");
                iconViewButton.setToolTipText(GalleryResources.getString("iconview.tooltip"));
                MJToolBar.configureButton(iconViewButton);
                iconViewButton.setBorder(null);
                iconViewButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        if (iconViewButton.isSelected()) {
                            setAttribute(VIEW_TYPE, GalleryOptions.PopupViewType.ICON);
                        }
                    }
                });
                viewButtonPanel.add(iconViewButton);
                viewButtonGroup.add(iconViewButton);
            }
        }

        //Now for the close button.
        fCloseButton = new MJButton(GalleryIcon.CLOSE.getIcon());
        fCloseButton.setName("CloseGalleryPopupButton");
        fCloseButton.setRolloverIcon(GalleryIcon.CLOSE_HOVER.getIcon());
        fCloseButton.setPressedIcon(GalleryIcon.CLOSE_PRESSED.getIcon());

        MJToolBar.configureButton(fCloseButton);
        // The close button is always added after a 5 pixel gap, even when no view buttons exist.
        viewButtonPanel.add(Box.createHorizontalStrut(5));
        viewButtonPanel.add(fCloseButton);
        buttonPanel.add(viewButtonPanel, BorderLayout.EAST);

        fComponent.add(buttonPanel, BorderLayout.NORTH);

        // Registered before the initial setAttribute call below, so the first view is built by the
        // same code that handles later switches.
        addAttributeChangeListener(new AttributeChangeListener() {
            public void attributeChange(AttributeChangeEvent e) {
                if (e.getAttribute() == VIEW_TYPE) {
                    // Tears down the previous view by removing it from the panel and disposing it.
                    // The selection listener is detached so the old selection model no longer
                    // drives the invoke action.
                    if (fViewBuilder != null) {
                        fComponent.remove(fViewBuilder.getComponent());
                        fViewBuilder.dispose();
                        fViewBuilder.getSelectionModel().removeChangeListener(fSelectionChangeListener);
                        fViewBuilder = null;
                    }
                    final GalleryOptions.PopupViewType popupViewType = (GalleryOptions.PopupViewType)e.getNewValue();
                    // ICON and LIST both use CategorizedView, which receives the type itself.
                    // BROWSE uses BrowseView, which takes neither item nor icon size.
                    switch (popupViewType) {
                        case ICON:
                        case LIST:
                            fViewBuilder = new CategorizedView(fModel, fOptions,
                                    popupViewType, fPreferredWidth, fItemSize, fIconSize);
                            break;
                        case BROWSE:
                            fViewBuilder = new BrowseView(fModel, fOptions, fPreferredWidth);
                            break;
                        default:
                            break;
                    }
                    
                    // updateEnabled reads fViewBuilder, so it runs only once a view exists. The
                    // listener is attached last so that later selection changes keep the action in
                    // sync.
                    if (fViewBuilder != null) {
                        fComponent.add(fViewBuilder.getComponent(), BorderLayout.CENTER);
                        fInvokeSelectionAction.updateEnabled();
                        fViewBuilder.getSelectionModel().addChangeListener(fSelectionChangeListener);
                    }
                }
            }
        });
        // Fires the listener above, which builds the initial view.
        setAttribute(VIEW_TYPE, initialViewType);

        //Use the theme's gallery background color rather than something based on a UIManager setting.
        fComponent.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
    }

    /**
     * Disposes both the shared model and the current view.
     */
    public void dispose() {
        fModel.dispose();
        fViewBuilder.dispose();
    }

    public Action getInvokeSelectedAction() {
        return fInvokeSelectionAction;
    }

    /**
     * Adds the listener to the close button and to the view that exists at call time. A view built
     * by a later VIEW_TYPE change is created without it.
     */
    public void setCloseActionListener(final ActionListener listener) {
        fCloseButton.addActionListener(listener);
        fViewBuilder.setCloseActionListener(listener);
    }

    public JComponent getSearchField() {
        return fSearchField.getComponent();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * @param name Category to return; e.g. "Favorites".
     * @return The requested category panel, or null if the current view is not a categorized view.
     */
    public CategoryPanel getCategoryPanel(final String name) {
        // Returns null when the current view is a BrowseView or no view has been built.
        return (fViewBuilder instanceof CategorizedView) ? ((CategorizedView)fViewBuilder).getCategoryPanel(name) : null;
    }

    /**
     * Focus requests are delegated to the current view.
     */
    public void requestFocus() {
        fViewBuilder.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fViewBuilder.requestFocusInWindow();
    }

    /**
     * Sums the view height, the search field's preferred height and 2 extra pixels. For example, a
     * view of 300 and a search field of 24 give 326.
     */
    public int getPreferredHeight() {
        int height = fViewBuilder.getPreferredHeight();
        if (fSearchField != null) {
            height += fSearchField.getComponent().getPreferredSize().height;
        }

        return height + 2;
    }

    /**
     * Action to invoke the currently selected gallery item.
     */
    private class InvokeSelectionAction extends MJAbstractAction {
        /**
         * Enabled only when the current view has a selected item and that item is enabled. It is
         * recomputed on each view switch and on each selection change.
         */
        private void updateEnabled() {
            Item item = fViewBuilder.getSelectionModel().getSelectedItem();
            fInvokeSelectionAction.setEnabled(item != null && item.isEnabled());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Reads the selection when invoked and forwards the event to the selected item's own
            // action. With no selection it does nothing.
            Item item = fViewBuilder.getSelectionModel().getSelectedItem();
            if (item != null) {
                item.getAction().actionPerformed(e);
            }
        }
    }

    /**
     * Shared between views: it is attached only to the selection model of the current view.
     */
    private class SelectionChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            fInvokeSelectionAction.updateEnabled();
        }
    }

    /**
     * Sets a static flag shared by every popup instance.
     */
    public static void setIsTesting(final boolean isTesting) {
        sIsTesting = isTesting;
    }
}

/*
 * Builds the two-pane browse view of a gallery popup. A single-selection list on the left holds
 * the categories that have items. The right pane holds a CategoryPanel for the selected category,
 * in LIST view. Any model change rebuilds the list and keeps the selection where possible.
 * Changing the category disposes the old panel and builds a new one. All panels share one
 * selection model and take the stored close listener.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Popup view that lists the categories on the left and the items of the chosen one on the right.
 */
class BrowseView implements ViewBuilder {
    /**
     * The icon size given to every category panel of this view.
     */
    private static final Dimension ICON_SIZE = new Dimension(24, 24);

    private final GalleryModel fModel;
    private final GalleryOptions fOptions;
    private final int fPreferredWidth;
    /**
     * One selection model is passed to every panel, so it outlives category switches and is what
     * getSelectionModel returns.
     */
    private final GallerySelectionModel fSelectionModel = new GallerySelectionModel();
    private final DefaultListModel fCategories = new DefaultListModel();
    private final JList fCategoryList = new JList(fCategories);
    private final MJScrollPane fItemsPane = new MJScrollPane(new MJPanel());
    private final MJPanel fComponent = new MJPanel(new BorderLayout());
    /**
     * Any property change of the model rebuilds the category list and the panel on the right.
     */
    private final PropertyChangeListener fModelListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            refresh();
        }
    };
    private CategoryPanel fCategoryPanel;
    private ActionListener fCloseListener;

    BrowseView(GalleryModel model, GalleryOptions options, int preferredWidth) {
        fModel = model;
        fOptions = options;
        fPreferredWidth = preferredWidth;
        fCategoryList.setName("Gallery_Browse_Categories");
        fCategoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selection changes, including those refresh causes, rebuild the panel. showCategory
        // disposes the old panel first, so repeated calls leave one panel.
        fCategoryList.addListSelectionListener(event -> showCategory((Category) fCategoryList.getSelectedValue()));
        fComponent.add(new MJScrollPane(fCategoryList), BorderLayout.WEST);
        fComponent.add(fItemsPane, BorderLayout.CENTER);
        fModel.addPropertyChangeListener(fModelListener);
        // The listener is added first, so later model changes also refresh.
        refresh();
    }

    private void refresh() {
        // Keeps the selection from before the clear, so the same category stays selected if it
        // still has items.
        final Object selected = fCategoryList.getSelectedValue();
        fCategories.clear();
        for (Category category : fModel.getCategories()) {
            // Categories with no items are left out of the list.
            if (!fModel.getItems(category).isEmpty()) {
                fCategories.addElement(category);
            }
        }
        // Falls back to the first category when nothing was selected or the old category is gone.
        // On an empty list, JList ignores index 0 and nothing is selected.
        final int index = selected == null ? -1 : fCategories.indexOf(selected);
        fCategoryList.setSelectedIndex(index >= 0 ? index : 0);
        // Called directly because reselecting an unchanged value fires no selection event. It gets
        // null when the list is empty.
        showCategory((Category) fCategoryList.getSelectedValue());
    }

    private void showCategory(Category category) {
        if (fCategoryPanel != null) {
            // Disposes the old panel before a new one replaces it.
            fCategoryPanel.dispose();
            fCategoryPanel = null;
        }
        if (category != null) {
            // Each category gets a new panel built with this view's shared selection model,
            // options and preferred width.
            fCategoryPanel = new CategoryPanel(category, fModel, fSelectionModel, fOptions, null,
                    GalleryOptions.PopupViewType.LIST, null, fPreferredWidth, null, ICON_SIZE, 0, false);
            // Panels are rebuilt on every category change, so a close listener set earlier is
            // applied to each new panel.
            if (fCloseListener != null) {
                fCategoryPanel.setCloseListener(fCloseListener);
            }
            fItemsPane.setViewportView(fCategoryPanel.getComponent());
        } else {
            // An empty panel clears the right pane when no category is selected.
            fItemsPane.setViewportView(new MJPanel());
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public GalleryOptions.PopupViewType getViewType() {
        return GalleryOptions.PopupViewType.BROWSE;
    }

    public GallerySelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    /**
     * Stored for panels built later, and applied to the current panel if there is one.
     */
    public void setCloseActionListener(ActionListener closeListener) {
        fCloseListener = closeListener;
        if (fCategoryPanel != null) {
            fCategoryPanel.setCloseListener(closeListener);
        }
    }

    public int getPreferredHeight() {
        // The height comes from the whole two-pane component's preferred size.
        return fComponent.getPreferredSize().height;
    }

    public void requestFocus() {
        fCategoryList.requestFocus();
    }

    public boolean requestFocusInWindow() {
        return fCategoryList.requestFocusInWindow();
    }

    public void dispose() {
        // Stops refreshes first, then disposes the current panel.
        fModel.removePropertyChangeListener(fModelListener);
        if (fCategoryPanel != null) {
            fCategoryPanel.dispose();
        }
    }
}

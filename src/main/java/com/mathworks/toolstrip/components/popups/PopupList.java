package com.mathworks.toolstrip.components.popups;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This class implements a PopupList, which is the content of a popup window in the ToolStrip.
 * A PopupList consists of a list of ListItems.
 */
public class PopupList extends JList implements TSContextMenuContributor {

    /**
     * ListStyle, which can apply to a whole PopupList, or overridden for only a section
     */
    private ListStyle fListStyle = ListStyle.ICON_TEXT_DESCRIPTION;

    /**
     * Stays false until init installs the TSListCellRenderer. Until then, any renderer passes the
     * check in setCellRenderer, including the look-and-feel default set while JList is being
     * constructed.
     */
    private boolean fInitialized = false;
    
    /**
     * Constructs a list with the specified model.
     *
     * @param dataModel  the data model for this list
     */
    public PopupList(ListModel dataModel) {
        super(dataModel);
        init();
    }
    
    /**
     * Constructs a list that displays the elements in the specified array.
     *
     * @param listData  the array of ListItems to be loaded into the data model
     */
    public PopupList(ListItem[] listData) {
        super(listData);
        init();
    }

    /**
     * Constructs a list that displays the elements in the specified Vector.
     *
     * @param listData  the Vector to be loaded into the data model
     */
    public PopupList(Vector<ListItem> listData) {
        super(listData);
        init();
    }

    /**
     * Constructs an empty list
     */
    public PopupList() {
        super();
        init();
    }

    /**
     * Returns the style of this list.
     *
     * @return the ListStyle of this list
     */
    public ListStyle getListStyle() {
        return fListStyle;
    }

    /**
     * Sets the style of this list.
     *
     * @param listStyle the ListStyle that will be assigned to this list.
     */
    public void setListStyle(ListStyle listStyle) {
        ListStyle oldListStyle = fListStyle;
        fListStyle = listStyle;
        // Listeners receive a "popupListStyle" property change. No event fires when the old and
        // new styles are equal.
        firePropertyChange("popupListStyle", oldListStyle, fListStyle);
    }

    /**
     * Adds the given ListActionListener to this list.
     *
     * @param listener the listener to be added
     */
    public void addListActionListener(ListActionListener listener) {
        ((TSListCellRenderer)getCellRenderer()).addListActionListener(listener);
    }

    /**
     * Removes a ListActionListener from the list.
     *
     * @param listener the ListActionListener to be removed
     */
    public void removeListActionListener(ListActionListener listener) {
        ((TSListCellRenderer)getCellRenderer()).removeListActionListener(listener);
    }

    /**
     * Returns the index of the first selectable item in the list, or -1.
     * The first selectable item is the first one which is not a Header or disabled.
     *
     * @return index of first selectable item in the list, or -1.
     */
    public int getFirstValidSelectionIndex() {
        // Returns -1 when the list is empty or every item is a header or disabled. Every element
        // must be a ListItem, or the cast throws.
        int indexToSelect = -1;
        ListModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            final ListItem item = (ListItem)model.getElementAt(i);
            if (item.isHeader() == false) {
                // Unboxed without a null check, relying on the ListItem constructor having set
                // ENABLED_STATE.
                final boolean enabled = (Boolean)item.getAttributes().getAttribute(ListItem.ENABLED_STATE);
                if (enabled) {
                    indexToSelect = i;
                    break;
                }
            }
        }
        return indexToSelect;
    }

    private void init() {
        // Only one item can be selected at a time.
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final ListModel model = getModel();
        // One listener is shared by all items, so an attribute change on any item re-lays out and
        // repaints the whole list.
        final AttributeChangeListener changeListener = new AttributeChangeListener() {
            public void attributeChange(AttributeChangeEvent e) {
                revalidate();
                repaint();
            }
        };

        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                setupListeners(e);
            }
            // Removed items keep the listener, which was added weakly.
            public void intervalRemoved(ListDataEvent e) {
            }
            public void contentsChanged(ListDataEvent e) {
                setupListeners(e);
            }
            private void setupListeners(ListDataEvent e) {
                // The range is inclusive: index0 2 and index1 4 covers three items.
                for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                    final ListItem item = (ListItem) model.getElementAt(i);
                    item.getAttributes().addAttributeChangeListenerWeakly(changeListener);
                }
            }
        });
        
        // Items already in the model at construction produce no interval events, so they are
        // hooked here.
        for (int i = 0; i < model.getSize(); i++) {
            ((ListItem)model.getElementAt(i)).getAttributes().addAttributeChangeListenerWeakly(changeListener);
        }
        
        // This runs while fInitialized is still false. From then on, only TSListCellRenderer
        // instances are accepted, which is the type addListActionListener casts to.
        setCellRenderer(new TSListCellRenderer(this));
        fInitialized = true;
    }

    /**
     * Set a ListCellRenderer for this PopupList
     *
     * @param cellRenderer  a ListCellRenderer
     */
    public void setCellRenderer(ListCellRenderer cellRenderer) {
        // Replacing default cellRenderer is not allowed. Only custom descendant of
        // TSListCellRenderer can be used.
        Preconditions.checkArgument(!fInitialized || cellRenderer instanceof TSListCellRenderer,
            "Only TSListCellRenderer is accepted as CellRenderer for PopupList");
        super.setCellRenderer(cellRenderer);
    }

    @Override
    public void contributeToToolsripContextMenu(JPopupMenu menu, MouseEvent event) {
        // Convert the event location from the component that launched the context menu
        // to this PopupList to find the relevant list item
        Point point = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), this);
        // Per JList, this is -1 for an empty list. Otherwise it is the row nearest the point, even
        // when the point lies below the last row.
        int index = locationToIndex(point);
        if (index >= 0) {
            // Obtain the list item that launched the context menu and retrieve the launch action for that item
            ListItem listItem = (ListItem) getModel().getElementAt(index);
            final Action action = (Action) listItem.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
            // Items without an action, or whose action has no contributor, add nothing to the
            // menu.
            if (action != null) {
                // Let the action's context menu contributor, if any, add its entries
                TSContextMenuContributor contributor = (TSContextMenuContributor) action
                    .getValue("toolstrip-context-menu-contributor");
                if (contributor != null) {
                    contributor.contributeToToolsripContextMenu(menu, event);
                }
            }
        }
    }
}

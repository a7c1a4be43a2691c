package com.mathworks.toolstrip.components.gallery.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.commons.lang.Validate;

/**
 * An object to represent an item in the gallery.
 */
public final class Item {
    
    private final String fName;
    private final Action fAction;
    /**
     * Never null: a null keyword list is replaced by an empty one.
     */
    private final List<String> fKeyWords;
        
    /**
     * Key for the extended label to be associated with a gallery item.
     */
    public final static String EXTENDED_LABEL ="extended-label";
    
    /**
     * Key for the auxiliary action to be associated with a gallery item.
     */
    public final static String AUXILIARY_ACTION = "auxiliary-action";
    
    /**
     * Creates a gallery item.
     * 
     * @param name the internal name of the item. It is used as a key to identify the item.
     * @param action the action to perform when this item is triggered.
     * The following information is read from it:
     * <pre>
     *     Action.NAME: the label of this item (required).
     *     Action.SMALL_ICON: the icon of the item (required).
     *     Action.SHORT_DESCRIPTION: the description of the item.
     *     Action.SELECTED_KEY: whether the item is selected.
     *     Item.EXTENDED_LABEL: the label to use under extended layout styles.
     *     Item.AUXILIARY_ACTION: an action that can be executed as a secondary action of this item.
     * </pre>
     * @param keyWords list of keywords that can be used to filter the items. Can be null.
     */
    public Item(String name, Action action, List<String> keyWords) {
        // name is the item ID; the label comes from the action's NAME. The action must carry NAME
        // and SMALL_ICON, otherwise IllegalArgumentException.
        Validate.notNull(name, "The ID cannot be null");
        Validate.notNull(action.getValue(Action.NAME), "The name cannot be null");
        Validate.notNull(action.getValue(Action.SMALL_ICON), "The icon cannot be null");
        fName = name;
        fAction = action;
        // The list passed in is stored as given, so later changes to it show through getKeyWords.
        fKeyWords = keyWords != null ? keyWords : new ArrayList<String>();
    }
    
    /**
     * @return true if the action is enabled.
     */
    public boolean isEnabled() {
        return fAction.isEnabled();
    }
    
    /**
     * Enables/disables the item.
     */
    public void setEnabled(boolean enabled) {
        fAction.setEnabled(enabled);
    }

    /**
     * @return true if selected.
     */
    public boolean isSelected() {
        // An unset SELECTED_KEY counts as not selected.
        return Boolean.TRUE.equals(fAction.getValue(Action.SELECTED_KEY));
    }

    /**
     * @return the list of keywords associated with this item.
     */
    public List<String> getKeyWords() {
        return fKeyWords;
    }
    
    /**
     * @return the tool tip message.
     */
    public String getToolTip() {
        return null;
    }

    /**
     * @return the internal name of the item.
     */
    public String getName() {
        return fName;
    }

    /**
     * @return the label of the item as displayed on the screen.
     */
    public String getLabel() {
        return (String) fAction.getValue(Action.NAME);
    }
    
    /**
     * 
     * @return the label of item in the extended layout (ListLayout).
     */
    public String getExtendedLabel() {
        return (String) fAction.getValue(EXTENDED_LABEL);
    }
    
    /**
     * @return the description of the item as displayed when this item is selected in "details view."
     */
    public String getDescription() {
        return (String) fAction.getValue(Action.SHORT_DESCRIPTION);
    }

    /**
     * @return the icon of the item.
     */
    public Icon getIcon() {
        return (Icon) fAction.getValue(Action.SMALL_ICON);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Equality and hashing use only the ID, so items with the same ID but different actions
        // are treated as the same item by the model's lists and maps.
        return fName.hashCode();
    }
    
    /**
     * Returns true if the other object is an item with the same ID. 
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && getName().equals(((Item) obj).getName());
    }

    @Override
    public String toString() {
        // Returns the label, which is what the model's exception messages show.
        return (String) fAction.getValue(Action.NAME);
    }
    
    /**
     * Return the action performed by this item.
     */
    public Action getAction() {
        return fAction;
    }
    
    /**
     * Return the auxiliary action performed by this item.
     */
    public Action getAuxiliaryAction() {
        // A value stored under AUXILIARY_ACTION must be an Action, or this cast fails.
        return (Action)fAction.getValue(AUXILIARY_ACTION);
    }

}

package com.mathworks.toolstrip.components.popups;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.Attributes;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.DefaultAttributes;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.attr.IconAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.toolstrip.components.PopupListener;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * ListItem is the model class for an item in the PopupList component.
 * It consists of a name and attributes. 
 */
public class ListItem {

    private final String fName;

    private final Attributes fAttrs;


    /**
     * Every item starts enabled. getFirstValidSelectionIndex unboxes ENABLED_STATE directly and
     * depends on this value being present.
     */
    public ListItem(final @NotNull String name) {
        fAttrs = new DefaultAttributes(this);
        // fAttrs is assigned before the enabled state is set, because getAttributes() returns that
        // field.
        fName = name;
        getAttributes().setAttribute(ENABLED_STATE, true);
    }

    /**
     * Returns the name of this ListItem
     *
     * @return  the name associated to this ListItem
     */
    public @NotNull String getName() {
        return fName;
    }

    /**
     * Returns the Attributes associated with this ListItem
     *
     * @return  the attributes
     */
    public @NotNull Attributes getAttributes() {
        return fAttrs;
    }

    /**
     * Sets an Attribute on an object
     *
     * @param attribute the Attribute.  Can not be {@code null}.
     * @param value     the value of the attribute
     * @return {@code this}.  For chaining purposes.
     */
    public @NotNull <T> ListItem setAttribute(Attribute<T> attribute, T value) {
        fAttrs.setAttribute(attribute, value);
        return this;
    }

    /**
     * Queries the value for this as a Header
     *
     * @return  {@code true} if this item is a Header
     */
    public boolean isHeader() {
        // The value is cast and unboxed, so getAttribute must not yield null here. newHeader is
        // the only shown place that sets HEADER.
        return (Boolean)getAttributes().getAttribute(HEADER);
    }

    /**
     * Queries the value for this as a SubList
     *
     * @return  {@code true} if this item is a SubList
     */
    public boolean isSubList() {
        // The value is unboxed as in isHeader. newSubList is the only shown place that sets
        // SUB_LIST.
        return (Boolean)getAttributes().getAttribute(SUB_LIST);
    }

    /**
     * Creates a ListItem from a ResourceBundle, similar to Actions
     *
     * @param name    name of tool.  The name is used as the prefix of the keys in the resource bundle.
     * @param bundle  resource bundle
     * @return        the instantiated ListItem
     */
    public static ListItem newItem(final @NotNull String name,
                                   final @NotNull ResourceBundle bundle) {
        // Keys are the name plus a suffix. For the name "open", the keys read are "open.title",
        // "open.description", "open.help" and "open.icon". A missing key leaves that part null, so
        // its attribute is not set.
        String title = null;
        String description = null;
        String help = null;
        ImageIcon icon = null;
        if (bundle.containsKey(name + ".title")) {
            title = bundle.getString(name + ".title");
        }
        if (bundle.containsKey(name + ".description")) {
            description = bundle.getString(name + ".description");
        }
        if (bundle.containsKey(name + ".help")) {
            help = bundle.getString(name + ".help");
        }
        if (bundle.containsKey(name + ".icon")) {
            // The ".icon" value is a resource name. It is resolved with the class loader of the
            // bundle's class.
            icon = IconEnumerationUtils.getIcon(bundle.getString(name + ".icon"), bundle.getClass().getClassLoader());
        }
        return newItem(name, title, description, help, icon);
    }

    /**
     * Creates a ListItem
     *
     * @param name   unique identifier for ListItem
     * @param title  title string
     * @return       the instantiated ListItem
     */
    public static ListItem newItem(final @NotNull String name,
                                   final String title) {
        return newItem(name, title, null, null);
    }

    /**
     * Creates a ListItem
     *
     * @param name   unique identifier for ListItem
     * @param title  title string
     * @param icon   icon
     * @return       the instantiated ListItem
     */
    public static ListItem newItem(final @NotNull String name,
                                   final String title,
                                   final Icon icon) {
        return newItem(name, title, (String) null, icon);
    }

    /**
     * Creates a ListItem
     *
     * @param name         unique identifier for ListItem
     * @param title        title string
     * @param description  description string
     * @param icon         icon
     * @return             the instantiated ListItem
     */
    public static ListItem newItem(final @NotNull String name,
                                   final String title,
                                   final String description,
                                   final Icon icon) {
        return newItem(name, title, description, null, icon);
    }

    /**
     * Creates a ListItem
     *
     * @param name         unique identifier for ListItem
     * @param title        title string
     * @param description  description string
     * @param help         help string
     * @param icon         icon
     * @return             the instantiated ListItem
     */
    public static ListItem newItem(final @NotNull String name,
                                   final String title,
                                   final String description,
                                   final String help,
                                   final Icon icon) {
        final ListItem item = new ListItem(name);

        // Null arguments are skipped, so the attribute stays unset rather than being stored as
        // null.
        if (title != null) {
            item.getAttributes().setAttribute(TITLE, title);
        }

        if (description != null) {
            item.getAttributes().setAttribute(DESCRIPTION, description);
        }

        if (icon != null) {
            item.getAttributes().setAttribute(ICON, icon);
        }

        if (help != null) {
            item.getAttributes().setAttribute(HELP, help);
        }

        return item;
    }

    /**
     * Creates a ListItem as Header
     *
     * @param name         unique identifier for ListItem
     * @return             the instantiated ListItem
     */
    public static ListItem newHeader(final @NotNull String name) {
        return newHeader(name, (ListStyle)null);
    }

    /**
     * Creates a ListItem as Header, with a style
     *
     * @param name         unique identifier for ListItem
     * @param style        ListStyle
     * @return             the instantiated ListItem
     */
    public static ListItem newHeader(final @NotNull String name,
                                     final ListStyle style) {
        // The name doubles as the header text.
        return newHeader(name, name, style);
    }

    /**
     * Creates a ListItem as Header, with a style
     *
     * @param name         unique identifier for ListItem
     * @param title        text of header line
     * @param style        ListStyle
     * @return             the instantiated ListItem
     */
    public static ListItem newHeader(final @NotNull String name,
                                     final @NotNull String title,
                                     final ListStyle style) {
        final ListItem item = new ListItem(name);
        item.getAttributes().setAttribute(TITLE, title);
        // Marking the item as a header makes getFirstValidSelectionIndex skip it.
        item.getAttributes().setAttribute(HEADER, true);

        // A null style leaves STYLE unset on the item.
        if (style != null) {
            item.getAttributes().setAttribute(STYLE, style);
        }

        return item;
    }

    /**
     * Creates a ListItem as SubList
     *
     * @param name         unique identifier for ListItem
     * @param title        text of SubList line
     * @param icon         null or Icon
     * @param subList      PopupList to be shown as SubList
     * @return             the instantiated ListItem
     */
    public static ListItem newSubList(final @NotNull String name,
                                      final @NotNull String title,
                                      final Icon icon,
                                      final PopupList subList) {
        // The invoking component is ignored. Each time, the same subList instance is handed to the
        // callback, and subList is not checked for null.
        final PopupListener popupListener = new PopupListener() {
            public void onPopupEvent(JComponent p, PopupCallback callback) {
                callback.show(subList);
            }
        };
        return newSubList(name, title, icon, popupListener);
    }

    /**
     * Creates a ListItem as SubList
     *
     * @param name          unique identifier for ListItem
     * @param title         text of SubList line
     * @param icon          null or Icon
     * @param popupListener PopupListener used to associate a callback method
     *                      for showing popup components
     * @return              the instantiated ListItem
     */
    public static ListItem newSubList(final @NotNull String name,
                                      final @NotNull String title,
                                      final Icon icon,
                                      final PopupListener popupListener) {
        final ListItem item = new ListItem(name);
        item.getAttributes().setAttribute(TITLE, title);
        // The item is marked as a sublist even when no popup listener is given. In that case
        // POPUP_LISTENER stays unset.
        item.getAttributes().setAttribute(SUB_LIST, true);

        if (icon != null) {
            item.getAttributes().setAttribute(ICON, icon);
        }

        if (popupListener != null) {
            item.getAttributes().setAttribute(POPUP_LISTENER, popupListener);
        }

        return item;
    }




//  ATTRIBUTE VALUES THAT CAN BE ATTACHED TO LIST ITEMS ==================================================

    public static final StringAttribute TITLE = new StringAttribute("title");
    public static final StringAttribute DESCRIPTION = new StringAttribute("description");
    public static final StringAttribute HELP = new StringAttribute("help");
    public static final IconAttribute ICON = new IconAttribute("icon");
    public static final StringAttribute SHORTCUT_KEY = new StringAttribute("shortcutkey");

    public static final BooleanAttribute HEADER = new BooleanAttribute("header");
    public static final BooleanAttribute SUB_LIST = new BooleanAttribute("sublist");

    public static final Attribute<PopupListener> POPUP_LISTENER = new Attribute<PopupListener>("popuplistener");

    public static final BooleanAttribute HAS_CHECKBOX = new BooleanAttribute("checkbox");
    public static final BooleanAttribute CHECKVALUE_STATE = new BooleanAttribute("checkboxvalue");
    /**
     * Set to true for every item by the constructor, and may be changed later through
     * setAttribute.
     */
    public static final BooleanAttribute ENABLED_STATE = new BooleanAttribute("itemstate");
    public static final BooleanAttribute HAS_SEPARATOR = new BooleanAttribute("hasseparator");

    public static final EnumAttribute<ListStyle> STYLE = new EnumAttribute<ListStyle>("style", ListStyle.class);


    /**
     * Identity is the name alone. Two items with the same name are equal even if their titles or
     * attributes differ, so names should be unique within a list, set or map.
     */
    @Override
    public int hashCode() {
        return fName.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Consistent with hashCode: both use only fName.
        return obj instanceof ListItem && ((ListItem) obj).fName.equals(fName);
    }

    @Override
    public String toString() {
        return "ListItem{" + fName + '}';
    }
}

/*
 * An action event whose source is the popup list. It carries the chosen list item alongside the
 * usual id and command.
 */
package com.mathworks.toolstrip.components.popups;

import java.awt.event.ActionEvent;

/**
 * An item of a popup list was chosen.
 */
public class ListActionEvent extends ActionEvent {
    private final ListItem fListItem;

    public ListActionEvent(PopupList list, int id, String command, ListItem listItem) {
        super(list, id, command);
        fListItem = listItem;
    }

    public ListItem getListItem() {
        return fListItem;
    }
}

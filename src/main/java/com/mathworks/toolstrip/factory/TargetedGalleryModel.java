/*
 * Wraps a shared gallery model so that every item it hands out carries the action of its tool in
 * this place's tool sets, not the shared placeholder action. Both getItems and getItem pass each
 * wrapped item through target. target reads the tool path stored on the item's action, finds the
 * tool set by name in the map and then the tool by name within that set. The result is cached per
 * source item, so later calls return the same Item instance.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.components.gallery.model.WrappedGalleryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

/**
 * A view of a gallery model shared between places whose items carry placeholder actions: each item
 * is shown with the action of its tool in this place's tool sets, where there is one.
 */
class TargetedGalleryModel extends WrappedGalleryModel {
    private final Map<String, TSToolSet> fToolSetMap;
    /**
     * Keyed by the wrapped model's item. Items with no matching tool are also stored, mapped to
     * themselves, so each item's lookup runs only once.
     */
    private final Map<Item, Item> fTargeted = new HashMap<Item, Item>();

    TargetedGalleryModel(GalleryModel model, Map<String, TSToolSet> toolSetMap) {
        super(model);
        fToolSetMap = toolSetMap;
    }

    @Override
    public List<Item> getItems(Category category) {
        final List<Item> items = new ArrayList<Item>();
        for (Item item : super.getItems(category)) {
            items.add(target(item));
        }
        // A fresh list is built on every call, but its elements are the cached targeted instances.
        return Collections.unmodifiableList(items);
    }

    @Override
    public Item getItem(String itemID) {
        final Item item = super.getItem(itemID);
        return item == null ? null : target(item);
    }

    private Item target(Item item) {
        Item targeted = fTargeted.get(item);
        if (targeted == null) {
            targeted = item;
            // The item must have an action, and that action's tool-path property must hold a
            // TSToolPath or be absent. With no path the item keeps its own action.
            final TSToolPath path = (TSToolPath) item.getAction().getValue(TSFactory.TOOL_PATH_PROPERTY_KEY);
            final TSToolSet toolSet = path == null ? null : fToolSetMap.get(path.getToolSetName());
            final Action action = toolSet == null ? null : toolSet.getAction(path.getToolName());
            if (action != null) {
                // The path is copied onto the resolved action so that code reading the tool path
                // from a targeted item finds the same value it would find on the placeholder.
                action.putValue(TSFactory.TOOL_PATH_PROPERTY_KEY, path);
                targeted = new Item(item.getName(), action, item.getKeyWords());
            }
            // The item is cached even when nothing matched, so a failed lookup is not retried.
            fTargeted.put(item, targeted);
        }
        return targeted;
    }
}

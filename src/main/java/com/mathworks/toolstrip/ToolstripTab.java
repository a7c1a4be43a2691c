/*
 * Declares a tab client with its sections model, a link back to its toolstrip, a layout policy
 * that decides which sections narrow, and attributes for the header's key tip and colour.
 */
package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;

import java.awt.Color;

/**
 * A tab of a toolstrip: its sections, shown side by side when the tab is selected.
 */
public interface ToolstripTab extends Client {
    /** Key tip of the tab; the first letter of the title when unset. */
    StringAttribute MNEMONIC = new StringAttribute("mnemonic");

    /** Colour of the tab's header. */
    Attribute<Color> COLOR = new Attribute<Color>("color");

    /** Whether the header is drawn in the lighter shade. */
    BooleanAttribute ISLIGHTER = new BooleanAttribute("is-lighter");

    ClientCollection<ToolstripSection> getModel();

    Toolstrip getToolstrip();

    /**
     * Kept apart from adding the tab to a toolstrip's model; DefaultToolstripTabGroup only touches
     * the model.
     */
    void setToolstrip(Toolstrip toolstrip);

    ToolstripTabLayoutPolicy getLayoutPolicy();
}

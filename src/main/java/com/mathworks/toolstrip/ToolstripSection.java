/*
 * Defines a section client that carries a priority attribute, defaulting to 0, and a layout policy
 * that yields its candidate layouts.
 */
package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.client.Client;

/**
 * A titled group of controls in a tab. Its layout policy offers ever narrower layouts.
 */
public interface ToolstripSection extends Client {
    /** Sections with a lower priority are narrowed first when a tab runs short of width. */
    Attribute<Integer> PRIORITY = new Attribute<Integer>("priority", 0);

    ToolstripSectionLayoutPolicy getLayoutPolicy();
}

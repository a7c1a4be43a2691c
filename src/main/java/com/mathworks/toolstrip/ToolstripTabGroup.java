package com.mathworks.toolstrip;

/**
 * Tabs that come and go together on a toolstrip.
 */
public interface ToolstripTabGroup {
}

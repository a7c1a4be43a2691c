/*
 * CalloutToolTipManager calls this on every show, so each showing gets new content.
 */
package com.mathworks.toolstrip.accessories;

import javax.swing.JComponent;

/**
 * Supplies the content of a callout tooltip, held by an action under "tool-tip-content-provider".
 */
public interface ToolTipContentProvider {
    JComponent createToolTipContent();
}

/*
 * Stand-in for the host's bean support: the property editor that the host's inspector uses for an
 * enumerated property (the names and values are the EnumPairs in the descriptor's "EnumTags").
 */
package com.mathworks.beans.editors;

import java.beans.PropertyEditorSupport;

public class EnumEditor extends PropertyEditorSupport {
}

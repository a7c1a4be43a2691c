package com.mathworks.toolstrip;

/**
 * The layouts of a section, widest first.
 */
public interface ToolstripSectionLayoutPolicy extends Iterable<ToolstripSectionLayout> {
}

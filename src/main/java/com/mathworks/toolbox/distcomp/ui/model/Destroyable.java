package com.mathworks.toolbox.distcomp.ui.model;

/**
 * The classes implementing this interface reference some resources that should be
 * released upon destruction.
 *
 */
public interface Destroyable {

    /**
     * Releases resources held by the implementer. Property.destroy calls this on its storage.
     */
    public void destroy();

}

/*
 * A single-method callback, so a lambda can serve as the per-element visitor.
 */
package com.mathworks.project.api;

/**
 * Called by XmlReader.loop once for each element visited.
 */
public interface XmlLooper {
    void loop(XmlReader reader);
}
